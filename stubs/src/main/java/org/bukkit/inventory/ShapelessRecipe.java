/* Stand-in for the Paper server API (not the real Paper): a shapeless crafting recipe. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A recipe whose ingredients may lie anywhere in the grid. */
public class ShapelessRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    /** Creates the recipe with its key and result. */
    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /** Adds one ingredient of the material. */
    public ShapelessRecipe addIngredient(Material material) {
        // No limit here; Bukkit rejects more than 9 ingredients.
        ingredients.add(new RecipeChoice.MaterialChoice(material));
        return this;
    }

    /** Returns the ingredients' choices, one per ingredient. */
    public List<RecipeChoice> getChoiceList() {
        return new ArrayList<>(ingredients);
    }

    /** Returns the recipe's key. */
    public NamespacedKey getKey() {
        return key;
    }

    /** Returns a copy of the result. */
    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
