/* Stand-in for the Paper server API (not the real Paper): a drag across an open screen. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/** Fired when a player drags items across slots; no stand-in line fires it. */
public class InventoryDragEvent extends InventoryInteractEvent {
    /** Creates the event for a drag in the screen. */
    public InventoryDragEvent(InventoryView what) {
        super(what);
    }
}
