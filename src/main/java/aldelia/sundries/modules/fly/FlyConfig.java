/*
 * Stores each player's flight data in modules/fly.yml under players.<key>, as the values enabled,
 * speed and keep. Speed is a percentage, where 100 equals the default Bukkit fly speed. On first
 * run the file is copied from the plugin's bundled resource, then loaded into memory. Each setter
 * edits the tree in memory and at once writes the whole file back.
 */
package aldelia.sundries.modules.fly;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FlyConfig {

    private final Sundries plugin;
    private File flyConfigFile;
    private FileConfiguration flyConfig;

    public FlyConfig(Sundries plugin) {
        this.plugin = plugin;
        setupFlyConfig();
    }

    private void setupFlyConfig() {
        File modulesFolder = new File(plugin.getDataFolder(), "modules");
        if (!modulesFolder.exists()) {
            modulesFolder.mkdirs();
        }
        flyConfigFile = new File(modulesFolder, "fly.yml");
        if (!flyConfigFile.exists()) {
            plugin.saveResource("modules/fly.yml", false);
        }
        flyConfig = YamlConfiguration.loadConfiguration(flyConfigFile);
    }

    public void reloadConfig() {
        flyConfig = YamlConfiguration.loadConfiguration(flyConfigFile);
        plugin.getLogger().info("modules/fly.yml reloaded.");
    }

    public void saveConfig() {
        try {
            flyConfig.save(flyConfigFile);
        } catch (IOException e) {
            // A failed save is only logged. The change stays in memory, so reads still see it
            // until the next reload replaces the tree from disk.
            plugin.getLogger().severe("Could not save modules/fly.yml: " + e.getMessage());
        }
    }

    /**
     * Getters also go through here, so reading a key with no data leaves an empty section in
     * memory, and hasPlayerData then returns true for that key. The section reaches disk on the
     * next save. A key that contains a dot is split into nested sections, because the dot is the
     * path separator.
     */
    private ConfigurationSection getPlayerSection(String playerKey) {
        ConfigurationSection section = flyConfig.getConfigurationSection("players." + playerKey);
        if (section == null) {
            section = flyConfig.createSection("players." + playerKey);
        }
        return section;
    }
    
    public boolean getFlyEnabled(String playerKey) {
        return getPlayerSection(playerKey).getBoolean("enabled", false);
    }

    public void setFlyEnabled(String playerKey, boolean enabled) {
        getPlayerSection(playerKey).set("enabled", enabled);
        saveConfig();
    }

    public double getFlySpeed(String playerKey) {
        // A missing speed counts as 100 percent, which FlyManager turns into the default Bukkit
        // speed of 0.1.
        return getPlayerSection(playerKey).getDouble("speed", 100.0);
    }

    public void setFlySpeed(String playerKey, double speedPercentage) {
        getPlayerSection(playerKey).set("speed", speedPercentage);
        saveConfig();
    }

    public boolean getKeepFlight(String playerKey) {
        return getPlayerSection(playerKey).getBoolean("keep", false);
    }

    public void setKeepFlight(String playerKey, boolean keep) {
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[FlyConfig] Setting keep flight for key '%s' to %s.", playerKey, keep));
        }
        getPlayerSection(playerKey).set("keep", keep);
        saveConfig();
    }
    
    /**
     * Checks if a playerKey has any data stored in fly.yml.
     * @param playerKey The storage key for the player.
     * @return True if data exists, false otherwise.
     */
    public boolean hasPlayerData(String playerKey) {
        return flyConfig.contains("players." + playerKey);
    }

    /**
     * Clears all stored player flight data from fly.yml.
     */
    public void clearAllPlayerData() {
        flyConfig.set("players", null); // This removes the entire "players" section
        saveConfig();
        plugin.getLogger().info("All player data has been cleared from fly.yml.");
    }
}
