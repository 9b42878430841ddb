package aldelia.sundries.commands;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Abstract base class for all plugin commands.
 * Provides common functionality such as plugin instance access,
 * command name and permission retrieval, and permission/player checks.
 */
public abstract class AbstractCommand {
    protected final Sundries plugin;
    protected final String commandName;
    protected final String permission;

    /**
     * Constructor for AbstractCommand.
     * @param plugin The main plugin instance.
     * @param commandName The name of the command (e.g., "god", "fly").
     * @param permission The permission node required to use this command (e.g., "sundries.command.god").
     */
    public AbstractCommand(Sundries plugin, String commandName, String permission) {
        // The name is compared, lowercased, against the disabled-state whitelists in
        // DirectCommandWrapper and SundriesCommand, so it must match those entries for a command
        // to stay usable while the plugin is off.
        this.plugin = plugin;
        this.commandName = commandName;
        this.permission = permission;
    }

    /**
     * Gets the base command name (without any prefix like /).
     * @return The command name.
     */
    public String getCommandName() {
        return commandName;
    }

    /**
     * Gets the primary permission node for this command/subcommand.
     * @return The permission string.
     */
    public String getPermission() {
        return permission;
    }

    /**
     * Executes the command logic.
     * Subclasses must implement this.
     * @param sender The entity that issued the command (Player or Console).
     * @param args The command arguments.
     * @return True if the command was handled (even if usage was shown),
     *         false if the command syntax was invalid in a way Bukkit should show its own error.
     */
    public abstract boolean execute(CommandSender sender, String[] args);

    /**
     * Provides tab completion suggestions for the command.
     * Subclasses should implement this if they support tab completion.
     * The `args` provided to this method are the arguments *after* the command name itself.
     * For example, for `/god <player>`, `args` would be `<player>` arguments.
     * For `/su god <player>`, `args` would also be `<player>` arguments (after "god" is shifted).
     * @param sender The entity that is tab-completing.
     * @param args The arguments typed so far, excluding the command name.
     * @return A list of suggestions, or null/empty list if no suggestions.
     */
    public abstract List<String> tabComplete(CommandSender sender, String[] args);

    /**
     * Checks if the command sender has the required permission for this command.
     * Sends an error message if permission is denied.
     * @param sender The command sender.
     * @return True if the sender has permission, false otherwise.
     */
    protected boolean checkPermission(CommandSender sender) {
        // If permission is null, hasPermission fails, so every subclass needs a non-null
        // permission node.
        if (!sender.hasPermission(permission)) {
            MessageUtils.sendError(sender, "command.no_permission", "permission", permission);
            return false;
        }
        return true;
    }

    /**
     * Checks if the command sender is a Player.
     * Sends an error message if the sender is not a Player.
     * @param sender The command sender.
     * @return True if the sender is a Player, false otherwise.
     */
    protected boolean isPlayer(CommandSender sender) {
        // Console and command blocks fail this check; callers should return right after a false
        // result, because the error has already been sent.
        if (!(sender instanceof Player)) {
            MessageUtils.sendError(sender, "command.player_only");
            return false;
        }
        return true;
    }

    /**
     * Sends a standardized usage message to the command sender.
     * @param sender The command sender.
     * @param usage The correct usage string for the command, including the command label itself and arguments.
     */
    protected void sendUsage(CommandSender sender, String usage) {
        MessageUtils.sendUsage(sender, usage);
    }
}
