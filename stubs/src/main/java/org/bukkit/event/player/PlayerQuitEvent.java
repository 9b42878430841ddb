/* Stand-in for the Paper server API (not the real Paper): a player left. */
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** Fired when a player leaves the server; the stand-in prints no quit message. */
public class PlayerQuitEvent extends PlayerEvent {
    /** Creates the event; the quit message is not used by the stand-in. */
    public PlayerQuitEvent(Player who, Component quitMessage) {
        // quitMessage is dropped; Paper keeps it for quitMessage().
        super(who);
    }
}
