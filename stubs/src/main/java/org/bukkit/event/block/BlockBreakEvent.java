/* Stand-in for the Paper server API (not the real Paper): a player breaks a block. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired before a player breaks a block; cancelled, the block stays. */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean dropItems = true;
    private boolean cancelled;

    /** Creates the event for the block the player breaks. */
    public BlockBreakEvent(Block theBlock, Player player) {
        super(theBlock);
        this.player = player;
    }

    /** Returns the player breaking the block. */
    public Player getPlayer() {
        return player;
    }

    /** Turns the block's own drop on or off. */
    public void setDropItems(boolean dropItems) {
        this.dropItems = dropItems;
    }

    /** Tells whether the block drops its item. */
    public boolean isDropItems() {
        return dropItems;
    }

    /** Tells whether the break is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the break or lets it happen. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
