/* Stand-in for the Paper server (not the real Paper): how inventories are made and titled. */
package standin;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Makes inventories (Bukkit.createInventory delegates here) and keeps the titles their screens show. */
public final class Inventories {
    private static final Map<Inventory, Component> TITLES = Collections.synchronizedMap(new WeakHashMap<>());

    private Inventories() {
    }

    /** Creates a chest inventory of the size with the title (null: "Chest"). */
    public static Inventory create(InventoryHolder holder, int size, Component title) {
        // This method does not check the size; Paper throws for one that is not a multiple of 9
        // from 9 to 54.
        return titled(new Inventory(holder, InventoryType.CHEST, size), title);
    }

    /**
     * Creates an inventory of the type's default size with the title (null: the type's name); as
     * on the real server, a WORKBENCH made here is a plain inventory, not a crafting grid.
     */
    public static Inventory create(InventoryHolder holder, InventoryType type, Component title) {
        return titled(new Inventory(holder, type, type.getDefaultSize()), title);
    }

    /** Records the title a screen of the inventory shows (null keeps the default) and returns the inventory. */
    private static Inventory titled(Inventory inventory, Component title) {
        if (title != null) {
            TITLES.put(inventory, title);
        }
        return inventory;
    }

    /** Returns the inventory's title, by default its type's name such as "Ender Chest". */
    public static Component title(Inventory inventory) {
        Component title = TITLES.get(inventory);
        return title != null ? title : defaultTitle(inventory.getType().name());
    }

    /** Turns an enum name such as BLAST_FURNACE into a title such as "Blast Furnace". */
    private static Component defaultTitle(String enumName) {
        StringBuilder text = new StringBuilder();
        for (String word : enumName.toLowerCase(Locale.ROOT).split("_")) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.text(text.toString());
    }
}
