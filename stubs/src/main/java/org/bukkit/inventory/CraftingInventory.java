/* Stand-in for the Paper server API (not the real Paper): a crafting grid with its result. */
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.event.inventory.InventoryType;

/** A crafting grid: every slot but the last is the matrix (0-8 for a workbench), the last the result. */
public class CraftingInventory extends Inventory {
    /** Creates the empty grid; standin.Inventories makes them. */
    public CraftingInventory(InventoryHolder holder, InventoryType type, int size) {
        super(holder, type, size);
    }

    /** Returns the matrix stacks themselves, null for empty slots. */
    public ItemStack[] getMatrix() {
        return Arrays.copyOf(getContents(), getSize() - 1);
    }
}
