/* Stand-in for the Paper server API (not the real Paper): a block of a world. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/** One position of a world; the world keeps one Block per position, holding its type, facing and inventory. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockFace facing = BlockFace.NORTH;
    private Inventory inventory;

    /** Creates an air block; worlds create blocks through getBlockAt. */
    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Returns the block's type. */
    public Material getType() {
        return type;
    }

    /** Changes the type; a new type starts facing north with a new, empty inventory if it has one. */
    public void setType(Material newType) {
        if (newType == type) {
            return;
        }
        type = newType;
        facing = BlockFace.NORTH;
        inventory = switch (newType) {
            case DROPPER -> blockInventory(InventoryType.DROPPER);
            case FURNACE -> blockInventory(InventoryType.FURNACE);
            case BLAST_FURNACE -> blockInventory(InventoryType.BLAST_FURNACE);
            case SMOKER -> blockInventory(InventoryType.SMOKER);
            default -> null;
        };
    }

    /** The block's own inventory, titled after its type ("Dropper"). */
    private Inventory blockInventory(InventoryType inventoryType) {
        // The inventory has no holder here; in Paper a block's inventory reports the block's state
        // as holder.
        return new Inventory(null, inventoryType, inventoryType.getDefaultSize());
    }

    /** Returns a copy of the block's data: Directional for blocks with a facing. */
    public BlockData getBlockData() {
        return switch (type) {
            case DROPPER, FURNACE, BLAST_FURNACE, SMOKER, ANVIL, ENDER_CHEST, OAK_STAIRS, STONE_STAIRS ->
                    new FacingData(type, facing);
            default -> new PlainData(type);
        };
    }

    /** Sets the block's type and, for Directional data, its facing. */
    public void setBlockData(BlockData data) {
        setType(data.getMaterial());
        if (data instanceof Directional directional) {
            facing = directional.getFacing();
        }
    }

    /** Returns a new snapshot of the block: a Dropper, a Furnace or a plain BlockState. */
    public BlockState getState() {
        return switch (type) {
            case DROPPER -> new Dropper(this, inventory);
            case FURNACE, BLAST_FURNACE, SMOKER -> new Furnace(this, inventory);
            default -> new BlockState(this);
        };
    }

    /** Returns the neighbouring block on the given face. */
    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    /** Returns a new location at the block's corner. */
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** Returns the block's x coordinate. */
    public int getX() {
        return x;
    }

    /** Returns the block's y coordinate. */
    public int getY() {
        return y;
    }

    /** Returns the block's z coordinate. */
    public int getZ() {
        return z;
    }

    /** Returns the block's world. */
    public World getWorld() {
        return world;
    }

    /** Block data of a block without properties. */
    private static class PlainData implements BlockData {
        private final Material material;

        PlainData(Material material) {
            this.material = material;
        }

        @Override
        public Material getMaterial() {
            return material;
        }
    }

    /** Block data of a block with a facing. */
    private static final class FacingData extends PlainData implements Directional {
        private BlockFace facing;

        FacingData(Material material, BlockFace facing) {
            super(material);
            this.facing = facing;
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        public void setFacing(BlockFace facing) {
            this.facing = facing;
        }
    }
}
