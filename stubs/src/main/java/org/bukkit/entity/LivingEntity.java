/* Stand-in for the Paper server API (not the real Paper): an entity with health. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDeathEvent;
import standin.StandInServer;

/** An entity with health (max 20), that can die, and collision. */
public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private double health = 20.0;
    private boolean dead;
    private boolean collidable = true;

    /** Creates the entity at the location. */
    public LivingEntity(Location location) {
        super(location);
    }

    /** Creates the entity with the UUID at the location. */
    protected LivingEntity(UUID uuid, Location location) {
        super(uuid, location);
    }

    /** Returns the attribute; only GENERIC_MAX_HEALTH exists. */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : null;
    }

    /** Returns the health. */
    public double getHealth() {
        return health;
    }

    /**
     * Sets the health between 0 and the max; 0 kills (EntityDeathEvent, then off any vehicle), and
     * a positive value brings a dead entity back (the stand-in's respawn).
     */
    public void setHealth(double health) {
        double max = maxHealth.getValue();
        // NaN passes this check and is stored, where Bukkit's check rejects it.
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + max);
        }
        this.health = health;
        if (health > 0) {
            dead = false;
        } else if (!dead) {
            dead = true;
            StandInServer.get().call(new EntityDeathEvent(this, new ArrayList<>()));
            leaveVehicle();
        }
    }

    /** Tells whether the entity is dead. */
    public boolean isDead() {
        return dead;
    }

    /** Valid while not removed and not dead. */
    @Override
    public boolean isValid() {
        return super.isValid() && !dead;
    }

    /** Tells whether other entities push this one. */
    public boolean isCollidable() {
        return collidable;
    }

    /** Sets whether other entities push this one. */
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }
}
