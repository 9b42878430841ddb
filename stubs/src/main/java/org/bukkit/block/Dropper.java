/* Stand-in for the Paper server API (not the real Paper): a dropper's block state. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A snapshot of a dropper; its inventory has 9 slots. */
public class Dropper extends Container {
    Dropper(Block block, Inventory inventory) {
        super(block, inventory);
    }
}
