/* Stand-in for the Paper server API (not the real Paper): static access to the current server. */
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandInServer;

/** Static shortcuts to the server made last (StandInServer.get()). */
public final class Bukkit {
    private Bukkit() {
    }

    /** The current server. */
    public static Server getServer() {
        return StandInServer.get();
    }

    /** See {@link Server#getOnlinePlayers()}. */
    public static Collection<? extends Player> getOnlinePlayers() {
        return getServer().getOnlinePlayers();
    }

    /** See {@link Server#getPlayer(String)}. */
    public static Player getPlayer(String name) {
        return getServer().getPlayer(name);
    }

    /** See {@link Server#getPlayer(UUID)}. */
    public static Player getPlayer(UUID id) {
        return getServer().getPlayer(id);
    }

    /** See {@link Server#getOfflinePlayer(String)}. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return getServer().getOfflinePlayer(name);
    }

    /** See {@link Server#getOfflinePlayer(UUID)}. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return getServer().getOfflinePlayer(id);
    }

    /** See {@link Server#getWorld(String)}. */
    public static World getWorld(String name) {
        return getServer().getWorld(name);
    }

    /** See {@link Server#getWorlds()}. */
    public static List<World> getWorlds() {
        return getServer().getWorlds();
    }

    /** See {@link Server#createInventory(InventoryHolder, int, Component)}. */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return getServer().createInventory(owner, size, title);
    }

    /** See {@link Server#createInventory(InventoryHolder, InventoryType, String)}. */
    public static Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return getServer().createInventory(owner, type, title);
    }

    /** See {@link Server#recipeIterator()}. */
    public static Iterator<Recipe> recipeIterator() {
        return getServer().recipeIterator();
    }

    /** See {@link Server#getPluginManager()}. */
    public static PluginManager getPluginManager() {
        return getServer().getPluginManager();
    }

    /** See {@link Server#getScheduler()}. */
    public static BukkitScheduler getScheduler() {
        return getServer().getScheduler();
    }
}
