/*
 * Shows a dropper's first nine slots as an editable 27-slot screen and lets a player toggle a lock
 * on each of those slots. The top row (0–8) mirrors the dropper, with a barrier standing in for a
 * locked empty slot. The second row (9–17) holds one lock button per grid index, and the rest is
 * filler, with an info item in slot 26. Every edit to the top row is written back to the block
 * through saveItemsToDropper, and updateCraftingSlotDisplay reads the block back into the screen.
 * Lock sets live in the AutoCrafterManager, keyed by the dropper's location.
 */
package aldelia.sundries.modules.autocrafter;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Dropper;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AutoCrafterGUI {
    private final Sundries plugin;
    private final AutoCrafterManager autoCrafterManager;
    /**
     * Key for every lock lookup and block-state read; it is fixed for the life of the screen.
     */
    private final Location dropperLocation;
    private final Inventory guiInventory;

    public AutoCrafterGUI(Sundries plugin, Location dropperLocation) {
        this.plugin = plugin;
        this.autoCrafterManager = plugin.getAutoCrafterManager();
        this.dropperLocation = dropperLocation;
        // The screen has no holder, so the listener recognises it only by comparing against
        // getInventory.
        this.guiInventory = Bukkit.createInventory(null, GUI_SIZE, MessageUtils.miniMessage.deserialize(plugin.getLangManager().getMessage("autocrafter.gui_title")));
        // The order of these steps matters. The background loop covers slots 9–26, so the lock
        // buttons and the info item must be placed after it to overwrite it. If the block is no
        // longer a dropper, the top row stays empty.
        updateCraftingSlotDisplay();

        for (int i = CRAFTING_SLOTS_END + 1; i < GUI_SIZE; i++) {
            guiInventory.setItem(i, BACKGROUND_ITEM.clone());
        }

        updateLockToggleButtons();
        guiInventory.setItem(GUI_SIZE - 1, INFO_ITEM.clone());
    }

    /**
     * Loads the chunk when the world or chunk reports it is unloaded, so getBlock sees the real
     * block. Returns null once the location no longer holds a dropper, and each caller then does
     * nothing.
     */
    private Dropper getDropperBlockState() {
        if (!dropperLocation.isWorldLoaded() || !dropperLocation.getChunk().isLoaded()) {
            dropperLocation.getChunk().load();
        }
        Block block = dropperLocation.getBlock();
        return block.getState() instanceof Dropper ? (Dropper) block.getState() : null;
    }

    /**
     * Layout: grid indexes 0–8 sit at slots 0–8, their lock buttons at 9–17, and filler at 18–26.
     */
    private static final int GUI_SIZE = 27;
    private static final int CRAFTING_SLOTS_START = 0;
    private static final int CRAFTING_SLOTS_END = 8;
    /**
     * Templates are cloned each time they are placed, so no two slots share an instance. isSimilar
     * checks against LOCKED_SLOT_BARRIER treat a matching item as a placeholder, not as dropper
     * content.
     */
    private static final ItemStack LOCKED_SLOT_BARRIER;
    private static final ItemStack UNLOCKED_SLOT_INDICATOR;
    private static final ItemStack BACKGROUND_ITEM;
    private static final ItemStack INFO_ITEM;

    static {
        LOCKED_SLOT_BARRIER = new ItemStack(Material.BARRIER);
        ItemMeta meta = LOCKED_SLOT_BARRIER.getItemMeta();
        meta.displayName(MessageUtils.miniMessage.deserialize("<red>已锁定格子</red>"));
        meta.lore(Arrays.asList(
                MessageUtils.miniMessage.deserialize("<gray>右键点击以解锁</gray>"),
                MessageUtils.miniMessage.deserialize("<gray>此格子中的物品不会被消耗</gray>")
        ));
        LOCKED_SLOT_BARRIER.setItemMeta(meta);

        UNLOCKED_SLOT_INDICATOR = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta uiMeta = UNLOCKED_SLOT_INDICATOR.getItemMeta();
        uiMeta.displayName(MessageUtils.miniMessage.deserialize("<green>未锁定格子</green>"));
        uiMeta.lore(Arrays.asList(
                MessageUtils.miniMessage.deserialize("<gray>右键点击以锁定</gray>"),
                MessageUtils.miniMessage.deserialize("<gray>此格子中的物品将被消耗</gray>")
        ));
        UNLOCKED_SLOT_INDICATOR.setItemMeta(uiMeta);

        BACKGROUND_ITEM = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta bgMeta = BACKGROUND_ITEM.getItemMeta();
        bgMeta.displayName(Component.empty());
        BACKGROUND_ITEM.setItemMeta(bgMeta);

        INFO_ITEM = new ItemStack(Material.LIGHT_GRAY_CONCRETE);
        ItemMeta infoMeta = INFO_ITEM.getItemMeta();
        infoMeta.displayName(MessageUtils.miniMessage.deserialize("<aqua>自动合成器信息</aqua>"));
        infoMeta.lore(Arrays.asList(
                MessageUtils.miniMessage.deserialize("<gray>将合成材料放入顶部的9个格子。</gray>"),
                MessageUtils.miniMessage.deserialize("<gray>右键点击下方格子以锁定/解锁对应合成槽。</gray>"),
                MessageUtils.miniMessage.deserialize("<gray>锁定后，该格子中的物品不会被消耗。</gray>"),
                MessageUtils.miniMessage.deserialize("<gray>红石信号将触发合成。</gray>")
        ));
        INFO_ITEM.setItemMeta(infoMeta);
    }

    /**
     * Grid index i gets its button at slot 9 + i. For example, a lock on index 3 puts a barrier at
     * slot 12.
     */
    private void updateLockToggleButtons() {
        Set<Integer> lockedSlots = autoCrafterManager.getLockedSlots(dropperLocation);
        for (int i = CRAFTING_SLOTS_START; i <= CRAFTING_SLOTS_END; i++) {
            guiInventory.setItem(CRAFTING_SLOTS_END + 1 + i, lockedSlots.contains(i) ? LOCKED_SLOT_BARRIER.clone() : UNLOCKED_SLOT_INDICATOR.clone());
        }
    }

    public void handleGuiClick(InventoryClickEvent event) {
        // The click is cancelled first, so the server moves nothing itself and every change below
        // is made by hand. Raw slots 27 and up belong to the player's own inventory and are
        // ignored.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();

        if (slot < 0 || slot >= GUI_SIZE) return;

        if (slot <= CRAFTING_SLOTS_END) {
            ItemStack cursor = event.getCursor();
            ItemStack currentItem = event.getCurrentItem();
            boolean isLocked = autoCrafterManager.getLockedSlots(dropperLocation).contains(slot);

            // A placeholder barrier can never be picked up or covered. A warning is sent only if
            // the player is holding something.
            if (currentItem != null && currentItem.isSimilar(LOCKED_SLOT_BARRIER)) {
                if (cursor != null && cursor.getType() != Material.AIR) {
                    MessageUtils.sendError(player, "autocrafter.slot_is_locked");
                }
                return;
            }

            // A left click swaps cursor and slot, which covers placing into an empty slot, picking
            // up a whole stack and exchanging two stacks.
            if (event.getClick() == ClickType.LEFT) {
                player.setItemOnCursor(currentItem);
                guiInventory.setItem(slot, cursor);
            } else if (event.getClick() == ClickType.RIGHT) {
                if (cursor != null && cursor.getType() != Material.AIR) {
                    if (currentItem != null && currentItem.getType() != Material.AIR) {
                        if (currentItem.isSimilar(cursor) && currentItem.getAmount() < currentItem.getMaxStackSize()) {
                            currentItem.add(1);
                            cursor.subtract(1);
                        }
                    } else {
                        guiInventory.setItem(slot, cursor.asOne());
                        cursor.subtract(1);
                    }
                } else if (currentItem != null && currentItem.getType() != Material.AIR) {
                    // Half is rounded up and goes to the cursor. For example, 5 items give
                    // ceil(2.5) = 3 picked up and 2 left; 1 item leaves the slot empty.
                    int half = (int) Math.ceil(currentItem.getAmount() / 2.0);
                    ItemStack pickedUp = currentItem.clone();
                    pickedUp.setAmount(half);
                    player.setItemOnCursor(pickedUp);
                    currentItem.subtract(half);
                }
            }
            // Runs after any top-row click, even a click type that changed nothing.
            saveItemsToDropper();
        } else if (slot >= CRAFTING_SLOTS_END + 1 && slot <= CRAFTING_SLOTS_END * 2 + 1) {
            toggleLock(player, slot - (CRAFTING_SLOTS_END + 1));
        }
    }

    /**
     * Moves the given stack into unlocked grid slots in order, changing the stack itself so the
     * caller's copy shrinks. For example, with 40 of X and slot 0 holding 50 of X (max 64), 14 are
     * added there, then the next empty slot takes the remaining 26 and the loop stops.
     */
    public void handleShiftClick(ItemStack item) {
        for (int i = CRAFTING_SLOTS_START; i <= CRAFTING_SLOTS_END; i++) {
             // Locked indexes are skipped even when they hold items.
             if (autoCrafterManager.getLockedSlots(dropperLocation).contains(i)) continue;
            ItemStack targetSlot = guiInventory.getItem(i);
            if (targetSlot == null || targetSlot.getType() == Material.AIR) {
                guiInventory.setItem(i, item.clone());
                item.setAmount(0);
                break;
            }
            if (targetSlot.isSimilar(item) && targetSlot.getAmount() < targetSlot.getMaxStackSize()) {
                int canAdd = targetSlot.getMaxStackSize() - targetSlot.getAmount();
                int willAdd = Math.min(canAdd, item.getAmount());
                targetSlot.add(willAdd);
                item.subtract(willAdd);
                if (item.getAmount() <= 0) break;
            }
        }
        saveItemsToDropper();
    }

    /**
     * Works on a copy and hands the whole new set back to the manager. The message uses a 1-based
     * number, so index 0 is reported as slot 1. Both rows are then redrawn so a newly locked empty
     * slot shows the barrier and an unlocked one loses it.
     */
    private void toggleLock(Player player, int slotIndex) {
        Set<Integer> locked = autoCrafterManager.getLockedSlots(dropperLocation);
        Set<Integer> modifiableSet = new HashSet<>(locked);
        if (modifiableSet.contains(slotIndex)) {
            modifiableSet.remove(slotIndex);
            MessageUtils.sendSuccess(player, "autocrafter.slot_unlocked", "slot_index", slotIndex + 1);
        } else {
            modifiableSet.add(slotIndex);
            MessageUtils.sendSuccess(player, "autocrafter.slot_locked", "slot_index", slotIndex + 1);
        }
        autoCrafterManager.setLockedSlots(dropperLocation, modifiableSet);
        updateCraftingSlotDisplay();
        updateLockToggleButtons();
    }

    public void saveItemsToDropper() {
        Dropper dropper = getDropperBlockState();
        if (dropper == null) return;
        for (int i = CRAFTING_SLOTS_START; i <= CRAFTING_SLOTS_END; i++) {
            ItemStack guiItem = guiInventory.getItem(i);
            // Placeholders become empty dropper slots, so the barrier never reaches the block.
            if (guiItem != null && guiItem.isSimilar(LOCKED_SLOT_BARRIER)) {
                 dropper.getSnapshotInventory().setItem(i, null);
            } else {
                 dropper.getSnapshotInventory().setItem(i, guiItem);
            }
        }
        // The edits above touch only the snapshot; update(true) applies it to the block in the
        // world.
        dropper.update(true);
    }

    /**
     * Reads the live dropper inventory. A locked slot that still holds items shows those items;
     * only a locked empty slot shows the barrier.
     */
    public void updateCraftingSlotDisplay() {
        Dropper dropper = getDropperBlockState();
        if (dropper == null) return;
        Set<Integer> lockedSlots = autoCrafterManager.getLockedSlots(dropperLocation);
        for (int i = CRAFTING_SLOTS_START; i <= CRAFTING_SLOTS_END; i++) {
            ItemStack itemInDropper = dropper.getInventory().getItem(i);
            if (lockedSlots.contains(i) && (itemInDropper == null || itemInDropper.getType() == Material.AIR)) {
                 guiInventory.setItem(i, LOCKED_SLOT_BARRIER.clone());
            } else {
                 guiInventory.setItem(i, itemInDropper != null ? itemInDropper.clone() : null);
            }
        }
    }

    public Inventory getInventory() { return guiInventory; }

    /** The location of the dropper this view shows. */
    public Location getDropperLocation() { return dropperLocation; }
}
