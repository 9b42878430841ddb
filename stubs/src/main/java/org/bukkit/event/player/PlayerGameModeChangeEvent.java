/* Stand-in for the Paper server API (not the real Paper): a player's game mode is changing. */
package org.bukkit.event.player;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired before a player's game mode changes; cancelled, it stays. */
public class PlayerGameModeChangeEvent extends PlayerEvent implements Cancellable {
    private final GameMode newGameMode;
    private boolean cancelled;

    /** Creates the event for the new mode. */
    public PlayerGameModeChangeEvent(Player player, GameMode newGameMode) {
        super(player);
        this.newGameMode = newGameMode;
    }

    /** Returns the mode the player is changing to. */
    public GameMode getNewGameMode() {
        return newGameMode;
    }

    /** Tells whether the change is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the change or lets it happen. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
