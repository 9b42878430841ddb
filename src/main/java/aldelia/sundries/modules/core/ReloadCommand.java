package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Admin command that reloads every config file and the services that depend on them.
 */
public class ReloadCommand extends AbstractCommand {

    public ReloadCommand(Sundries plugin) {
        super(plugin, "reload", "sundries.admin.reload");
    }

    /** Reloads the plugin's configuration, then reports it in the language just loaded. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;
        // The reload may load another locale.
        plugin.reloadPluginLogic();
        // This is sent after the reload, so it uses the locale that was just loaded.
        MessageUtils.sendSuccess(sender, "command.reload.success");
        return true;
    }

    /** Takes no arguments, so offers none. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
