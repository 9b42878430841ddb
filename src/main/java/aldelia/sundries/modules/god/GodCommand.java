/*
 * Handles the god command: it reads zero to two arguments into a target player and an optional
 * on/off state, checks the self or others permission that the form needs, then asks the god
 * manager to apply the state and reports the result. A missing state means toggle, computed from
 * the manager's current in-memory status for the target. The per-player feature toggle is checked
 * only after the target is resolved, so a disabled target stops the command before any state
 * changes. Tab completion mirrors the same argument forms and permissions.
 */
package aldelia.sundries.modules.god;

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

public class GodCommand extends AbstractCommand {

    private final GodManager godManager;

    public GodCommand(Sundries plugin) {
        super(plugin, "god", "sundries.command.god.self");
        this.godManager = plugin.getGodManager();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        Player targetPlayer = null;
        Boolean newState = null; // Use Boolean to represent three states: null (toggle), true (on), false (off)

        if (args.length == 0) { // /god
            if (!isPlayer(sender)) return true;
            targetPlayer = (Player) sender;
            if (!sender.hasPermission("sundries.command.god.self")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.god.self");
                return true;
            }
        } else if (args.length == 1) { // /god <on|off> or /god <player>
            String arg0 = args[0].toLowerCase();
            // Because on and off are tested before any name lookup, a player literally named on or
            // off can only be targeted through the two-argument form, for example /god on off.
            if (arg0.equals("on") || arg0.equals("off")) { // /god <on|off>
                if (!isPlayer(sender)) return true;
                targetPlayer = (Player) sender;
                if (!sender.hasPermission("sundries.command.god.self")) {
                    MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.god.self");
                    return true;
                }
                newState = arg0.equals("on");
            } else { // /god <player>
                if (!sender.hasPermission("sundries.command.god.others")) {
                    MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.god.others");
                    return true;
                }
                // Yields null when no online player matches; that case is reported after the
                // branches, using args[0] as the name.
                targetPlayer = Bukkit.getPlayer(args[0]);
            }
        } else if (args.length == 2) { // /god <player> <on|off>
            if (!sender.hasPermission("sundries.command.god.others")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.god.others");
                return true;
            }
            targetPlayer = Bukkit.getPlayer(args[0]);
            String arg1 = args[1].toLowerCase();
            // An unrecognised second word, such as /god Steve maybe, prints usage and returns
            // false before the target is checked, even if Steve is offline.
            if (arg1.equals("on") || arg1.equals("off")) {
                newState = arg1.equals("on");
            } else {
                sendUsage(sender, "/su god [player] [on|off]"); // Invalid state parameter
                return false;
            }
        } else { // Too many parameters
            sendUsage(sender, "/su god [player] [on|off]");
            return false;
        }

        // --- Core Logic ---

        if (targetPlayer == null) {
            // args[0] always exists here: with no arguments the target is the sender, who passed
            // the isPlayer check, so the target cannot be null on that path.
            MessageUtils.sendError(sender, "command.not_online", "player_name", args[0]);
            return false;
        }

        // 在执行任何操作前，先检查 'god' 功能是否对目标玩家开启
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, "god")) {
            // 如果功能被禁用，发送提示信息
            MessageUtils.sendError(sender, "command.god.feature_disabled_for_player", "player_name", targetPlayer.getName());
            return true; // 命令被处理，但未执行操作
        }


        // Determine the final God mode state
        boolean finalState;
        if (newState == null) {
            // Happens when the command is /god or /god <player>, the state will be toggled
            finalState = !godManager.isGodMode(targetPlayer);
        } else {
            // Happens when the command is /god <on|off> or /god <player> <on|off>
            finalState = newState;
        }

        // setGodMode updates the in-memory set, the player's invulnerability and the persisted
        // god-players list in one call, so no separate save is needed here.
        godManager.setGodMode(targetPlayer, finalState);

        // --- Message Feedback ---
        String senderName = sender.getName();
        if (finalState) { // Enabled
            // Identity comparison: the self messages are used only when the sender is the same
            // Player object as the target; otherwise the sender gets a confirmation and the target
            // a separate notice naming the sender.
            if (sender == targetPlayer) {
                MessageUtils.sendSuccess(sender, "command.god.enabled_self");
            } else {
                MessageUtils.sendSuccess(sender, "command.god.enabled_other", "player_name", targetPlayer.getName());
                MessageUtils.sendMessage(targetPlayer, "command.god.enabled_by_other", "sender_name", senderName);
            }
        } else { // Disabled
            if (sender == targetPlayer) {
                MessageUtils.sendSuccess(sender, "command.god.disabled_self");
            } else {
                MessageUtils.sendSuccess(sender, "command.god.disabled_other", "player_name", targetPlayer.getName());
                MessageUtils.sendMessage(targetPlayer, "command.god.disabled_by_other", "sender_name", senderName);
            }
        }

        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // The first argument may be a state or a player name, so both kinds of suggestion are
        // merged, each gated by its own permission; typing o offers on, off and any online name
        // starting with o, case-insensitively.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            if (sender.hasPermission("sundries.command.god.self")) {
                completions.addAll(Arrays.asList("on", "off"));
            }
            if (sender.hasPermission("sundries.command.god.others")) {
                completions.addAll(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()));
            }
            // Filter based on the user's input
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Only the others form takes a second argument, so without that permission nothing is
        // suggested here.
        if (args.length == 2 && sender.hasPermission("sundries.command.god.others")) {
            // Suggest on/off for the second argument
            return Arrays.asList("on", "off").stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }
}
