/* Stand-in for the Paper server API (not the real Paper): a dead player respawns. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** Fired when a player respawns, before they are put at the respawn location. */
public class PlayerRespawnEvent extends PlayerEvent {
    private final Location respawnLocation;

    /** Creates the event; the stand-in has no beds, so isBedSpawn is not kept. */
    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn) {
        // isBedSpawn is dropped; Bukkit returns it from isBedSpawn().
        super(respawnPlayer);
        this.respawnLocation = respawnLocation;
    }

    /** Returns where the player will respawn. */
    public Location getRespawnLocation() {
        return respawnLocation;
    }
}
