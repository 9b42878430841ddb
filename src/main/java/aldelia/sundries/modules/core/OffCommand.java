package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Admin command that switches the plugin off, saving plugin-enabled and unregistering the
 * listeners.
 */
public class OffCommand extends AbstractCommand {

    public OffCommand(Sundries plugin) {
        super(plugin, "off", "sundries.admin.off");
    }

    /** Turns the plugin off, or says it already was. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;
        // Checking first means a repeated /off sends already_disabled instead of setting the value
        // again.
        if (!plugin.getConfigManager().isPluginEnabled()) {
            MessageUtils.sendInfo(sender, "command.off.already_disabled");
            return true;
        }
        // The listeners check isPluginEnabled on every event, so they go quiet from here on.
        plugin.getConfigManager().setPluginEnabled(false);
        MessageUtils.sendSuccess(sender, "command.off.success");
        return true;
    }

    /** Takes no arguments, so offers none. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
