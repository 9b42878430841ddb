/* Stand-in for the Paper server API (not the real Paper): a player who may be offline. */
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

/** A player known to the server, online or not. */
public interface OfflinePlayer {
    /** Returns the player's name, or null when unknown. */
    String getName();

    /** Returns the player's UUID. */
    UUID getUniqueId();

    /** Tells whether the player has joined this server before. */
    boolean hasPlayedBefore();

    /** Tells whether the player is online now. */
    boolean isOnline();

    /** Returns the online player, or null when offline. */
    Player getPlayer();
}
