/* Stand-in for the Paper server API (not the real Paper): the game modes. */
package org.bukkit;

/** The four game modes a player can be in. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
