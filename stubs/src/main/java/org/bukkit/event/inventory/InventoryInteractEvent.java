/* Stand-in for the Paper server API (not the real Paper): a player acts in an open screen. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** A click or drag in an open screen; cancelled, the server moves no items. */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private final InventoryView view;
    private boolean cancelled;

    /** Creates the event for the screen acted in. */
    protected InventoryInteractEvent(InventoryView transaction) {
        super(transaction.getTopInventory());
        this.view = transaction;
    }

    /** Returns the screen acted in. */
    public InventoryView getView() {
        return view;
    }

    /** Returns the player acting. */
    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    /** Tells whether the action is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the action or lets the server carry it out. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
