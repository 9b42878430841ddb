/*
 * Turns the /afk arguments into a target player and a requested state (on, off or toggle),
 * checking the self or others permission along the way. It then hands the change to the AFK
 * manager and confirms it to the sender when the target was someone else. Tab completion offers
 * only the choices the sender's permissions allow.
 */
package aldelia.sundries.modules.afk;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /afk command, which can be used to toggle a player's AFK status.
 */
public class AFKCommand extends AbstractCommand {

    /**
     * Taken from the plugin once, in the constructor, so the plugin's AFK manager must already
     * exist when this command is built.
     */
    private final AFKManager afkManager;

    public AFKCommand(Sundries plugin) {
        super(plugin, "afk", "sundries.command.afk.self");
        this.afkManager = plugin.getAFKManager();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        Player targetPlayer = null;
        // Stays null unless the sender names a state, and null means toggle.
        Boolean newState = null; // null = toggle, true = on, false = off

        if (args.length == 0) {
            // A console sender has no player to act on, so the command stops here.
            if (!isPlayer(sender)) return true;
            targetPlayer = (Player) sender;
            if (!sender.hasPermission("sundries.command.afk.self")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.afk.self");
                return true;
            }
        } else if (args.length == 1) {
            // Only "on" or "off", in any case, mean a self-change. Any other single word is
            // treated as a player name, so a player literally named "on" cannot be targeted with
            // one argument.
            String arg0 = args[0].toLowerCase();
            if (arg0.equals("on") || arg0.equals("off")) {
                if (!isPlayer(sender)) return true;
                targetPlayer = (Player) sender;
                if (!sender.hasPermission("sundries.command.afk.self")) {
                    MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.afk.self");
                    return true;
                }
                newState = arg0.equals("on");
            } else {
                if (!sender.hasPermission("sundries.command.afk.others")) {
                    MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.afk.others");
                    return true;
                }
                // Bukkit.getPlayer returns null when no online player matches; that case is
                // reported after argument parsing.
                targetPlayer = Bukkit.getPlayer(args[0]);
            }
        } else if (args.length == 2) {
            if (!sender.hasPermission("sundries.command.afk.others")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.afk.others");
                return true;
            }
            // The lookup runs before the state word is checked, but an invalid state word returns
            // usage before any not-online error.
            targetPlayer = Bukkit.getPlayer(args[0]);
            String arg1 = args[1].toLowerCase();
            if (!arg1.equals("on") && !arg1.equals("off")) {
                sendUsage(sender, "/su afk [player] [on|off]");
                return false;
            }
            newState = arg1.equals("on");
        } else {
            sendUsage(sender, "/su afk [player] [on|off]");
            return false;
        }

        // With zero arguments the target is always the sender, so args[0] below exists whenever
        // this check can fail.
        if (targetPlayer == null) {
            MessageUtils.sendError(sender, "command.not_online", "player_name", args[0]);
            return false;
        }

        // If the state is to be toggled, calculate the new state
        boolean finalState;
        if (newState == null) {
            // Toggling flips the current state: a player who is AFK now becomes not AFK.
            finalState = !afkManager.isAFK(targetPlayer);
        } else {
            finalState = newState;
        }

        String senderName = sender.getName();
        // The sender's name is passed only when the sender changed someone else's state; a
        // self-change passes null.
        afkManager.setPlayerAFK(targetPlayer, finalState, true, sender == targetPlayer ? null : senderName);

        // Send an additional success message to the command sender
        if (sender != targetPlayer) {
            if (finalState) {
                MessageUtils.sendSuccess(sender, "command.afk.enabled_other", "player_name", targetPlayer.getName());
            } else {
                MessageUtils.sendSuccess(sender, "command.afk.disabled_other", "player_name", targetPlayer.getName());
            }
        }

        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            if (sender.hasPermission("sundries.command.afk.self")) {
                completions.addAll(Arrays.asList("on", "off"));
            }
            if (sender.hasPermission("sundries.command.afk.others")) {
                completions.addAll(Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .collect(Collectors.toList()));
            }
            // Case-insensitive prefix match, e.g. "o" keeps "on", "off" and any online names
            // starting with o.
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // A second argument only exists in the others form, so only those senders get on/off
        // suggestions here.
        if (args.length == 2 && sender.hasPermission("sundries.command.afk.others")) {
            return Arrays.asList("on", "off").stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
