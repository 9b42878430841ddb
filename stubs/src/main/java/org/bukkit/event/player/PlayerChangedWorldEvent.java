/* Stand-in for the Paper server API (not the real Paper): a player changed worlds. */
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;

/** Fired after a player has moved to another world. */
public class PlayerChangedWorldEvent extends PlayerEvent {
    /** Creates the event; from, the world the player left, is not kept by the stand-in. */
    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
    }
}
