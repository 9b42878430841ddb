/* Stand-in for the Paper server API (not the real Paper): an entity gets off another. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Fired when a rider leaves its vehicle; cancelled, it stays on. */
public class EntityDismountEvent extends EntityEvent implements Cancellable {
    private final Entity dismounted;
    private boolean cancelled;

    /** Creates the event; what is the rider, dismounted the vehicle it leaves. */
    public EntityDismountEvent(Entity what, Entity dismounted) {
        super(what);
        this.dismounted = dismounted;
    }

    /** Returns the vehicle being left. */
    public Entity getDismounted() {
        return dismounted;
    }

    /** Tells whether the dismount is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the dismount or lets it happen. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
