/* Stand-in for the Paper server API (not the real Paper): a player places a block. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Fired once a block is placed; cancelled, the server puts back what was there. */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final ItemStack itemInHand;
    private final Player player;
    private boolean cancelled;

    /** Creates the event; the stand-in keeps the placed block, the item and the player. */
    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst,
            ItemStack itemInHand, Player thePlayer, boolean canBuild, EquipmentSlot hand) {
        super(placedBlock);
        this.itemInHand = itemInHand;
        this.player = thePlayer;
    }

    /** Returns the block that was placed. */
    public Block getBlockPlaced() {
        return getBlock();
    }

    /** Returns the item the block was placed from. */
    public ItemStack getItemInHand() {
        return itemInHand;
    }

    /** Returns the player who placed the block. */
    public Player getPlayer() {
        return player;
    }

    /** Tells whether the placing is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the placing or lets it stand. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
