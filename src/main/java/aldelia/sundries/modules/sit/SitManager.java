/*
 * Keeps players seated on invisible marker armor stands. sit spawns a stand tagged with this
 * plugin's metadata, mounts the player and records the pair; stand drops the record, dismounts the
 * player, and one tick later lifts them above the seat and removes it. For three ticks after a
 * successful sit the player's UUID is also held in a set that isIgnoringMoveEvent reports to
 * callers. cleanupSeats dismounts and removes every tracked seat, empties both collections, then
 * sweeps all worlds for any remaining tagged stand. All state lives in memory.
 */
package aldelia.sundries.modules.sit;

import aldelia.sundries.Sundries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class SitManager {

    private final Sundries plugin;
    /**
     * One seat per player UUID; isSitting is just key presence, so this entry is what makes a
     * player count as seated, and it is added only after a successful mount.
     */
    private final Map<UUID, ArmorStand> seatedPlayers = new HashMap<>();
    /**
     * Filled on a successful mount and emptied by a 3-tick task, by stand, or by cleanupSeats.
     */
    private final Set<UUID> playersIgnoringMoveEvent = new HashSet<>();
    /**
     * The metadata value stored under this key is the seated player's UUID, with this plugin as
     * owner.
     */
    public static final String SIT_METADATA_KEY = "SundriesSitSeat";

    public SitManager(Sundries plugin) {
        this.plugin = plugin;
    }

    public boolean sit(Player player, Location armorStandSpawnLocation) {
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[SitManager] Attempting to sit player %s. Current vehicle: %s, IsSitting: %s. Target AS Location: %s",
                player.getName(), player.getVehicle(), isSitting(player), armorStandSpawnLocation));
        }

        // Refuses if the player rides anything at all, not just one of these seats, or is already
        // recorded; nothing is spawned in that case.
        if (player.isInsideVehicle() || isSitting(player)) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[SitManager] Player %s cannot sit, already riding/sitting.", player.getName()));
            }
            return false;
        }

        // X and Z are snapped to the block centre again; for an already centred 10.5 the block is
        // 10 and the result is 10.5, so the value is unchanged. Y and yaw are kept and pitch is
        // zeroed.
        Location finalArmorStandLoc = new Location(
            armorStandSpawnLocation.getWorld(),
            armorStandSpawnLocation.getBlockX() + 0.5,
            armorStandSpawnLocation.getY(),
            armorStandSpawnLocation.getBlockZ() + 0.5,
            armorStandSpawnLocation.getYaw(),
            0f
        );

        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[SitManager] Spawning ArmorStand for %s at %s.", player.getName(), finalArmorStandLoc));
        }

        // The consumer configures the stand before it enters the world, so it never appears
        // visible or with gravity; being non-persistent, it is not saved with its chunk.
        ArmorStand seat = player.getWorld().spawn(finalArmorStandLoc, ArmorStand.class, armorStand -> {
            armorStand.setVisible(false);
            armorStand.setGravity(false);
            armorStand.setArms(false);
            armorStand.setBasePlate(false);
            armorStand.setMarker(true);
            armorStand.setInvulnerable(true);
            armorStand.setPersistent(false);
            armorStand.setMetadata(SIT_METADATA_KEY, new FixedMetadataValue(plugin, player.getUniqueId()));
        });

        // If the mount is refused the fresh stand is removed and nothing is recorded, so no empty
        // seat is left behind.
        boolean mounted = seat.addPassenger(player);
        if (mounted) {
            seatedPlayers.put(player.getUniqueId(), seat);
            playersIgnoringMoveEvent.add(player.getUniqueId());

            // 3 ticks is about 0.15 seconds at the normal 20 ticks per second; the task removes
            // the UUID whether or not the player is still seated.
            new BukkitRunnable() {
                @Override
                public void run() {
                    playersIgnoringMoveEvent.remove(player.getUniqueId());
                    if (plugin.getConfigManager().getDebugMode()) {
                        plugin.getLogger().fine(String.format("[SitManager] Player %s removed from playersIgnoringMoveEvent (task completed).", player.getName()));
                    }
                }
            }.runTaskLater(plugin, 3L);

            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[SitManager] Player %s successfully mounted ArmorStand. Final player location (eyes): %s.", player.getName(), player.getEyeLocation()));
            }
            return true;
        } else {
            seat.remove();
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().warning(String.format("[SitManager] Failed to mount player %s on ArmorStand. Removing ArmorStand.", player.getName()));
            }
            return false;
        }
    }

    public boolean stand(Player player) {
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[SitManager] Attempting to stand player %s. IsSitting: %s.", player.getName(), isSitting(player)));
        }

        // Only recorded sitters can stand; a player on some other vehicle gets false.
        if (!isSitting(player)) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[SitManager] Player %s is not sitting, cannot stand.", player.getName()));
            }
            return false;
        }

        // Captured before dismounting so the later teleport keeps the direction the player faced
        // while seated.
        Location playerLoc = player.getLocation();
        // The record goes first, so isSitting is already false during the delayed task.
        ArmorStand seat = seatedPlayers.remove(player.getUniqueId());
        playersIgnoringMoveEvent.remove(player.getUniqueId());
        if (plugin.getConfigManager().getDebugMode()) {
             plugin.getLogger().fine(String.format("[SitManager] Player %s removed from playersIgnoringMoveEvent (standing up).", player.getName()));
        }

        if (seat != null) {
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[SitManager] Player %s leaving vehicle %s.", player.getName(), seat.getUniqueId()));
            }
            // The player is dismounted at once; the teleport and seat removal wait one tick and
            // read the seat's location, so the stand must still exist until then.
            player.leaveVehicle();

            new BukkitRunnable() {
                @Override
                public void run() {
                    // A player who left or died within that tick is not teleported, but the seat
                    // is still removed below.
                    if (player.isValid() && player.isOnline()) {
                        // Example: a seat at Y 63.8 puts the player back at Y 64.5, half a block
                        // above where they sat, so they fit in the room that sitting checked above
                        // them. The direction captured before dismounting is kept.
                        player.teleport(seat.getLocation().add(0, 0.7, 0).setDirection(playerLoc.getDirection()));
                         if (plugin.getConfigManager().getDebugMode()) {
                            plugin.getLogger().fine(String.format("[SitManager] Player %s teleported to stand position at Y=%.2f.", player.getName(), player.getLocation().getY()));
                         }
                    }
                    // The seat may already be gone, in which case only a debug line is written.
                    if (seat.isValid()) {
                        seat.remove();
                        if (plugin.getConfigManager().getDebugMode()) {
                            plugin.getLogger().fine(String.format("[SitManager] Seat %s removed.", seat.getUniqueId()));
                        }
                    } else {
                        if (plugin.getConfigManager().getDebugMode()) {
                            plugin.getLogger().fine(String.format("[SitManager] Seat %s already invalid, no need to remove.", seat.getUniqueId()));
                        }
                    }
                }
            }.runTaskLater(plugin, 1L);

             if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[SitManager] Player %s successfully stood up. Initiated seat removal.", player.getName()));
            }
            return true;
        }
        return false;
    }

    public boolean isSitting(Player player) {
        return seatedPlayers.containsKey(player.getUniqueId());
    }

    public boolean isOurSeat(Entity entity) {
        // Any armor stand carrying this key with this plugin as owner counts, whichever player
        // UUID it holds.
        if (!(entity instanceof ArmorStand)) return false;
        for (MetadataValue meta : entity.getMetadata(SIT_METADATA_KEY)) {
            if (meta.getOwningPlugin().equals(plugin)) return true;
        }
        return false;
    }

    public boolean isIgnoringMoveEvent(Player player) {
        return playersIgnoringMoveEvent.contains(player.getUniqueId());
    }

    public void cleanupSeats() {
        plugin.getLogger().info("[SitManager] Cleaning up active seats...");
        // The move-ignore set is cleared first; pending 3-tick tasks then find nothing to remove.
        playersIgnoringMoveEvent.clear();

        // Loops over a snapshot of the keys while reading seats from the live map, which is
        // cleared only after the loop.
        new HashMap<>(seatedPlayers).keySet().forEach(uuid -> {
            Player player = plugin.getServer().getPlayer(uuid);
            ArmorStand seat = seatedPlayers.get(uuid);

            if (seat != null && seat.isValid()) {
                // A player is dismounted only when their current vehicle is exactly this seat; the
                // seat is removed either way.
                if (player != null && player.isOnline() && player.getVehicle() != null && player.getVehicle().equals(seat)) {
                    player.leaveVehicle();
                    if(plugin.getConfigManager().getDebugMode()) {
                        plugin.getLogger().fine(String.format("[SitManager] Player %s forced to leave vehicle during cleanup.", player.getName()));
                    }
                }
                seat.remove();
                if(plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine(String.format("[SitManager] Removed seat %s during cleanup.", seat.getUniqueId()));
                }
            } else {
                 if (plugin.getConfigManager().getDebugMode()) {
                    plugin.getLogger().fine(String.format("[SitManager] Seat for player %s already invalid/null during cleanup, no action.", uuid));
                }
            }
        });
        seatedPlayers.clear();

        // After the map is cleared, every loaded entity in every world is scanned so tagged stands
        // that the map no longer held are removed too.
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (isOurSeat(entity)) {
                    entity.remove();
                    if(plugin.getConfigManager().getDebugMode()) {
                        plugin.getLogger().fine("[SitManager] Removed lingering seat ArmorStand at " + entity.getLocation());
                    }
                }
            }
        }
        plugin.getLogger().info("[SitManager] Active seats cleaned up.");
    }
}
