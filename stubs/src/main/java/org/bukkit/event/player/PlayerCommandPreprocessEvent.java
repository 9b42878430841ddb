/* Stand-in for the Paper server API (not the real Paper): a player typed a command. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired before a player's command runs; the message starts with '/'. */
public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {
    /**
     * The message is final, so there is no setMessage, unlike Bukkit.
     */
    private final String message;
    private boolean cancelled;

    /** Creates the event for the typed line, leading '/' included. */
    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    /** Returns the typed line, leading '/' included. */
    public String getMessage() {
        return message;
    }

    /** Tells whether the command is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the command or lets it run. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
