/* Stand-in for the Paper server API (not the real Paper): a stack of items. */
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: type, amount and meta (name, lore, persistent data). */
public class ItemStack implements Cloneable {
    private static final ItemMeta EMPTY_META = new ItemMeta();

    private Material type;
    private int amount;
    private ItemMeta meta;

    /** Creates a stack of one. */
    public ItemStack(Material type) {
        this(type, 1);
    }

    /** Creates a stack of the amount. */
    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** Returns the type. */
    public Material getType() {
        return type;
    }

    /** Returns the amount. */
    public int getAmount() {
        return amount;
    }

    /** Sets the amount; 0 makes the stack empty. */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** Returns the type's max stack size. */
    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** Adds to the amount, up to the max stack size (Paper), and returns this stack. */
    public ItemStack add(int qty) {
        setAmount(Math.min(getMaxStackSize(), amount + qty));
        return this;
    }

    /** Takes from the amount, down to 0 (Paper), and returns this stack. */
    public ItemStack subtract(int qty) {
        setAmount(Math.max(0, amount - qty));
        return this;
    }

    /** Returns a copy of one item (Paper). */
    public ItemStack asOne() {
        ItemStack one = clone();
        one.setAmount(1);
        return one;
    }

    /** Tells whether the stack has a non-empty meta. */
    public boolean hasItemMeta() {
        return meta != null && !meta.equals(EMPTY_META);
    }

    /** Returns a copy of the meta (empty if none), or null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new ItemMeta() : meta.clone();
    }

    /** Sets a copy of the meta; null removes it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        // Always true here; Bukkit returns false and keeps the old meta when the meta does not
        // suit the type.
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Tells whether the other stack has the same type and meta, whatever the amounts. */
    public boolean isSimilar(ItemStack other) {
        if (other == this) {
            return true;
        }
        return other != null && other.type == type && other.hasItemMeta() == hasItemMeta()
                && (!hasItemMeta() || meta.equals(other.meta));
    }

    /** Returns a copy, meta included. */
    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Equal when similar and of the same amount (Bukkit). */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    /** Hash of type, amount and meta. */
    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    /** Returns ItemStack{TYPE x AMOUNT}. */
    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
