/* Stand-in for the Paper server API (not the real Paper): a player drops an item. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player drops an item; no stand-in line fires it, so it holds the player only. */
public class PlayerDropItemEvent extends PlayerEvent {
    /** Creates the event for the player. */
    public PlayerDropItemEvent(Player player) {
        super(player);
    }
}
