/* Stand-in for the Paper server API (not the real Paper): a snapshot of a block. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A snapshot of a block's type and data, taken by Block.getState and written back by update. */
public class BlockState {
    private final Block block;
    private final BlockData data;

    BlockState(Block block) {
        this.block = block;
        this.data = block.getBlockData();
    }

    /** Returns the block this snapshot was taken from. */
    public Block getBlock() {
        return block;
    }

    /** Returns the type at the time of the snapshot. */
    public Material getType() {
        return data.getMaterial();
    }

    /** Returns the block data at the time of the snapshot. */
    public BlockData getBlockData() {
        return data;
    }

    /** Returns the block's location. */
    public Location getLocation() {
        return block.getLocation();
    }

    /** Returns the block's world. */
    public World getWorld() {
        return block.getWorld();
    }

    /** Writes the snapshot back unless the block changed type meanwhile. */
    public boolean update() {
        return update(false);
    }

    /** Writes the snapshot back; with force even if the block changed type meanwhile. */
    public boolean update(boolean force) {
        if (block.getType() != getType() && !force) {
            return false;
        }
        block.setBlockData(data);
        return true;
    }
}
