/* Stand-in for the Paper server API (not the real Paper): a position in a world. */
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/** A mutable position with a world, coordinates, yaw and pitch. */
public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    /** Creates a location looking straight ahead (yaw and pitch 0). */
    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    /** Creates a location with a view direction. */
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Returns the world. */
    public World getWorld() {
        return world;
    }

    /** Tells whether the world is loaded (here: set). */
    public boolean isWorldLoaded() {
        return world != null;
    }

    /** Returns the chunk holding this location; the stand-in keeps every chunk loaded. */
    public Chunk getChunk() {
        // Always a new Chunk with no world or position, unlike Paper, where it is the chunk of the
        // location's world.
        return new Chunk();
    }

    /** Tells whether the chunk is loaded; always true in the stand-in. */
    public boolean isChunkLoaded() {
        // True even with no world set, unlike Paper, which asks the world.
        return true;
    }

    /** Returns the block at this location. */
    public Block getBlock() {
        return world.getBlockAt(this);
    }

    /** Returns x. */
    public double getX() {
        return x;
    }

    /** Returns y. */
    public double getY() {
        return y;
    }

    /** Returns z. */
    public double getZ() {
        return z;
    }

    /** Returns the block x coordinate (floor of x). */
    public int getBlockX() {
        return (int) Math.floor(x);
    }

    /** Returns the block y coordinate (floor of y). */
    public int getBlockY() {
        return (int) Math.floor(y);
    }

    /** Returns the block z coordinate (floor of z). */
    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /** Returns the yaw in degrees. */
    public float getYaw() {
        return yaw;
    }

    /** Returns the pitch in degrees. */
    public float getPitch() {
        return pitch;
    }

    /** Adds to the coordinates and returns this location. */
    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /** Subtracts from the coordinates and returns this location. */
    public Location subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    /** Returns the squared distance to another location of the same world. */
    public double distanceSquared(Location other) {
        // Worlds are compared by identity, two null worlds pass, and a null other throws
        // NullPointerException; Bukkit throws IllegalArgumentException for a null location or
        // world.
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Returns the unit vector the yaw and pitch point to (Bukkit's formula). */
    public Vector getDirection() {
        double rotX = Math.toRadians(yaw);
        double rotY = Math.toRadians(pitch);
        double xz = Math.cos(rotY);
        return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    /** Sets yaw and pitch to look along the vector (Bukkit's formula) and returns this location. */
    public Location setDirection(Vector vector) {
        double vx = vector.getX();
        double vz = vector.getZ();
        if (vx == 0 && vz == 0) {
            pitch = vector.getY() > 0 ? -90 : 90;
            return this;
        }
        double theta = Math.atan2(-vx, vz);
        yaw = (float) Math.toDegrees((theta + 2 * Math.PI) % (2 * Math.PI));
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }

    /** Returns a copy. */
    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Equal when world, coordinates, yaw and pitch are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z
                && l.yaw == yaw && l.pitch == pitch;
    }

    /** Hash of world and coordinates. */
    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    /** Bukkit's text form. */
    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
