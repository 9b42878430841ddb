/* Stand-in for the Paper server API (not the real Paper): a player clicked. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Fired when a player clicks the air or a block; cancelled, the block is not used. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final Block clickedBlock;
    private boolean cancelled;

    /** Creates the event; the stand-in keeps the action and the block only. */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock,
            BlockFace clickedFace, EquipmentSlot hand) {
        // Ignores item, clickedFace and hand, which Bukkit keeps for getItem, getBlockFace and
        // getHand.
        super(who);
        this.action = action;
        this.clickedBlock = clickedBlock;
    }

    /** Returns the kind of click. */
    public Action getAction() {
        return action;
    }

    /** Tells whether a block was clicked. */
    public boolean hasBlock() {
        return clickedBlock != null;
    }

    /** Returns the clicked block, or null for a click in the air. */
    public Block getClickedBlock() {
        return clickedBlock;
    }

    /** Tells whether the click is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the click or lets the block be used. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
