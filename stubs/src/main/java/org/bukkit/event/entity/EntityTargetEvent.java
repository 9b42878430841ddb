/* Stand-in for the Paper server API (not the real Paper): an entity picks a target. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** Fired when an entity targets another; cancelled, it does not. */
public class EntityTargetEvent extends EntityEvent implements Cancellable {
    /**
     * The target is final, so there is no setTarget, unlike Bukkit.
     */
    private final Entity target;
    private boolean cancelled;

    /** Creates the event; the stand-in does not keep the reason. */
    public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
        super(entity);
        this.target = target;
    }

    /** Returns the entity being targeted. */
    public Entity getTarget() {
        return target;
    }

    /** Tells whether the targeting is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the targeting or lets it happen. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /** Why an entity targets another; the stand-in only has a mob finding the closest player. */
    public enum TargetReason {
        CLOSEST_PLAYER
    }
}
