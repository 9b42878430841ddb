/* Stand-in for the Paper server API (not the real Paper): the hands and armor slots. */
package org.bukkit.inventory;

/** A slot an entity holds or wears items in. */
public enum EquipmentSlot {
    /**
     * Only HAND here; Bukkit also has OFF_HAND and armor slots.
     */
    HAND
}
