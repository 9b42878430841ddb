/* Stand-in for the Paper server API (not the real Paper): the base of every entity. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

/** An entity in a world: position, metadata, riding, and a few flags. */
public class Entity {
    private final UUID uuid;
    private Location location;
    private boolean removed;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private boolean invulnerable;
    private boolean persistent = true;
    private boolean gravity = true;

    /** Creates an entity with a random UUID at the location; worlds create them through spawn. */
    public Entity(Location location) {
        this(UUID.randomUUID(), location);
    }

    /** Creates an entity with the UUID at the location. */
    protected Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    /** Returns the entity's UUID. */
    public UUID getUniqueId() {
        return uuid;
    }

    /** Returns the entity's name; for most entities the name of its type. */
    public String getName() {
        // Gives the class name, such as ArmorStand, and ignores any custom name, unlike Bukkit.
        return getClass().getSimpleName();
    }

    /** Returns a copy of the entity's location. */
    public Location getLocation() {
        return location.clone();
    }

    /** Returns the entity's world. */
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity; one riding a vehicle gets off first, and stays on if that is cancelled. */
    public boolean teleport(Location to) {
        // Unlike Bukkit, an entity carrying riders or already removed still moves, and its riders
        // stay put.
        if (vehicle != null && !leaveVehicle()) {
            return false;
        }
        location = to.clone();
        return true;
    }

    /** Tells whether the entity is still in its world (not removed). */
    public boolean isValid() {
        return !removed;
    }

    /** Removes the entity from its world; its riders and its vehicle are let go without events. */
    public void remove() {
        removed = true;
        for (Entity passenger : passengers) {
            passenger.vehicle = null;
        }
        passengers.clear();
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** Sets a metadata value, replacing the one the same plugin set under the key. */
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    /** Returns the metadata values under the key, one per plugin. */
    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    /** Puts a rider on this entity (taking it off any other vehicle first) and moves it here. */
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passenger.vehicle == this) {
            return false;
        }
        if (passenger.vehicle != null && !passenger.leaveVehicle()) {
            return false;
        }
        // No EntityMountEvent fires here, unlike Bukkit.
        passengers.add(passenger);
        passenger.vehicle = this;
        passenger.location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(),
                passenger.location.getYaw(), passenger.location.getPitch());
        return true;
    }

    /** Takes a rider off: fires EntityDismountEvent and dismounts unless it was cancelled. */
    public boolean removePassenger(Entity passenger) {
        if (!passengers.contains(passenger)) {
            return false;
        }
        if (StandInServer.get().call(new EntityDismountEvent(passenger, this)).isCancelled()) {
            return false;
        }
        passengers.remove(passenger);
        passenger.vehicle = null;
        return true;
    }

    /** Returns the entity this one rides, or null. */
    public Entity getVehicle() {
        return vehicle;
    }

    /** Tells whether this entity rides another. */
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    /** Gets off the vehicle (see removePassenger); false when not riding or cancelled. */
    public boolean leaveVehicle() {
        return vehicle != null && vehicle.removePassenger(this);
    }

    /** Tells whether the entity ignores damage. */
    public boolean isInvulnerable() {
        return invulnerable;
    }

    /** Sets whether the entity ignores damage. */
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Sets whether the entity is saved with its chunk. */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /** Sets whether gravity pulls the entity. */
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }
}
