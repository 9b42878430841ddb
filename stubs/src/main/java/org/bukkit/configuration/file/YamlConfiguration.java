/* Stand-in for the Paper server API (not the real Paper): a YAML configuration on SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to YAML (block style, unicode kept). */
public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        Map<String, Object> values = toMap();
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }

    /** Loads the file; a missing file gives an empty configuration, an unreadable one is reported and empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            // Errors go to standard error here; Bukkit logs them as severe on its logger.
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** Loads YAML text from the reader; unreadable text is reported and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (RuntimeException e) {
            System.err.println("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }

    private void load(Reader reader) {
        Object root = new Yaml().load(reader);
        if (root != null && !(root instanceof Map)) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
        if (root != null) {
            fill(this, (Map<?, ?>) root);
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> map) {
                fill(section.createSection(String.valueOf(key)), map);
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }
}
