package aldelia.sundries.commands;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Wraps an AbstractCommand instance to act as a direct CommandExecutor and TabCompleter
 * for commands registered directly in the plugin.yml.
 * This class also handles the global plugin's enabled state for these direct commands.
 */
public class DirectCommandWrapper implements CommandExecutor, TabCompleter {
    private final AbstractCommand abstractCommand;
    private final Sundries plugin;
    /**
     * A set of command names that are allowed to execute directly even when the plugin is globally disabled.
     */
    private static final Set<String> DISABLED_PLUGIN_COMMAND_WHITELIST = new HashSet<>(Arrays.asList(
            "on", "reload", "lang", "updateconfig", "confirm", "help"
    ));


    /**
     * Constructor.
     * @param abstractCommand The actual command logic handler.
     */
    public DirectCommandWrapper(AbstractCommand abstractCommand) {
        this.abstractCommand = abstractCommand;
        this.plugin = Sundries.getInstance();
    }

    /**
     * Called by Bukkit when a direct command is executed.
     * Checks if the plugin is enabled before executing the command,
     * unless the command is whitelisted for disabled state.
     *
     * @param sender  Source of the command
     * @param command Command which was executed
     * @param label   Alias of the command which was used
     * @param args    Passed command arguments
     * @return true if a valid command, otherwise false
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The whitelist is keyed on the command's own name, not the alias that was typed, so
        // renaming a command in plugin.yml does not change its gating. "off" is not whitelisted
        // here, unlike in SundriesCommand.
        if (!plugin.getConfigManager().isPluginEnabled() && !DISABLED_PLUGIN_COMMAND_WHITELIST.contains(abstractCommand.getCommandName().toLowerCase())) {
            MessageUtils.sendError(sender, "plugin.disabled_global");
            // Returning true stops Bukkit from also printing its usage text after the disabled
            // message.
            return true;
        }
        return abstractCommand.execute(sender, args);
    }

    /**
     * Called by Bukkit when tab completion is requested for a direct command.
     * Checks if the plugin is enabled before providing suggestions,
     * unless the command is whitelisted. Delegates to the underlying AbstractCommand.
     *
     * @param sender  Source of the command
     * @param command Command which is being executed
     * @param alias   Alias of the command which was used
     * @param args    The arguments passed to the command, including final
     *                partial argument to be completed and command label
     * @return A List of possible completions for the final argument, or null
     *         if the plugin is disabled and the command is not whitelisted
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!plugin.getConfigManager().isPluginEnabled() && !DISABLED_PLUGIN_COMMAND_WHITELIST.contains(abstractCommand.getCommandName().toLowerCase())) {
            // Returning null lets Bukkit fall back to its default completion, normally online
            // player names, instead of giving no suggestions.
            return null;
        }
        return abstractCommand.tabComplete(sender, args);
    }
}
