/* Stand-in for the Paper server API (not the real Paper): a block state with an inventory. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A snapshot of a block that holds items, with a copy of its items taken with the snapshot. */
public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;
    private final Inventory snapshot;

    Container(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
        this.snapshot = new Inventory(null, inventory.getType(), inventory.getSize());
        snapshot.setContents(inventory.getContents());
    }

    /** Returns the block's live inventory: changes to it reach the block at once. */
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Returns the snapshot's copy of the items, which update writes to the block. */
    public Inventory getSnapshotInventory() {
        return snapshot;
    }

    /** Writes the snapshot back, its items over the block's items, as the real server does. */
    @Override
    public boolean update(boolean force) {
        if (!super.update(force)) {
            return false;
        }
        inventory.setContents(snapshot.getContents());
        return true;
    }
}
