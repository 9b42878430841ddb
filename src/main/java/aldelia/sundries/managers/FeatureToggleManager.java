/*
 * Decides whether a feature is on for a player by checking layered rules in a fixed order. The
 * rules are the sundries.feature.bypass permission, the player's own override in FeatureConfig,
 * operator status, and finally the global default in ConfigManager. The two bypass features use a
 * separate order that ignores the permission and turns them off for operators by default. Player
 * keys come from the "features" storage mode, and the remaining methods pass straight through to
 * the two config classes.
 */
package aldelia.sundries.managers;

import aldelia.sundries.Sundries;
import aldelia.sundries.config.ConfigManager;
import aldelia.sundries.config.FeatureConfig;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class FeatureToggleManager {
    private final Sundries plugin;
    private final ConfigManager configManager;
    private final FeatureConfig featureConfig;

    // All toggleable features
    public static final List<String> TOGGLEABLE_FEATURES = Arrays.asList(
            "suicide", "furnace_speed", "sudo_bypass", "fly_persistence", "fly_speed_control",
            "sit", "sitonstairs", "sudo", "anvil", "craft", "ender", "afk",
            "god", "autocrafter", "mute", "mute.bypass"
    );

    public FeatureToggleManager(Sundries plugin, ConfigManager configManager, FeatureConfig featureConfig) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.featureConfig = featureConfig;
    }

    public boolean isFeatureEnabled(Player player, String featureId) {
        if (plugin.getConfigManager().getDebugMode()) {
            // These messages use the fine level, below the usual INFO threshold of
            // java.util.logging, so they show only if the logger level is lowered.
            plugin.getLogger().fine(String.format("[FeatureToggleManager] Checking feature '%s' for player '%s'.", featureId, player.getName()));
        }

        // Overrides are found only if writers build the same key, with getPlayerStorageKey(...,
        // "features"); a key from another module's mode may not match.
        String playerKey = configManager.getPlayerStorageKey(player, "features");

        // The bypass features skip the permission check. An explicit override wins; an operator
        // with no override gets false; everyone else gets the global default. So an operator
        // asking for "mute.bypass" gets false until setPlayerFeatureStatus(key, "mute.bypass",
        // true) is called.
        if (featureId.equals("sudo_bypass") || featureId.equals("mute.bypass")) {
            Boolean playerSpecificSetting = featureConfig.getPlayerFeatureStatus(playerKey, featureId);
            if (playerSpecificSetting != null) {
                if (plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine(String.format("[FeatureToggleManager] %s: Player specific setting found for key '%s': %s.", featureId, playerKey, playerSpecificSetting));
                }
                return playerSpecificSetting;
            }
            if (player.isOp()) {
                if (plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine(String.format("[FeatureToggleManager] %s: Player '%s' is OP. Defaulting to DISABLED.", featureId, player.getName()));
                }
                return false;
            }
            boolean globalDefault = configManager.getDefaultFeatureStatus(featureId);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FeatureToggleManager] %s: No player-specific or OP rule. Using global default: %s.", featureId, globalDefault));
            }
            return globalDefault;
        }

        // The permission is checked before the player's override, so holding it enables the
        // feature even when the player has an explicit false.
        if (player.hasPermission("sundries.feature.bypass")) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FeatureToggleManager] Player '%s' has 'sundries.feature.bypass'. Feature '%s' is ENABLED.", player.getName(), featureId));
            }
            return true;
        }

        Boolean playerSpecificSetting = featureConfig.getPlayerFeatureStatus(playerKey, featureId);
        // Here an explicit false disables the feature even for an operator, because this check
        // comes before the operator rule.
        if (playerSpecificSetting != null) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FeatureToggleManager] Player specific setting found for key '%s' for feature '%s': %s.", playerKey, featureId, playerSpecificSetting));
            }
            return playerSpecificSetting;
        }

        // Unlike the bypass branch, an operator with no override gets every normal feature
        // enabled.
        if (player.isOp()) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[FeatureToggleManager] Player '%s' is OP. Feature '%s' is ENABLED (OP default).", player.getName(), featureId));
            }
            return true;
        }

        // With no default-features entry this is true, so only players without a permission, an
        // override or operator status can be turned off by the global setting.
        boolean globalDefault = configManager.getDefaultFeatureStatus(featureId);
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FeatureToggleManager] No player-specific or OP rule for '%s'. Using global default: %s.", featureId, globalDefault));
        }
        return globalDefault;
    }

    public boolean getDefaultGlobalFeatureStatus(String featureId) {
        return configManager.getDefaultFeatureStatus(featureId);
    }

    /**
     * Passes through to ConfigManager, which saves config.yml at once.
     */
    public void setDefaultGlobalFeatureStatus(String featureId, boolean enabled) {
        configManager.setDefaultFeatureStatus(featureId, enabled);
    }

    /**
     * The caller supplies the key, so it must match the form isFeatureEnabled builds or the
     * override is never read.
     */
    public void setPlayerFeatureStatus(String playerKey, String featureId, boolean enabled) {
        featureConfig.setPlayerFeatureStatus(playerKey, featureId, enabled);
    }

    /**
     * Removes the override and lets FeatureConfig prune the player's section once it is empty.
     */
    public void removePlayerFeatureStatus(String playerKey, String featureId) {
        featureConfig.removePlayerFeatureStatus(playerKey, featureId);
    }
}
