/* Stand-in for the Paper server (not the real Paper): a player who is not online. */
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player who is not online: remembered from an earlier join (hasPlayedBefore) or unknown. */
public final class OfflineRecord implements OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;

    /** A record of the player; name may be null for an unknown id. */
    public OfflineRecord(String name, UUID uuid, boolean playedBefore) {
        this.name = name;
        this.uuid = uuid;
        this.playedBefore = playedBefore;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOnline() {
        // Always false, even after a join; Paper checks live.
        return false;
    }

    @Override
    public Player getPlayer() {
        return null;
    }
}
