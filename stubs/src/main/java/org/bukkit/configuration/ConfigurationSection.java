/* Stand-in for the Paper server API (not the real Paper): a configuration section with dotted paths (like MemorySection). */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Holds keys in insertion order; a nested section is a ConfigurationSection; paths use '.' between keys. */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();

    /** Sections are made by createSection or by loading a configuration. */
    protected ConfigurationSection() {
    }

    /** Returns the section holding the last key of the path (creating missing sections if asked), or null. */
    private ConfigurationSection holder(String path, boolean create) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (!create) {
                    return null;
                }
                next = new ConfigurationSection();
                section.map.put(parts[i], next);
            }
            section = (ConfigurationSection) next;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The keys of this section; with deep, also the paths of every nested key (a section before its children). */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    /** The value at the path, or null. */
    public Object get(String path) {
        // An empty path gives null here, where Bukkit returns the section itself.
        ConfigurationSection section = holder(path, false);
        return section == null ? null : section.map.get(lastKey(path));
    }

    /** Sets the value at the path; null removes it; a section is copied. */
    public void set(String path, Object value) {
        // An empty path is stored under the key "" here, where Bukkit rejects it.
        ConfigurationSection section = holder(path, value != null);
        if (section == null) {
            return;
        }
        if (value == null) {
            section.map.remove(lastKey(path));
        } else {
            section.map.put(lastKey(path), copy(value));
        }
    }

    private static Object copy(Object value) {
        if (!(value instanceof ConfigurationSection source)) {
            return value;
        }
        ConfigurationSection copy = new ConfigurationSection();
        source.map.forEach((key, child) -> copy.map.put(key, copy(child)));
        return copy;
    }

    /** Whether the path holds a value. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    /** Whether the path holds a boolean. */
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    /** Whether the path holds a value (there are no defaults here). */
    public boolean isSet(String path) {
        return contains(path);
    }

    /** Makes an empty section at the path, replacing what was there. */
    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        holder(path, true).map.put(lastKey(path), section);
        return section;
    }

    /** The section at the path, or null. */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** The text at the path, or null. */
    public String getString(String path) {
        return getString(path, null);
    }

    /** The text of the value at the path (numbers and booleans as text), or def. */
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    /** The boolean at the path, or false. */
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    /** The boolean at the path, or def. */
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /** The number at the path as an int, or def. */
    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    /** The number at the path as a long, or 0. */
    public long getLong(String path) {
        return get(path) instanceof Number value ? value.longValue() : 0L;
    }

    /** The number at the path as a double, or 0. */
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    /** The number at the path as a double, or def. */
    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    /** The list at the path, or null. */
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** The texts, numbers and booleans of the list at the path as strings (empty when there is no list). */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    /** The numbers (and number texts) of the list at the path as ints (empty when there is no list). */
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                // Character entries are skipped here, where Bukkit adds their char codes.
                if (item instanceof Number number) {
                    result.add(number.intValue());
                } else if (item instanceof String text) {
                    try {
                        result.add(Integer.valueOf(text.trim()));
                    } catch (NumberFormatException ignored) {
                        // Bukkit skips entries that are not numbers.
                    }
                }
            }
        }
        return result;
    }

    /** This section as nested maps (sections become maps), for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return result;
    }
}
