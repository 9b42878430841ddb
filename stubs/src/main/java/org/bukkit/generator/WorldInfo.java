/* Stand-in for the Paper server API (not the real Paper): what identifies a world. */
package org.bukkit.generator;

/** The basic facts of a world. */
public interface WorldInfo {
    /** Returns the world's name. */
    String getName();
}
