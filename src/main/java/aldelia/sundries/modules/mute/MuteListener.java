/*
 * Applies mutes to live Bukkit events. For muted players, chat and command events are cancelled
 * and the player gets a message with the reason and remaining time; join and quit load or drop the
 * player's entry in MuteManager's online cache. Each handler first checks that the plugin is on
 * and the mute feature is enabled for that player. The chat and command checks read only that
 * cache, so a mute works only once loadPlayerMutes or mutePlayer has put the entry there.
 */
package aldelia.sundries.modules.mute;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MuteListener implements Listener {

    private final Sundries plugin;
    private final MuteManager muteManager;

    public MuteListener(Sundries plugin) {
        this.plugin = plugin;
        this.muteManager = plugin.getMuteManager();
    }

    /**
     * HIGHEST with ignoreCancelled runs after lower priorities and skips chat that another handler
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getFeatureToggleManager().isFeatureEnabled(event.getPlayer(), "mute")) {
            return;
        }

        if (muteManager.isMuted(event.getPlayer(), MuteType.CHAT)) {
            event.setCancelled(true);
            // Looked up again to read the CHAT detail for the notice; if the entry is gone, the
            // chat stays cancelled and no notice is sent.
            MuteEntry entry = muteManager.getMuteStatus(event.getPlayer());
            // The cache can be pruned on the main thread between isMuted and this lookup, so a
            // null entry or detail is tolerated.
            if (entry != null) {
                MuteDetail detail = entry.getMuteDetail(MuteType.CHAT);
                if (detail != null) {
                    MessageUtils.sendMessage(event.getPlayer(), "mute.chat_message",
                            "reason", detail.getReason(),
                            "duration_info", detail.getFormattedRemainingTime());
                } else {
                    // With no CHAT detail the mute is still enforced, and the notice uses the
                    // default reason and the permanent wording.
                    MessageUtils.sendMessage(event.getPlayer(), "mute.chat_message",
                            "reason", Sundries.getInstance().getLangManager().getMessage("mute.default_reason"),
                            "duration_info", Sundries.getInstance().getLangManager().getMessage("duration.permanent"));
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getFeatureToggleManager().isFeatureEnabled(event.getPlayer(), "mute")) {
            return;
        }

        // The command label is the first space-separated word of the message, lowercased.
        String command = event.getMessage().split(" ")[0].toLowerCase();
        if (command.equals("/su") || command.equals("/sundries") || command.equals("/sun") || command.equals("/sd")) {
            String[] args = event.getMessage().split(" ");
            if (args.length > 1) {
                // For '/SU Mute Steve' this is 'mute', so the handler returns and the command runs
                // even under a COMMAND mute.
                String subCommand = args[1].toLowerCase();
                // Allow sub-commands like mute, unmute, checkmute, help for command-muted players
                if (subCommand.equals("mute") || subCommand.equals("unmute") || subCommand.equals("checkmute") || subCommand.equals("help")) {
                    return;
                }
            }
        }
        // The standalone mute commands are let through the same way.
        if (command.equals("/mute") || command.equals("/unmute") || command.equals("/checkmute")) {
            return;
        }

        // Only COMMAND is checked here; isMuted returns false for players who have the mute.bypass
        // feature.
        if (muteManager.isMuted(event.getPlayer(), MuteType.COMMAND)) {
            event.setCancelled(true);
            // Same re-lookup as in the chat handler: a null entry leaves the command cancelled
            // with no notice, and a null detail gets the default wording.
            MuteEntry entry = muteManager.getMuteStatus(event.getPlayer());
            if (entry != null) {
                MuteDetail detail = entry.getMuteDetail(MuteType.COMMAND);
                if (detail != null) {
                    MessageUtils.sendMessage(event.getPlayer(), "mute.command_message",
                            "reason", detail.getReason(),
                            "duration_info", detail.getFormattedRemainingTime());
                } else {
                    MessageUtils.sendMessage(event.getPlayer(), "mute.command_message",
                            "reason", Sundries.getInstance().getLangManager().getMessage("mute.default_reason"),
                            "duration_info", Sundries.getInstance().getLangManager().getMessage("duration.permanent"));
                }
            }
        }
    }

    /**
     * MONITOR runs last; this handler only fills the cache and does not change the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getFeatureToggleManager().isFeatureEnabled(event.getPlayer(), "mute")) {
            return;
        }
        muteManager.loadPlayerMutes(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getFeatureToggleManager().isFeatureEnabled(event.getPlayer(), "mute")) {
            return;
        }
        // If the feature is off for this player at quit, the entry stays cached until
        // MuteManager's timer drops it because the player is offline.
        muteManager.unloadPlayerMutes(event.getPlayer());
    }
}
