/* Stand-in for the Paper server API (not the real Paper): an open screen of a player. */
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * A screen a player has open: the top inventory above the player's own. Raw slots count the top
 * slots first; past them come the player's slots 9-35, then the hotbar 0-8, as in the real server.
 */
public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final Component title;

    /** Creates the view of the top inventory for the player. */
    public InventoryView(Inventory top, HumanEntity player, Component title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    /** Returns the inventory shown on top. */
    public Inventory getTopInventory() {
        return top;
    }

    /** Returns the player's own inventory. */
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    /** Returns the player looking at the screen. */
    public HumanEntity getPlayer() {
        return player;
    }

    /** Returns the kind of screen (the top inventory's type). */
    public InventoryType getType() {
        return top.getType();
    }

    /** Returns the screen's title as plain text. */
    public String getTitle() {
        return PlainTextComponentSerializer.plainText().serialize(title);
    }

    /** Returns the player's cursor stack. */
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    /** Returns the inventory a raw slot belongs to, or null outside the screen. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** Converts a raw slot to the slot number within its inventory. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    /** Returns the stack at a raw slot itself, or null. */
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }
}
