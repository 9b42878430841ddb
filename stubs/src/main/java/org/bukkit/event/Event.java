/* Stand-in for the Paper server API (not the real Paper): the base of every event. */
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners' handlers. */
public abstract class Event {
    /** The event's class name, for logs. */
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
