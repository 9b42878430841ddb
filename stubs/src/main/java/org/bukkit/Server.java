/* Stand-in for the Paper server API (not the real Paper): the server as plugins see it. */
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: players, worlds, commands, events and tasks (standin.StandInServer implements it). */
public interface Server {
    /** The players online, in the order they joined. */
    Collection<? extends Player> getOnlinePlayers();

    /** The online player of this name, else the one whose name starts with it (case-insensitive), or null. */
    Player getPlayer(String name);

    /** The online player with this id, or null. */
    Player getPlayer(UUID id);

    /** The player of this name: online, remembered from an earlier join, or unknown. */
    OfflinePlayer getOfflinePlayer(String name);

    /** The player with this id: online, remembered from an earlier join, or unknown (no name). */
    OfflinePlayer getOfflinePlayer(UUID id);

    /** The world of this name, or null. */
    World getWorld(String name);

    /** All worlds. */
    List<World> getWorlds();

    /** A chest-like inventory of the given size. */
    Inventory createInventory(InventoryHolder owner, int size, Component title);

    /** An inventory of the given type. */
    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    /** The crafting recipes. */
    Iterator<Recipe> recipeIterator();

    /** The plugin command of this name or alias, or null. */
    PluginCommand getPluginCommand(String name);

    /** The event registry. */
    PluginManager getPluginManager();

    /** The task scheduler. */
    BukkitScheduler getScheduler();
}
