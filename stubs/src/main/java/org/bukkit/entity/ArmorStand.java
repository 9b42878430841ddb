/* Stand-in for the Paper server API (not the real Paper): an armor stand. */
package org.bukkit.entity;

import org.bukkit.Location;

/** An armor stand, used by the plugin as an invisible seat. */
public class ArmorStand extends LivingEntity {
    private boolean visible = true;
    private boolean arms;
    private boolean basePlate = true;
    private boolean marker;

    /** Creates an armor stand at the location; worlds create them through spawn. */
    public ArmorStand(Location location) {
        super(location);
    }

    /** Sets whether the stand is visible. */
    public void setVisible(boolean visible) {
        // Only stored here, where Bukkit changes the stand itself.
        this.visible = visible;
    }

    /** Sets whether the stand shows arms. */
    public void setArms(boolean arms) {
        this.arms = arms;
    }

    /** Sets whether the stand shows its base plate. */
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    /** Sets whether the stand is a marker (no hitbox). */
    public void setMarker(boolean marker) {
        this.marker = marker;
    }
}
