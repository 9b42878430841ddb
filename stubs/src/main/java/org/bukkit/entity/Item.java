/* Stand-in for the Paper server API (not the real Paper): a dropped item. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** An item stack lying in the world. */
public class Item extends Entity {
    private ItemStack itemStack;
    private Vector velocity = new Vector(0, 0, 0);

    /** Creates an empty dropped item; worlds create them through dropItem. */
    public Item(Location location) {
        super(location);
    }

    /** Returns the item stack. */
    public ItemStack getItemStack() {
        return itemStack;
    }

    /** Sets a copy of the item stack. */
    public void setItemStack(ItemStack stack) {
        this.itemStack = stack == null ? null : stack.clone();
    }

    /** Returns the velocity. */
    public Vector getVelocity() {
        // The stored vector itself, unlike Bukkit's fresh copy.
        return velocity;
    }

    /** Sets the velocity. */
    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }
}
