/* Stand-in for the Paper server API (not the real Paper): a furnace's block state. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A snapshot of a furnace, blast furnace or smoker. */
public class Furnace extends Container {
    Furnace(Block block, Inventory inventory) {
        super(block, inventory);
    }
}
