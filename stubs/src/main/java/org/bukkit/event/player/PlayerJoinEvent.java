/* Stand-in for the Paper server API (not the real Paper): a player joined. */
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** Fired when a player joins the server; the stand-in prints no join message. */
public class PlayerJoinEvent extends PlayerEvent {
    /** Creates the event; the join message is not used by the stand-in. */
    public PlayerJoinEvent(Player playerJoined, Component joinMessage) {
        // joinMessage is dropped; Paper keeps it for joinMessage().
        super(playerJoined);
    }
}
