package aldelia.sundries.modules.simplecommand;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles "/sudo <player> <command line>": makes an online player run a command line as
 * themself.
 */
public class SudoCommand extends AbstractCommand {

    /** Creates the command under the "sudo" name and its permission node. */
    public SudoCommand(Sundries plugin) {
        super(plugin, "sudo", "sundries.command.sudo");
    }

    /**
     * Runs the command line for the named player unless their sudo feature is off or their
     * sudo_bypass feature is on.
     */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;
        // Everything after the player name is the command line, so at least one word must follow
        // it.
        if (args.length < 2) {
            sendUsage(sender, "/su sudo <player_name> <command>");
            return false;
        }

        // The player must be online, since the command line is run through their Player object.
        Player targetPlayer = Bukkit.getPlayer(args[0]);
        if (targetPlayer == null) {
            MessageUtils.sendError(sender, "command.not_online", "player_name", args[0]);
            return false;
        }

        // Like the sibling commands, the per-player feature is read for the player acted upon.
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, "sudo")) {
            MessageUtils.sendError(sender, "command.sudo.feature_disabled_for_player", "player_name", targetPlayer.getName());
            return true;
        }
        // sudo_bypass is off for operators unless set for them, so only an explicit opt-in or the
        // global default protects a player.
        if (plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, "sudo_bypass")) {
            MessageUtils.sendError(sender, "command.sudo.bypassed", "player_name", targetPlayer.getName());
            return true;
        }

        // Example: the arguments "/say", "hi" join to "/say hi", which becomes "say hi" once the
        // slash is dropped.
        String commandLine = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        if (commandLine.startsWith("/")) {
            // Only one leading slash is removed, because performCommand takes the line without
            // one.
            commandLine = commandLine.substring(1);
        }
        // The line runs as the target player, under that player's own permissions.
        targetPlayer.performCommand(commandLine);
        MessageUtils.sendSuccess(sender, "command.sudo.success", "player_name", targetPlayer.getName(), "command", commandLine);
        return true;
    }

    /** Suggests online player names for the first argument. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the player name is completed. The command line gets no suggestions.
        if (args.length == 1 && sender.hasPermission(permission)) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
