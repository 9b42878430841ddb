/* Stand-in for the Paper server API (not the real Paper): a player moved or turned. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a player moves; cancelled, the player goes back to where they were. */
public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private final Location to;
    private boolean cancelled;

    /** Creates the event for a move from one location to another (the stand-in keeps only to). */
    public PlayerMoveEvent(Player player, Location from, Location to) {
        // from is dropped here; Bukkit keeps it for getFrom.
        super(player);
        this.to = to;
    }

    /** Returns where the player is going. */
    public Location getTo() {
        return to;
    }

    /** Tells whether the move is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the move or lets it stand. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
