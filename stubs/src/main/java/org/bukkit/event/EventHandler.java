/* Stand-in for the Paper server API (not the real Paper): marks a listener method as an event handler. */
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-parameter listener method that receives events of its parameter's type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** When the handler runs among the others. */
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether a cancelled event skips this handler. */
    boolean ignoreCancelled() default false;
}
