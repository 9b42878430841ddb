/* Stand-in for the Paper server API (not the real Paper): a namespaced key. */
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

/** A key of the form namespace:key, such as sundries:autocrafter_item. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /** Creates a key in the given namespace. */
    public NamespacedKey(String namespace, String key) {
        // No check of the characters here, unlike Bukkit, which rejects an invalid namespace or
        // key.
        this.namespace = namespace;
        this.key = key;
    }

    /** Creates a key in the plugin's namespace (its name in lower case). */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    /** Creates a key in the minecraft namespace. */
    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /** Returns the key without its namespace. */
    public String getKey() {
        return key;
    }

    /** Equal when namespace and key are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    /** Hash of namespace and key. */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** Returns namespace:key. */
    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
