/* Stand-in for the Paper server API (not the real Paper): persistent data on an item. */
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;

/** Values under namespaced keys, each of a PersistentDataType. */
public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    /** Stores the value under the key. */
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Null is stored as given; Bukkit rejects a null key, type or value.
        values.put(key, value);
    }

    /** Tells whether a value of the type is stored under the key. */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    /** Returns a copy of the keys. */
    public Set<NamespacedKey> getKeys() {
        return new HashSet<>(values.keySet());
    }

    /** Copies every value into the other container; replace overwrites its values under the same keys (Paper). */
    public void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((key, value) -> {
            if (replace || !other.values.containsKey(key)) {
                other.values.put(key, value);
            }
        });
    }

    /** Equal when the same values are stored under the same keys. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer c && c.values.equals(values);
    }

    /** Hash of the values. */
    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
