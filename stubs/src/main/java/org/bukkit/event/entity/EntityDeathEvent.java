/* Stand-in for the Paper server API (not the real Paper): a living entity died. */
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/** Fired when a living entity (a player too) dies. */
public class EntityDeathEvent extends EntityEvent {
    /** Creates the event; the stand-in drops nothing, so the drops are not kept. */
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) {
        super(entity);
    }

    /** Returns the entity that died. */
    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }
}
