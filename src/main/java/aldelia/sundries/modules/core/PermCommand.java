/*
 * Handles the "perm" subcommand, which sets or clears a per-player override for one toggleable
 * feature. The feature id is checked against FeatureToggleManager.TOGGLEABLE_FEATURES and the name
 * against players the server knows. A storage key is then built through the config manager.
 * "default" removes the override, while "on" or "off" stores true or false through the feature
 * toggle manager. After each write the feature config is reloaded. If the target is online and the
 * feature is one of the two flight features, their flight state is restored. Tab completion offers
 * features, online player names and the three status words.
 */
package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.managers.FeatureToggleManager;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PermCommand extends AbstractCommand {

    public PermCommand(Sundries plugin) {
        super(plugin, "perm", "sundries.admin.perm");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;
        // Exactly three arguments are required. Any other count shows usage and returns false.
        if (args.length != 3) {
            sendUsage(sender, "/su perm <feature_id> <player_name> <on|off|default>");
            return false;
        }

        // The feature id and status are lowercased, while the player name is passed to the lookup
        // exactly as typed.
        String featureId = args[0].toLowerCase();
        String targetPlayerName = args[1];
        String statusArg = args[2].toLowerCase();

        if (!FeatureToggleManager.TOGGLEABLE_FEATURES.contains(featureId)) {
            MessageUtils.sendError(sender, "command.function.unknown_feature", "feature_id", featureId);
            MessageUtils.sendInfo(sender, "command.function.available_features", "features_list", String.join(", ", FeatureToggleManager.TOGGLEABLE_FEATURES));
            return false;
        }

        OfflinePlayer targetOfflinePlayer = Bukkit.getOfflinePlayer(targetPlayerName);
        // Bukkit.getOfflinePlayer returns an object even for a name the server has never seen. A
        // target is accepted only if it has joined before or is online now.
        if (!targetOfflinePlayer.hasPlayedBefore() && !targetOfflinePlayer.isOnline()) {
            MessageUtils.sendError(sender, "command.player_not_found", "player_name", targetPlayerName);
            return false;
        }
        
        String playerKey = plugin.getConfigManager().getOfflinePlayerStorageKey(targetOfflinePlayer, "features");

        // "default" deletes the stored override instead of writing a value, so the player falls
        // back to whatever the toggle manager resolves without one.
        if (statusArg.equals("default")) {
            plugin.getFeatureToggleManager().removePlayerFeatureStatus(playerKey, featureId);
            plugin.getFeatureConfig().reloadConfig();
            MessageUtils.sendSuccess(sender, "command.perm.remove_success", "player_name", targetOfflinePlayer.getName(), "feature_id", featureId);
        } else {
            boolean enable;
            if (statusArg.equals("on")) {
                enable = true;
            } else if (statusArg.equals("off")) {
                enable = false;
            } else {
                // An unrecognised status is rejected only after the feature and player checks have
                // passed. Nothing is written and the feature config is not reloaded.
                sendUsage(sender, "/su perm <feature_id> <player_name> <on|off|default>");
                MessageUtils.sendError(sender, "command.invalid_status");
                return false;
            }
            plugin.getFeatureToggleManager().setPlayerFeatureStatus(playerKey, featureId, enable);
            plugin.getFeatureConfig().reloadConfig();
            
            String statusKey = enable ? "status.enabled" : "status.disabled";
            MessageUtils.sendSuccess(sender, "command.perm.set_success", 
                "player_name", targetOfflinePlayer.getName(), 
                "feature_id", featureId, 
                "status_text", plugin.getLangManager().getMessage(statusKey));
        }
        
        Player onlineTargetPlayer = targetOfflinePlayer.getPlayer();
        // Only the two flight-related features have their flight state re-applied. getPlayer
        // returns null for an offline target, so that case is skipped.
        if (onlineTargetPlayer != null && (featureId.equals("fly_persistence") || featureId.equals("fly_speed_control"))) {
             plugin.getFlyManager().restorePlayerFlightState(onlineTargetPlayer);
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(permission)) return Collections.emptyList();
        if (args.length == 1) {
            return FeatureToggleManager.TOGGLEABLE_FEATURES.stream()
                .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        } else if (args.length == 2) {
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                .collect(Collectors.toList());
        } else if (args.length == 3) {
            // Only the typed prefix is lowercased, because the three options are already
            // lowercase; "OF" therefore matches "off".
            return Arrays.asList("on", "off", "default").stream()
                .filter(s -> s.startsWith(args[2].toLowerCase()))
                .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
