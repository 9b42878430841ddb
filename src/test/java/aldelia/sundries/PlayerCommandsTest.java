package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** /suicide, /sudo, /gm and the /anvil, /craft and /ender screens. */
class PlayerCommandsTest extends ServerTest {

    /** /suicide kills the player; the console is told it is for players. */
    @Test
    void suicide() {
        run("join Steve");
        see(run("Steve: /suicide", "state Steve"), "[Steve] [Sundries] You took your own life.", "dead: true");
        see(run("/suicide"), "[console] [Sundries] Only players can use this command.");
    }

    /** /sudo runs a line for a player, with or without its slash, unless sudo_bypass protects them. */
    @Test
    void sudo() {
        run("join Steve");
        // Sitting puts the player on an armor stand.
        see(run("/sudo Steve sit", "state Steve"), "[console] [Sundries] Made Steve run sit.",
                "[Steve] [Sundries] You sat down.", "vehicle: ArmorStand");
        // A second /sit stands Steve up, and two ticks let the dismount settle. A leading slash is
        // accepted.
        see(run("/sudo Steve /sit", "tick 2", "state Steve"), "[Steve] [Sundries] You stood up.", "vehicle: none");
        see(run("/sudo Nobody sit"), "Player Nobody is not online.");
        see(run("Steve: /sudo Steve sit"), "You need the permission sundries.command.sudo.");
        run("/su perm sudo_bypass Steve on");
        // The console is refused as well, and Steve stays standing.
        String refused = run("/sudo Steve sit", "state Steve");
        see(refused, "[console] [Sundries] Steve cannot be forced to run commands.", "vehicle: none");
    }

    /** /gm sets the mode of a player, whose flight FlyListener then sets; bad modes and non-ops are refused. */
    @Test
    void gameMode() throws Exception {
        run("join Steve", "join Alex op", "tick 2");
        // The stored 200% must be applied when the game mode gives flight: 0.2.
        edit("modules/fly.yml", "players.steve.speed", 200);
        run("/su reload");
        see(run("/gm c Steve", "tick 2", "state Steve"), "[console] [Sundries] Game mode of Steve set to creative.",
                "[Steve] [Sundries] CONSOLE set your game mode to creative.", "gamemode: CREATIVE",
                "allowFlight: true", "flySpeed: 0.2");
        // The number 3 is accepted and stands for spectator.
        see(run("Alex: /gm 3", "state Alex"), "[Alex] [Sundries] Your game mode is now spectator.",
                "gamemode: SPECTATOR");
        see(run("/gm x Steve"), "[console] [Sundries] Unknown game mode: x.", "/su gm <mode> [player_name]");
        // The refusal leaves the mode as it was.
        see(run("Steve: /gm s", "state Steve"), "You need the permission sundries.command.gamemode.",
                "gamemode: CREATIVE");
    }

    /** /anvil, /craft and /ender open their screens for players only, and follow the per-player feature. */
    @Test
    void screens() {
        run("join Steve op", "join Alex");
        String[][] screens = {{"anvil", "ANVIL"}, {"craft", "WORKBENCH"}, {"ender", "ENDER_CHEST"}};
        for (String[] screen : screens) {
            see(run("Steve: /" + screen[0], "state Steve"), "screen: " + screen[1]);
            see(run("/" + screen[0]), "[console] [Sundries] Only players can use this command.");
        }
        see(run("Alex: /anvil"), "You need the permission sundries.command.anvil.");
        // A per-player off overrides even an operator.
        run("/su perm anvil Steve off");
        String refused = run("Steve: /anvil", "state Steve");
        see(refused, "[Steve] [Sundries] The anvil is disabled for Steve.");
        assertFalse(refused.contains("screen: ANVIL"), refused);
    }
}
