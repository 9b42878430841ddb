/* Stand-in for the Paper server API (not the real Paper): the materials the plugin and stand-in use. */
package org.bukkit;

import java.util.Locale;

/** Block and item types, only those the plugin, its tests and the stand-in use. */
public enum Material {
    AIR(64, 0),
    STONE(64, Material.BLOCK | Material.SOLID),
    DIRT(64, Material.BLOCK | Material.SOLID),
    OAK_LOG(64, Material.BLOCK | Material.SOLID),
    OAK_PLANKS(64, Material.BLOCK | Material.SOLID),
    SPRUCE_PLANKS(64, Material.BLOCK | Material.SOLID),
    BIRCH_PLANKS(64, Material.BLOCK | Material.SOLID),
    OAK_STAIRS(64, Material.BLOCK | Material.SOLID),
    STONE_STAIRS(64, Material.BLOCK | Material.SOLID),
    IRON_ORE(64, Material.BLOCK | Material.SOLID),
    DROPPER(64, Material.BLOCK | Material.SOLID),
    FURNACE(64, Material.BLOCK | Material.SOLID),
    BLAST_FURNACE(64, Material.BLOCK | Material.SOLID),
    SMOKER(64, Material.BLOCK | Material.SOLID),
    CRAFTING_TABLE(64, Material.BLOCK | Material.SOLID),
    ANVIL(64, Material.BLOCK | Material.SOLID),
    ENDER_CHEST(64, Material.BLOCK | Material.SOLID),
    BARRIER(64, Material.BLOCK | Material.SOLID),
    LIME_STAINED_GLASS_PANE(64, Material.BLOCK | Material.SOLID),
    GRAY_STAINED_GLASS_PANE(64, Material.BLOCK | Material.SOLID),
    LIGHT_GRAY_CONCRETE(64, Material.BLOCK | Material.SOLID),
    CAKE(1, Material.BLOCK | Material.SOLID),
    STICK(64, 0),
    WOODEN_AXE(1, 0),
    COAL(64, 0),
    IRON_INGOT(64, 0),
    SUGAR(64, 0),
    WHEAT(64, 0),
    EGG(16, 0),
    BUCKET(16, 0),
    MILK_BUCKET(1, 0);

    private static final int BLOCK = 1;
    private static final int SOLID = 2;

    private final int maxStackSize;
    private final int flags;

    Material(int maxStackSize, int flags) {
        this.maxStackSize = maxStackSize;
        this.flags = flags;
    }

    /** Returns how many items of this type fit in one stack. */
    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Tells whether this is air. */
    public boolean isAir() {
        return this == AIR;
    }

    /** Tells whether this type can be placed as a block. */
    public boolean isBlock() {
        return (flags & BLOCK) != 0;
    }

    /** Tells whether this is a solid block. */
    public boolean isSolid() {
        return (flags & SOLID) != 0;
    }

    /** Returns what stays in the crafting grid after this item is used, or null. */
    public Material getCraftingRemainingItem() {
        return this == MILK_BUCKET ? BUCKET : null;
    }

    /** Finds a material by name, ignoring case and a "minecraft:" prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        // A null name throws NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
