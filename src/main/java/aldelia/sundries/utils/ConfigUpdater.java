/*
 * Brings the plugin's YAML files in the data folder in line with the templates bundled in the
 * plugin jar. update() runs one checker per file group in a fixed order: config.yml, features.yml,
 * four module files under modules/, then the locale files. Each checker loads the user's file,
 * reads the matching bundled template as UTF-8, and copies in only the template keys the user file
 * lacks, so existing user values are kept. config.yml, module and locale files are merged only
 * when their stored version string differs from the plugin version, and are then stamped with that
 * version. features.yml carries no version and is merged on every run.
 */
package aldelia.sundries.utils;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigUpdater {

    /**
     * Supplies the logger, data folder, bundled resources and plugin version, and for locale
     * merges the debug setting.
     */
    private final Sundries plugin;

    public ConfigUpdater(Sundries plugin) {
        this.plugin = plugin;
    }

    /**
     * Checks and updates all configuration files.
     * @return true if any file was updated.
     * @throws Exception if a file cannot be read or written.
     */
    public boolean update() throws Exception {
        // Each result is stored before the final OR so every checker runs; an OR written inline
        // would skip the remaining files after the first one that changed. An exception from any
        // checker stops the sequence, and later files are not checked.
        boolean configUpdated = updateConfigFile();
        boolean featuresUpdated = updateFeatureConfigFile();
        boolean flyUpdated = updateModuleConfigFile("fly");
        boolean godUpdated = updateModuleConfigFile("god");
        boolean autocrafterUpdated = updateModuleConfigFile("autocrafter");
        boolean muteUpdated = updateModuleConfigFile("mute");
        boolean localesUpdated = updateLocaleFiles();
        
        return configUpdated || featuresUpdated || flyUpdated || godUpdated || autocrafterUpdated || muteUpdated || localesUpdated;
    }
    
    /**
     * Checks and updates the main config.yml file.
     */
    private boolean updateConfigFile() throws Exception {
        plugin.getLogger().info("Checking for config.yml updates...");
        String pluginVersion = plugin.getDescription().getVersion();
        File userConfigFile = new File(plugin.getDataFolder(), "config.yml");
        FileConfiguration userConfig = YamlConfiguration.loadConfiguration(userConfigFile);
        String configVersion = userConfig.getString("config-version", "0.0.0"); // Default to 0.0.0 if not present

        // Plain string equality, not an ordering: a stored 1.2.0 against plugin 1.1.0 also counts
        // as a mismatch and triggers the merge. A file without the key reads as 0.0.0, so it is
        // merged unless the plugin version itself is 0.0.0.
        if (!pluginVersion.equals(configVersion)) {
            plugin.getLogger().warning("Your config.yml version (" + configVersion + ") does not match plugin version (" + pluginVersion + "). Updating...");
            
            // 使用 UTF-8 读取内部模板
            InputStream templateStream = plugin.getResource("config.yml");
            if (templateStream == null) {
                plugin.getLogger().severe("Could not find internal config.yml template. Update aborted.");
                // Returning before the version stamp leaves the file unchanged, so the check runs
                // again on the next call.
                return false;
            }
            FileConfiguration templateConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(templateStream, StandardCharsets.UTF_8));

            // Merge new keys from template into user's config
            for (String key : templateConfig.getKeys(true)) {
                if (!userConfig.isSet(key)) {
                    userConfig.set(key, templateConfig.get(key));
                    plugin.getLogger().info("Adding new config key: " + key);
                }
            }

            // The version is stamped and the file saved even when no key was missing, so a version
            // change alone makes this method return true.
            userConfig.set("config-version", pluginVersion);
            userConfig.save(userConfigFile);
            plugin.getLogger().info("config.yml has been updated to version " + pluginVersion);
            return true;
        } else {
            plugin.getLogger().info("config.yml is up to date");
            return false;
        }
    }
    
    /**
     * Checks and updates features.yml to add missing keys.
     * @return boolean true if features.yml was updated.
     */
    private boolean updateFeatureConfigFile() throws Exception {
        plugin.getLogger().info("Checking for features.yml updates...");
        File userConfigFile = new File(plugin.getDataFolder(), "features.yml");
        // Without a version check this merge runs on every call; an absent user file loads as an
        // empty configuration, so every template key would be added.
        FileConfiguration userConfig = YamlConfiguration.loadConfiguration(userConfigFile);
        
        InputStream templateStream = plugin.getResource("features.yml");
        if (templateStream == null) {
            plugin.getLogger().severe("Could not find internal features.yml template. Update aborted.");
            return false;
        }
        
        FileConfiguration templateConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(templateStream, StandardCharsets.UTF_8));
        boolean updated = false;

        // Iterate over all keys in the template
        for (String key : templateConfig.getKeys(true)) {
            // If the user's config doesn't have this key, add it.
            if (!userConfig.isSet(key)) {
                userConfig.set(key, templateConfig.get(key));
                plugin.getLogger().info("Adding new features.yml key: " + key);
                updated = true;
            }
        }

        // Saving only when a key was added keeps an up-to-date file from being rewritten.
        if (updated) {
            userConfig.save(userConfigFile);
            plugin.getLogger().info("features.yml has been updated (new keys added).");
        } else {
            plugin.getLogger().info("features.yml is up to date (no new keys).");
        }
        return updated;
    }

    /**
     * Checks and updates a specific module's config file (e.g., modules/fly.yml).
     * If the file doesn't exist, it will be created.
     * @param moduleName The name of the module (e.g., "fly").
     * @return true if the file was created or updated.
     * @throws Exception if a file cannot be read, written, or created.
     */
    private boolean updateModuleConfigFile(String moduleName) throws Exception {
        String fileName = moduleName + ".yml";
        // The separator here builds the path on disk, but bundled resource paths need forward
        // slashes. A Windows path like modules\fly.yml therefore becomes modules/fly.yml for
        // getResource and saveResource.
        String filePath = "modules" + File.separator + fileName;
        plugin.getLogger().info(String.format("Checking for %s updates...", filePath));
        
        String pluginVersion = plugin.getDescription().getVersion();
        File userConfigFile = new File(plugin.getDataFolder(), filePath);

        if (!userConfigFile.exists()) {
            // A missing module file is copied straight from the jar without replacing anything and
            // counts as an update; its version is not checked on this call.
            plugin.saveResource(filePath.replace(File.separator, "/"), false);
            plugin.getLogger().info(String.format("Created new module config file: %s.", filePath));
            return true;
        }

        FileConfiguration userConfig = YamlConfiguration.loadConfiguration(userConfigFile);
        String configVersion = userConfig.getString("config-version", "0.0.0");

        // Same string comparison and key merge as config.yml; a missing template returns false
        // before the stamp, so the file keeps its old version.
        if (!pluginVersion.equals(configVersion)) {
            plugin.getLogger().warning(String.format("Your %s version (%s) does not match plugin version (%s). Updating...", filePath, configVersion, pluginVersion));

            InputStream templateStream = plugin.getResource(filePath.replace(File.separator, "/"));
            if (templateStream == null) {
                plugin.getLogger().severe(String.format("Could not find internal %s template. Update aborted.", filePath));
                return false;
            }
            
            FileConfiguration templateConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(templateStream, StandardCharsets.UTF_8));

            for (String key : templateConfig.getKeys(true)) {
                if (!userConfig.isSet(key)) {
                    userConfig.set(key, templateConfig.get(key));
                    plugin.getLogger().info(String.format("Adding new key to %s: %s", filePath, key));
                }
            }
            
            userConfig.set("config-version", pluginVersion);
            userConfig.save(userConfigFile);
            plugin.getLogger().info(String.format("%s has been updated to version %s.", filePath, pluginVersion));
            return true;
        } else {
            plugin.getLogger().info(String.format("%s is up to date.", filePath));
            return false;
        }
    }

    /**
     * 检查和更新所有语言文件。
     * 仅添加语言文件中缺失的新键。
     */
    private boolean updateLocaleFiles() throws Exception {
        plugin.getLogger().info("Checking for locale file updates...");
        boolean anyLocaleUpdated = false;
        String pluginVersion = plugin.getDescription().getVersion();

        File localeDir = new File(plugin.getDataFolder(), "locale");
        if (!localeDir.exists()) {
            localeDir.mkdirs();
        }

        // 硬编码的语言文件列表，与 resources/locale 文件夹中的文件对应
        Set<String> internalLocales = Set.of("locale_en_US.yml", "locale_zh_CN.yml");

        // 遍历每个内部语言文件，检查并更新
        for (String localeFileName : internalLocales) {
            // Set.of gives no fixed iteration order, so the two locale files may be processed and
            // logged in either order.
            File userLocaleFile = new File(localeDir, localeFileName);
            InputStream templateStream = plugin.getResource("locale/" + localeFileName);

            if (templateStream == null) {
                plugin.getLogger().warning("Could not find internal template for " + localeFileName);
                // A missing template skips only that locale; the other file is still processed.
                continue;
            }

            FileConfiguration templateLocaleConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(templateStream, StandardCharsets.UTF_8));

            if (!userLocaleFile.exists()) {
                // A new locale file is copied from the jar and counted as updated; the template
                // loaded above goes unused on this path.
                plugin.saveResource("locale/" + localeFileName, false);
                plugin.getLogger().info("Created new locale file: " + localeFileName);
                anyLocaleUpdated = true;
                continue;
            }

            FileConfiguration userLocaleConfig = YamlConfiguration.loadConfiguration(userLocaleFile);
            // Locale files use their own locale-version key, not config-version. A file whose
            // version already matches is left alone even if the template has gained keys.
            String localeVersion = userLocaleConfig.getString("locale-version", "0.0.0");

            if (!pluginVersion.equals(localeVersion)) {
                plugin.getLogger().warning("Your " + localeFileName + " version (" + localeVersion + ") is outdated. Updating...");
                
                // 合并新键
                for (String key : templateLocaleConfig.getKeys(true)) {
                    if (!userLocaleConfig.isSet(key)) {
                        userLocaleConfig.set(key, templateLocaleConfig.get(key));
                        // Per-key messages go out at FINE level and only in debug mode.
                        if (plugin.getConfigManager().getDebugMode()) {
                            plugin.getLogger().fine("Adding new key '" + key + "' to " + localeFileName);
                        }
                    }
                }

                userLocaleConfig.set("locale-version", pluginVersion);
                userLocaleConfig.save(userLocaleFile);
                plugin.getLogger().info(localeFileName + " has been updated to version " + pluginVersion);
                anyLocaleUpdated = true;
            }
        }

        if (!anyLocaleUpdated) {
            plugin.getLogger().info("All locale files are up to date");
        }
        
        return anyLocaleUpdated;
    }
}
