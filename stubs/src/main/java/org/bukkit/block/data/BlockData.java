/* Stand-in for the Paper server API (not the real Paper): the data of a block. */
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block's type and properties, as a copy. */
public interface BlockData {
    /** Returns the block type. */
    Material getMaterial();
}
