/* Stand-in for the Paper server API (not the real Paper): the base of the entity events. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** An event about one entity. */
public abstract class EntityEvent extends Event {
    protected final Entity entity;

    /** Creates the event for the entity. */
    protected EntityEvent(Entity what) {
        this.entity = what;
    }

    /** Returns the entity the event is about. */
    public Entity getEntity() {
        return entity;
    }
}
