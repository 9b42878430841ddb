package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The plugin's lifecycle and the /su commands. */
class CoreTest extends ServerTest {

    /** Issue 2: enabling creates the files, /su lists the subcommands, stop saves. */
    @Test
    void enableHelpAndStop() {
        // Enabling alone must create every one of these files.
        for (String path : new String[] {"config.yml", "features.yml", "modules/fly.yml", "modules/god.yml",
                "modules/autocrafter.yml", "modules/mute.yml", "locale/locale_en_US.yml", "locale/locale_zh_CN.yml"}) {
            assertTrue(file(path).isFile(), path);
        }
        see(run("/su"), "Available commands:", "- /su status", "- /su off");
        run("join Alex op", "Alex: /god");
        // With the file deleted, the assertion below can only pass if stopping writes it again.
        assertTrue(file("modules/god.yml").delete());
        run("stop");
        // Names are stored in lower case.
        assertTrue(yaml("modules/god.yml").getStringList("god-players").contains("alex"));
    }

    /** Help: an unknown subcommand, and a non-op player's listing. */
    @Test
    void helpErrors() {
        see(run("/su bogus"), "Unknown subcommand: bogus", "[console] /su [subcommand]");
        String help = run("join Steve", "Steve: /su");
        see(help, "[Steve] [Sundries] - /su sit", "- /su confirm");
        // A non-op must not see subcommands that only operators may use.
        assertFalse(help.contains("/su off") || help.contains("/su perm"), help);
    }

    /** Tab completion: subcommands the sender may use, then each command's own arguments. */
    @Test
    void tabCompletion() {
        // Only subcommands Steve may use are offered, filtered by the typed prefix.
        see(run("join Steve", "complete Steve /su s"), "Completions: sit, suicide");
        see(run("complete console /su perm fly_p"), "Completions: fly_persistence");
        see(run("complete console /su perm sit St"), "Completions: Steve");
        see(run("complete console /gm s"), "Completions: survival, spectator");
        run("/su off");
        // Once the plugin is off, "o" completes to "on" only.
        see(run("complete console /su o"), "Completions: on");
    }

    /** Issue 3: /su lang switches, survives a restart, and lists the codes for an unknown one. */
    @Test
    void language() {
        see(run("/su lang xx_XX"), "Available: en_US, zh_CN");
        // The new language takes effect straight away, for the very next message.
        see(run("/su lang zh_CN", "/su on"), "语言已切换为 zh_CN", "Sundries 已经是启用状态");
        restart();
        // This reply is in Chinese only if the choice was saved and reloaded.
        see(run("/su confirm"), "你没有需要确认的操作");
        assertEquals("zh_CN", yaml("config.yml").getString("language"));
    }

    /** Issue 5: /su off stops commands and listeners, /su on brings both back. */
    @Test
    void switchOffAndOn() {
        // God mode cancels KILL damage.
        see(run("join Alex op", "Alex: /god", "damage Alex KILL 5"), "damage: cancelled");
        see(run("/su off", "/su off"), "Sundries is now disabled.", "Sundries is already disabled.");
        assertFalse(yaml("config.yml").getBoolean("plugin-enabled"));
        // While the plugin is off, the command is refused and the damage lands: 20 − 5 = 15.
        see(run("Alex: /god", "damage Alex KILL 5"), "[Alex] [Sundries] Sundries is disabled. Enable it with /su on.",
                "damage: health 15");
        // Alex's god mode survived off and on, so this /god turns it off.
        see(run("/su on", "damage Alex KILL 5", "Alex: /god"), "Sundries is now enabled.", "damage: cancelled",
                "God mode disabled.");
        assertTrue(yaml("config.yml").getBoolean("plugin-enabled"));
    }

    /** Issue 5: a player's /su updateconfig waits for /su confirm, which merges and stamps. */
    @Test
    void updateConfigConfirmed() throws Exception {
        // An old version stamp and a missing key make the file look outdated.
        edit("config.yml", "config-version", "0.9.0");
        edit("config.yml", "debug-mode", null);
        see(run("/su reload", "join Alex op", "Alex: /su updateconfig"), "from 0.9.0 to 1.0.0. Type /su confirm");
        // A player's request only waits for confirmation. The file stays unchanged until /su
        // confirm.
        assertEquals("0.9.0", yaml("config.yml").getString("config-version"));
        see(run("Alex: /su confirm"), "The configuration was updated.");
        assertEquals("1.0.0", yaml("config.yml").getString("config-version"));
        assertTrue(yaml("config.yml").isSet("debug-mode"));
        // The pending update is used up once confirmed. The console never had one of its own.
        see(run("Alex: /su confirm", "/su confirm"), "[Alex] [Sundries] You have nothing to confirm.",
                "[console] [Sundries] You have nothing to confirm.");
    }

    /** Issue 5: /su function sets a global default; an unknown id is refused. */
    @Test
    void function() {
        see(run("join Steve", "/su function sit off"), "Global default of sit set to disabled");
        // The global default is stored under default-features.
        assertFalse(yaml("config.yml").getBoolean("default-features.sit"));
        see(run("/su status Steve"), "- sit: disabled\n");
        see(run("Steve: /sit"), "Sitting is disabled.");
        // An unknown id lists the valid ones.
        see(run("/su function bogus on"), "Unknown feature: bogus", "Available features: suicide");
    }

    /** Issue 5: /su reload picks up a hand edit of config.yml. */
    @Test
    void reload() throws Exception {
        // A hand edit on disk, picked up only by the reload.
        edit("config.yml", "language", "zh_CN");
        see(run("/su reload"), "已重新加载所有配置和语言文件");
    }

    /** Issues 11 and 12: /su status shows the plugin, the defaults and a player's features with sources. */
    @Test
    void status() {
        String status = run("join Steve", "join Alex op", "/su perm fly_persistence Steve off", "/su status Steve");
        see(status, "Plugin: enabled", "Global feature defaults:", "- fly_persistence: enabled\n", "Features of Steve:",
                "- fly_persistence: disabled (player setting)", "- sit: enabled (global default)");
        // An operator with no setting of their own gets the operator default.
        see(run("/su status Alex"), "- sit: enabled (operator default)");
        see(run("/su status Nobody"), "Player Nobody is not online.");
    }

    /** Issue 12: in uuid storage mode /su perm and /su status use the player's UUID. */
    @Test
    void statusInUuidMode() throws Exception {
        edit("config.yml", "storage-modes.features", "uuid");
        run("/su reload", "join Steve", "/su perm fly_persistence Steve off");
        see(run("/su status Steve"), "- fly_persistence: disabled (player setting)");
        // The UUID key is derived from "OfflinePlayer:" plus the name.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        // The fallback is true, so a missing key fails the check.
        assertFalse(yaml("features.yml").getBoolean("players." + uuid + ".fly_persistence", true));
    }

    /** Issue 11: /su perm sets, follows and removes a player's setting; bad ids and names are refused. */
    @Test
    void perm() {
        run("join Steve", "/su perm fly_persistence Steve off");
        see(run("/fly Steve keep"), "Keeping flight is disabled.");
        see(run("/su perm fly_persistence Steve default"), "now follows the default");
        // Going back to the default removes the player's entry altogether.
        assertFalse(yaml("features.yml").isSet("players.steve"));
        see(run("/fly Steve keep"), "is now kept across rejoins");
        see(run("/su perm bogus Steve on"), "Unknown feature: bogus");
        see(run("/su perm sit Nobody off"), "Player Nobody was not found.");
        // A player who has quit can still be set by name.
        see(run("quit Steve", "/su perm sit Steve off"), "Feature sit for Steve set to disabled");
    }

    /** Issue 11: the console's /su updateconfig merges at once, keeping the user's values. */
    @Test
    void updateConfigFromConsole() throws Exception {
        edit("config.yml", "config-version", "0.9.0");
        edit("config.yml", "allow-survival-fly", true);
        // The removed key must come back with its default, 5. The fallback of 0 makes a missing
        // key fail.
        edit("config.yml", "afk.timeout-minutes", null);
        see(run("/su reload", "/su updateconfig"), "Updating the configuration now");
        assertEquals("1.0.0", yaml("config.yml").getString("config-version"));
        // The user's own value survives the merge.
        assertTrue(yaml("config.yml").getBoolean("allow-survival-fly"));
        assertEquals(5, yaml("config.yml").getInt("afk.timeout-minutes", 0));
        see(run("/su updateconfig"), "already at version 1.0.0");
    }
}
