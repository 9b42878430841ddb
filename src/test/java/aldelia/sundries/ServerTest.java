package aldelia.sundries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Base of the tests: the stand-in server loads Sundries from target/classes (its plugin.yml and
 * main class) in a fresh folder, and the tests type console lines and read what comes back.
 */
public abstract class ServerTest {
    /**
     * Each test gets a fresh, empty folder.
     */
    @TempDir
    protected Path dir;
    protected StandInServer server;
    /**
     * Output collects across restarts; run slices off only the new lines.
     */
    protected final List<String> out = new ArrayList<>();

    @BeforeEach
    void startServer() {
        start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Starts a new server with the plugin in the test's folder. */
    protected void start() {
        // Every printed line goes into out.
        server = new StandInServer(dir.toFile(), new File("target/classes"), out::add);
        server.start();
    }

    /** Stops the server and starts a new one on the same folder, as a server restart does. */
    protected void restart() {
        server.stop();
        start();
    }

    /** Runs console lines and returns what they printed, one line each. */
    protected String run(String... lines) {
        // Output before this call is skipped.
        int from = out.size();
        for (String line : lines) {
            server.line(line);
        }
        // The subList view is joined at once, before out grows again.
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Asserts that the output holds every part. */
    protected static void see(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), "expected '" + part + "' in:\n" + output);
        }
    }

    /** The file under plugins/Sundries. */
    protected File file(String path) {
        return new File(dir.toFile(), "plugins/Sundries/" + path);
    }

    /** Loads a YAML file under plugins/Sundries. */
    protected YamlConfiguration yaml(String path) {
        // The file is read again on every call, so it shows what is on disk right now.
        return YamlConfiguration.loadConfiguration(file(path));
    }

    /**
     * Sets a value in a file under plugins/Sundries by hand, as a user editing it would; follow it
     * with /su reload, since stopping saves the plugin's own copy over the file.
     */
    protected void edit(String path, String key, Object value) throws IOException {
        // Read, change and write. Setting null removes the key.
        YamlConfiguration config = yaml(path);
        config.set(key, value);
        config.save(file(path));
    }
}
