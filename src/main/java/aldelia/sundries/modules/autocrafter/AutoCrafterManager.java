package aldelia.sundries.modules.autocrafter;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Dropper;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class AutoCrafterManager {

    private final Sundries plugin;
    private final AutoCrafterConfig autoCrafterConfig;
    private final NamespacedKey AUTO_CRAFTER_ITEM_KEY;

    public AutoCrafterManager(Sundries plugin, AutoCrafterConfig autoCrafterConfig) {
        this.plugin = plugin;
        this.autoCrafterConfig = autoCrafterConfig;
        this.AUTO_CRAFTER_ITEM_KEY = new NamespacedKey(plugin, "autocrafter_item");
    }

    /**
     * Matching asks the recipe's choice, which for a material choice compares material only, so
     * renamed or otherwise tagged items still count as ingredients, and any material the choice
     * lists counts (birch planks where the recipe takes planks). A null choice is an empty cell
     * and matches only an empty provided cell, null or AIR.
     */
    private boolean itemsMatch(RecipeChoice required, ItemStack provided) {
        // Treat AIR as equivalent to null for matching purposes
        if (required == null) {
            return provided == null || provided.getType() == Material.AIR;
        }
        if (provided == null || provided.getType() == Material.AIR) {
            return false; // Required item is not air, but provided item is, so no match.
        }

        return required.test(provided);
    }

    /**
     * Tries one craft from the dropper's nine slots. It returns true only when a recipe with a
     * non-AIR result matched, its ingredients were taken and the outputs were placed. It returns
     * false with nothing changed when the plugin or the feature is off, or when no recipe matches.
     */
    public boolean craft(Dropper dropper) {
        if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getFeatureToggleManager().getDefaultGlobalFeatureStatus("autocrafter")) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine("[AutoCrafterManager] Crafting disabled globally or plugin disabled.");
            }
            return false;
        }

        Location loc = dropper.getLocation();
        Set<Integer> lockedSlots = autoCrafterConfig.getLockedSlots(loc);
        Recipe foundRecipe = null;

        // The grid used for matching is filled with clones, so reading the recipes never alters
        // the dropper's stacks. The dropper's own array is modified only later, during
        // consumption.
        ItemStack[] craftingMatrix = new ItemStack[9];
        ItemStack[] dropperContents = dropper.getInventory().getContents();

        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[AutoCrafterManager] Attempting craft at %s. Dropper contents: %s. Locked slots: %s", loc, Arrays.toString(dropperContents), lockedSlots));
        }

        // Slot i of the dropper goes to slot i here, and the shaped check reads it back with the
        // same index r * 3 + c. For example, dropper slot 5 becomes grid row 1, column 2.
        for (int i = 0; i < 9; i++) {
            if (i < dropperContents.length) {
                craftingMatrix[i] = dropperContents[i] != null ? dropperContents[i].clone() : null;
            }
        }

        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine("[AutoCrafterManager] Crafting matrix for matching (before recipe search):");
            for (int j = 0; j < craftingMatrix.length; j++) {
                ItemStack item = craftingMatrix[j];
                String itemInfo = (item != null ? item.getType().name() + " x" + item.getAmount() : "null");
                plugin.getLogger().fine(String.format("  Slot %d: %s", j, itemInfo));

                if (item != null && item.hasItemMeta()) {
                    plugin.getLogger().fine("    Item NBT keys: " + item.getItemMeta().getPersistentDataContainer().getKeys());
                }
            }
        }


        // The first matching recipe in iteration order wins, and the search stops there.
        Iterator<Recipe> recipeIterator = Bukkit.recipeIterator();
        while (recipeIterator.hasNext()) {
            Recipe recipe = recipeIterator.next();

            if (recipe instanceof ShapedRecipe shapedRecipe) {
                if (plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine("[AutoCrafterManager] Checking ShapedRecipe: " + shapedRecipe.getKey().getKey());
                }

                String[] recipeShape = shapedRecipe.getShape();
                Map<Character, RecipeChoice> choiceMap = shapedRecipe.getChoiceMap();

                // The shape is laid into the top-left of a 3x3 array padded with null (AIR).
                // Rotations and flips then work within the shape's own box, so each result is
                // again anchored at the top-left.
                RecipeChoice[][] rawIdealMatrix = rawMatrixFromRecipeShape(recipeShape, choiceMap);

                // Now, get the current actual items in the grid (3x3)
                ItemStack[][] currentGrid = new ItemStack[3][3];
                for (int r = 0; r < 3; r++) {
                    for (int c = 0; c < 3; c++) {
                        currentGrid[r][c] = craftingMatrix[r * 3 + c];
                    }
                }

                boolean currentShapedRecipeMatches = false;
                // Bounding box of the recipe's shape, taken from the unrotated shape; a quarter
                // turn swaps its height and width.
                int recipeHeight = recipeShape.length; // Use original shape length
                int recipeWidth = recipeHeight > 0 ? recipeShape[0].length() : 0;
                // Iterate through all 4 rotations
                for (int rot = 0; rot < 4; rot++) {
                    int effectiveRecipeHeight = rot % 2 == 0 ? recipeHeight : recipeWidth;
                    // Placements slide the top-left corner across the grid. A 1-row by 3-column
                    // shape gives startRow 0 to 2 and startCol 0 only, so 3 placements. A 3x3
                    // shape has just the single placement at (0,0).
                    int effectiveRecipeWidth = rot % 2 == 0 ? recipeWidth : recipeHeight;
                    RecipeChoice[][] rotatedIdealMatrix = rotateMatrix(rawIdealMatrix, rot, recipeHeight, recipeWidth);
                    RecipeChoice[][] flippedRotatedIdealMatrix = flipMatrixHorizontal(rotatedIdealMatrix, effectiveRecipeWidth);


                    // Try to find a matching sub-pattern within the current grid by sliding the top-left corner
                    // For a 2x2 recipe, there are (3-2+1)^2 = 2*2 = 4 possible placements in a 3x3 grid
                    for (int startRow = 0; startRow <= 3 - effectiveRecipeHeight; startRow++) {
                        for (int startCol = 0; startCol <= 3 - effectiveRecipeWidth; startCol++) {
                            // Check both regular and flipped for each rotation
                            if (checkMatrixMatch(rotatedIdealMatrix, currentGrid, startRow, startCol, effectiveRecipeHeight, effectiveRecipeWidth) ||
                                    checkMatrixMatch(flippedRotatedIdealMatrix, currentGrid, startRow, startCol, effectiveRecipeHeight, effectiveRecipeWidth)) {
                                currentShapedRecipeMatches = true;
                                break; // Found a match for this rotation/flip and placement
                            }
                        }
                        if (currentShapedRecipeMatches) break; // Break outer loop if match found
                    }
                    if (currentShapedRecipeMatches) break; // Break rotation loop if match found
                }


                if (currentShapedRecipeMatches) {
                    foundRecipe = recipe;
                    if (plugin.getConfigManager().getDebugMode()) {
                        plugin.getLogger().fine("[AutoCrafterManager] ShapedRecipe matched: " + shapedRecipe.getKey().getKey());
                    }
                    break;
                }

            } else if (recipe instanceof ShapelessRecipe shapelessRecipe) {
                if (plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine("[AutoCrafterManager] Checking ShapelessRecipe: " + shapelessRecipe.getKey().getKey());
                }

                // For shapeless recipes the item count must equal the ingredient count exactly.
                // Each provided item can satisfy only one ingredient, because it is removed from
                // tempProvided once paired. For example, 2 sticks and 1 plank against an
                // ingredient list of plank, stick, stick pairs fully, while 3 sticks do not.
                List<RecipeChoice> requiredIngredients = new ArrayList<>(shapelessRecipe.getChoiceList());
                List<ItemStack> providedIngredients = new ArrayList<>();

                // For shapeless, we check against ALL non-air items in the *entire* crafting grid.
                for (ItemStack item : craftingMatrix) {
                    if (item != null && item.getType() != Material.AIR) {
                        providedIngredients.add(item.clone());
                    }
                }

                // Pair each required ingredient with one provided item
                boolean allMatch = true;
                if (providedIngredients.size() == requiredIngredients.size()) {
                    List<ItemStack> tempProvided = new ArrayList<>(providedIngredients);
                    for (RecipeChoice requiredItem : requiredIngredients) {
                        boolean found = false;
                        for (int i = 0; i < tempProvided.size(); i++) {
                            if (itemsMatch(requiredItem, tempProvided.get(i))) {
                                tempProvided.remove(i);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            allMatch = false;
                            break;
                        }
                    }
                    // After a full pairing with equal sizes this list is already empty. The check
                    // is kept so that a leftover item still fails the match.
                    if (!tempProvided.isEmpty()) { // If there are leftover provided items, it's not an exact match (for shapeless)
                        allMatch = false;
                    }
                } else {
                    allMatch = false; // If sizes don't match, it can't be a perfect shapeless match
                }


                if (allMatch) {
                    foundRecipe = recipe;
                    if (plugin.getConfigManager().getDebugMode()) {
                        plugin.getLogger().fine("[AutoCrafterManager] ShapelessRecipe matched: " + shapelessRecipe.getKey().getKey());
                    }
                    break;
                }
            }
        }

        // Both the result and the remainders are settled before any slot is consumed. The
        // remainders come from the unconsumed grid, giving one remainder item per occupied slot
        // whose material has one, including slots that are locked.
        if (foundRecipe != null && foundRecipe.getResult() != null && foundRecipe.getResult().getType() != Material.AIR) {
            ItemStack result = foundRecipe.getResult().clone();
            List<ItemStack> remainingItems = new ArrayList<>();

            // Calculate remaining items based on the *current crafting grid* contents
            for (int i = 0; i < craftingMatrix.length; i++) {
                ItemStack ingredient = craftingMatrix[i];
                // Only check remaining items for non-empty slots in the grid
                if (ingredient != null && ingredient.getType() != Material.AIR) {
                    Material remainingMaterial = ingredient.getType().getCraftingRemainingItem();

                    if (remainingMaterial != null && remainingMaterial != Material.AIR) {
                        remainingItems.add(new ItemStack(remainingMaterial));
                    }
                }
            }


            if (foundRecipe instanceof ShapedRecipe shapedRecipe) {
                // Collect the required items from the recipe shape
                List<RecipeChoice> neededFromRecipe = new ArrayList<>();
                String[] recipeShape = shapedRecipe.getShape();
                Map<Character, RecipeChoice> choiceMap = shapedRecipe.getChoiceMap();

                // One entry is added per non-AIR character in the shape. A shape that uses "S"
                // twice therefore asks for two separate sticks, one per entry.
                for (String row : recipeShape) {
                    for (char c : row.toCharArray()) {
                        RecipeChoice needed = choiceMap.get(c);
                        if (needed != null) {
                            neededFromRecipe.add(needed);
                        }
                    }
                }

                // Now, consume items
                for (int i = 0; i < 9; i++) {
                    if (lockedSlots.contains(i)) {
                        // Locked slots are never consumed.
                        continue; // Skip this slot for any consumption logic
                    }

                    // This is the live element of dropperContents, not a clone. subtract changes
                    // the array, and setContents below writes it back to the dropper.
                    ItemStack dropperItem = dropperContents[i];
                    if (dropperItem == null || dropperItem.getType() == Material.AIR) {
                        continue;
                    }

                    for (int j = 0; j < neededFromRecipe.size(); j++) {
                        if (itemsMatch(neededFromRecipe.get(j), dropperItem)) {
                            dropperItem.subtract(1);
                            if (dropperItem.getAmount() <= 0) {
                                dropperContents[i] = null;
                            }
                            neededFromRecipe.remove(j);
                            break;
                        }
                    }
                }

            } else if (foundRecipe instanceof ShapelessRecipe shapelessRecipe) {
                // Consumption follows the same rules as the shaped branch: locked slots are
                // skipped, and each slot gives at most one item to the first ingredient of its
                // material.
                List<RecipeChoice> neededFromRecipe = new ArrayList<>(shapelessRecipe.getChoiceList());

                // Consume items for shapeless recipe
                for (int i = 0; i < 9; i++) {
                    if (lockedSlots.contains(i)) {
                        // Skip locked slots, do not consume
                        continue; // Skip this slot for consumption
                    }

                    ItemStack dropperItem = dropperContents[i];
                    if (dropperItem == null || dropperItem.getType() == Material.AIR) {
                        continue;
                    }

                    for (int j = 0; j < neededFromRecipe.size(); j++) {
                        if (itemsMatch(neededFromRecipe.get(j), dropperItem)) {
                            dropperItem.subtract(1);
                            if (dropperItem.getAmount() <= 0) {
                                dropperContents[i] = null;
                            }
                            neededFromRecipe.remove(j);
                            break;
                        }
                    }
                }
            }

            // The ingredients are written to the snapshot before outputs are added, so addItem can
            // use slots emptied by this craft.
            dropper.getSnapshotInventory().setContents(dropperContents);

            List<ItemStack> itemsToOutput = new ArrayList<>();
            itemsToOutput.add(result);
            itemsToOutput.addAll(remainingItems);

            // The result goes in first, then the remainders. Whatever does not fit is dropped into
            // the world at the dropper's front instead of being lost.
            for (ItemStack item : itemsToOutput) {
                if (item != null && item.getType() != Material.AIR) {
                    HashMap<Integer, ItemStack> overflow = dropper.getSnapshotInventory().addItem(item);
                    if (!overflow.isEmpty()) {
                        for (ItemStack overflowItem : overflow.values()) {
                            dropItemFromDropperMouth(dropper, overflowItem);
                            if (plugin.getConfigManager().getDebugMode()) {
                                plugin.getLogger().fine(String.format("[AutoCrafterManager] Dropper at %s overflowed, dropping %s.", loc, overflowItem));
                            }
                        }
                    }
                }
            }

            // This pushes the snapshot, with its changed inventory, to the block in the world.
            dropper.update();
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine("[AutoCrafterManager] Successfully crafted item: " + result.getType() + " at " + loc);
            }
            return true;

        } else {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine("[AutoCrafterManager] No recipe found for dropper at " + loc);
            }
            return false;
        }
    }

    /**
     * The drop starts at the block centre and moves 0.6 along the facing direction, just past the
     * face. For example, with the dropper facing EAST the item appears at x + 1.1. The velocity is
     * cut to 10% so the item stays near the mouth.
     */
    private void dropItemFromDropperMouth(Dropper dropper, ItemStack item) {
        Location dropLocation = dropper.getLocation().add(0.5, 0.5, 0.5);
        Directional directional = (Directional) dropper.getBlockData();

        switch (directional.getFacing()) {
            case UP: dropLocation.add(0, 0.6, 0); break;
            case DOWN: dropLocation.subtract(0, 0.6, 0); break;
            case NORTH: dropLocation.subtract(0, 0, 0.6); break;
            case SOUTH: dropLocation.add(0, 0, 0.6); break;
            case WEST: dropLocation.subtract(0.6, 0, 0); break;
            case EAST: dropLocation.add(0.6, 0, 0); break;
            default: break;
        }

        Item droppedItem = dropper.getWorld().dropItemNaturally(dropLocation, item);
        droppedItem.setVelocity(droppedItem.getVelocity().multiply(0.1));
    }

    /**
     * The item is a plain dropper carrying a BYTE value of 1 under AUTO_CRAFTER_ITEM_KEY. Only
     * that key's presence identifies it, and the display name and lore are cosmetic.
     */
    public ItemStack getAutoCrafterItem() {
        ItemStack dropperItem = new ItemStack(Material.DROPPER);
        ItemMeta meta = dropperItem.getItemMeta();
        meta.displayName(MessageUtils.miniMessage.deserialize(plugin.getLangManager().getMessage("autocrafter.item_name")));
        meta.lore(List.of(
                MessageUtils.miniMessage.deserialize(plugin.getLangManager().getMessage("autocrafter.item_lore_line1")),
                MessageUtils.miniMessage.deserialize(plugin.getLangManager().getMessage("autocrafter.item_lore_line2"))
        ));

        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(AUTO_CRAFTER_ITEM_KEY, PersistentDataType.BYTE, (byte) 1);

        dropperItem.setItemMeta(meta);
        return dropperItem;
    }

    public boolean isAutoCrafterItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        // Only the presence of the key with BYTE type is checked, not its value.
        return item.getItemMeta().getPersistentDataContainer().has(AUTO_CRAFTER_ITEM_KEY, PersistentDataType.BYTE);
    }

    /**
     * A block counts only if it is still a dropper and its location is registered. A registered
     * location whose block has changed is rejected here.
     */
    public boolean isAutoCrafterBlock(Block block) {
        if (block == null || block.getType() != Material.DROPPER) {
            return false;
        }
        return autoCrafterConfig.isAutoCrafter(block.getLocation());
    }

    public Set<Integer> getLockedSlots(Location location) {
        return autoCrafterConfig.getLockedSlots(location);
    }

    public void setLockedSlots(Location location, Set<Integer> lockedSlots) {
        autoCrafterConfig.setLockedSlots(location, lockedSlots);
    }

    public void registerAutoCrafter(Location location) {
        autoCrafterConfig.addAutoCrafter(location);
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine("Registered auto crafter at " + location);
        }
    }

    public void unregisterAutoCrafter(Location location) {
        autoCrafterConfig.removeAutoCrafter(location);
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine("Unregistered auto crafter at " + location);
        }
    }

    public void cleanup() {
        plugin.getLogger().info("[AutoCrafterManager] Cleanup complete.");
    }

    // This method specifically checks if the Dropper Blocks still exist where configured.
    public void validatePlacedAutoCrafters() {
        plugin.getLogger().info("Validating placed auto crafters...");
        // Keys are collected first and removed after the loop, so the key collection is not
        // modified while it is being iterated.
        Set<String> keysToRemove = new HashSet<>();
        for (String key : autoCrafterConfig.getAllAutoCrafterKeys()) {
            Location loc = AutoCrafterConfig.getLocationFromKey(plugin, key);
            // Re-check if the location is valid AND the block type is still a Dropper
            if (loc != null && loc.isChunkLoaded() && loc.getBlock().getState() instanceof Dropper && loc.getBlock().getType() == Material.DROPPER) {
                // All good
            } else if (loc != null && loc.isChunkLoaded() && loc.getBlock().getType() != Material.DROPPER) {
                // Block at this location is no longer a dropper
                keysToRemove.add(key);
                if (plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine("Removing invalid auto crafter entry for " + key + ": Block changed or missing.");
                }
            } else if (loc == null) {
                // World not loaded or invalid location key
                keysToRemove.add(key);
                if (plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine("Removing invalid auto crafter entry for " + key + ": Location invalid (world not loaded or key error).");
                }
            }
        }
        for (String key : keysToRemove) {
            // Removal goes by key through the live key view, since a key whose world is not loaded
            // parses to no Location; the file is saved after each removal.
            autoCrafterConfig.getAllAutoCrafterKeys().remove(key);
            autoCrafterConfig.saveConfig();
        }
        plugin.getLogger().info(String.format("Auto crafter validation complete. Removed %d invalid entries.", keysToRemove.size()));
    }

    /**
     * Checks if the ideal recipe matrix matches the current crafting grid
     * a single time at a given offset.
     */
    private boolean checkMatrixMatch(RecipeChoice[][] idealRecipeMatrix, ItemStack[][] currentCraftingGrid,
                                     int startRow, int startCol, int recipeActualHeight, int recipeActualWidth) {

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                RecipeChoice required = null;
                // If the current grid position is within the bounding box of the recipe's *active area*,
                // then we check its required item.
                if (r >= startRow && r < (startRow + recipeActualHeight) &&
                        c >= startCol && c < (startCol + recipeActualWidth)) {
                    required = idealRecipeMatrix[r - startRow][c - startCol];
                }

                ItemStack provided = currentCraftingGrid[r][c]; // The item in the 3x3 grid

                if (!itemsMatch(required, provided)) {
                    // Items outside the recipe's footprint must be AIR.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cells are remapped within the shape's height-by-width box, so the result stays anchored at
     * the top-left. For a 3x3 shape, one rotation moves (0,0) to (0,2) and (2,0) to (0,0).
     */
    private RecipeChoice[][] rotateMatrix(RecipeChoice[][] matrix, int rotations, int height, int width) {
        RecipeChoice[][] rotated = new RecipeChoice[3][3];
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                if (rotations % 4 == 0) {
                    rotated[r][c] = matrix[r][c];
                } else if (rotations % 4 == 1) { // 90 degrees clockwise
                    rotated[c][height - 1 - r] = matrix[r][c];
                } else if (rotations % 4 == 2) { // 180 degrees
                    rotated[height - 1 - r][width - 1 - c] = matrix[r][c];
                } else { // 270 degrees clockwise
                    rotated[width - 1 - c][r] = matrix[r][c];
                }
            }
        }
        return rotated;
    }

    /**
     * The matrix is mirrored left to right within the shape's width: for a width of 3, column 0
     * swaps with column 2, and column 1 stays.
     */
    private RecipeChoice[][] flipMatrixHorizontal(RecipeChoice[][] matrix, int width) {
        RecipeChoice[][] flipped = new RecipeChoice[3][3];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < width; c++) {
                flipped[r][width - 1 - c] = matrix[r][c];
            }
        }
        return flipped;
    }

    /**
     * Reconstructs the raw (untrimmed) ideal 2D choice matrix from a ShapedRecipe's shape.
     * This matrix will have the recipe's actual layout within a 3x3 grid, with null (AIR) in unneeded slots.
     * Locked slots are *not* handled here; this is the "full idealized pattern".
     */
    private RecipeChoice[][] rawMatrixFromRecipeShape(String[] recipeShape, Map<Character, RecipeChoice> choiceMap) {
        RecipeChoice[][] idealMatrix = new RecipeChoice[3][3]; // Always 3x3 for ideal conceptualization

        int recipeHeight = recipeShape.length;

        for (int r = 0; r < recipeHeight; r++) {
            String row = recipeShape[r];
            for (int c = 0; c < row.length(); c++) {
                char charInRecipe = row.charAt(c);
                RecipeChoice requiredIngredient = choiceMap.get(charInRecipe);
                // Characters beyond the third row or column are ignored, and characters with no
                // ingredient become null (AIR).
                if (r < 3 && c < 3) {
                    idealMatrix[r][c] = requiredIngredient;
                }
            }
        }
        return idealMatrix;
    }
}
