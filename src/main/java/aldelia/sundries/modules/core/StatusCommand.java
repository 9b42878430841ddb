/*
 * Handles the "status" subcommand, which prints the plugin's overall on/off state, the global
 * default of each toggleable feature, and each feature's effective state for one online player.
 * With no argument the sender reports on themselves and needs the command permission. With one
 * name the sender needs "sundries.admin.status.others", and the named player must be online. For
 * each feature, the effective value comes from the feature toggle manager. A separate lookup picks
 * the source label shown beside it: a stored per-player setting, the operator default or the
 * global default.
 */
package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.managers.FeatureToggleManager;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatusCommand extends AbstractCommand {

    public StatusCommand(Sundries plugin) {
        super(plugin, "status", "sundries.admin.status");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        Player targetPlayer = null;
        if (args.length == 0) {
            // The base permission is required only for the no-argument form. Asking about another
            // player checks only the others node.
            if (!sender.hasPermission(permission)) {
                 MessageUtils.sendError(sender, "command.no_permission", "permission", permission);
                 return true;
            }
            // The console has no player of its own to report on, so it gets a hint and the command
            // returns true without printing any status.
            if (!(sender instanceof Player)) {
                MessageUtils.sendInfo(sender, "command.status.console_player_status_hint");
                return true;
            }
            targetPlayer = (Player) sender;
        } else if (args.length == 1) {
            if (!sender.hasPermission("sundries.admin.status.others")) {
                 MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.admin.status.others");
                 return true;
            }
            // Bukkit.getPlayer resolves only online players, so a name that exists but is offline
            // is still reported as not online.
            targetPlayer = Bukkit.getPlayer(args[0]);
            if (targetPlayer == null) {
                MessageUtils.sendError(sender, "command.not_online", "player_name", args[0]);
                return false;
            }
        } else {
            sendUsage(sender, "/su status [player_name]");
            return false;
        }

        MessageUtils.sendInfo(sender, "command.status.header");
        
        String pluginStatusKey = plugin.getConfigManager().isPluginEnabled() ? "status.enabled" : "status.disabled";
        MessageUtils.sendInfo(sender, "command.status.overall_status", "status_text", plugin.getLangManager().getMessage(pluginStatusKey));

        // --- Global Default Features ---
        MessageUtils.sendInfo(sender, "command.status.default_features_header");
        for (String feature : FeatureToggleManager.TOGGLEABLE_FEATURES) {
            boolean defaultStatus = plugin.getConfigManager().getDefaultFeatureStatus(feature);
            String featureStatusKey = defaultStatus ? "status.enabled" : "status.disabled";
            MessageUtils.sendInfo(sender, "command.status.feature_status", "feature_id", feature, "status_text", plugin.getLangManager().getMessage(featureStatusKey));
        }

        // --- Target Player's Features ---
        MessageUtils.sendInfo(sender, "command.status.your_features_header", "player_name", targetPlayer.getName());
        for (String feature : FeatureToggleManager.TOGGLEABLE_FEATURES) {
            boolean playerStatus = plugin.getFeatureToggleManager().isFeatureEnabled(targetPlayer, feature);
            String sourceKey = "";

            // The source label is chosen apart from isFeatureEnabled, in a fixed order. A non-null
            // stored entry under the player's features key wins first, then operator status, and
            // otherwise the global default.
            Boolean specificSetting = plugin.getFeatureConfig().getPlayerFeatureStatus(plugin.getConfigManager().getPlayerStorageKey(targetPlayer, "features"), feature);
            if (specificSetting != null) {
                sourceKey = "command.status.player_source_specific";
            } else if (targetPlayer.isOp()) {
                 sourceKey = "command.status.player_source_op_default";
            } else {
                sourceKey = "command.status.player_source_global_default";
            }

            String featureStatusKey = playerStatus ? "status.enabled" : "status.disabled";
            // The localized status word and the source label are joined with a single space and
            // sent as one status_text value.
            MessageUtils.sendInfo(sender, "command.status.feature_status", "feature_id", feature, "status_text", plugin.getLangManager().getMessage(featureStatusKey) + " " + plugin.getLangManager().getMessage(sourceKey));
        }
        MessageUtils.sendInfo(sender, "command.status.footer");
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Completion is offered only for the one-argument form, and only to senders holding the
        // others permission.
        if (args.length == 1 && sender.hasPermission("sundries.admin.status.others")) {
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
