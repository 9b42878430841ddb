/*
 * Handles the flyspeed subcommand. It parses a percentage and picks the target: the sender when
 * there is one argument, or a named online player when there are two. It then checks permission,
 * the target's fly_speed_control toggle and the 10-500 range, and stores the speed through the
 * plugin's fly manager. The new value is applied to the player at once only when they are already
 * flying. The sender gets a success message, and the target gets a notice when someone else set
 * it. Tab completion offers a few preset speeds and, to holders of the .others permission, online
 * player names.
 */
package aldelia.sundries.modules.fly;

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

public class FlySpeedCommand extends AbstractCommand {

    public FlySpeedCommand(Sundries plugin) {
        super(plugin, "flyspeed", "sundries.command.flyspeed");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        Player targetPlayer = null;
        double speedPercentage;

        // Self mode targets the sender, so the command ends here, reporting it as handled, when
        // isPlayer rejects a console or other non-player sender.
        if (args.length == 1) { // /su flyspeed <数值>
            if (!isPlayer(sender)) return true;
            targetPlayer = (Player) sender;
            if (!sender.hasPermission("sundries.command.flyspeed")) { // 检查自己给自己设置的相关权限
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.flyspeed");
                return true;
            }
            try {
                // parseDouble also accepts forms such as "1e2" (100) and "Infinity"; the latter is
                // then rejected by the range check below.
                speedPercentage = Double.parseDouble(args[0]);
            } catch (NumberFormatException e) {
                sendUsage(sender, "/su flyspeed <10-500> [player_name]");
                MessageUtils.sendError(sender, "command.flyspeed.invalid_speed_value", "speed_arg", args[0]);
                return false;
            }
        } else if (args.length == 2) { // /su flyspeed <数值> <玩家名>
            // Setting another player's speed needs the separate .others permission; the base
            // permission is not checked in this branch.
            if (!sender.hasPermission("sundries.command.flyspeed.others")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission",
                        "sundries.command.flyspeed.others");
                return true;
            }
            try {
                speedPercentage = Double.parseDouble(args[0]);
            } catch (NumberFormatException e) {
                sendUsage(sender, "/su flyspeed <10-500> [player_name]");
                MessageUtils.sendError(sender, "command.flyspeed.invalid_speed_value", "speed_arg", args[0]);
                return false;
            }
            // Bukkit.getPlayer only finds online players, so an offline name gives null and the
            // not_online error.
            targetPlayer = Bukkit.getPlayer(args[1]);
            if (targetPlayer == null) {
                MessageUtils.sendError(sender, "command.not_online", "player_name", args[1]);
                return false;
            }
        } else {
            sendUsage(sender, "/su flyspeed <10-500> [player_name]");
            return false;
        }

        if (targetPlayer == null) {
            MessageUtils.sendError(sender, "command.player_not_found", "player_name", args.length == 2 ? args[1] : "");
            return false;
        }

        // The toggle is read for the target, not the sender, and before the range check, so a
        // target with the feature off gets the disabled message even for an out-of-range value.
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, "fly_speed_control")) {
            MessageUtils.sendError(sender, "command.flyspeed.feature_disabled_for_player", "player_name", targetPlayer.getName());
            return true;
        }

        // 简化检查，前面已处理解析错误
        // Written so that NaN, which fails every comparison, is out of range too.
        if (!(speedPercentage >= 10 && speedPercentage <= 500)) { // 允许区间 10-500
            MessageUtils.sendError(sender, "command.flyspeed.speed_out_of_range");
            return false;
        }

        // The speed is stored whether or not the target is flying; only the immediate apply below
        // depends on flight state.
        plugin.getFlyManager().setPlayerFlySpeed(targetPlayer, speedPercentage);

        // 如果玩家当前正在飞行，立即应用新速度
        if (targetPlayer.isFlying()) {
            plugin.getFlyManager().applyPlayerFlySpeed(targetPlayer, speedPercentage);
        }

        // Non-player senders such as the console are shown as "Console" in the target's notice.
        String senderName = (sender instanceof Player) ? sender.getName() : "Console";
        MessageUtils.sendSuccess(sender, "command.flyspeed.set",
                "speed_percentage", String.valueOf(speedPercentage),
                "player_name", targetPlayer.getName());
        // Reference comparison: it is true when another player or the console set the speed, so a
        // player setting their own speed gets only the success message.
        if (sender != targetPlayer) {
            MessageUtils.sendMessage(targetPlayer, "command.flyspeed.set_by_other",
                    "speed_percentage", String.valueOf(speedPercentage),
                    "sender_name", senderName);
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return Collections.emptyList();

        if (args.length == 1) { // <数值>
            // Prefix match on the typed text: "" offers all three values, "1" offers only "100",
            // and "3" offers nothing.
            return Arrays.asList("100", "200", "500").stream() // 提供一些常用数值
                    .filter(s -> s.startsWith(args[0]))
                    .collect(Collectors.toList());
        } else if (args.length == 2 && sender.hasPermission("sundries.command.flyspeed.others")) { // [玩家名]
            // Names match case-insensitively, so typing "ab" completes a player named "Abc".
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
