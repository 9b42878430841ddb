package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Admin command that switches the plugin on, saving plugin-enabled and registering the listeners.
 */
public class OnCommand extends AbstractCommand {

    public OnCommand(Sundries plugin) {
        super(plugin, "on", "sundries.admin.on");
    }

    /** Turns the plugin on, or says it already was. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;
        // Checking first means a repeated /on sends already_enabled instead of setting the value
        // again.
        if (plugin.getConfigManager().isPluginEnabled()) {
            MessageUtils.sendInfo(sender, "command.on.already_enabled");
            return true;
        }
        // The listeners check isPluginEnabled on every event, so they act again from here on.
        plugin.getConfigManager().setPluginEnabled(true);
        MessageUtils.sendSuccess(sender, "command.on.success");
        return true;
    }

    /** Takes no arguments, so offers none. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
