/* Stand-in for the Paper server API (not the real Paper): a human, with inventories and screens. */
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import standin.Inventories;
import standin.StandInServer;

/** A human: its inventory, ender chest, cursor, and the screen it has open. */
public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = Inventories.create(this, InventoryType.ENDER_CHEST, null);
    private final Inventory crafting = Inventories.create(this, InventoryType.CRAFTING, null);
    private InventoryView openView;
    private ItemStack cursor;

    /** Creates the human with the UUID at the location. */
    protected HumanEntity(UUID uuid, Location location) {
        super(uuid, location);
    }

    /** Returns the human's own inventory. */
    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Returns the human's ender chest (27 slots). */
    public Inventory getEnderChest() {
        return enderChest;
    }

    /** Returns the open screen; with none open, the own inventory's view (type CRAFTING). */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(crafting, this, Inventories.title(crafting));
    }

    /** Opens a screen of the inventory, closing any open one first, and returns it. */
    public InventoryView openInventory(Inventory top) {
        return open(top, Inventories.title(top));
    }

    /** Opens an anvil screen (Paper); the stand-in needs no anvil at the location. */
    public InventoryView openAnvil(Location location, boolean force) {
        return open(Inventories.create(null, InventoryType.ANVIL, null), Component.text("Repair & Name"));
    }

    /** Opens a crafting table screen (Paper); the stand-in needs no table at the location. */
    public InventoryView openWorkbench(Location location, boolean force) {
        return open(Inventories.create(null, InventoryType.WORKBENCH, null), Component.text("Crafting"));
    }

    private InventoryView open(Inventory top, Component title) {
        closeInventory();
        openView = new InventoryView(top, this, title);
        return openView;
    }

    /** Closes the open screen: fires InventoryCloseEvent, then the cursor stack goes back to the inventory. */
    public void closeInventory() {
        if (openView == null) {
            return;
        }
        StandInServer.get().call(new InventoryCloseEvent(this, openView.getTopInventory()));
        openView = null;
        ItemStack carried = cursor;
        cursor = null;
        if (carried != null && carried.getAmount() > 0) {
            for (ItemStack rest : inventory.addItem(carried).values()) {
                getWorld().dropItem(getLocation(), rest);
            }
        }
    }

    /** Returns the cursor stack itself, or an air stack when the cursor is empty. */
    public ItemStack getItemOnCursor() {
        return cursor == null || cursor.getAmount() <= 0 ? new ItemStack(Material.AIR) : cursor;
    }

    /** Puts a copy of the stack on the cursor; null or air empties it. */
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }
}
