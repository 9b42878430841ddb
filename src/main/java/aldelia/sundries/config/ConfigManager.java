/*
 * Wraps config.yml in the plugin data folder. The bundled default is copied out only when the file
 * is missing, then loaded into memory. Getters read that in-memory tree and supply their own
 * fallback when a key is absent. Setters change the tree and, except setStorageMode, write the
 * whole file at once; some also push the value into the running plugin. Furnace speeds resolve per
 * dimension first, then globally, and the storage mode picks whether player data is keyed by UUID
 * or by lowercased name.
 */
package aldelia.sundries.config;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ConfigManager {
    private final Sundries plugin;
    private File configFile;
    /**
     * Replaced wholesale by reloadConfig, so any change not yet saved is lost on reload.
     */
    private FileConfiguration config;

    public ConfigManager(Sundries plugin) {
        this.plugin = plugin;
        setupConfig();
    }

    private void setupConfig() {
        configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            // With replace set to false, an existing file keeps the user's edits; only a missing
            // file is restored from the jar.
            plugin.saveResource("config.yml", false);
        }
        // Runs once from the constructor, so the file and tree are ready before any getter or
        // setter can be called.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        plugin.getLogger().info("config.yml reloaded.");
    }

    public void saveConfig() {
        try {
            // Writes the whole in-memory tree, so hand edits made to the file since the last load
            // or reload are overwritten.
            config.save(configFile);
        } catch (IOException e) {
            // On failure only a log line is written; the in-memory value stays changed, so getters
            // report the new value even though the file was not updated.
            plugin.getLogger().severe("Could not save config.yml: " + e.getMessage());
        }
    }

    public String getConfigVersion() {
        return config.getString("config-version", "0.0.0");
    }

    public boolean isPluginEnabled() {
        return config.getBoolean("plugin-enabled", true);
    }

    public void setPluginEnabled(boolean enabled) {
        config.set("plugin-enabled", enabled);
        // The value is saved before the runtime flag changes, so the file and the running state
        // agree even though nothing is rolled back on a failed save.
        saveConfig();
        plugin.setPluginRuntimeEnabled(enabled);
    }

    public String getLanguage() {
        return config.getString("language", "en_US");
    }

    public void setLanguage(String langCode) {
        config.set("language", langCode);
        saveConfig();
    }

    /**
     * A dot in a feature id is stored as '_', so "mute.bypass" is default-features.mute_bypass and
     * does not nest under, or get replaced with, the "mute" entry.
     */
    public boolean getDefaultFeatureStatus(String featureId) {
        // An absent key counts as true, so a feature with no entry under default-features is
        // enabled by default.
        return config.getBoolean("default-features." + featureId.replace('.', '_'), true);
    }

    public void setDefaultFeatureStatus(String featureId, boolean enabled) {
        config.set("default-features." + featureId.replace('.', '_'), enabled);
        saveConfig();
    }

    public double getFurnaceSpeed(String dimensionName, String furnaceType) {
        // The dimension is lowercased and the type uppercased. For ("World_Nether",
        // "blast_furnace") this checks furnace-speeds.dimensions.world_nether.BLAST_FURNACE, then
        // furnace-speeds.global.BLAST_FURNACE, and finally 100.0. Because contains is used, a
        // dimension value of 0 still wins over the global one.
        if (config.contains("furnace-speeds.dimensions." + dimensionName.toLowerCase() + "." + furnaceType.toUpperCase())) {
            return config.getDouble("furnace-speeds.dimensions." + dimensionName.toLowerCase() + "." + furnaceType.toUpperCase());
        }
        return config.getDouble("furnace-speeds.global." + furnaceType.toUpperCase(), 100.0);
    }

    public void setFurnaceSpeed(String dimensionName, String furnaceType, double speedPercentage) {
        // "global" in any letter case targets the global section, so a dimension with that name
        // cannot hold its own entry.
        if (dimensionName.equalsIgnoreCase("global")) {
            config.set("furnace-speeds.global." + furnaceType.toUpperCase(), speedPercentage);
        } else {
            config.set("furnace-speeds.dimensions." + dimensionName.toLowerCase() + "." + furnaceType.toUpperCase(), speedPercentage);
        }
        saveConfig();
    }

    public void resetFurnaceSpeed(String dimensionName, String furnaceType) {
        if (dimensionName.equalsIgnoreCase("global")) {
            // Setting null deletes the key, so reads fall back to the next level, or to 100.0 for
            // the global entry.
            config.set("furnace-speeds.global." + furnaceType.toUpperCase(), null);
        } else {
            config.set("furnace-speeds.dimensions." + dimensionName.toLowerCase() + "." + furnaceType.toUpperCase(), null);
            // Drops a dimension section once its last type is removed, so
            // getFurnaceSpeedDimensions stops listing it. Resetting the only type in world_nether
            // removes world_nether itself.
            if (config.contains("furnace-speeds.dimensions." + dimensionName.toLowerCase()) && Objects.requireNonNull(config.getConfigurationSection("furnace-speeds.dimensions." + dimensionName.toLowerCase())).getKeys(false).isEmpty()) {
                config.set("furnace-speeds.dimensions." + dimensionName.toLowerCase(), null);
            }
        }
        saveConfig();
    }

    public Set<String> getFurnaceSpeedDimensions() {
        if (config.contains("furnace-speeds.dimensions")) {
            // getKeys(false) returns only the direct children, which are the dimension names in
            // the lowercased form the setters store.
            return Objects.requireNonNull(config.getConfigurationSection("furnace-speeds.dimensions")).getKeys(false);
        }
        return new HashSet<>();
    }

    public Map<String, Double> getFurnaceSpeedsForDimension(String dimensionName) {
        Map<String, Double> speeds = new HashMap<>();
        if (dimensionName.equalsIgnoreCase("global")) {
            return getGlobalFurnaceSpeeds();
        }
        if (config.contains("furnace-speeds.dimensions." + dimensionName.toLowerCase())) {
            // The keys are the type names as stored, which the setters uppercase, and each value
            // is read back with getDouble.
            config.getConfigurationSection("furnace-speeds.dimensions." + dimensionName.toLowerCase()).getKeys(false).forEach(type ->
                    speeds.put(type, config.getDouble("furnace-speeds.dimensions." + dimensionName.toLowerCase() + "." + type))
            );
        }
        return speeds;
    }

    public Map<String, Double> getGlobalFurnaceSpeeds() {
        Map<String, Double> speeds = new HashMap<>();
        if (config.contains("furnace-speeds.global")) {
            config.getConfigurationSection("furnace-speeds.global").getKeys(false).forEach(type ->
                    speeds.put(type, config.getDouble("furnace-speeds.global." + type))
            );
        }
        return speeds;
    }

    public boolean isAllowSurvivalFly() {
        return config.getBoolean("allow-survival-fly", false);
    }

    public void setAllowSurvivalFly(boolean allow) {
        config.set("allow-survival-fly", allow);
        saveConfig();
        // The fly manager is updated after the save, so the running setting matches the saved one.
        plugin.getFlyManager().setAllowFlyInSurvival(allow);
    }

    public boolean getDebugMode() {
        return config.getBoolean("debug-mode", false);
    }

    public void setDebugMode(boolean debugMode) {
        config.set("debug-mode", debugMode);
        saveConfig();
    }

    public boolean isAfkEnabled() {
        return config.getBoolean("afk.enabled", true);
    }

    public int getAfkTimeoutMinutes() {
        return config.getInt("afk.timeout-minutes", 5);
    }

    public boolean isAfkSubtitleEnabled() {
        return config.getBoolean("afk.subtitle-enabled", true);
    }

    public boolean isAfkAllowMoveToExit() {
        return config.getBoolean("afk.allow-move-to-exit", false);
    }

    public boolean isGodModeBypassKill() {
        return config.getBoolean("god-mode.bypass-kill-command", true);
    }

    public List<String> getAfkBypassDamageTypes() {
        // Bukkit returns an empty list when the key is absent, so callers need no null check.
        return config.getStringList("afk.bypass-damage-types");
    }

    public String getStorageMode(String module) {
        // Only "uuid" (any case) is checked by the key methods below; "name" and any other value
        // give name-based keys.
        return config.getString("storage-modes." + module, "name");
    }

    public void setStorageMode(String module, String mode) {
        // Unlike the other setters this does not call saveConfig, so the value lives only in
        // memory until a later save writes it.
        config.set("storage-modes." + module, mode);
    }

    public String getPlayerStorageKey(Player player, String module) {
        String mode = getStorageMode(module);
        // In name mode "Steve" and "steve" share one key. Entries stored under one mode are not
        // found after switching to the other, because the key text differs.
        if (mode.equalsIgnoreCase("uuid")) {
            return player.getUniqueId().toString();
        }
        return player.getName().toLowerCase();
    }

    public String getOfflinePlayerStorageKey(OfflinePlayer player, String module) {
        String mode = getStorageMode(module);
        if (mode.equalsIgnoreCase("uuid")) {
            return player.getUniqueId().toString();
        }
        String name = player.getName();
        // An offline player who never joined can have a null name, so the UUID is used instead and
        // the key is never null.
        return name != null ? name.toLowerCase() : player.getUniqueId().toString();
    }

    public boolean useVanillaGamemodePermissions() {
        return config.getBoolean("gamemode-settings.use-vanilla-permissions", false);
    }
}
