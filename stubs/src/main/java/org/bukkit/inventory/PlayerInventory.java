/* Stand-in for the Paper server API (not the real Paper): a player's own inventory. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** A player's 36 slots; slot 0 is the main hand. */
public class PlayerInventory extends Inventory {
    /** Creates the empty inventory of the holder. */
    public PlayerInventory(InventoryHolder holder) {
        super(holder, InventoryType.PLAYER, 36);
    }

    /** Returns the stack in the main hand itself, or an air stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        // Slot 0 only; Bukkit uses the held slot.
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    /** Puts a copy of the stack in the main hand. */
    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
