/*
 * Reapplies each player's stored flight state through FlyManager.restorePlayerFlightState when
 * they join, respawn, change world or change gamemode. When a player quits with keep flight on, it
 * saves their current flight and speed to fly.yml. Every handler returns at once while the plugin
 * is disabled in the config manager.
 */
package aldelia.sundries.modules.fly;

import aldelia.sundries.Sundries;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class FlyListener implements Listener {

    private final Sundries plugin;
    private final FlyManager flyManager;

    public FlyListener(Sundries plugin) {
        this.plugin = plugin;
        // The manager is fetched only once, so the plugin's FlyManager must exist before this
        // listener is built.
        this.flyManager = plugin.getFlyManager();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        Player player = event.getPlayer();

        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyListener] Player %s joined. Attempting to restore flight state.", player.getName()));
        }

        // The restore runs one tick later, after the server has finished handling the join, and
        // not inside the event itself.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            flyManager.restorePlayerFlightState(player);
        }, 1L);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        Player player = event.getPlayer();
        
        // The respawn event fires before the player is placed back in the world, so the restore
        // waits one tick. The debug flag is read when the task runs.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (plugin.getConfigManager().getDebugMode()) {
                 plugin.getLogger().fine(String.format("[FlyListener] Player %s respawned. Attempting to restore flight state.", player.getName()));
            }
            flyManager.restorePlayerFlightState(player);
        }, 1L);
    }

    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        Player player = event.getPlayer();
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyListener] Player %s changed world. Attempting to restore flight state.", player.getName()));
        }
        // This event fires after the move is complete, so the restore runs at once with no delay.
        flyManager.restorePlayerFlightState(player);
    }

    @EventHandler
    public void onPlayerGameModeChange(PlayerGameModeChangeEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        Player player = event.getPlayer();
        GameMode newGameMode = event.getNewGameMode();
        
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyListener] Player %s changed gamemode to %s.", player.getName(), newGameMode.name()));
        }
        
        // This event fires before the gamemode changes, so a restore run now would see the old
        // mode; one tick later getGameMode returns the new one. Cancelled events are not skipped,
        // so a cancelled change only reapplies the state for the unchanged mode.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            flyManager.restorePlayerFlightState(player);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyListener] Player %s: Flight state restored after gamemode change.", player.getName()));
            }
        }, 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        Player player = event.getPlayer();
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "fly");

        // Only save state on quit if 'keep flight' is enabled for the player.
        if (flyManager.getKeepFlight(player)) {
            // Each setter saves the file, so a quit writes fly.yml twice. The speed is stored as a
            // percentage; for example, a fly speed of 0.05 becomes 50.0, which the next restore
            // converts back.
            plugin.getFlyConfig().setFlyEnabled(playerKey, player.getAllowFlight());
            plugin.getFlyConfig().setFlySpeed(playerKey, flyManager.getBukkitSpeedPercentage(player.getFlySpeed()));
            if (plugin.getConfigManager().getDebugMode()) {
                 plugin.getLogger().fine(String.format("[FlyListener] Player %s: Saved flight state (allow=%s, speed=%.1f) on quit.", player.getName(), player.getAllowFlight(), flyManager.getBukkitSpeedPercentage(player.getFlySpeed())));
            }
        } else {
             if (plugin.getConfigManager().getDebugMode()) {
                 plugin.getLogger().fine(String.format("[FlyListener] Player %s: Keep flight is OFF, not saving state on quit.", player.getName()));
             }
        }
    }
}
