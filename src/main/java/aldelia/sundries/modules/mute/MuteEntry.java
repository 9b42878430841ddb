/*
 * Holds one player's mutes by type, each with its detail, and answers whether a given type is
 * still in force.
 */
package aldelia.sundries.modules.mute;

import java.util.EnumMap;
import java.util.Map;

public class MuteEntry {
    private String playerKey;
    /**
     * Can still hold expired details until cleanupExpiredMutes runs, which is why isMuted and
     * isMutedAny check expiry themselves.
     */
    private Map<MuteType, MuteDetail> activeMutes;

    public MuteEntry(String playerKey) {
        this.playerKey = playerKey;
        this.activeMutes = new EnumMap<>(MuteType.class);
    }

    public MuteEntry(String playerKey, Map<MuteType, MuteDetail> activeMutes) {
        this.playerKey = playerKey;
        // Copies the map so later changes to the caller's map don't reach this entry; null gives
        // an empty entry.
        this.activeMutes = activeMutes != null ? new EnumMap<>(activeMutes) : new EnumMap<>(MuteType.class);
    }

    public String getPlayerKey() {
        return playerKey;
    }

    public Map<MuteType, MuteDetail> getActiveMutes() {
        // Returns a copy, so changes must go through addMute and removeMute.
        return new EnumMap<>(activeMutes);
    }

    public void addMute(MuteType type, MuteDetail detail) {
        this.activeMutes.put(type, detail);
    }

    public void removeMute(MuteType type) {
        this.activeMutes.remove(type);
    }

    public MuteDetail getMuteDetail(MuteType type) {
        // Returns the detail even if it has expired.
        return activeMutes.get(type);
    }

    public boolean isMuted(MuteType type) {
        MuteDetail detail = activeMutes.get(type);
        return detail != null && !detail.isExpired();
    }

    public boolean isMutedAny() {
        return activeMutes.values().stream().anyMatch(detail -> !detail.isExpired());
    }

    public void cleanupExpiredMutes() {
        activeMutes.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }

    public boolean isEmpty() {
        return activeMutes.isEmpty();
    }
}
