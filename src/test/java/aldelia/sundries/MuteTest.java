package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Issue 4: /mute, /unmute, /checkmute and the mute listener. */
class MuteTest extends ServerTest {

    /** A chat mute refuses chat with reason and time left, is listed, broadcast and lifted. */
    @Test
    void chatMute() {
        run("join Steve", "join Alex");
        see(run("/mute Steve chat 5m spamming"), "[console] [Sundries] Muted Steve (chat, time left: 5m 0s)",
                "[Alex] [Sundries] Steve was muted in chat by Console (time left: 5m 0s). Reason: spamming");
        String chat = run("Steve: hello");
        // A second may pass between the mute and the chat, so either time left is accepted.
        assertTrue(chat.matches("(?s).*\\[Steve] \\[Sundries] You are muted and cannot chat \\((5m 0s|4m 59s)\\)"
                + "\\. Reason: spamming.*"), chat);
        // A muted message reaches no one.
        assertFalse(chat.contains("<Steve> hello"), chat);
        see(run("/checkmute Steve"), "Mutes of Steve", "- chat by Console (time left: ", "Reason: spamming");
        see(run("/unmute Steve chat"), "Unmuted Steve (chat)", "[Alex] [Sundries] Steve may chat again");
        see(run("Steve: hello again"), "[Alex] <Steve> hello again");
        see(run("/checkmute Steve"), "Not muted.");
    }

    /** A command mute refuses other commands but lets /mute, /unmute and /checkmute through. */
    @Test
    void commandMute() {
        run("join Steve", "/mute Steve command 5m nope");
        see(run("Steve: /su status"), "You are muted and cannot use commands (", "Reason: nope");
        for (String command : new String[] {"/mute Steve", "/unmute Steve", "/checkmute Steve"}) {
            String out = run("Steve: " + command);
            assertFalse(out.contains("cannot use commands"), out);
            // The command mute lets these through, so they fail only on permission.
            see(out, "You need the permission sundries.command.");
        }
        // A command mute leaves chat open.
        see(run("Steve: hi"), "<Steve> hi");
    }

    /** A mute is saved in modules/mute.yml and still holds after stop and start. */
    @Test
    void muteSurvivesRestart() {
        run("join Steve", "/mute Steve chat 5m spamming");
        // Mutes are keyed by the lower-cased name.
        assertEquals("spamming", yaml("modules/mute.yml").getString("mutes.steve.chat.reason"));
        restart();
        see(run("join Steve", "Steve: hello"), "You are muted and cannot chat (", "Reason: spamming");
    }

    /** A 1s mute lapses; bad type and offline players are refused. */
    @Test
    void lapseAndBadInput() throws InterruptedException {
        run("join Steve", "/mute Steve chat 1s");
        see(run("Steve: early"), "You are muted and cannot chat (1s)");
        // The sleep of 1.2 s outlasts the 1 s mute.
        Thread.sleep(1200);
        see(run("Steve: late"), "[Steve] <Steve> late");
        see(run("/unmute Steve bogus"), "Invalid mute type: bogus. Use chat, command or all.");
        see(run("/mute Nobody chat 5m"), "Player Nobody is not online.");
        see(run("/unmute Nobody"), "Player Nobody is not online.");
    }
}
