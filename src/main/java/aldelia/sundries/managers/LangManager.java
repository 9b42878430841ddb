package aldelia.sundries.managers;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the active locale file (locale/locale_<code>.yml in the data folder) and turns message
 * keys into MiniMessage text with their {name} placeholders filled in.
 */
public class LangManager {
    private final Sundries plugin;
    /**
     * Starts empty, so getMessage returns every key as it stands until loadLocale has run.
     */
    private FileConfiguration messages = new YamlConfiguration();

    public LangManager(Sundries plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the data folder's locale_<code>.yml; when that file is missing, the jar's copy of the
     * locale is used, and when the jar has none either, the jar's en_US.
     */
    public void loadLocale(String code) {
        File file = new File(new File(plugin.getDataFolder(), "locale"), "locale_" + code + ".yml");
        if (file.exists()) {
            // A file in the data folder always wins over the jar's copy of the same locale, even
            // when it lacks some keys.
            messages = YamlConfiguration.loadConfiguration(file);
            return;
        }
        plugin.getLogger().warning("Locale file " + file.getPath() + " not found; using the bundled locale.");
        InputStream stream = plugin.getResource("locale/locale_" + code + ".yml");
        if (stream == null) {
            plugin.getLogger().warning("No bundled locale " + code + "; falling back to en_US.");
            stream = plugin.getResource("locale/locale_en_US.yml");
        }
        // With neither bundled file present the locale is empty, so every message comes back as
        // its key.
        messages = stream == null ? new YamlConfiguration()
                : YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    /**
     * Returns the text for a key with each placeholder pair (name, value) replacing {name}; a key
     * missing from the locale comes back as the key itself.
     */
    public String getMessage(String key, Object... placeholders) {
        String message = messages.getString(key);
        if (message == null) {
            return key;
        }
        // Placeholders come in (name, value) pairs, and a trailing name with no value is ignored.
        // With 3 arguments, only i = 0 runs.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            // Every occurrence is replaced, and String.valueOf renders a null value as "null".
            message = message.replace("{" + placeholders[i] + "}", String.valueOf(placeholders[i + 1]));
        }
        return message;
    }

    /**
     * Returns the codes of the locale_<code>.yml files in the data folder's locale directory,
     * sorted.
     */
    public List<String> getAvailableLocales() {
        List<String> locales = new ArrayList<>();
        // listFiles gives null when the locale directory is missing or cannot be read, which
        // leaves the list empty.
        File[] files = new File(plugin.getDataFolder(), "locale").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith("locale_") && name.endsWith(".yml")) {
                    // Example: "locale_en_US.yml" yields "en_US".
                    locales.add(name.substring("locale_".length(), name.length() - ".yml".length()));
                }
            }
        }
        Collections.sort(locales);
        return locales;
    }
}
