/* Stand-in for the Paper server API (not the real Paper): an item's meta. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's display name, lore and persistent data; ItemStack hands out copies. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer container = new PersistentDataContainer();

    /** Returns the display name, or null (Paper). */
    public Component displayName() {
        return displayName;
    }

    /** Sets the display name; null removes it (Paper). */
    public void displayName(Component name) {
        this.displayName = name;
    }

    /** Returns a copy of the lore lines, or null (Paper). */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** Sets the lore lines; null removes them (Paper). */
    public void lore(List<Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    /** Returns the persistent data of this meta. */
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    /** Returns a deep copy. */
    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.container = new PersistentDataContainer();
            container.copyTo(copy.container, true);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Equal when name, lore and persistent data are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && m.container.equals(container);
    }

    /** Hash of name, lore and persistent data. */
    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, container);
    }

    /** Returns the keys of the persistent data and whether a name and lore are set. */
    @Override
    public String toString() {
        return "meta{name=" + (displayName != null) + ", lore=" + (lore != null) + ", data=" + container.getKeys() + "}";
    }
}
