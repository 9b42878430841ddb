/* Stand-in for the Paper server API (not the real Paper): a furnace starts burning fuel. */
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

/** Fired when a furnace, blast furnace or smoker burns a fuel item; cancelled, it does not. */
public class FurnaceBurnEvent extends BlockEvent implements Cancellable {
    private int burnTime;
    private boolean cancelled;

    /** Creates the event for the fuel and its burn time in ticks. */
    public FurnaceBurnEvent(Block furnace, ItemStack fuel, int burnTime) {
        // The fuel is not kept, so there is no getFuel, unlike Bukkit.
        super(furnace);
        this.burnTime = burnTime;
    }

    /** Returns how many ticks the fuel burns. */
    public int getBurnTime() {
        return burnTime;
    }

    /** Sets how many ticks the fuel burns. */
    public void setBurnTime(int burnTime) {
        this.burnTime = burnTime;
    }

    /** Tells whether the burning is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the burning or lets it happen. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
