/* Stand-in for the Paper server API (not the real Paper): the base of the inventory events. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** An event about an open screen, known by its top inventory. */
public abstract class InventoryEvent extends Event {
    /**
     * Only the top inventory is kept, while Bukkit keeps the view.
     */
    private final Inventory inventory;

    /** Creates the event for the screen's top inventory. */
    protected InventoryEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    /** Returns the top inventory of the screen. */
    public Inventory getInventory() {
        return inventory;
    }
}
