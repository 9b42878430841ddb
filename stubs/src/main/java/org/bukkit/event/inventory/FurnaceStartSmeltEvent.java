/* Stand-in for the Paper server API (not the real Paper): a furnace starts cooking an item. */
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

/** Fired when a furnace, blast furnace or smoker starts cooking; sets how long it takes. */
public class FurnaceStartSmeltEvent extends BlockEvent {
    private int totalCookTime;

    /** Creates the event for the item being cooked and the cooking time in ticks. */
    public FurnaceStartSmeltEvent(Block furnace, ItemStack source, int totalCookTime) {
        super(furnace);
        // The source is not kept, so there is no getSource, unlike Bukkit.
        this.totalCookTime = totalCookTime;
    }

    /** Returns how many ticks the cooking takes. */
    public int getTotalCookTime() {
        return totalCookTime;
    }

    /** Sets how many ticks the cooking takes. */
    public void setTotalCookTime(int cookTime) {
        this.totalCookTime = cookTime;
    }
}
