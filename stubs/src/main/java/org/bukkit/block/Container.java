/* Stand-in for the Paper server API (not the real Paper): a block state with an inventory. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A snapshot of a block that holds items. */
public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    Container(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    /** Returns the block's live inventory (as it was when the snapshot was taken). */
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
