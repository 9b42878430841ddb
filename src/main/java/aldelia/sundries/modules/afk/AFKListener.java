package aldelia.sundries.modules.afk;

import aldelia.sundries.Sundries;
import aldelia.sundries.config.ConfigManager;

import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Tracks player activity for the AFK manager, shields AFK players from most damage and from mob
 * targeting, and holds them in place when move-to-exit is off. Every handler does nothing while
 * the plugin is disabled.
 */
public class AFKListener implements Listener {

    private final Sundries plugin;
    private final AFKManager afkManager;
    private final ConfigManager configManager;

    /**
     * Upper-case cause names, compared against EntityDamageEvent.DamageCause names; replaced as a
     * whole on reload.
     */
    private Set<String> bypassDamageTypesCache;

    public AFKListener(Sundries plugin) {
        this.plugin = plugin;
        this.afkManager = plugin.getAFKManager();
        this.configManager = plugin.getConfigManager();
        loadBypassDamageTypes();
    }

    /**
     * Loads or re-loads the damage types that still affect AFK players.
     */
    public void loadBypassDamageTypes() {
        // Upper-casing lets the config list "fall" match the enum name FALL.
        this.bypassDamageTypesCache = plugin.getConfigManager().getAfkBypassDamageTypes()
                .stream()
                .map(String::toUpperCase)
                .collect(Collectors.toSet());
        plugin.getLogger().info("AFK bypass damage types cache reloaded: " + this.bypassDamageTypesCache);
    }

    /**
     * Handles player login by passing it to the AFK manager.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!configManager.isPluginEnabled()) {
            return;
        }
        afkManager.onPlayerJoin(event.getPlayer());
    }

    /**
     * Handles player logout by passing it to the AFK manager.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Join and quit are forwarded whenever the plugin is enabled, even with AFK turned off, so
        // the manager's per-player state follows who is online.
        if (!configManager.isPluginEnabled()) {
            return;
        }
        afkManager.onPlayerQuit(event.getPlayer());
    }

    /**
     * Handles player respawn. Automatically exits AFK status and resets activity time to prevent immediate re-entry.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        if (!configManager.isPluginEnabled()) {
            return;
        }
        Player player = event.getPlayer();
        if (afkManager.isAFK(player)) {
            afkManager.setPlayerAFK(player, false, false, null); // automatic exit
            if(configManager.getDebugMode()){
                plugin.getLogger().fine(String.format("[AFKListener] Player %s respawned, automatically exited AFK.", player.getName()));
            }
        }
        // Reset activity time regardless to avoid entering AFK state upon respawn
        afkManager.resetActivity(player);
    }

    /**
     * Monitors chat to reset the player's AFK timer.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // This listener simply resets the activity timer.
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) {
            return;
        }
        afkManager.resetActivity(event.getPlayer());
    }

    /**
     * Monitors command execution to reset the player's AFK timer.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) {
            return;
        }
        // Do not reset the timer for AFK-related commands to prevent immediate exit from AFK state.
        String command = event.getMessage().split(" ")[0].toLowerCase();
        if (command.equals("/afk") || command.equals("/su") || command.equals("/sundries") || command.equals("/sun") || command.equals("/sd")) {
            return;
        }

        afkManager.resetActivity(event.getPlayer());
    }

    /**
     * Monitors movement and rotation. If a player moves or rotates significantly, they exit AFK.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) {
            return;
        }

        Player player = event.getPlayer();

        // First, check if the player is currently AFK.
        if (afkManager.isAFK(player)) {
            // Taken from the last recorded activity, not from event.getFrom(), so small movements
            // cannot creep the player away from the AFK spot one step at a time.
            Location from = afkManager.getLastActivityLocation(player);
            Location to = event.getTo();

            // getTo may be null, and a null destination is ignored.
            if (to == null) return;

            // Check if moving away from the AFK point is allowed
            if (!configManager.isAfkAllowMoveToExit()) {
                // If not allowed, any minor positional change will teleport the player back.
                if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                    player.teleport(from); // Teleport player back to the exact AFK location.
                    if (configManager.getDebugMode()) {
                        plugin.getLogger().fine(String.format("[AFKListener] Player %s was pushed while AFK (move-to-exit: false). Teleported back.", player.getName()));
                    }
                    return;
                }
            } else {
                // If allowed, only movement beyond 1 block in the same world will cause exiting AFK.
                if (from.getWorld().equals(to.getWorld()) && from.distanceSquared(to) > 1.0) {
                    afkManager.resetActivity(player);
                    if (configManager.getDebugMode()) {
                        plugin.getLogger().fine(String.format("[AFKListener] Player %s moved significantly (%.2f blocks), exited AFK (move-to-exit: true).", player.getName(), Math.sqrt(from.distanceSquared(to))));
                    }
                    return;
                }
            }
            
            // Additionally, a significant rotation while AFK exits AFK
            float lastYaw = afkManager.getLastActivityYaw(player);
            float currentYaw = to.getYaw();
            float deltaYaw = Math.abs(currentYaw - lastYaw);
            // Wraps to the short way round: from 350 to 10 degrees gives |10-350| = 340, which
            // becomes 20.
            if(deltaYaw > 180) deltaYaw = 360 - deltaYaw; // Normalize yaw change for shortest angle

            float lastPitch = afkManager.getLastActivityPitch(player);
            float currentPitch = to.getPitch();
            // Pitch runs from -90 to 90 degrees and never wraps, so no normalization is needed.
            float deltaPitch = Math.abs(currentPitch - lastPitch);

            // A larger threshold is needed for AFK rotation detection to avoid false positives.
            if (deltaYaw > 30 || deltaPitch > 30) {
                 afkManager.resetActivity(player);
                 if (configManager.getDebugMode()) {
                    plugin.getLogger().fine(String.format("[AFKListener] Player %s rotated view significantly (Yaw: %.1f, Pitch: %.1f), exited AFK.",
                         player.getName(), deltaYaw, deltaPitch));
                 }
            }

        } else {
            // The player is NOT AFK; this is voluntary movement.
            // Reset the activity timer upon any movement or rotation.
            afkManager.resetActivity(player);
        }
    }

    /**
     * Handles the core logic for preventing damage while AFK.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        // Feature disabled or not a player
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        if (!afkManager.isAFK(player)) return;

        // Player is AFK, check damage type
        if (!bypassDamageTypesCache.contains(event.getCause().name())) {
            // This damage type is NOT exempt, so we prevent it
            event.setCancelled(true);
            if(configManager.getDebugMode()){
                plugin.getLogger().fine(String.format("[AFKListener] Prevented %s from taking damage (%s) while AFK.", player.getName(), event.getCause().name()));
            }
        } else {
            // This damage type is exempt, so we allow it and log it
             if(configManager.getDebugMode()){
                plugin.getLogger().fine(String.format("[AFKListener] AFK player %s took bypass damage (%s).", player.getName(), event.getCause().name()));
            }
             // Taking bypass damage counts as activity.
             afkManager.resetActivity(player);
        }
    }

    /**
     * Monitors entity targeting to prevent mobs from targeting AFK players.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityTarget(EntityTargetLivingEntityEvent event) {
        // Only targeting is stopped; mobs already aggroed are not cleared.
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) {
            return;
        }
        if (!(event.getTarget() instanceof Player)) {
            return;
        }

        Player targetPlayer = (Player) event.getTarget();
        if (afkManager.isAFK(targetPlayer)) {
            event.setCancelled(true);
            if(configManager.getDebugMode()){
                plugin.getLogger().fine(String.format("[AFKListener] Prevented entity %s from targeting AFK player %s.", event.getEntity().getName(), targetPlayer.getName()));
            }
        }
    }

    /**
     * Resets AFK status upon death.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(EntityDeathEvent event){
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) {
            return;
        }

        if(!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        // Clears AFK as soon as the player dies, with no reason given, even before the respawn
        // handler runs.
        if(afkManager.isAFK(player)){
            afkManager.setPlayerAFK(player, false, false, null);
            if(configManager.getDebugMode()){
                plugin.getLogger().fine(String.format("[AFKListener] Player %s died, automatically exited AFK.", player.getName()));
            }
        }
    }


    // --- Reset Activity on any other interaction ---

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) return;
        afkManager.resetActivity(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) return;
        // Left-clicking air is ignored, so idle arm swings do not count as activity.
        if (event.getAction().isLeftClick() && !event.hasBlock()) return; // Ignore left-click in air
        afkManager.resetActivity(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) return;
        afkManager.resetActivity(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) return;
        afkManager.resetActivity(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) return;
        afkManager.resetActivity(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) return;
        afkManager.resetActivity(event.getPlayer());
    }
}
