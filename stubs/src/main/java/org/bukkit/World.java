/* Stand-in for the Paper server API (not the real Paper): a world with blocks and entities. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import standin.StandInServer;

/** A world: air everywhere except the blocks set, a stone block under the spawn, and its entities. */
public class World implements WorldInfo {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /** Creates the world with a stone block under its spawn. */
    public World(String name) {
        this.name = name;
        getBlockAt(0, 63, 0).setType(Material.STONE);
    }

    /** Returns the world's name. */
    @Override
    public String getName() {
        return name;
    }

    /** Returns a new copy of the spawn location (0.5, 64, 0.5). */
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    /** Returns the block at the coordinates; every position has one, air unless set. */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    /** Returns the block at the location. */
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Returns the entities in this world that are still valid, online players included. */
    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        List<Entity> all = new ArrayList<>(entities);
        for (Player player : StandInServer.get().online()) {
            if (player.getWorld() == this) {
                all.add(player);
            }
        }
        return all;
    }

    /** Creates an entity of the class at the location, lets the function set it up, then adds it. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity;
        try {
            // Needs a concrete class with a public Location constructor, else
            // IllegalArgumentException; Paper also spawns entity interfaces.
            entity = clazz.getConstructor(Location.class).newInstance(location.clone());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn entity of class " + clazz.getName(), e);
        }
        if (function != null) {
            function.accept(entity);
        }
        entities.add(entity);
        return entity;
    }

    /** Drops a copy of the item at the location. */
    public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, drop -> drop.setItemStack(item));
    }

    /** Drops a copy of the item at the location (the stand-in adds no random offset). */
    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location, item);
    }
}
