/* Stand-in for the Paper server API (not the real Paper): an entity is about to take damage. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Fired before an entity takes damage; cancelled, no damage is done. */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    /**
     * The damage is final here, so there is no setDamage, unlike Bukkit, where listeners may
     * change it.
     */
    private final double damage;
    private boolean cancelled;

    /** Creates the event for damage of the given cause and amount. */
    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    /** Returns what caused the damage. */
    public DamageCause getCause() {
        return cause;
    }

    /** Returns the amount of damage. */
    public double getDamage() {
        return damage;
    }

    /** Tells whether the damage is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the damage or lets it be done. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /** The causes of damage, under Bukkit's names. */
    public enum DamageCause {
        KILL, WORLD_BORDER, CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, SUFFOCATION, FALL,
        FIRE, FIRE_TICK, MELTING, LAVA, DROWNING, BLOCK_EXPLOSION, ENTITY_EXPLOSION, VOID, LIGHTNING,
        SUICIDE, STARVATION, POISON, MAGIC, WITHER, FALLING_BLOCK, THORNS, DRAGON_BREATH, CUSTOM,
        FLY_INTO_WALL, HOT_FLOOR, CAMPFIRE, CRAMMING, DRYOUT, FREEZE, SONIC_BOOM
    }
}
