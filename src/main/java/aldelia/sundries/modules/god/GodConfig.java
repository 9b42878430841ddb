package aldelia.sundries.modules.god;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the set of god-mode storage keys from modules/god.yml in memory and writes the whole set
 * back after every change.
 */
public class GodConfig {

    private final Sundries plugin;
    private File godConfigFile;
    private FileConfiguration godConfig;

    private Set<String> godPlayers;

    public GodConfig(Sundries plugin) {
        this.plugin = plugin;
        setupGodConfig();
        loadGodPlayers();
    }

    private void setupGodConfig() {
        // 配置文件位于 modules/ 目录下
        File modulesFolder = new File(plugin.getDataFolder(), "modules");
        if (!modulesFolder.exists()) {
            // The folder is created first so that saveResource and later saves have a directory to
            // write into.
            modulesFolder.mkdirs();
        }
        godConfigFile = new File(modulesFolder, "god.yml");

        // The bundled default is copied only when the file is absent, so edits on disk are kept.
        if (!godConfigFile.exists()) {
            // 从 resources/modules/god.yml 释出默认配置
            plugin.saveResource("modules/god.yml", false);
        }

        godConfig = YamlConfiguration.loadConfiguration(godConfigFile);
    }

    private void loadGodPlayers() {
        // A missing god-players key gives an empty list, so the set is empty rather than null. The
        // HashSet also drops duplicate entries.
        godPlayers = new HashSet<>(godConfig.getStringList("god-players"));
    }

    public void reloadConfig() {
        // Reloading replaces the in-memory set with the file contents, so changes not yet saved
        // are lost.
        godConfig = YamlConfiguration.loadConfiguration(godConfigFile);
        loadGodPlayers();
        plugin.getLogger().info("modules/god.yml reloaded.");
    }

    public void saveConfig() {
        // The set is written back as a list, because YAML has no set type. The entry order is
        // whatever the HashSet yields.
        godConfig.set("god-players", new ArrayList<>(godPlayers));
        try {
            godConfig.save(godConfigFile);
        } catch (IOException e) {
            // Save failures are only logged, so the in-memory state can differ from the file until
            // the next successful save.
            plugin.getLogger().severe("Could not save modules/god.yml: " + e.getMessage());
        }
    }

    // --- Player Data API for Storage Mode ---

    /**
     * Checks if a player has god mode enabled based on their configured storage key.
     * @param playerKey The key of the player (either name or UUID).
     * @return true if the key is in the god-players list.
     */
    public boolean isGod(String playerKey) {
        return godPlayers.contains(playerKey);
    }

    /**
     * Sets the god mode status for a player in the storage configuration.
     * @param playerKey The key of the player (either name or UUID).
     * @param enabled true to add the god status, false to remove it.
     */
    public void setGod(String playerKey, boolean enabled) {
        if (enabled) {
            godPlayers.add(playerKey);
        } else {
            godPlayers.remove(playerKey);
        }
        saveConfig();
    }

    public Set<String> getGodPlayers() {
        // Returns a copy, so callers cannot change the stored set.
        return new HashSet<>(godPlayers);
    }

    public void clearAllPlayerData() {
        godPlayers.clear();
        saveConfig();
        plugin.getLogger().info("All player data has been cleared from god.yml.");
    }
}
