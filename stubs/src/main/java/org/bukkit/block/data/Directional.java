/* Stand-in for the Paper server API (not the real Paper): block data with a facing. */
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/** Block data of a block that faces a direction, such as a dropper or stairs. */
public interface Directional extends BlockData {
    /** Returns the face the block points to. */
    BlockFace getFacing();

    /** Sets the face the block points to. */
    void setFacing(BlockFace facing);
}
