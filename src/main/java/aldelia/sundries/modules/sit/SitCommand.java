/*
 * Toggles sitting: with no argument the sending player sits or stands, and with one name an
 * authorised sender does the same to that online player. Before sitting, the two blocks above the
 * feet block must be non-solid; a seat location centred on the block is then built and passed to
 * SitManager, whose result picks the success or failure message. When acting on someone else, both
 * the sender and the target are told.
 */
package aldelia.sundries.modules.sit;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SitCommand extends AbstractCommand {

    private final SitManager sitManager;

    public SitCommand(Sundries plugin) {
        super(plugin, "sit", "sundries.command.sit.self");
        this.sitManager = plugin.getSitManager();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Only used in the notice sent to a target when someone else sits or stands them;
        // non-player senders appear as Console.
        String senderName = (sender instanceof Player) ? sender.getName() : "Console";

        if (args.length == 0) {
            // With no argument the sender is the target, so only players can use this form.
            if (!isPlayer(sender)) {
                return true;
            }
            Player targetPlayer = (Player) sender;

            if (!checkPermission(sender)) {
                return true;
            }

            // The sit toggle is looked up for this specific player.
            if (!plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, "sit")) {
                MessageUtils.sendError(targetPlayer, "command.sit.feature_disabled");
                return true;
            }

            // A seated player is stood up instead, so the same command both sits and stands.
            if (sitManager.isSitting(targetPlayer)) {
                if (sitManager.stand(targetPlayer)) {
                    MessageUtils.sendSuccess(sender, "command.sit.stand_up_success");
                } else {
                    MessageUtils.sendError(sender, "command.sit.stand_up_failed");
                }
            } else {
                // Both the headroom check and the seat position derive from this current feet
                // location.
                Location playerFeetLocation = targetPlayer.getLocation();

                // 检查坐下位置上方是否有足够空间
                Block blockAbovePlayer = playerFeetLocation.getBlock().getRelative(BlockFace.UP);
                Block blockTwoAbovePlayer = blockAbovePlayer.getRelative(BlockFace.UP);

                // Example: feet in block Y 64 means blocks 65 and 66 must be non-solid; either one
                // being solid refuses the sit before any stand is spawned.
                if (blockAbovePlayer.getType().isSolid() || blockTwoAbovePlayer.getType().isSolid()) {
                    if (plugin.getConfigManager().getDebugMode()) {
                        plugin.getLogger().fine(String.format("[SitCommand] Player %s cannot sit, solid block above at %s. Block 1: %s, Block 2: %s",
                            targetPlayer.getName(), playerFeetLocation,
                            blockAbovePlayer.getType(),
                            blockTwoAbovePlayer.getType()));
                    }
                    MessageUtils.sendError(targetPlayer, "command.sit.no_space_above");
                    return false;
                }

                // 将盔甲架生成在方块中心
                Location armorStandSpawnLocation = new Location(
                    playerFeetLocation.getWorld(),
                    playerFeetLocation.getBlockX() + 0.5,
                    playerFeetLocation.getY() - 0.2, // 将座椅降低 0.2 格
                    playerFeetLocation.getBlockZ() + 0.5,
                    playerFeetLocation.getYaw(),
                    0.0f
                );

                // Example: feet at (10.3, 64.0, -5.7) give a seat at (10.5, 63.8, -5.5), because
                // getBlockZ floors -5.7 to -6; pitch is reset to 0 and yaw is kept.
                if (sitManager.sit(targetPlayer, armorStandSpawnLocation)) {
                    MessageUtils.sendSuccess(sender, "command.sit.sit_down_success");
                } else {
                    // sit() 方法会记录其内部失败
                    MessageUtils.sendError(sender, "command.sit.sit_down_failed");
                }
            }
            return true;
        } else if (args.length == 1) {
            // Naming any player, the sender included, needs the others permission; the self
            // permission is not consulted on this path.
            if (!sender.hasPermission("sundries.command.sit.others")) {
                MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.sit.others");
                return true;
            }

            Player targetPlayer = Bukkit.getPlayer(args[0]);
            if (targetPlayer == null) {
                MessageUtils.sendError(sender, "command.not_online", "player_name", args[0]);
                return false;
            }

            // 检查目标玩家是否禁用了 sit 功能
            if (!plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, "sit")) {
                // The error names the target, since it is the target's toggle that blocked the
                // action.
                MessageUtils.sendError(sender, "command.sit.feature_disabled_for_player", "player_name", targetPlayer.getName());
                return true;
            }

            if (sitManager.isSitting(targetPlayer)) {
                if (sitManager.stand(targetPlayer)) {
                    MessageUtils.sendSuccess(sender, "command.sit.stand_up_other_success", "player_name", targetPlayer.getName());
                    // The target is told who made them stand.
                    MessageUtils.sendMessage(targetPlayer, "command.sit.stand_up_by_other", "sender_name", senderName);
                } else {
                    MessageUtils.sendError(sender, "command.sit.stand_up_other_failed", "player_name", targetPlayer.getName());
                }
            } else {
                Location playerFeetLocation = targetPlayer.getLocation();

                // 检查坐下位置上方是否有足够空间
                Block blockAbovePlayer = playerFeetLocation.getBlock().getRelative(BlockFace.UP);
                Block blockTwoAbovePlayer = blockAbovePlayer.getRelative(BlockFace.UP);

                // Same headroom rule as the self path, but the error goes to the sender and
                // nothing is logged.
                if (blockAbovePlayer.getType().isSolid() || blockTwoAbovePlayer.getType().isSolid()) {
                    MessageUtils.sendError(sender, "command.sit.no_space_above");
                    return false;
                }

                // 将盔甲架生成在方块中心
                Location armorStandSpawnLocation = new Location(
                    playerFeetLocation.getWorld(),
                    playerFeetLocation.getBlockX() + 0.5,
                    playerFeetLocation.getY() - 0.2, // 将座椅降低 0.2 格
                    playerFeetLocation.getBlockZ() + 0.5,
                    playerFeetLocation.getYaw(),
                    0.0f
                );

                if (sitManager.sit(targetPlayer, armorStandSpawnLocation)) {
                    MessageUtils.sendSuccess(sender, "command.sit.sit_down_other_success", "player_name", targetPlayer.getName());
                    // The target is told who seated them.
                    MessageUtils.sendMessage(targetPlayer, "command.sit.sit_down_by_other", "sender_name", senderName);
                } else {
                    // sit() 方法会记录其内部失败
                    MessageUtils.sendError(sender, "command.sit.sit_down_other_failed", "player_name", targetPlayer.getName());
                }
            }
            return true;
        } else {
            // Two or more arguments are not accepted.
            sendUsage(sender, "/su sit [player_name]");
            return false;
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed, and only for senders who may act on others;
        // matching is a case-insensitive prefix on online names.
        if (args.length == 1 && sender.hasPermission("sundries.command.sit.others")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
