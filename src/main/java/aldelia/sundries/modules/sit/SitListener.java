package aldelia.sundries.modules.sit;

import aldelia.sundries.Sundries;
import aldelia.sundries.utils.MessageUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Stands seated players up when they leave their seat or the server, and seats players who
 * right-click stairs. Every handler returns at once while the plugin is turned off in its config.
 */
public class SitListener implements Listener {

    private final Sundries plugin;
    private final SitManager sitManager;

    /** Creates the listener around the plugin's SitManager. */
    public SitListener(Sundries plugin) {
        this.plugin = plugin;
        this.sitManager = plugin.getSitManager();
    }

    /** A seated player getting off our seat (for example by sneaking) stands up. */
    @EventHandler
    public void onEntityDismount(EntityDismountEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        // stand dismounts the player itself, but it clears the seated entry first, so the dismount
        // it causes is not handled a second time here.
        if (event.getEntity() instanceof Player player && sitManager.isSitting(player)
                && sitManager.isOurSeat(event.getDismounted())) {
            // Dismounts from other vehicles, or by players not seated through SitManager, are left
            // alone.
            sitManager.stand(player);
        }
    }

    /** A seated player who quits stands up, so no seat is left behind. */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        // A player who is not seated has nothing to remove.
        if (sitManager.isSitting(event.getPlayer())) {
            sitManager.stand(event.getPlayer());
        }
    }

    /**
     * A seated player who no longer rides our seat stands up. Moves in the ticks right after
     * mounting are ignored, since mounting itself moves the player.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        Player player = event.getPlayer();
        // Inside the ignore window set by SitManager, moves are skipped even when the player looks
        // unseated.
        if (!sitManager.isSitting(player) || sitManager.isIgnoringMoveEvent(player)) return;
        Entity vehicle = player.getVehicle();
        // This also stands the player up when they ride something other than our seat, or when a
        // dismount was never reported.
        if (vehicle == null || !sitManager.isOurSeat(vehicle)) {
            sitManager.stand(player);
        }
    }

    /**
     * Right-clicking stairs with an empty main hand seats the player on them, given the
     * sitonstairs feature, the sit permission and the headroom SitCommand asks for.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!plugin.getConfigManager().isPluginEnabled()) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block stairs = event.getClickedBlock();
        // The suffix matches every stairs material, such as OAK_STAIRS.
        if (stairs == null || !stairs.getType().name().endsWith("_STAIRS")) return;
        Player player = event.getPlayer();
        // A player holding an item keeps the normal click, such as placing a block.
        if (!player.getInventory().getItemInMainHand().getType().isAir()) return;
        // The self sit node gates this. Stairs seating has no node of its own.
        if (!player.hasPermission("sundries.command.sit.self")
                || !plugin.getFeatureToggleManager().isFeatureEnabled(player, "sitonstairs")) {
            return;
        }

        // The seated player occupies the stairs block, so, as in SitCommand, the two blocks above
        // it must not be solid.
        Block above = stairs.getRelative(BlockFace.UP);
        if (above.getType().isSolid() || above.getRelative(BlockFace.UP).getType().isSolid()) {
            MessageUtils.sendError(player, "command.sit.no_space_above");
            return;
        }

        // The stairs' seat surface is half a block up; like SitCommand, the seat sits 0.2 below it.
        Location seatLocation = new Location(stairs.getWorld(), stairs.getX() + 0.5, stairs.getY() + 0.5 - 0.2,
                stairs.getZ() + 0.5, player.getLocation().getYaw(), 0.0f);
        // Example: stairs at y 64 give a seat at y 64.3, centred on the block and with a level
        // pitch. The click is cancelled only after a successful sit, so a refused sit leaves the
        // normal block use in place.
        if (sitManager.sit(player, seatLocation)) {
            event.setCancelled(true);
            MessageUtils.sendSuccess(player, "command.sit.sit_down_success");
        }
    }
}
