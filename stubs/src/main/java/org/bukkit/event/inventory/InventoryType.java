/* Stand-in for the Paper server API (not the real Paper): the kinds of inventory. */
package org.bukkit.event.inventory;

/** The kinds of inventory the stand-in knows, with their default sizes. */
public enum InventoryType {
    CHEST(27), DISPENSER(9), DROPPER(9), FURNACE(3), BLAST_FURNACE(3), SMOKER(3), WORKBENCH(10),
    CRAFTING(5), ANVIL(3), ENDER_CHEST(27), PLAYER(41);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    /** Returns how many slots an inventory of this kind has. */
    public int getDefaultSize() {
        return size;
    }
}
