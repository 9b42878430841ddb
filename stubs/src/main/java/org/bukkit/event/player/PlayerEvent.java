/* Stand-in for the Paper server API (not the real Paper): the base of the player events. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An event about one player. */
public abstract class PlayerEvent extends Event {
    protected final Player player;

    /** Creates the event for the player. */
    protected PlayerEvent(Player player) {
        this.player = player;
    }

    /** Returns the player the event is about. */
    public final Player getPlayer() {
        return player;
    }
}
