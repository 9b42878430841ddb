/* Stand-in for the Paper server API (not the real Paper): a 3D vector. */
package org.bukkit.util;

/** A mutable three-dimensional vector. */
public class Vector {
    private double x;
    private double y;
    private double z;

    /** Creates the vector (x, y, z). */
    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    /** Scales this vector and returns it. */
    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }
}
