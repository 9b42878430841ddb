/* Stand-in for the Paper server API (not the real Paper): an event that can be cancelled. */
package org.bukkit.event;

/** An event whose outcome listeners may cancel. */
public interface Cancellable {
    /** Whether the event is cancelled. */
    boolean isCancelled();

    /** Cancels or restores the event. */
    void setCancelled(boolean cancel);
}
