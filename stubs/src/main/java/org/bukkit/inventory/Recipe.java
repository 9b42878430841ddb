/* Stand-in for the Paper server API (not the real Paper): a crafting recipe. */
package org.bukkit.inventory;

/** A recipe with a result. */
public interface Recipe {
    /** Returns a copy of the result. */
    ItemStack getResult();
}
