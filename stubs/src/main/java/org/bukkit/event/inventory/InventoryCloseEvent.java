/* Stand-in for the Paper server API (not the real Paper): a screen is closed. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

/** Fired when a player's open screen closes. */
public class InventoryCloseEvent extends InventoryEvent {
    private final HumanEntity player;

    /** Creates the event for the player and the screen's top inventory. */
    public InventoryCloseEvent(HumanEntity player, Inventory inventory) {
        super(inventory);
        this.player = player;
    }

    /** Returns the player whose screen closes. */
    public HumanEntity getPlayer() {
        return player;
    }
}
