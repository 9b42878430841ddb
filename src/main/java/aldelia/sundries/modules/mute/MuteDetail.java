package aldelia.sundries.modules.mute;

import aldelia.sundries.Sundries;

import java.util.UUID;

/**
 * One mute of one type: why, by whom, and from when until when. An end time of 0 means the mute
 * is permanent.
 */
public class MuteDetail {
    private final String reason;
    private final UUID muterUUID;
    private final long startTimeMillis;
    private final long endTimeMillis;

    /**
     * Rebuilds a stored mute with its recorded start and end times.
     */
    public MuteDetail(String reason, UUID muterUUID, long startTimeMillis, long endTimeMillis) {
        this.reason = reason;
        this.muterUUID = muterUUID;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
    }

    /**
     * Starts a mute now that lasts durationMillis; a duration of 0 makes it permanent.
     */
    public MuteDetail(String reason, UUID muterUUID, long durationMillis) {
        this.reason = reason;
        this.muterUUID = muterUUID;
        this.startTimeMillis = System.currentTimeMillis();
        // Example: 300000 ms started at t ms ends at t + 300000. A negative duration gives an end
        // time already past.
        this.endTimeMillis = durationMillis == 0 ? 0 : startTimeMillis + durationMillis;
    }

    /** @return The reason given for the mute. */
    public String getReason() {
        return reason;
    }

    /** @return The UUID of whoever muted, UUID(0, 0) for the console; may be null. */
    public UUID getMuterUUID() {
        return muterUUID;
    }

    /** @return When the mute began, in epoch milliseconds. */
    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    /** @return When the mute ends, in epoch milliseconds, or 0 if it is permanent. */
    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    /** @return True if the mute never ends. */
    public boolean isPermanent() {
        return endTimeMillis == 0;
    }

    /** @return True once the end time has passed; a permanent mute never expires. */
    public boolean isExpired() {
        // ">=" makes the mute lapse exactly at its end time.
        return !isPermanent() && System.currentTimeMillis() >= endTimeMillis;
    }

    /**
     * Formats the time left as "1d 2h 5m 3s", leaving out leading zero units, or the locale's
     * duration.permanent text for a permanent mute.
     */
    public String getFormattedRemainingTime() {
        if (isPermanent()) {
            // The instance is reached statically because a MuteDetail holds no plugin reference.
            return Sundries.getInstance().getLangManager().getMessage("duration.permanent");
        }
        // Seconds are rounded up, so a mute set for 5m reads 5m 0s rather than 4m 59s at once.
        long seconds = (Math.max(0, endTimeMillis - System.currentTimeMillis()) + 999) / 1000;
        // Example: 93903 s gives 1d, 26 % 24 = 2h, 1565 % 60 = 5m and 3s, which prints as "1d 2h
        // 5m 3s".
        long[] values = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
        String[] units = {"d", "h", "m", "s"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Seconds are always shown, so a lapsed mute reads 0s.
            if (text.length() > 0 || values[i] > 0 || i == values.length - 1) {
                // Once a larger unit is shown, smaller zero units are shown too, as in "1d 0h 0m
                // 5s".
                text.append(text.length() > 0 ? " " : "").append(values[i]).append(units[i]);
            }
        }
        return text.toString();
    }
}
