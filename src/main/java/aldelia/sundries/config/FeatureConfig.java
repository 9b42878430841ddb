/*
 * Keeps features.yml, which holds per-player feature overrides under players.<key>.<feature>. It
 * is set up like config.yml: the bundled default is copied out when the file is missing, then
 * loaded into memory, and every write saves the whole file at once. Reads report an unset entry as
 * null, and removals prune player sections left empty. Debug logging follows the debug-mode flag,
 * read through the plugin's ConfigManager.
 */
package aldelia.sundries.config;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FeatureConfig {
    private final Sundries plugin;
    private File featureConfigFile;
    private FileConfiguration featureConfig;

    public FeatureConfig(Sundries plugin) {
        this.plugin = plugin;
        setupFeatureConfig();
    }

    private void setupFeatureConfig() {
        featureConfigFile = new File(plugin.getDataFolder(), "features.yml");
        if (!featureConfigFile.exists()) {
            // With replace set to false, existing overrides in the file are never overwritten by
            // the bundled copy.
            plugin.saveResource("features.yml", false);
        }
        featureConfig = YamlConfiguration.loadConfiguration(featureConfigFile);
    }

    public void reloadConfig() {
        // Replaces the in-memory tree, so overrides set but not yet saved are discarded.
        featureConfig = YamlConfiguration.loadConfiguration(featureConfigFile);
        plugin.getLogger().info("features.yml reloaded.");
    }

    public void saveConfig() {
        try {
            featureConfig.save(featureConfigFile);
            // The debug check goes through the plugin's ConfigManager, so a save needs that
            // manager to exist already.
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().info("[FeatureConfig] Saved features.yml to " + featureConfigFile.getAbsolutePath());
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save features.yml: " + e.getMessage());
        }
    }

    /**
     * Returns null, not false, when no boolean entry exists, so callers can tell "unset" apart
     * from an explicit false and fall through to other rules.
     */
    public Boolean getPlayerFeatureStatus(String playerKey, String featureId) {
        // isBoolean needs an actual boolean value, so a missing key or a quoted string such as
        // 'true' both count as unset.
        if (!featureConfig.isBoolean("players." + playerKey + "." + featureId.replace('.', '_'))) {
            return null;
        }
        return featureConfig.getBoolean("players." + playerKey + "." + featureId.replace('.', '_'));
    }

    /**
     * Keys are dot-separated paths, so a dot in a feature id is stored as '_': "mute.bypass" is
     * players.<key>.mute_bypass, beside the "mute" entry rather than nested under it.
     */
    public void setPlayerFeatureStatus(String playerKey, String featureId, boolean enabled) {
        featureConfig.set("players." + playerKey + "." + featureId.replace('.', '_'), enabled);
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().info(String.format("[FeatureConfig] Setting player key '%s', feature '%s' to '%s'.", playerKey, featureId, enabled));
        }
        // Each single change rewrites the whole file, so bulk updates cost one write per entry.
        saveConfig();
    }

    public void removePlayerFeatureStatus(String playerKey, String featureId) {
        // Setting null deletes the override, so getPlayerFeatureStatus returns null again and
        // callers fall back to their next rule.
        featureConfig.set("players." + playerKey + "." + featureId.replace('.', '_'), null);
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().info(String.format("[FeatureConfig] Removing player key '%s', feature '%s'.", playerKey, featureId));
        }
        // Removing the last feature under players.steve deletes players.steve too, so the file
        // does not fill with empty player sections.
        if (featureConfig.contains("players." + playerKey) && featureConfig.getConfigurationSection("players." + playerKey).getKeys(false).isEmpty()) {
            featureConfig.set("players." + playerKey, null);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().info(String.format("[FeatureConfig] Player section for key '%s' is empty, removing it.", playerKey));
            }
        }
        saveConfig();
    }

    public void clearAllPlayerData() {
        // Drops the entire players section in one step, so every player falls back to operator or
        // global defaults.
        featureConfig.set("players", null);
        saveConfig();
        plugin.getLogger().info("All player data has been cleared from features.yml.");
    }
}
