/*
 * Keeps the module's mute records in modules/mute.yml and in a map of live MuteEntry objects keyed
 * by player storage key. The constructor creates the file from the bundled default if needed, then
 * loadConfig parses it and drops expired mutes and unknown types. Lookups prune expired mutes as
 * they go. saveMuteEntry, removeMuteEntry and clearAllPlayerData each rewrite the whole mutes
 * section from the map, so between reloads the map is what the file reflects. The two broadcast
 * switches are read from the same file.
 */
package aldelia.sundries.modules.mute;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MuteConfig {

    private final Sundries plugin;
    private File muteConfigFile;
    private FileConfiguration muteConfig;
    /**
     * Maps a player storage key to the live entry that getMuteEntry hands out; callers change
     * these same objects and then pass them back to saveMuteEntry.
     */
    private final Map<String, MuteEntry> loadedMutes;


    public MuteConfig(Sundries plugin) {
        this.plugin = plugin;
        this.loadedMutes = new HashMap<>();
        // Setup must run first, because loadConfig reads the muteConfig that setup assigns.
        setupMuteConfig();
        loadConfig();
    }

    private void setupMuteConfig() {
        File modulesFolder = new File(plugin.getDataFolder(), "modules");
        if (!modulesFolder.exists()) {
            modulesFolder.mkdirs();
        }

        muteConfigFile = new File(modulesFolder, "mute.yml");
        if (!muteConfigFile.exists()) {
            // Copies the bundled default only when the file is missing, so an existing file is
            // never replaced.
            plugin.saveResource("modules/mute.yml", false);
        }
        muteConfig = YamlConfiguration.loadConfiguration(muteConfigFile);
    }

    public void reloadConfig() {
        // Rereads the file from disk and rebuilds loadedMutes from it, discarding the current map.
        muteConfig = YamlConfiguration.loadConfiguration(muteConfigFile);
        loadConfig();
        plugin.getLogger().info("modules/mute.yml reloaded.");
    }

    private void loadConfig() {
        // Cleared first so that after a reload no entry survives that is no longer in the file.
        loadedMutes.clear();
        ConfigurationSection muteSection = muteConfig.getConfigurationSection("mutes");

        if (muteSection == null) {
            return;
        }

        for (String playerKey : muteSection.getKeys(false)) {
            ConfigurationSection playerMuteSection = muteSection.getConfigurationSection(playerKey);
            if (playerMuteSection == null) continue;

            Map<MuteType, MuteDetail> activeMutes = new EnumMap<>(MuteType.class);

            for (String typeName : playerMuteSection.getKeys(false)) {
                try {
                    // saveConfig writes keys in lowercase and they are uppercased here, so 'chat'
                    // becomes CHAT. An unknown name throws IllegalArgumentException, and only that
                    // type is skipped.
                    MuteType type = MuteType.valueOf(typeName.toUpperCase());
                    ConfigurationSection detailSection = playerMuteSection.getConfigurationSection(typeName);
                    if (detailSection == null) continue;

                    String reason = detailSection.getString("reason", "");
                    // A malformed muter-uuid also throws IllegalArgumentException, so that type is
                    // skipped through the same catch and warning.
                    UUID muterUUID = UUID.fromString(detailSection.getString("muter-uuid", "00000000-0000-0000-0000-000000000000"));
                    long startTime = detailSection.getLong("start-time");
                    long endTime = detailSection.getLong("end-time");

                    MuteDetail detail = new MuteDetail(reason, muterUUID, startTime, endTime);
                    // Expired mutes are not loaded, so they disappear from the file at the next
                    // save.
                    if (!detail.isExpired()) {
                        activeMutes.put(type, detail);
                    }

                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid MuteType found in mute.yml for key '" + playerKey + "': " + typeName);
                }
            }

            // A player whose mutes all expired or failed to parse gets no entry.
            if (!activeMutes.isEmpty()) {
                loadedMutes.put(playerKey, new MuteEntry(playerKey, activeMutes));
            }
        }
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[MuteConfig] Loaded %d active mute entries from config.", loadedMutes.size()));
        }
    }

    public void saveConfig() {
        // Clearing and recreating the section makes a removed or emptied entry disappear from the
        // file instead of staying under its old key.
        muteConfig.set("mutes", null);
        ConfigurationSection mutesSection = muteConfig.createSection("mutes");

        for (MuteEntry entry : loadedMutes.values()) {
            // Prunes the live entry in place, so the objects held elsewhere lose the same expired
            // mutes.
            entry.cleanupExpiredMutes();
            if (entry.isEmpty()) continue;

            ConfigurationSection playerMuteSection = mutesSection.createSection(entry.getPlayerKey());

            for (Map.Entry<MuteType, MuteDetail> muteEntry : entry.getActiveMutes().entrySet()) {
                MuteType type = muteEntry.getKey();
                MuteDetail detail = muteEntry.getValue();

                ConfigurationSection detailSection = playerMuteSection.createSection(type.name().toLowerCase());
                detailSection.set("reason", detail.getReason());
                detailSection.set("muter-uuid", detail.getMuterUUID().toString());
                detailSection.set("start-time", detail.getStartTimeMillis());
                detailSection.set("end-time", detail.getEndTimeMillis());
            }
        }

        try {
            muteConfig.save(muteConfigFile);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[MuteConfig] Saved %d mute entries to config.", loadedMutes.size()));
            }
        } catch (IOException e) {
            // A failed write is only logged; the map keeps the change, so the file lags behind
            // until the next successful save.
            plugin.getLogger().severe("Could not save modules/mute.yml: " + e.getMessage());
        }
    }

    /**
     * Returns the live entry, not a copy, or null when no mute remains; an entry whose mutes have
     * all expired is also removed from the map here.
     */
    public MuteEntry getMuteEntry(String playerKey) {
        MuteEntry entry = loadedMutes.get(playerKey);
        if (entry != null) {
            entry.cleanupExpiredMutes();
            if (entry.isEmpty()) {
                loadedMutes.remove(playerKey);
                return null;
            }
        }
        return entry;
    }

    public void saveMuteEntry(MuteEntry entry) {
        // A null entry changes nothing but still triggers a full save; an empty entry is removed
        // by its key.
        if (entry == null || entry.isEmpty()) {
            if (entry != null) loadedMutes.remove(entry.getPlayerKey());
        } else {
            loadedMutes.put(entry.getPlayerKey(), entry);
        }
        saveConfig();
    }

    public void removeMuteEntry(String playerKey) {
        loadedMutes.remove(playerKey);
        saveConfig();
    }

    public Set<String> getAllMutedPlayerKeys() {
        // Prunes every entry first, so the keys returned belong only to players with an unexpired
        // mute; the returned set is a separate copy.
        loadedMutes.entrySet().removeIf(entry -> {
            entry.getValue().cleanupExpiredMutes();
            return entry.getValue().isEmpty();
        });
        return new HashSet<>(loadedMutes.keySet());
    }

    public void clearAllPlayerData() {
        loadedMutes.clear();
        saveConfig();
        plugin.getLogger().info("All player data has been cleared from mute.yml.");
    }

    public boolean isBroadcastOnMute() {
        // A missing setting defaults to broadcasting.
        return muteConfig.getBoolean("mute-settings.broadcast-on-mute", true);
    }

    public boolean isBroadcastOnUnmute() {
        return muteConfig.getBoolean("mute-settings.broadcast-on-unmute", true);
    }
}
