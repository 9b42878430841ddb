/*
 * Turns the fly subcommand's arguments into a target player and an action (on, off or keep),
 * checks the self or others permission for that form, then hands the change to FlyManager and
 * reports the result. On and off go through setPlayerFlight, which applies or resets the speed and
 * saves the enabled flag. Keep toggles the persistence flag that restorePlayerFlightState and the
 * quit listener later read. A player targeted by someone else also gets a message naming the
 * sender, and tab completion follows the same argument forms and permissions.
 */
package aldelia.sundries.modules.fly;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FlyCommand extends AbstractCommand {

    public FlyCommand(Sundries plugin) {
        super(plugin, "fly", "sundries.command.fly");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        Player targetPlayer = null;
        String action = null;

        // With no arguments the sender enables flight for themselves, so only a player can use
        // this form, and they need the self permission.
        if (args.length == 0) {
            if (!isPlayer(sender)) return true;
            targetPlayer = (Player) sender;
            if (!sender.hasPermission("sundries.command.fly.self")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.fly.self");
                return true;
            }
            action = "on";
        } else if (args.length == 1) { // /su fly <on|off|keep> OR /su fly <player>
            String arg0 = args[0].toLowerCase();
            // A single argument that matches an action word is applied to the sender. A player
            // named on, off or keep can therefore only be targeted with the two-argument form.
            if (arg0.equals("on") || arg0.equals("off") || arg0.equals("keep")) {
                if (!isPlayer(sender)) return true;
                targetPlayer = (Player) sender;
                if (!sender.hasPermission("sundries.command.fly.self")) {
                    MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.fly.self");
                    return true;
                }
                action = arg0;
            } else {
                // Assume it's a player name
                if (!sender.hasPermission("sundries.command.fly.others")) {
                    MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.fly.others");
                    return true;
                }
                targetPlayer = Bukkit.getPlayer(args[0]);
                if (targetPlayer == null) {
                    MessageUtils.sendError(sender, "command.not_online", "player_name", args[0]);
                    return false;
                }
                action = "on"; // Default action for /su fly <player>
            }
        } else if (args.length == 2) { // /su fly <player> <on|off|keep>
            if (!sender.hasPermission("sundries.command.fly.others")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.fly.others");
                return true;
            }
            targetPlayer = Bukkit.getPlayer(args[0]);
            if (targetPlayer == null) {
                MessageUtils.sendError(sender, "command.not_online", "player_name", args[0]);
                return false;
            }
            // The action is not checked here; an unknown word falls through to the default case of
            // the switch below, which prints the usage.
            action = args[1].toLowerCase();
        } else {
            sendUsage(sender, "/su fly [player_name] [on|off|keep]");
            return false;
        }

        if (targetPlayer == null) {
            MessageUtils.sendError(sender, "command.player_not_found", "player_name", (args.length > 0 ? args[0] : ""));
            return false;
        }

        // Any sender that is not a player, including command blocks, is named to the target as
        // Console.
        String senderName = sender instanceof Player ? sender.getName() : "Console";

        switch (action) {
            case "on":
                // With attemptingToEnable set to true, Creative and Spectator always pass,
                // Survival passes only when survival flight is allowed in the config manager, and
                // Adventure never passes.
                if (!plugin.getFlyManager().isFlightAllowedByCurrentGamemode(targetPlayer, true)) { // true for attemptingToEnable
                    MessageUtils.sendWarning(sender, "command.fly.gamemode_not_allowed_for_feature", "player_name", targetPlayer.getName());
                    return true;
                }
                // Only allowFlight is checked, so a player who may fly but is on the ground is
                // reported as already flying, and nothing is changed or saved.
                if (targetPlayer.getAllowFlight()) {
                    MessageUtils.sendInfo(sender, "command.fly.already_flying", "player_name", targetPlayer.getName());
                } else {
                    // Besides allowing and starting flight, this reapplies the saved speed
                    // percentage and writes enabled=true to fly.yml.
                    plugin.getFlyManager().setPlayerFlight(targetPlayer, true);
                    MessageUtils.sendSuccess(sender, "command.fly.enabled", "player_name", targetPlayer.getName());
                    // This compares references, so a sender who targets themselves gets only the
                    // success message and not the by-other notice.
                    if (sender != targetPlayer) {
                        MessageUtils.sendMessage(targetPlayer, "command.fly.enabled_by_other", "sender_name", senderName);
                    }
                }
                break;
            case "off":
                // Off has no gamemode check of its own. In Survival, setPlayerFlight takes its
                // not-allowed path, which ends in the same state: no flight, default speed and
                // enabled=false saved.
                if (!targetPlayer.getAllowFlight()) {
                    MessageUtils.sendInfo(sender, "command.fly.not_flying", "player_name", targetPlayer.getName());
                } else {
                    plugin.getFlyManager().setPlayerFlight(targetPlayer, false);
                    MessageUtils.sendSuccess(sender, "command.fly.disabled", "player_name", targetPlayer.getName());
                    if (sender != targetPlayer) {
                        MessageUtils.sendMessage(targetPlayer, "command.fly.disabled_by_other", "sender_name", senderName);
                    }
                }
                break;
            case "keep":
                // The feature toggle is checked for the target, not for the sender.
                if (!plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, "fly_persistence")) {
                    MessageUtils.sendError(sender, "command.fly.feature_disabled");
                    return true;
                }
                // Toggle keep state
                boolean currentKeepState = plugin.getFlyManager().getKeepFlight(targetPlayer);
                // Turning keep on saves the target's current allowFlight and speed as a
                // percentage; for example, a fly speed of 0.2 is stored as 200.0. Turning it off
                // writes enabled=false, so nothing is restored later.
                plugin.getFlyManager().setKeepFlight(targetPlayer, !currentKeepState); // setKeepFlight saves the current state when enabling
                if (!currentKeepState) { // It was off, now it's on
                    MessageUtils.sendSuccess(sender, "command.fly.keep_enabled", "player_name", targetPlayer.getName());
                    if (sender != targetPlayer) {
                        MessageUtils.sendMessage(targetPlayer, "command.fly.keep_enabled_by_other", "sender_name", senderName);
                    }
                } else { // It was on, now it's off
                    MessageUtils.sendSuccess(sender, "command.fly.keep_disabled", "player_name", targetPlayer.getName());
                    if (sender != targetPlayer) {
                        MessageUtils.sendMessage(targetPlayer, "command.fly.keep_disabled_by_other", "sender_name", senderName);
                    }
                }
                break;
            default:
                sendUsage(sender, "/su fly [player_name] [on|off|keep]");
                return false;
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        List<String> completions = new ArrayList<>();
        List<String> actions = Arrays.asList("on", "off", "keep");

        // Suggestions for the first word combine action words (with the self permission) and
        // online player names (with the others permission), both matched by prefix without regard
        // to case.
        if (args.length == 1) {
            // Can be an action for self, or a player name
            if (sender.hasPermission("sundries.command.fly.self")) {
                completions.addAll(actions.stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList()));
            }
            if (sender.hasPermission("sundries.command.fly.others")) {
                completions.addAll(Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList()));
            }
        } else if (args.length == 2) {
            // If first arg was a player name
            if (sender.hasPermission("sundries.command.fly.others")) {
                // The second word is always completed as an action, whatever the first word was.
                completions.addAll(actions.stream().filter(s -> s.startsWith(args[1].toLowerCase())).collect(Collectors.toList()));
            }
        }
        // distinct removes duplicates, such as an online player whose name is exactly an action
        // word.
        return completions.stream().distinct().collect(Collectors.toList());
    }
}
