/* Stand-in for the Paper server API (not the real Paper): an entity targets a living entity. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/** Fired when an entity targets a living entity, such as a mob targeting a player. */
public class EntityTargetLivingEntityEvent extends EntityTargetEvent {
    /** Creates the event for the living target. */
    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target, TargetReason reason) {
        super(entity, target, reason);
    }

    /** Returns the living entity being targeted. */
    @Override
    public LivingEntity getTarget() {
        return (LivingEntity) super.getTarget();
    }
}
