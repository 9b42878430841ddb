/* Stand-in for the Paper server (not the real Paper): the server's crafting recipes. */
package standin;

import java.util.Iterator;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/** A few real crafting recipes; Bukkit.recipeIterator delegates here. */
public final class Recipes {
    private Recipes() {
    }

    /** Returns fresh copies of the recipes: sticks and a wooden axe from any planks, oak planks and cake. */
    public static Iterator<Recipe> iterator() {
        RecipeChoice planksChoice = new RecipeChoice.MaterialChoice(Material.OAK_PLANKS, Material.SPRUCE_PLANKS,
                Material.BIRCH_PLANKS);
        ShapedRecipe stick = new ShapedRecipe(NamespacedKey.minecraft("stick"), new ItemStack(Material.STICK, 4))
                .shape("#", "#")
                .setIngredient('#', planksChoice);
        ShapedRecipe axe = new ShapedRecipe(NamespacedKey.minecraft("wooden_axe"), new ItemStack(Material.WOODEN_AXE))
                .shape("XX", "X#", " #")
                .setIngredient('X', planksChoice)
                .setIngredient('#', Material.STICK);
        ShapelessRecipe planks = new ShapelessRecipe(NamespacedKey.minecraft("oak_planks"),
                new ItemStack(Material.OAK_PLANKS, 4))
                .addIngredient(Material.OAK_LOG);
        ShapedRecipe cake = new ShapedRecipe(NamespacedKey.minecraft("cake"), new ItemStack(Material.CAKE))
                .shape("AAA", "BEB", "CCC")
                .setIngredient('A', Material.MILK_BUCKET)
                .setIngredient('B', Material.SUGAR)
                .setIngredient('E', Material.EGG)
                .setIngredient('C', Material.WHEAT);
        // Four recipes only; remove() throws, whereas Paper lists all recipes and remove() deletes
        // one.
        return List.<Recipe>of(stick, axe, planks, cake).iterator();
    }
}
