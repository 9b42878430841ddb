/* Stand-in for the Paper server API (not the real Paper): a chunk; the stand-in keeps all loaded. */
package org.bukkit;

/** A chunk of a world; every chunk is loaded in the stand-in. */
public class Chunk {
    /** Tells whether the chunk is loaded; always true. */
    public boolean isLoaded() {
        return true;
    }

    /** Loads the chunk; it always is, so this returns true. */
    public boolean load() {
        return true;
    }
}
