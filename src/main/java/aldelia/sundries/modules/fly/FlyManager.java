package aldelia.sundries.modules.fly;

import aldelia.sundries.Sundries;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Applies flight and speed to players and keeps fly.yml in step; speeds are stored as percentages
 * of 0.1.
 */
public class FlyManager {

    private final Sundries plugin;
    private final FlyConfig flyConfig;

    public static final float DEFAULT_FLY_SPEED_BUKKIT = 0.1f;

    /**
     * This field is set but the gamemode check reads isAllowSurvivalFly from the config manager
     * instead.
     */
    private boolean allowFlyInSurvival = false;


    public FlyManager(Sundries plugin, FlyConfig flyConfig) {
        this.plugin = plugin;
        this.flyConfig = flyConfig;
    }
    
    public void setAllowFlyInSurvival(boolean allow) {
        this.allowFlyInSurvival = allow;
    }

    public void setPlayerFlight(Player player, boolean enabled) {
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "fly");
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyManager] setPlayerFlight for %s (key: %s): enabled=%s, currentGM=%s", player.getName(), playerKey, enabled, player.getGameMode().name()));
        }

        // When disabling, attemptingToEnable is false, so Survival fails the check and takes this
        // early path, which also turns flight off, resets the speed and saves enabled=false.
        if (!isFlightAllowedByCurrentGamemode(player, enabled)) { // 'enabled' doubles as the 'attemptingToEnable' flag
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] setPlayerFlight for %s: Not allowed by gamemode. Disabling flight.", player.getName()));
            }
            player.setAllowFlight(false);
            player.setFlying(false);
            player.setFlySpeed(DEFAULT_FLY_SPEED_BUKKIT);
            flyConfig.setFlyEnabled(playerKey, false); // Persist that flight is effectively off
            return;
        }

        player.setAllowFlight(enabled);
        player.setFlying(enabled);

        // Enabling applies the saved speed; disabling resets to 0.1 so a custom speed does not
        // carry over.
        if (enabled) {
            applyPlayerFlySpeed(player, flyConfig.getFlySpeed(playerKey));
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] setPlayerFlight for %s: Flight ENABLED. Speed applied.", player.getName()));
            }
        } else {
            player.setFlySpeed(DEFAULT_FLY_SPEED_BUKKIT);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] setPlayerFlight for %s: Flight DISABLED. Speed reset.", player.getName()));
            }
        }
        // Persist the applied flight state.
        flyConfig.setFlyEnabled(playerKey, enabled);
    }

    public void setPlayerFlySpeed(Player player, double speedPercentage) {
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "fly");
        // Percent to Bukkit: 150% gives 0.1 * 1.5 = 0.15; 1000% gives 1.0.
        float bukkitSpeed = (float) (DEFAULT_FLY_SPEED_BUKKIT * (speedPercentage / 100.0));
        // Clamped to -1.0..1.0 because setFlySpeed rejects values outside that range; the
        // unclamped percentage is still stored.
        player.setFlySpeed(Math.min(1.0f, Math.max(-1.0f, bukkitSpeed)));
        flyConfig.setFlySpeed(playerKey, speedPercentage);
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyManager] setPlayerFlySpeed for %s: Speed set to %.1f%% (Bukkit: %.3f)", player.getName(), speedPercentage, player.getFlySpeed()));
        }
    }
    
    /**
     * Same conversion as setPlayerFlySpeed, but nothing is written to fly.yml.
     */
    public void applyPlayerFlySpeed(Player player, double speedPercentage) {
        float bukkitSpeed = (float) (DEFAULT_FLY_SPEED_BUKKIT * (speedPercentage / 100.0));
        player.setFlySpeed(Math.min(1.0f, Math.max(-1.0f, bukkitSpeed)));
         if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyManager] applyPlayerFlySpeed for %s: Applied %.1f%% (Bukkit: %.3f)", player.getName(), speedPercentage, player.getFlySpeed()));
        }
    }

    public boolean getKeepFlight(Player player) {
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "fly");
        return flyConfig.getKeepFlight(playerKey);
    }

    public void setKeepFlight(Player player, boolean keep) {
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "fly");
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyManager] setKeepFlight for %s (key: %s): requestedKeep=%s", player.getName(), playerKey, keep));
        }
        flyConfig.setKeepFlight(playerKey, keep);
        // Turning keep on snapshots the live state, so later restores start from what the player
        // has now.
        if (keep) {
            // If enabling "keep", immediately save current known state as the persistent state.
            flyConfig.setFlyEnabled(playerKey, player.getAllowFlight());
            flyConfig.setFlySpeed(playerKey, getBukkitSpeedPercentage(player.getFlySpeed()));
            if (plugin.getConfigManager().getDebugMode()) {
                 plugin.getLogger().fine(String.format("[FlyManager] setKeepFlight for %s: Saving current state (enabled=%s, speed=%.1f) as persistence is ON.", player.getName(), player.getAllowFlight(), getBukkitSpeedPercentage(player.getFlySpeed())));
            }
        } else {
            // If disabling "keep", clear the saved enabled state so it doesn't auto-apply later.
            flyConfig.setFlyEnabled(playerKey, false); // Default to disabled
             if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] setKeepFlight for %s: Cleared saved state as persistence is OFF.", player.getName()));
            }
        }
    }

    public void restorePlayerFlightState(Player player) {
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "fly");
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyManager] restorePlayerFlightState for %s (key: %s): Attempting restore.", player.getName(), playerKey));
        }

        // If gamemode allows flight (Creative/Spectator), always allow flight.
        if (isFlightAllowedByGamemodeStrict(player)) {
            player.setAllowFlight(true);
            // Speed: use saved speed if "fly_speed_control" is enabled for player, else default.
            if (plugin.getFeatureToggleManager().isFeatureEnabled(player, "fly_speed_control")) {
                 applyPlayerFlySpeed(player, flyConfig.getFlySpeed(playerKey));
            } else {
                player.setFlySpeed(DEFAULT_FLY_SPEED_BUKKIT);
            }
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] restorePlayerFlightState for %s: Gamemode is Creative/Spectator. Flight ALLOWED.", player.getName()));
            }
            // Does not save this state back to fly.yml, as it's an automatic override based on gamemode.
            return;
        }

        // Gamemode does not allow flight. Check if player has persistence enabled.
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(player, "fly_persistence")) {
            if (plugin.getConfigManager().getDebugMode()) {
                 plugin.getLogger().fine(String.format("[FlyManager] restorePlayerFlightState for %s: Fly persistence feature DISABLED for player.", player.getName()));
            }
            return;
        }
        
        if (!flyConfig.getKeepFlight(playerKey)) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] restorePlayerFlightState for %s: Keep flight is OFF in config for player.", player.getName()));
            }
            return;
        }

        // Keep flight is ON and gamemode is not Creative/Spectator.
        // Now, check their saved preference for being on/off.
        boolean shouldBeFlying = flyConfig.getFlyEnabled(playerKey);
        double savedSpeed = flyConfig.getFlySpeed(playerKey);

        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyManager] restorePlayerFlightState for %s: Saved state: enabled=%s, speed=%.1f", player.getName(), shouldBeFlying, savedSpeed));
        }

        // Restore only if flight was saved as enabled AND the current gamemode allows enabling it.
        // For non-creative, this check implies if survival flight is allowed.
        if (shouldBeFlying && isFlightAllowedByCurrentGamemode(player, true)) { // true because this path is for enabling
            player.setAllowFlight(true);
            player.setFlying(true);
            applyPlayerFlySpeed(player, savedSpeed);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] restorePlayerFlightState for %s: Flight restored (enabled=true).", player.getName()));
            }
        } else {
            // With keep on, a saved off state or a rejected gamemode actively removes flight and
            // resets speed.
            player.setAllowFlight(false);
            player.setFlying(false);
            player.setFlySpeed(DEFAULT_FLY_SPEED_BUKKIT);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FlyManager] restorePlayerFlightState for %s: Flight not restored (saved disabled or gamemode issue).", player.getName()));
            }
        }
    }

    public boolean isFlightAllowedByGamemodeStrict(Player player) {
        GameMode gm = player.getGameMode();
        return gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR;
    }

    /**
     * Checks if flight is currently allowed based on player's gamemode and server settings.
     * @param player The player.
     * @param attemptingToEnable If true, this check is context of enabling flight. If false, it's for general state check.
     * @return True if flight is allowed by gamemode.
     */
    public boolean isFlightAllowedByCurrentGamemode(Player player, boolean attemptingToEnable) {
        // attemptingToEnable matters only for Survival; false always rejects Survival and
        // Adventure.
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) {
            return true;
        }
        
        if (attemptingToEnable && plugin.getConfigManager().isAllowSurvivalFly() && gm == GameMode.SURVIVAL) {
            return true; 
        }
        return false; // Adventure mode, or Survival when not allowed
    }
    
    /**
     * Converts Bukkit's flySpeed (-1.0 to 1.0, where 0.1 is default) to a percentage.
     * 100% = Bukkit 0.1.
     * @param bukkitSpeed The Bukkit flySpeed value.
     * @return The speed as a percentage.
     */
    public double getBukkitSpeedPercentage(float bukkitSpeed) {
        // Inverse of the conversion in applyPlayerFlySpeed: 0.2 gives (0.2 / 0.1) * 100 = 200%.
        return (bukkitSpeed / DEFAULT_FLY_SPEED_BUKKIT) * 100.0;
    }
}
