/* Stand-in for the Paper server API (not the real Paper): the base of the block events. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** An event about one block. */
public abstract class BlockEvent extends Event {
    protected final Block block;

    /** Creates the event for the block. */
    protected BlockEvent(Block theBlock) {
        this.block = theBlock;
    }

    /** Returns the block the event is about. */
    public final Block getBlock() {
        return block;
    }
}
