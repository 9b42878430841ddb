/* Stand-in for the Paper server API (not the real Paper): what a recipe accepts in one place. */
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

/** The items a recipe accepts for one ingredient; test tells whether an item is one of them. */
public interface RecipeChoice extends Predicate<ItemStack> {

    /** Accepts an item of any of its materials, whatever its name or other data. */
    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        /** Creates the choice of these materials. */
        public MaterialChoice(Material... choices) {
            // No checks here; Bukkit rejects an empty list or air.
            this.choices = List.of(choices);
        }

        /** Tells whether the item's material is one of the choices. */
        @Override
        public boolean test(ItemStack item) {
            return choices.contains(item.getType());
        }
    }
}
