/*
 * Connects the auto-crafter to server events. Placing the marked item registers the dropper,
 * breaking one unregisters it and returns the item, a dispense is replaced by a craft, and a
 * right-click opens an AutoCrafterGUI. openedGUIs tracks one open screen per player. Click, drag
 * and close events are routed to that screen, and after changes every open screen re-reads its
 * dropper so views of the same block agree. Each handler first checks the global feature switch;
 * placing and opening also check the player's own toggle.
 */
package aldelia.sundries.modules.autocrafter;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Dropper;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class AutoCrafterListener implements Listener {

    private final Sundries plugin;
    private final AutoCrafterManager autoCrafterManager;
    /**
     * An entry is added when a screen opens and removed on close or when the player breaks the
     * block. As a ConcurrentHashMap it can be iterated while closeInventory triggers removals
     * without throwing ConcurrentModificationException.
     */
    private final Map<UUID, AutoCrafterGUI> openedGUIs = new ConcurrentHashMap<>();

    public AutoCrafterListener(Sundries plugin) {
        this.plugin = plugin;
        this.autoCrafterManager = plugin.getAutoCrafterManager();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDispense(BlockDispenseEvent event) {
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) return;

        Block block = event.getBlock();

        if (!(block.getState() instanceof Dropper)) {
            return;
        }

        if (autoCrafterManager.isAutoCrafterBlock(block)) {
            // Cancelling stops the dropper from ejecting anything. Screens are refreshed only when
            // craft returns true.
            event.setCancelled(true);
            if (autoCrafterManager.craft((Dropper) block.getState())) {
                // Open screens show the dropper as it is now, so closing one keeps the craft.
                openedGUIs.values().forEach(AutoCrafterGUI::updateCraftingSlotDisplay);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) return;

        if (event.getBlockPlaced().getType() != Material.DROPPER) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack itemInHand = event.getItemInHand();

        // Droppers placed from ordinary items stay plain droppers. A player with the feature off
        // has the placement cancelled, so nothing is registered.
        if (autoCrafterManager.isAutoCrafterItem(itemInHand)) {
            if (!plugin.getFeatureToggleManager().isFeatureEnabled(player, "autocrafter")) {
                MessageUtils.sendError(player, "autocrafter.feature_disabled");
                event.setCancelled(true);
                return;
            }
            autoCrafterManager.registerAutoCrafter(event.getBlockPlaced().getLocation());
            MessageUtils.sendSuccess(player, "autocrafter.place_success");
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) return;

        Block brokenBlock = event.getBlock();
        // Ordinary droppers are left to vanilla handling.
        if (brokenBlock.getType() != Material.DROPPER || !autoCrafterManager.isAutoCrafterBlock(brokenBlock)) {
            return;
        }

        Player player = event.getPlayer();

        // The breaking player's view is dropped. Other players' views of this dropper are closed,
        // which saves them while the block still stands, so no view outlives the block's items.
        openedGUIs.remove(player.getUniqueId());
        // Each closeInventory fires onInventoryClose, which removes that viewer's entry and saves
        // the screen while the block still exists.
        openedGUIs.forEach((viewerId, gui) -> {
            Player viewer = Bukkit.getPlayer(viewerId);
            if (viewer != null && gui.getDropperLocation().equals(brokenBlock.getLocation())) {
                viewer.closeInventory();
            }
        });

        // In creative mode no item is dropped. Otherwise vanilla block drops are turned off and
        // one auto-crafter item is dropped instead.
        if (player.getGameMode() == GameMode.CREATIVE) {
            autoCrafterManager.unregisterAutoCrafter(brokenBlock.getLocation());
            MessageUtils.sendInfo(player, "autocrafter.break_success_creative");
        } else {
            event.setDropItems(false);
            autoCrafterManager.unregisterAutoCrafter(brokenBlock.getLocation());
            ItemStack customDropper = autoCrafterManager.getAutoCrafterItem();
            // The 0.5 offsets centre the drop inside the block.
            brokenBlock.getWorld().dropItemNaturally(brokenBlock.getLocation().add(0.5, 0.5, 0.5), customDropper);
            MessageUtils.sendSuccess(player, "autocrafter.break_success");
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) return;

        if (!event.getAction().isRightClick() || !event.hasBlock()) {
            return;
        }

        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null || clickedBlock.getType() != Material.DROPPER || !autoCrafterManager.isAutoCrafterBlock(clickedBlock)) {
            return;
        }

        Player player = event.getPlayer();

        if (!plugin.getFeatureToggleManager().isFeatureEnabled(player, "autocrafter")) {
            MessageUtils.sendError(player, "autocrafter.feature_disabled");
            event.setCancelled(true);
            return;
        }

        // A sneaking right-click is left uncancelled, so vanilla handling proceeds.
        if (player.isSneaking()) {
            return;
        }

        // Cancelling keeps the vanilla dropper screen from opening. The screen is opened before it
        // is stored: opening closes any previous screen, whose close event removes the old entry.
        // Storing first would let that event remove the new entry instead.
        event.setCancelled(true);
        AutoCrafterGUI gui = new AutoCrafterGUI(plugin, clickedBlock.getLocation());
        player.openInventory(gui.getInventory());
        openedGUIs.put(player.getUniqueId(), gui);
    }

    /**
     * Has no ignoreCancelled, so this also runs on clicks that were already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) return;
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        AutoCrafterGUI gui = openedGUIs.get(player.getUniqueId());

        if (gui == null) return;

        // A shift-click from outside the screen is cancelled and replayed by handleShiftClick,
        // which shrinks the clicked stack in place. updateInventory resends the player's inventory
        // so the client shows the smaller stack.
        if (event.getClickedInventory() != gui.getInventory() && event.isShiftClick()) {
            event.setCancelled(true);
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem != null && clickedItem.getType() != Material.AIR) {
                gui.handleShiftClick(clickedItem);
                player.updateInventory();
                // Other screens of the same dropper show what this click saved to it.
                openedGUIs.values().forEach(AutoCrafterGUI::updateCraftingSlotDisplay);
            }
            return;
        }

        // getInventory is the view's top inventory, so plain clicks in the player's own inventory
        // also reach handleGuiClick, which cancels them.
        if (!event.getInventory().equals(gui.getInventory())) {
            return;
        }

        gui.handleGuiClick(event);
        // Refreshes every open screen, this player's included, from the dropper just saved.
        openedGUIs.values().forEach(AutoCrafterGUI::updateCraftingSlotDisplay);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) return;
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        AutoCrafterGUI gui = openedGUIs.get(player.getUniqueId());
        // Every drag while this screen is on top is cancelled, even one only over the player's own
        // slots.
        if (gui != null && event.getInventory().equals(gui.getInventory())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) return;
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        // The entry is always removed, but the screen is saved only when the closed inventory
        // really is the tracked screen. This is the last save before the screen is discarded.
        AutoCrafterGUI gui = openedGUIs.remove(player.getUniqueId());
        if (gui != null && event.getInventory().equals(gui.getInventory())) {
            gui.saveItemsToDropper();
        }
    }
}
