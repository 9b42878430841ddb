/* Stand-in for the Paper server API (not the real Paper): the faces of a block. */
package org.bukkit.block;

/** The six faces of a block, with their coordinate offsets. */
public enum BlockFace {
    /**
     * Bukkit also has diagonal faces and SELF.
     */
    NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0);

    private final int modX;
    private final int modY;
    private final int modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    /** Returns the x offset of this face. */
    public int getModX() {
        return modX;
    }

    /** Returns the y offset of this face. */
    public int getModY() {
        return modY;
    }

    /** Returns the z offset of this face. */
    public int getModZ() {
        return modZ;
    }
}
