package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: the feature toggle order and the config merge. */
class RulesTest extends ServerTest {

    /** A per-player setting beats the operator default, which beats the global default. */
    @Test
    void featureOrder() {
        // Steve's setting is on, Bob has none, and Alex is an op set to off, all against a global
        // off.
        run("join Steve", "join Bob", "join Alex op", "/su function sit off", "/su perm sit Steve on",
                "/su perm sit Alex off");
        see(run("Steve: /sit"), "[Steve] [Sundries] You sat down.");
        // With no setting of his own, Bob falls to the global off.
        see(run("Bob: /sit"), "[Bob] [Sundries] Sitting is disabled.");
        // Alex's own setting beats the operator default.
        see(run("Alex: /sit"), "[Alex] [Sundries] Sitting is disabled.");
        // Without a setting of his own, Alex gets the operator default, which is on.
        see(run("/su perm sit Alex default", "Alex: /sit"), "[Alex] [Sundries] You sat down.");
    }

    /** Bypass features are off for operators unless set for them, whatever the global default. */
    @Test
    void bypassInvertsOperatorRule() {
        run("join Steve", "join Alex op");
        see(run("/sudo Alex sit"), "Made Alex run sit", "[Alex] [Sundries] You sat down.");
        run("/su function sudo_bypass on");
        see(run("/sudo Steve sit"), "Steve cannot be forced");
        // The global on does not reach operators.
        see(run("/sudo Alex sit"), "Made Alex run sit");
        // Only a setting made for the operator turns bypass on.
        see(run("/su perm sudo_bypass Alex on", "/sudo Alex sit"), "Alex cannot be forced");
    }

    /**
     * A mute.bypass setting, per player or global, neither replaces nor is replaced by the mute
     * setting beside it.
     */
    @Test
    void dottedFeatureIds() {
        run("join Steve", "/su perm mute.bypass Steve off");
        // Turning mute.bypass off must not switch off mute itself.
        see(run("/mute Steve"), "Muted Steve");
        see(run("Steve: hello"), "You are muted and cannot chat");
        run("/su perm mute Steve off", "/su perm mute.bypass Steve on");
        see(run("/su status Steve"), "- mute: disabled (player setting)", "- mute.bypass: enabled (player setting)");
        // Resetting mute leaves mute.bypass untouched.
        see(run("/su perm mute Steve default", "/su status Steve"), "- mute.bypass: enabled (player setting)");
        run("/su perm mute.bypass Steve default", "/su function mute off", "/su function mute on");
        // Switching the global mute off and on again leaves the mute in place.
        see(run("Steve: hello"), "You are muted and cannot chat");
    }

    /** On enable an old module or locale file gets the missing keys, keeps the user's values, and is stamped. */
    @Test
    void mergeOnEnable() throws Exception {
        // The server is stopped first so that stopping does not save over the hand edits.
        server.stop();
        edit("modules/mute.yml", "config-version", "0.9.0");
        edit("modules/mute.yml", "mute-settings.broadcast-on-mute", false);
        // The removed key must come back with its default, true.
        edit("modules/mute.yml", "mute-settings.broadcast-on-unmute", null);
        edit("locale/locale_en_US.yml", "locale-version", "0.9.0");
        edit("locale/locale_en_US.yml", "command.reload.success", null);
        edit("locale/locale_en_US.yml", "command.confirm.nothing_pending", "Nada.");
        start();
        assertEquals("1.0.0", yaml("modules/mute.yml").getString("config-version"));
        assertFalse(yaml("modules/mute.yml").getBoolean("mute-settings.broadcast-on-mute"));
        assertTrue(yaml("modules/mute.yml").getBoolean("mute-settings.broadcast-on-unmute"));
        assertEquals("1.0.0", yaml("locale/locale_en_US.yml").getString("locale-version"));
        // The user's edited message is still used after the merge.
        see(run("/su reload", "/su confirm"), "All configuration and language files were reloaded.", "Nada.");
    }
}
