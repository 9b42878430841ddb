/* Stand-in for the Paper server API (not the real Paper): a player eats or drinks an item. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player eats or drinks an item; no stand-in line fires it, so it holds the player only. */
public class PlayerItemConsumeEvent extends PlayerEvent {
    /** Creates the event for the player. */
    public PlayerItemConsumeEvent(Player player) {
        super(player);
    }
}
