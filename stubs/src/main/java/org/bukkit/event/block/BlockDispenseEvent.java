/* Stand-in for the Paper server API (not the real Paper): a dispenser or dropper fires. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Fired before a dropper puts out an item; cancelled, the item stays in. */
public class BlockDispenseEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;

    /** Creates the event; the stand-in keeps only the block. */
    public BlockDispenseEvent(Block block, ItemStack dispensed, Vector velocity) {
        super(block);
    }

    /** Tells whether the dispense is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the dispense or lets it happen. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
