/*
 * Enforces mutes at runtime with a cache, keyed by player UUID, of MuteEntry objects for online
 * players who have active mutes. MuteConfig backs the cache and stores the same entries under a
 * per-player storage key. mutePlayer and unmutePlayer change an entry fetched from MuteConfig,
 * write it back there, put the same object in the cache and then announce the change; isMuted and
 * getMuteStatus read only the cache. The join and quit handlers call loadPlayerMutes and
 * unloadPlayerMutes, and a repeating main-thread task prunes expired mutes and players who went
 * offline. cleanup stops that task and writes the file once more.
 */
package aldelia.sundries.modules.mute;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MuteManager {

    private final Sundries plugin;
    private final MuteConfig muteConfig;
    private BukkitTask muteCheckTask;
    /**
     * Maps an online player's UUID to the same MuteEntry object that MuteConfig holds, so pruning
     * on either side shrinks the shared entry.
     */
    private final Map<UUID, MuteEntry> onlinePlayerMutes;

    public MuteManager(Sundries plugin, MuteConfig muteConfig) {
        this.plugin = plugin;
        this.muteConfig = muteConfig;
        // Async chat threads read the cache while the main thread changes it.
        this.onlinePlayerMutes = new ConcurrentHashMap<>();

        // The timer starts as soon as the manager is built.
        startMuteCheckTask();
    }

    /**
     * Cancels any earlier timer so only one cleanup task runs. It runs on the main thread, where
     * mutes, joins and quits also change the cache and its entries.
     */
    private void startMuteCheckTask() {
        if (muteCheckTask != null) {
            muteCheckTask.cancel();
        }

        // Both the first delay and the period are 20 * 20L = 400 ticks, which is 20 seconds at the
        // normal 20 ticks per second.
        muteCheckTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Uses the mute feature's global default, not any player's toggle, so cleanup
                // pauses for everyone while that default is off.
                if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getFeatureToggleManager().getDefaultGlobalFeatureStatus("mute")) {
                    return;
                }
                // Iterates over a snapshot of the keys so entries can be removed during the loop.
                new HashSet<>(onlinePlayerMutes.keySet()).forEach(uuid -> {
                    Player player = Bukkit.getPlayer(uuid);
                    // Drops players who left without an unload, for example because their feature
                    // toggle was off when they quit.
                    if (player == null || !player.isOnline()) {
                        onlinePlayerMutes.remove(uuid);
                        return;
                    }

                    MuteEntry entry = onlinePlayerMutes.get(uuid);
                    if (entry != null) {
                        // Prunes the shared entry, so MuteConfig's map loses the same expired
                        // mutes; the file changes only at the next save.
                        entry.cleanupExpiredMutes();
                        if (entry.isEmpty()) {
                            onlinePlayerMutes.remove(uuid);
                        }
                    }
                });
            }
        }.runTaskTimer(plugin, 20 * 20L, 20 * 20L);
    }

    /**
     * Returns true only if at least one type was newly applied. Types already in force are left
     * alone and keep their old reason and end time. For example, if CHAT is already muted, ALL
     * adds only COMMAND but is still reported and broadcast as ALL. The target's feature toggle is
     * checked first, and the broadcast runs even when sendMessage is false.
     */
    public boolean mutePlayer(Player target, MuteType type, long durationMillis, String reason, CommandSender muter, boolean sendMessage) {
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(target, "mute")) {
            if (sendMessage) MessageUtils.sendError(muter, "command.mute.feature_disabled_for_player", "player_name", target.getName());
            return false;
        }

        // MuteConfig is keyed by this storage key, while the cache uses the player's UUID.
        String targetKey = plugin.getConfigManager().getPlayerStorageKey(target, "mute");
        // getMuteEntry has already pruned expired mutes, so an expired type can be muted again.
        MuteEntry entry = muteConfig.getMuteEntry(targetKey);

        if (entry == null) {
            entry = new MuteEntry(targetKey);
        }

        List<MuteType> muteTypesToApply = new ArrayList<>();
        // ALL is never stored; it expands to CHAT and COMMAND.
        if (type == MuteType.ALL) {
            muteTypesToApply.add(MuteType.CHAT);
            muteTypesToApply.add(MuteType.COMMAND);
        } else {
            muteTypesToApply.add(type);
        }

        boolean anyMuted = false;
        for (MuteType muteType : muteTypesToApply) {
            if (entry.isMuted(muteType)) {
                continue;
            }
            UUID muterId = (muter instanceof Player) ? ((Player) muter).getUniqueId() : new UUID(0, 0);
            MuteDetail detail = new MuteDetail(reason, muterId, durationMillis);
            entry.addMute(muteType, detail);
            anyMuted = true;
        }

        if (!anyMuted) {
            if (sendMessage) MessageUtils.sendInfo(muter, "command.mute.player_already_muted", "player_name", target.getName(), "mute_type", type.name().toLowerCase());
            return false;
        }

        // saveMuteEntry writes the whole file first; then the cache gets the same object, so
        // isMuted sees the mute at once.
        muteConfig.saveMuteEntry(entry);
        onlinePlayerMutes.put(target.getUniqueId(), entry);

        if (sendMessage) {
            // A throwaway detail starting now formats the requested duration; a zero duration is
            // shown as permanent instead.
            String durationInfo = (durationMillis == 0) ? plugin.getLangManager().getMessage("duration.permanent") : new MuteDetail("", null, durationMillis).getFormattedRemainingTime();
            String durationPlaceholder = plugin.getLangManager().getMessage("duration.remaining", "remaining_time", durationInfo);

            // Compares references: a player who mutes themselves gets one self message instead of
            // the muter and target pair.
            if (muter == target) {
                MessageUtils.sendSuccess(muter, "command.mute.muted_self", "mute_type", type.name().toLowerCase(), "reason", reason, "duration_info", durationPlaceholder);
            } else {
                MessageUtils.sendSuccess(muter, "command.mute.muted_other", "player_name", target.getName(), "mute_type", type.name().toLowerCase(), "reason", reason, "duration_info", durationPlaceholder);
                MessageUtils.sendMessage(target, "command.mute.muted_by_other", "sender_name", muter.getName(), "mute_type", type.name().toLowerCase(), "reason", reason, "duration_info", durationPlaceholder);
            }
        }
        broadcastMuteStatus(target, type, muter, reason, durationMillis, true);
        return true;
    }

    /**
     * Unlike mutePlayer, this does not check the target's feature toggle. Only types still in
     * force count, so unmuting an expired type reports the player as not muted; returns true when
     * something was removed.
     */
    public boolean unmutePlayer(Player target, MuteType type, CommandSender unmuter, boolean sendMessage) {
        String targetKey = plugin.getConfigManager().getPlayerStorageKey(target, "mute");
        MuteEntry entry = muteConfig.getMuteEntry(targetKey);

        if (entry == null || entry.isEmpty()) {
            if (sendMessage) MessageUtils.sendInfo(unmuter, "command.mute.player_not_muted", "player_name", target.getName());
            return false;
        }

        List<MuteType> muteTypesToUnapply = new ArrayList<>();
        if (type == MuteType.ALL) {
            muteTypesToUnapply.add(MuteType.CHAT);
            muteTypesToUnapply.add(MuteType.COMMAND);
        } else {
            muteTypesToUnapply.add(type);
        }

        boolean anyUnmuted = false;
        for (MuteType muteType : muteTypesToUnapply) {
            if (entry.isMuted(muteType)) {
                entry.removeMute(muteType);
                anyUnmuted = true;
            }
        }

        if (!anyUnmuted) {
            if (sendMessage) {
                MessageUtils.sendInfo(unmuter, "command.mute.player_not_muted_for_type", "player_name", target.getName(), "mute_type", type.name().toLowerCase());
            }
            return false;
        }

        // An emptied entry is dropped from both stores instead of being saved empty.
        if (entry.isEmpty()) {
            muteConfig.removeMuteEntry(targetKey);
            onlinePlayerMutes.remove(target.getUniqueId());
        } else {
            muteConfig.saveMuteEntry(entry);
            onlinePlayerMutes.put(target.getUniqueId(), entry);
        }

        if (sendMessage) {
            if (unmuter == target) {
                MessageUtils.sendSuccess(unmuter, "command.mute.unmuted_self", "mute_type", type.name().toLowerCase());
            } else {
                MessageUtils.sendSuccess(unmuter, "command.mute.unmuted_other", "player_name", target.getName(), "mute_type", type.name().toLowerCase());
                MessageUtils.sendMessage(target, "command.mute.unmuted_by_other", "sender_name", unmuter.getName(), "mute_type", type.name().toLowerCase());
            }
        }
        // Unmute broadcasts don't use the reason or duration, so empty values are passed.
        broadcastMuteStatus(target, type, unmuter, "", 0, false);
        return true;
    }

    public boolean isMuted(Player player, MuteType type) {
        // A player with mute.bypass enabled is never treated as muted, whatever their entry holds.
        if (plugin.getFeatureToggleManager().isFeatureEnabled(player, "mute.bypass")) {
            return false;
        }

        // Reads only the concurrent cache, so the async chat handler does no file or config access
        // here.
        MuteEntry entry = onlinePlayerMutes.get(player.getUniqueId());
        return entry != null && entry.isMuted(type);
    }

    public MuteEntry getMuteStatus(Player player) {
        // Returns the live cached entry, or null when nothing is cached for the player.
        return onlinePlayerMutes.get(player.getUniqueId());
    }

    private void broadcastMuteStatus(Player target, MuteType type, CommandSender sender, String reason, long durationMillis, boolean isMute) {
        // Mute and unmute each have their own switch in mute.yml.
        if ((isMute && !muteConfig.isBroadcastOnMute()) || (!isMute && !muteConfig.isBroadcastOnUnmute())) {
            return;
        }

        // Any sender that is not a player, such as the console, is named Console.
        String senderName = (sender instanceof Player) ? sender.getName() : "Console";
        if (isMute) {
            String durationInfo = (durationMillis == 0) ? plugin.getLangManager().getMessage("duration.permanent") : new MuteDetail("", null, durationMillis).getFormattedRemainingTime();
            String durationPlaceholder = plugin.getLangManager().getMessage("duration.remaining", "remaining_time", durationInfo);
            String messageKey;
            switch (type) {
                case CHAT:
                    messageKey = "mute.broadcast_muted_chat";
                    break;
                case COMMAND:
                    messageKey = "mute.broadcast_muted_command";
                    break;
                // ALL falls through to this default key.
                default:
                    messageKey = "mute.broadcast_muted_all";
                    break;
            }
            // Sent to every online player, the target included.
            for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
                MessageUtils.sendMessage(onlinePlayer, messageKey,
                        "player_name", target.getName(),
                        "sender_name", senderName,
                        "reason", reason,
                        "duration_info", durationPlaceholder);
            }
        } else {
            String messageKey;
            switch (type) {
                case CHAT:
                    messageKey = "mute.broadcast_unmuted_chat";
                    break;
                case COMMAND:
                    messageKey = "mute.broadcast_unmuted_command";
                    break;
                default:
                    messageKey = "mute.broadcast_unmuted_all";
                    break;
            }
            for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
                MessageUtils.sendMessage(onlinePlayer, messageKey,
                        "player_name", target.getName(),
                        "sender_name", senderName);
            }
        }
    }

    /**
     * getMuteEntry prunes expired mutes and returns null when none remain, so only players with a
     * mute in force are cached; otherwise any stale cache entry is removed.
     */
    public void loadPlayerMutes(Player player) {
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "mute");
        MuteEntry entry = muteConfig.getMuteEntry(playerKey);
        if (entry != null && entry.isMutedAny()) {
            onlinePlayerMutes.put(player.getUniqueId(), entry);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[MuteManager] Player %s has active mutes on join.", player.getName()));
            }
        } else {
            onlinePlayerMutes.remove(player.getUniqueId());
        }
    }

    public void unloadPlayerMutes(Player player) {
        onlinePlayerMutes.remove(player.getUniqueId());
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[MuteManager] Player %s's mute state unloaded from memory.", player.getName()));
        }
    }

    /**
     * Writes the file once more, which also drops mutes that expired since the last save.
     */
    public void cleanup() {
        if (muteCheckTask != null) {
            muteCheckTask.cancel();
        }
        onlinePlayerMutes.clear();
        muteConfig.saveConfig();
        plugin.getLogger().info("[MuteManager] Mute states cleaned up.");
    }
}
