/* Stand-in for the Paper server API (not the real Paper): the contents of plugin.yml. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

/** The name, version, main class, commands and permissions that plugin.yml declares. */
public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /** Reads plugin.yml. */
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> loaded = new Yaml().load(stream);
        this.yaml = loaded == null ? Map.of() : loaded;
    }

    /** The plugin's name. */
    public String getName() {
        // Missing keys give "null" here; Bukkit rejects plugin.yml lacking name, version or main.
        return String.valueOf(yaml.get("name"));
    }

    /** The plugin's version. */
    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    /** Name and version, as in "Sundries v1.0.0". */
    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    /** The plugin's main class. */
    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    /** Each command's name with its settings (usage, aliases, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        Object section = yaml.get("commands");
        if (section instanceof Map<?, ?> map) {
            map.forEach((name, values) -> commands.put(String.valueOf(name),
                    values instanceof Map<?, ?> settings ? (Map<String, Object>) settings : Map.of()));
        }
        return commands;
    }

    /** The declared permission nodes with their defaults (op when not given). */
    public List<Permission> getPermissions() {
        List<Permission> permissions = new ArrayList<>();
        Object section = yaml.get("permissions");
        if (section instanceof Map<?, ?> map) {
            map.forEach((name, values) -> {
                Object def = values instanceof Map<?, ?> settings ? settings.get("default") : null;
                PermissionDefault value = def == null ? null : PermissionDefault.getByName(String.valueOf(def));
                // An unknown default falls back to op; Bukkit throws.
                permissions.add(new Permission(String.valueOf(name), value == null ? PermissionDefault.OP : value));
            });
        }
        return permissions;
    }
}
