/* Stand-in for the Paper server API (not the real Paper): an inventory of item slots. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * Slots of items. As in the real server, setItem stores a copy, while getItem and getContents
 * return the stored stacks themselves, so changing their amount changes the inventory; a stack
 * whose amount dropped to 0 reads as empty (null).
 */
public class Inventory {
    private final InventoryType type;
    private final ItemStack[] items;

    /** Creates an empty inventory (the holder is not kept); standin.Inventories and Bukkit.createInventory make them. */
    public Inventory(InventoryHolder holder, InventoryType type, int size) {
        this.type = type;
        this.items = new ItemStack[size];
    }

    /** Returns the number of slots. */
    public int getSize() {
        return items.length;
    }

    /** Returns the kind of inventory. */
    public InventoryType getType() {
        return type;
    }

    /** Returns the stack in the slot itself, or null when empty. */
    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return isEmpty(item) ? null : item;
    }

    /** Puts a copy of the stack in the slot; null, air or amount 0 empties it. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = isEmpty(item) ? null : item.clone();
    }

    /** Returns the stacks of all slots themselves, null for empty ones. */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    /** Sets every slot to a copy of the array's stack (missing entries empty the slot). */
    public void setContents(ItemStack[] contents) {
        // Entries past the size are ignored here; CraftBukkit rejects a longer array with
        // IllegalArgumentException.
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    /**
     * Adds copies of the stacks: first onto similar stacks below their max stack size, then into
     * empty slots, at most a max stack per slot. Returns what did not fit, by argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            if (isEmpty(stack)) {
                continue;
            }
            int max = stack.getMaxStackSize();
            int remaining = stack.getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack current = getItem(slot);
                if (current != null && current.isSimilar(stack) && current.getAmount() < max) {
                    int moved = Math.min(max - current.getAmount(), remaining);
                    current.setAmount(current.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = firstEmpty(); slot >= 0 && remaining > 0; slot = firstEmpty()) {
                ItemStack part = stack.clone();
                part.setAmount(Math.min(max, remaining));
                items[slot] = part;
                remaining -= part.getAmount();
            }
            if (remaining > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Returns the first empty slot, or -1. */
    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /** Empties every slot. */
    public void clear() {
        Arrays.fill(items, null);
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
