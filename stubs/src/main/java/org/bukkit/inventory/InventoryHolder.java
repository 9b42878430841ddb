/* Stand-in for the Paper server API (not the real Paper): something that owns an inventory. */
package org.bukkit.inventory;

/** An owner of an inventory, such as a player or a dropper. */
public interface InventoryHolder {
    /** Returns the owned inventory. */
    Inventory getInventory();
}
