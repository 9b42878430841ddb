package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

/** Sitting (/sit, sneaking, stairs, quitting) and AFK. */
class SitAfkTest extends ServerTest {

    /** The armor stands left in the overworld, as a player would see them. */
    private long seats() {
        // getEntities also lists online players, so only armor stands are counted as seats.
        return server.world("world").getEntities().stream().filter(e -> e instanceof ArmorStand).count();
    }

    /** /sit seats and /sit again stands; a solid block above the head refuses. */
    @Test
    void sitCommand() {
        // Steve joins at spawn (0.5 64 0.5), so stone at 0 65 0 is the block just above his feet.
        run("join Steve", "setblock world 0 65 0 STONE");
        see(run("Steve: /sit", "state Steve"), "[Steve] [Sundries] There is no room to sit here.", "vehicle: none");
        run("setblock world 0 65 0 AIR");
        see(run("Steve: /sit", "state Steve"), "[Steve] [Sundries] You sat down.", "vehicle: ArmorStand");
        assertEquals(1, seats());
        // The ticks let scheduled work run before the seat is counted, so a delayed removal still
        // shows.
        see(run("tick 5", "Steve: /sit", "tick 2", "state Steve"), "[Steve] [Sundries] You stood up.",
                "vehicle: none");
        assertEquals(0, seats());
    }

    /** Sneaking off the seat stands the player up and removes the seat. */
    @Test
    void sneakStandsUp() {
        run("join Steve", "Steve: /sit");
        see(run("sneak Steve", "tick 2", "state Steve"), "sneak: Steve got off", "vehicle: none");
        assertEquals(0, seats());
        see(run("Steve: /sit"), "[Steve] [Sundries] You sat down.");
    }

    /** Right-clicking stairs seats a player with sitonstairs on, and not one with it off. */
    @Test
    void sitOnStairs() {
        // The stairs are three blocks from spawn in x and z, where Steve stands.
        run("join Steve", "setblock world 3 64 3 OAK_STAIRS");
        see(run("use Steve 3 64 3", "state Steve"), "[Steve] [Sundries] You sat down.", "vehicle: ArmorStand");
        // Sneaking first seats nobody when the permission turns off, so the next use starts
        // standing.
        run("sneak Steve", "tick 2", "/su perm sitonstairs Steve off");
        String off = run("use Steve 3 64 3", "state Steve");
        see(off, "vehicle: none");
        assertFalse(off.contains("You sat down."), off);
        assertEquals(0, seats());
    }

    /** A seated player who quits leaves no seat behind. */
    @Test
    void quitWhileSeated() {
        // Two ticks after the quit, any delayed seat removal has run.
        run("join Steve", "Steve: /sit", "quit Steve", "tick 2");
        assertEquals(0, seats());
    }

    /** /afk on and off, told to the player and broadcast to the others. */
    @Test
    void afkCommand() {
        run("join Steve", "join Alex");
        see(run("Steve: /afk on", "state Steve"), "[Steve] [Sundries] You are now AFK.",
                "[Alex] [Sundries] Steve is now AFK.", "invulnerable: true", "collidable: false");
        see(run("Steve: /afk off", "state Steve"), "[Steve] [Sundries] You are no longer AFK.",
                "[Alex] [Sundries] Steve is no longer AFK.", "invulnerable: false", "collidable: true");
    }

    /** An AFK player who loses the afk feature leaves AFK at the next check. */
    @Test
    void afkFeatureLost() {
        run("join Steve", "Steve: /afk on", "/su perm afk Steve off");
        // Twenty ticks are enough for at least one AFK check to run.
        see(run("tick 20", "state Steve"), "invulnerable: false", "collidable: true");
    }

    /** With afk.timeout-minutes 0 a player goes AFK at the next check. */
    @Test
    void afkTimeout() throws Exception {
        // The edit takes effect only after /su reload, which must come before the join.
        edit("config.yml", "afk.timeout-minutes", 0);
        run("/su reload", "join Steve");
        see(run("tick 20"), "[Steve] [Sundries] You are now AFK.");
    }

    /** Damage on an AFK player is cancelled unless its cause is in afk.bypass-damage-types. */
    @Test
    void afkDamage() throws Exception {
        run("join Steve", "Steve: /afk on");
        see(run("damage Steve VOID 5"), "damage: cancelled");
        run("Steve: /afk off");
        edit("config.yml", "afk.bypass-damage-types", List.of("VOID"));
        run("/su reload", "Steve: /afk on");
        // 15.0 is 20 minus the 5 VOID damage, so the damage went through.
        see(run("damage Steve VOID 5"), "damage: health 15.0");
    }

    /**
     * While allow-move-to-exit is false, a move of an AFK player is undone and they stay AFK, not
     * targeted by mobs; turning around ends AFK.
     */
    @Test
    void afkMoveHeld() {
        see(run("join Steve", "target Steve"), "target: a zombie targets Steve");
        run("Steve: /afk on");
        // Being back at 0.5 64 0.5 shows the move to 5 64 5 was undone.
        see(run("move Steve 5 64 5", "state Steve", "Steve: /afk on", "target Steve"), "location: world 0.5 64 0.5",
                "[Steve] [Sundries] You are already AFK.", "target: cancelled");
        // Only the yaw changes here (to 90), and that alone ends AFK.
        see(run("move Steve 0.5 64 0.5 90 0"), "[Steve] [Sundries] You are no longer AFK.");
    }
}
