/* Stand-in for the Paper server API (not the real Paper): a click in an open screen. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a player clicks a slot of an open screen. Raw slots count the top inventory first,
 * then the player's own (see InventoryView); getSlot is the index within the clicked inventory.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    /** Creates the event for a click on a raw slot of the screen. */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    /** Returns the inventory whose slot was clicked. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    /** Returns the slot number counted over the whole screen. */
    public int getRawSlot() {
        return rawSlot;
    }

    /** Returns the slot number within the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    /** Returns the kind of click. */
    public ClickType getClick() {
        return click;
    }

    /** Tells whether shift was held. */
    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT;
    }

    /** Returns the player's cursor stack itself (changing it changes the cursor). */
    public ItemStack getCursor() {
        return getView().getCursor();
    }

    /** Returns the stack in the clicked slot itself, or null when it is empty. */
    public ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }
}
