/* Stand-in for the Paper server API (not the real Paper): a shaped crafting recipe. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A recipe whose ingredients must lie in a shape, such as two planks in a column for sticks. */
public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();

    /** Creates the recipe with its key and result. */
    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /** Sets the shape: one string per row, one character per column; clears the ingredients. */
    public ShapedRecipe shape(String... shape) {
        // Bukkit demands 1-3 rows of one length, 1-3 characters.
        rows = shape.clone();
        ingredients.clear();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                ingredients.put(c, null);
            }
        }
        return this;
    }

    /** Sets the material a character of the shape stands for. */
    public ShapedRecipe setIngredient(char c, Material material) {
        return setIngredient(c, new RecipeChoice.MaterialChoice(material));
    }

    /** Sets the items a character of the shape stands for. */
    public ShapedRecipe setIngredient(char c, RecipeChoice choice) {
        // Bukkit rejects a character missing from the shape.
        ingredients.put(c, choice);
        return this;
    }

    /** Returns a copy of the shape. */
    public String[] getShape() {
        return rows.clone();
    }

    /** Returns each character's choice, null for characters without one. */
    public Map<Character, RecipeChoice> getChoiceMap() {
        return new HashMap<>(ingredients);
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
