/* Stand-in for the Paper server (not the real Paper): the server behind the API, with its console. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** A small server that loads one plugin, plays console lines against it and runs ticks. */
public class StandInServer implements Server {
    private static StandInServer current;

    private final File workDir;
    private final File pluginSource;
    private final Consumer<String> sink;
    private final List<World> worlds = new ArrayList<>();
    /** Online players by lower-case name, in the order they joined. */
    private final Map<String, Player> online = new LinkedHashMap<>();
    /** Name of every player who ever joined, by id. */
    private final Map<UUID, String> known = new LinkedHashMap<>();
    /** Players who left, by id: what a join brings back. */
    private final Map<UUID, Player> left = new HashMap<>();
    /** Plugin commands by lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Declared permission nodes (lower case) with their defaults. */
    private final Map<String, PermissionDefault> permissions = new HashMap<>();
    private final Map<String, Consumer<String[]>> lines = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new Console();
    private JavaPlugin plugin;
    private long currentTick;

    /** The console: holds every permission; its messages print as "[console] text". */
    private final class Console implements ConsoleCommandSender {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException("Cannot change operator status of server console");
        }

        @Override
        public void sendMessage(String message) {
            // Console messages print with a "[console] " prefix and as plain text with formatting
            // dropped, unlike Paper's console, which logs the message without such a prefix.
            out("[console] " + message);
        }

        @Override
        public void sendMessage(Component message) {
            sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
        }
    }

    /** A server in workDir for the plugin jar or classes folder; it becomes the current server. */
    public StandInServer(File workDir, File pluginSource, Consumer<String> out) {
        this.workDir = workDir;
        this.pluginSource = pluginSource;
        this.sink = out;
        current = this;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.add(new World(name));
        }
        addLine("join", this::join);
        addLine("quit", words -> {
            Player player = need(words[0]);
            if (player != null) {
                call(new PlayerQuitEvent(player, Component.text(player.getName() + " left the game")));
                online.remove(player.getName().toLowerCase());
                left.put(player.getUniqueId(), player);
            }
        });
        addLine("tick", words -> tick(words.length == 0 ? 1 : Integer.parseInt(words[0])));
        addLine("state", words -> {
            Player player = need(words[0]);
            if (player != null) {
                PlayerState.describe(player).forEach(this::out);
            }
        });
        addLine("stop", words -> stop());
        GameLines.register(this);
    }

    /** The server made last. */
    public static StandInServer get() {
        return current;
    }

    /** Loads plugin.yml and the main class from the plugin source, then enables the plugin. */
    public synchronized void start() {
        PluginDescriptionFile description;
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {pluginSource.toURI().toURL()}, getClass().getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) {
                throw new IllegalStateException("No plugin.yml in " + pluginSource);
            }
            URLConnection connection = yml.openConnection();
            connection.setUseCaches(false);
            try (InputStream in = connection.getInputStream()) {
                description = new PluginDescriptionFile(in);
            }
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(workDir, "plugins/" + description.getName()), loader);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin from " + pluginSource, e);
        }
        description.getPermissions().forEach(p -> permissions.put(p.getName().toLowerCase(), p.getDefault()));
        Map<String, PluginCommand> aliases = new LinkedHashMap<>();
        description.getCommands().forEach((name, settings) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (settings.get("usage") != null) {
                command.setUsage(String.valueOf(settings.get("usage")));
            }
            commands.put(name.toLowerCase(), command);
            Object names = settings.get("aliases");
            for (Object alias : names instanceof List<?> list ? list : names == null ? List.of() : List.of(names)) {
                aliases.putIfAbsent(String.valueOf(alias).toLowerCase(), command);
            }
        });
        // Aliases never take a name that a command already has.
        aliases.forEach(commands::putIfAbsent);
        plugin.getLogger().info("Enabling " + description.getFullName());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException | Error e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + description.getFullName() + " (Is it up to date?): " + e);
            e.printStackTrace();
        }
    }

    /** Disables the plugin (once), cancels its tasks and removes its listeners. */
    public synchronized void stop() {
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }
        String name = plugin.getDescription().getFullName();
        plugin.getLogger().info("Disabling " + name);
        try {
            plugin.setEnabled(false);
        } catch (RuntimeException | Error e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + name + ": " + e);
            e.printStackTrace();
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** Runs n ticks: each runs the scheduled tasks that are due. */
    public synchronized void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            scheduler.mainThreadHeartbeat(currentTick);
        }
    }

    /** Handles one console line (see the README for the lines). */
    public synchronized void line(String text) {
        String line = text.stripLeading();
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        int space = line.indexOf(' ');
        String verb = space < 0 ? line.stripTrailing() : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1);
        if (verb.endsWith(":") && verb.length() > 1) {
            Player player = need(verb.substring(0, verb.length() - 1));
            if (player != null) {
                playerLine(player, rest);
            }
        } else if (verb.equals("complete")) {
            complete(rest);
        } else if (lines.containsKey(verb)) {
            lines.get(verb).accept(rest.isBlank() ? new String[0] : rest.trim().split("\\s+"));
        } else {
            out("Unknown line: " + text);
        }
    }

    private void join(String[] words) {
        String name = words[0];
        if (player(name) != null) {
            out(name + " is already online");
            return;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player before = left.get(uuid);
        Player player;
        if (before == null) {
            player = new Player(name, uuid, world("world").getSpawnLocation());
        } else {
            // A server keeps place, mode, health, items and fly speed; flight comes from the mode.
            player = new Player(name, uuid, before.getLocation(), before.getGameMode());
            if (before.getHealth() > 0) {
                player.setHealth(before.getHealth());
            }
            player.getInventory().setContents(before.getInventory().getContents());
            player.setFlySpeed(before.getFlySpeed());
        }
        player.setOp(words.length > 1 && words[1].equalsIgnoreCase("op"));
        online.put(name.toLowerCase(), player);
        call(new PlayerJoinEvent(player, Component.text(name + " joined the game")));
        known.put(uuid, name);
    }

    /** A player types a command ("/...") or chats. */
    private void playerLine(Player player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = call(new PlayerCommandPreprocessEvent(player, text));
            if (!event.isCancelled()) {
                dispatch(event.getPlayer(), event.getMessage().substring(1));
            }
            return;
        }
        // Chat is fired here with async set to false on the thread handling the console line,
        // unlike Paper, which fires player chat asynchronously, off the main thread.
        AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(false, player, text, new HashSet<>(online())));
        if (!event.isCancelled()) {
            Component message = Component.text("<" + player.getName() + "> " + event.getMessage());
            online().stream().filter(event.getRecipients()::contains).forEach(p -> p.sendMessage(message));
        }
    }

    /** Prints the tab completions for "who partly-typed-line". */
    private void complete(String rest) {
        int space = rest.indexOf(' ');
        String who = space < 0 ? rest : rest.substring(0, space);
        String typed = space < 0 ? "" : rest.substring(space + 1);
        CommandSender sender = who.equalsIgnoreCase("console") ? console : need(who);
        if (sender == null) {
            return;
        }
        typed = typed.startsWith("/") ? typed.substring(1) : typed;
        List<String> result;
        int cut = typed.indexOf(' ');
        if (cut < 0) {
            String prefix = typed.toLowerCase();
            result = commands.keySet().stream().filter(label -> label.startsWith(prefix)).sorted().toList();
        } else {
            String label = typed.substring(0, cut).toLowerCase();
            PluginCommand command = commands.get(label);
            result = command == null ? null : command.tabComplete(sender, label, typed.substring(cut + 1).split(" ", -1));
        }
        out("Completions: " + (result == null || result.isEmpty() ? "(none)" : String.join(", ", result)));
    }

    /** The online player of this name, or null after printing "Unknown player: name". */
    private Player need(String name) {
        Player player = player(name);
        if (player == null) {
            out("Unknown player: " + name);
        }
        return player;
    }

    /** Prints one output line to the sink. */
    public void out(String text) {
        sink.accept(text);
    }

    /** Fires the event through the registered handlers and returns it. */
    public <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    /** Runs a command line (no leading '/') for the sender; false if there is no such command. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words.length == 0 ? "" : words[0].toLowerCase();
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + plugin.getDescription().getFullName() + ": " + e);
            e.printStackTrace();
        }
        return true;
    }

    /** Whether the sender holds the node: the console always; a player as plugin.yml's default says (undeclared: operators). */
    public boolean hasPermission(CommandSender who, String node) {
        if (!(who instanceof Player)) {
            return true;
        }
        return permissions.getOrDefault(node.toLowerCase(), PermissionDefault.OP).getValue(who.isOp());
    }

    /** The online players in the order they joined. */
    public Collection<Player> online() {
        return List.copyOf(online.values());
    }

    /** The online player of this name (case-insensitive), or null. */
    public Player player(String name) {
        return online.get(name.toLowerCase());
    }

    /** Whether this player object is online. */
    public boolean isOnline(Player player) {
        return online.get(player.getName().toLowerCase()) == player;
    }

    /** The world of this name, or null. */
    public World world(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    /** All worlds. */
    public List<World> worlds() {
        return List.copyOf(worlds);
    }

    /** The loaded plugin (null before start). */
    public org.bukkit.plugin.Plugin plugin() {
        return plugin;
    }

    /** Adds a console line: the handler gets the words after the verb. */
    public void addLine(String verb, Consumer<String[]> handler) {
        lines.put(verb, handler);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return online();
    }

    @Override
    public Player getPlayer(String name) {
        Player found = player(name);
        if (found != null) {
            return found;
        }
        // Else the shortest name starting with it, as Bukkit does.
        for (Player player : online.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = player(name);
        if (player != null) {
            return player;
        }
        for (Map.Entry<UUID, String> entry : known.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                return new OfflineRecord(entry.getValue(), entry.getKey(), true);
            }
        }
        return new OfflineRecord(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), false);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        if (player != null) {
            return player;
        }
        return new OfflineRecord(known.get(id), id, known.containsKey(id));
    }

    @Override
    public World getWorld(String name) {
        return world(name);
    }

    @Override
    public List<World> getWorlds() {
        return worlds();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return Inventories.create(owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return Inventories.create(owner, type, Component.text(title));
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
        // Only these four recipes are ever iterated, unlike Paper, whose recipe iterator covers
        // every recipe the server has loaded.
        return Recipes.iterator();
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Runs the server in the current folder with the plugin jar given: console lines from stdin until stop or EOF, 20 ticks a second. */
    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-standin-1.0.0.jar <plugin jar>");
            System.exit(2);
        }
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("").getAbsoluteFile(), new File(args[0]), stdout::println);
        server.start();
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            try {
                server.tick(1);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                stdout.println("Error: " + e);
                e.printStackTrace();
            }
        }
        ticker.shutdown();
        ticker.awaitTermination(1, TimeUnit.SECONDS);
        server.stop();
    }
}
