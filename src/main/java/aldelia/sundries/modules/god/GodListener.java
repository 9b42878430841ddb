package aldelia.sundries.modules.god;

import aldelia.sundries.Sundries;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps god mode across quit and join, and shields players in god mode from the kill command
 * while god-mode.bypass-kill-command is true. Every handler returns at once while the plugin is
 * turned off in its config.
 */
public class GodListener implements Listener {

    private final Sundries plugin;
    private final GodManager godManager;

    /** Creates the listener around the plugin's GodManager. */
    public GodListener(Sundries plugin) {
        this.plugin = plugin;
        this.godManager = plugin.getGodManager();
    }

    /** Restores the stored god mode state of a joining player. */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Players who join while the plugin is off have no god mode state loaded.
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        godManager.loadPlayer(event.getPlayer());
    }

    /** Drops a leaving player from the in-memory god mode set; the stored state is kept. */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Players who quit while the plugin is off are not unloaded.
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        godManager.unloadPlayer(event.getPlayer());
    }

    /**
     * Cancels KILL damage on a player in god mode. Invulnerability alone does not stop /kill,
     * which the server delivers as damage with cause KILL.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        // Only KILL is handled here. Other damage is left to the server and to invulnerability.
        if (event.getCause() != EntityDamageEvent.DamageCause.KILL) return;
        // The config flag is read on every event, so changing it takes effect without registering
        // the listener again.
        if (event.getEntity() instanceof Player player && godManager.isGodMode(player)
                && plugin.getConfigManager().isGodModeBypassKill()) {
            event.setCancelled(true);
        }
    }
}
