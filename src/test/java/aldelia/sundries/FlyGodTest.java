package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /fly, /flyspeed, /god, god mode across quit and join, the kill setting and the storage modes. */
class FlyGodTest extends ServerTest {

    /**
     * The key Steve's data is expected under in uuid mode.
     */
    private static final String STEVE_UUID = "5627dd98-e6be-3c21-b8a8-e92344183641";

    /** /fly on in survival (when allowed), keep across quit and join, off, and refusal in adventure. */
    @Test
    void fly() throws Exception {
        run("join Steve op");
        // Flight in survival is refused unless allow-survival-fly is set.
        see(run("Steve: /fly on"), "Flight cannot be changed for Steve in the current game mode.");
        edit("config.yml", "allow-survival-fly", true);
        run("/su reload");
        see(run("Steve: /fly on", "state Steve"), "[Steve] [Sundries] Flight enabled for Steve.", "flying: true");
        see(run("Steve: /fly keep"), "Flight of Steve is now kept across rejoins.");
        // Flight is restored after join, so two ticks pass before the state is read.
        see(run("quit Steve", "join Steve op", "tick 2", "state Steve"), "allowFlight: true", "flying: true");
        see(run("Steve: /fly off", "state Steve"), "Flight disabled for Steve.", "allowFlight: false");
        run("/gm a Steve", "tick 2");
        see(run("Steve: /fly on", "state Steve"), "Flight cannot be changed for Steve in the current game mode.",
                "allowFlight: false");
    }

    /** /flyspeed sets the speed and stores the percentage; out-of-range and non-numbers are refused. */
    @Test
    void flySpeed() {
        run("join Steve");
        see(run("/flyspeed 200 Steve", "state Steve"), "[console] [Sundries] Fly speed of Steve set to 200.0%.",
                "flySpeed: 0.2");
        assertEquals(200.0, yaml("modules/fly.yml").getDouble("players.steve.speed"));
        // The allowed range is 10 to 500. A refused value leaves the stored speed as it was.
        see(run("/flyspeed 5 Steve"), "The fly speed must be between 10 and 500.");
        see(run("/flyspeed abc Steve", "state Steve"), "abc is not a number.", "flySpeed: 0.2");
        assertEquals(200.0, yaml("modules/fly.yml").getDouble("players.steve.speed"));
    }

    /** /god heals and makes invulnerable; the console turns it off for a player. */
    @Test
    void god() {
        run("join Steve op");
        // Enabling heals back from 15 to 20 health.
        see(run("damage Steve FALL 5", "Steve: /god", "state Steve"), "[Steve] [Sundries] God mode enabled.",
                "health: 20/20", "invulnerable: true");
        see(run("/god Steve off", "state Steve"), "[console] [Sundries] God mode disabled for Steve.",
                "[Steve] [Sundries] CONSOLE disabled your god mode.", "invulnerable: false");
    }

    /** A player in god mode is still in god mode after quitting and joining again. */
    @Test
    void godKeptAcrossQuitAndJoin() {
        run("join Steve op", "Steve: /god", "quit Steve", "join Steve op");
        see(run("state Steve"), "invulnerable: true");
        // The restored god mode still cancels KILL damage.
        see(run("damage Steve KILL 100"), "damage: cancelled");
        see(run("Steve: /god"), "[Steve] [Sundries] God mode disabled.");
    }

    /** KILL damage is cancelled for god mode while god-mode.bypass-kill-command is true, and kills when false. */
    @Test
    void killCommandSetting() throws Exception {
        run("join Steve op", "Steve: /god");
        see(run("damage Steve KILL 100"), "damage: cancelled");
        edit("config.yml", "god-mode.bypass-kill-command", false);
        run("/su reload");
        // With the bypass off, KILL goes through god mode.
        see(run("damage Steve KILL 100", "state Steve"), "Steve died", "dead: true");
    }

    /** Fly and god data are keyed by the lower-cased name in name mode and by the UUID in uuid mode. */
    @Test
    void storageModes() throws Exception {
        run("join Steve op", "Steve: /god", "Steve: /fly keep");
        // Name mode keeps a single lower-cased name.
        assertEquals(List.of("steve"), yaml("modules/god.yml").getStringList("god-players"));
        assertTrue(yaml("modules/fly.yml").getBoolean("players.steve.keep"));
        edit("config.yml", "storage-modes.fly", "uuid");
        edit("config.yml", "storage-modes.god", "uuid");
        run("/su reload", "Steve: /god on", "Steve: /fly keep");
        // The check uses contains, so the earlier name-keyed entry may still be there.
        assertTrue(yaml("modules/god.yml").getStringList("god-players").contains(STEVE_UUID));
        assertTrue(yaml("modules/fly.yml").getBoolean("players." + STEVE_UUID + ".keep"));
    }
}
