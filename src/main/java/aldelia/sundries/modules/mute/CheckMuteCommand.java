/*
 * Shows a sender the current mutes recorded for a player, online or offline. execute gates on the
 * plugin and the mute feature's default status, validates the argument and permission, resolves
 * the player to a storage key for the mute module and fetches that key's entry from the mute
 * config. displayMuteStatus then prunes expired mutes and prints one line per active type between
 * a header and footer, saving the entry back when pruning leaves it empty.
 */
package aldelia.sundries.modules.mute;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CheckMuteCommand extends AbstractCommand {

    public CheckMuteCommand(Sundries plugin) {
        super(plugin, "checkmute", "sundries.command.mute.check");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // This checks for global plugin enable and if the 'mute' feature is enabled by default.
        // It does NOT consider player-specific overrides.
        if (!plugin.getConfigManager().isPluginEnabled() ||
                !plugin.getFeatureToggleManager().getDefaultGlobalFeatureStatus("mute")) {
            MessageUtils.sendError(sender, "command.mute.feature_disabled");
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender, "/checkmute <player>");
            return false;
        }

        // The permission check comes after the argument check, so a sender without permission who
        // gives no argument sees usage rather than a permission error.
        if (!sender.hasPermission("sundries.command.mute.check")) {
            MessageUtils.sendError(sender, "command.no_permission", "permission", "sundries.command.mute.check");
            return true;
        }

        String targetPlayerName = args[0];
        OfflinePlayer targetOfflinePlayer = Bukkit.getOfflinePlayer(targetPlayerName);

        // getOfflinePlayer by name returns an object even for names the server has never seen, so
        // a name that never joined and is not online is rejected here instead.
        if (!targetOfflinePlayer.hasPlayedBefore() && !targetOfflinePlayer.isOnline()) {
            MessageUtils.sendError(sender, "command.player_not_found", "player_name", targetPlayerName);
            return false;
        }

        String playerKey = plugin.getConfigManager().getOfflinePlayerStorageKey(targetOfflinePlayer, "mute");
        String displayPlayerName = targetOfflinePlayer.getName();
        MuteEntry entry = plugin.getMuteConfig().getMuteEntry(playerKey);

        displayMuteStatus(sender, displayPlayerName, entry);
        return true;
    }

    private void displayMuteStatus(CommandSender sender, String playerName, MuteEntry entry) {
        MessageUtils.sendInfo(sender, "command.mute.status_header", "player_name", playerName);

        if (entry == null || entry.isEmpty()) {
            MessageUtils.sendInfo(sender, "command.mute.status_not_muted");
        } else {
            // Expired mutes are removed before display; if none remain, the cleaned entry is saved
            // so lapsed mutes do not stay in storage.
            entry.cleanupExpiredMutes();
            if (entry.isEmpty()) {
                MessageUtils.sendInfo(sender, "command.mute.status_not_muted");
                plugin.getMuteConfig().saveMuteEntry(entry); // Save the cleaned state
                return;
            }

            boolean anyMuteFound = false;
            for (MuteType type : MuteType.values()) {
                // ALL is skipped here, so only the concrete types each get their own line.
                if (type == MuteType.ALL) continue;

                MuteDetail detail = entry.getMuteDetail(type);
                // The expiry check is repeated per detail, so a mute that lapses between cleanup
                // and this point is still left out.
                if (detail != null && !detail.isExpired()) {
                    anyMuteFound = true;

                    // Console is the default label; only a recorded muter UUID that passes the
                    // check below is looked up, and a player whose name the server does not know
                    // shows as Unknown.
                    String muterName = "Console";
                    if (detail.getMuterUUID() != null && !detail.getMuterUUID().equals(new UUID(0, 0))) {
                        OfflinePlayer muter = Bukkit.getOfflinePlayer(detail.getMuterUUID());
                        muterName = muter.getName() != null ? muter.getName() : "Unknown";
                    }

                    // Permanent mutes show a fixed phrase; timed ones substitute the formatted
                    // remaining time into the duration.remaining message.
                    String durationInfo = detail.isPermanent()
                            ? plugin.getLangManager().getMessage("duration.permanent")
                            : plugin.getLangManager().getMessage("duration.remaining", "remaining_time", detail.getFormattedRemainingTime());

                    MessageUtils.sendInfo(sender, "command.mute.status_entry",
                            "mute_type", type.name().toLowerCase(),
                            "reason", detail.getReason(),
                            "muter_name", muterName,
                            "duration_info", durationInfo
                    );
                }
            }

            // Covers an entry that still holds details but none that the loop printed, so the
            // listing is not left blank.
            if (!anyMuteFound) {
                MessageUtils.sendInfo(sender, "command.mute.status_not_muted");
            }
        }
        MessageUtils.sendInfo(sender, "command.mute.status_footer");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Suggestions go only to senders who pass the command's permission, and list only online
        // names, though execute also accepts offline players.
        if (!checkPermission(sender)) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            String currentArg = args[0].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(currentArg))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }
}
