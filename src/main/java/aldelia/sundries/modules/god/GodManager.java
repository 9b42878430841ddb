package aldelia.sundries.modules.god;

import aldelia.sundries.Sundries;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Tracks which online players are in god mode by UUID, while GodConfig keeps the persistent record
 * under the configured storage key.
 */
public class GodManager {

    private final Sundries plugin;
    private final GodConfig godConfig;
    private final Set<UUID> onlineGodModePlayers = new HashSet<>();

    public GodManager(Sundries plugin, GodConfig godConfig) {
        this.plugin = plugin;
        this.godConfig = godConfig;
    }

    /**
     * Toggles God Mode for a player, updating both the online status and the persistent storage.
     * @param player The player to modify.
     * @param enabled The new state.
     */
    public void setGodMode(Player player, boolean enabled) {
        // Get the correct key based on the current storage mode for persistent storage
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "god");
        // The in-memory set is keyed by UUID even when storage uses names, so a name change does
        // not affect the online state.
        UUID playerUUID = player.getUniqueId();

        if (enabled) {
            onlineGodModePlayers.add(playerUUID);
            // Apply temporary god mode settings
            player.setInvulnerable(true);
            AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            if (maxHealthAttribute != null) {
                // Enabling god mode also heals the player to the current max-health value.
                // Disabling it does not touch health.
                player.setHealth(maxHealthAttribute.getValue());
            } else {
                // 20.0 is the vanilla default of 10 hearts.
                player.setHealth(20.0); // Fallback when the max health attribute is missing
            }
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[GodManager] Player %s (key: %s) entered god mode.", player.getName(), playerKey));
            }
        } else {
            onlineGodModePlayers.remove(playerUUID);
            // Remove temporary god mode settings
            player.setInvulnerable(false);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[GodManager] Player %s (key: %s) exited god mode.", player.getName(), playerKey));
            }
        }

        // Update the persistent storage config with the correct key
        godConfig.setGod(playerKey, enabled);
    }

    /**
     * Checks if a player is currently in god mode by looking at the in-memory UUID set.
     * @param player The player to check.
     * @return {@code true} if the player is in god mode, otherwise {@code false}.
     */
    public boolean isGodMode(Player player) {
        // Only the in-memory set is checked, so a player whose storage key says god but who was
        // never loaded reads as false.
        return onlineGodModePlayers.contains(player.getUniqueId());
    }

    /**
     * Loads a player's god mode status from the correct storage source upon joining.
     * @param player The player who just joined.
     */
    public void loadPlayer(Player player) {
        String playerKey = plugin.getConfigManager().getPlayerStorageKey(player, "god");
        // The stored flag is restored on join. Unlike setGodMode, there is no 20.0 health fallback
        // when the attribute is missing.
        if (godConfig.isGod(playerKey)) {
            // Apply god mode without sending a feedback message
            onlineGodModePlayers.add(player.getUniqueId());
            player.setInvulnerable(true);
            AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            if (maxHealthAttribute != null) {
                player.setHealth(maxHealthAttribute.getValue());
            }
            if(plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine("Restored god mode for " + player.getName());
            }
        } else {
            // Ensure the player is a mortal at start
            onlineGodModePlayers.remove(player.getUniqueId());
            // Clears invulnerability that another source may have left on, so only a stored god
            // flag keeps a player invulnerable after joining.
            player.setInvulnerable(false);
        }
    }

    /**
     * Unloads a player from the in-memory cache when they quit.
     * @param player The player who is leaving.
     */
    public void unloadPlayer(Player player){
        // The persistent entry is kept, so god mode returns through loadPlayer on the next join.
        onlineGodModePlayers.remove(player.getUniqueId());
        // Reset invulnerability on quit
        if (player.isInvulnerable()) {
            // Invulnerability is cleared on quit whatever set it, so it is not saved with the
            // player's data.
            player.setInvulnerable(false);
        }
        if (plugin.getConfigManager().getDebugMode()){
            plugin.getLogger().fine(String.format("[GodManager] Player %s went offline, unloaded from memory.", player.getName()));
        }
    }
}
