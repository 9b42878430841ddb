/* Stand-in for the Paper server API (not the real Paper): a player swaps the items of their hands. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player swaps the items of their hands; no stand-in line fires it, so it holds the player only. */
public class PlayerSwapHandItemsEvent extends PlayerEvent {
    /** Creates the event for the player. */
    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }
}
