/* Stand-in for the Paper server API (not the real Paper): what identifies a world. */
package org.bukkit.generator;

import org.bukkit.World;

/** The basic facts of a world. */
public interface WorldInfo {
    /** Returns the world's name. */
    String getName();

    /** Returns the world's dimension. */
    World.Environment getEnvironment();
}
