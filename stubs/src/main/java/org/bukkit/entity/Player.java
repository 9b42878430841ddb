/* Stand-in for the Paper server API (not the real Paper): an online player. */
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import standin.StandInServer;

/** A player: name, operator, game mode, flight, speeds, sneaking, and what a command sender does. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private float flySpeed = 0.1f;
    private boolean sneaking;

    /** Creates the player at the location, in survival mode with full health. */
    public Player(String name, UUID uuid, Location location) {
        super(uuid, location);
        this.name = name;
    }

    /** Creates a player who joined before, in the saved game mode with the flight it gives. */
    public Player(String name, UUID uuid, Location location, GameMode mode) {
        this(name, uuid, location);
        gameMode = mode;
        resetFlight();
    }

    /** Returns the player's name. */
    @Override
    public String getName() {
        return name;
    }

    /** Tells whether the player is an operator. */
    @Override
    public boolean isOp() {
        return op;
    }

    /** Makes the player an operator or not. */
    public void setOp(boolean value) {
        // This stub only sets the flag, while Bukkit also updates the server's operator list.
        this.op = value;
    }

    /** Asks the server whether the player holds the permission node. */
    @Override
    public boolean hasPermission(String node) {
        return StandInServer.get().hasPermission(this, node);
    }

    /** Asks the server whether the player is online. */
    @Override
    public boolean isOnline() {
        return StandInServer.get().isOnline(this);
    }

    /** True: the server has seen the player. */
    @Override
    public boolean hasPlayedBefore() {
        // Always true in this stub, even on a first join, where Bukkit gives false.
        return true;
    }

    /** Returns this player. */
    @Override
    public Player getPlayer() {
        return this;
    }

    /** Valid while online and alive. */
    @Override
    public boolean isValid() {
        return !isDead() && isOnline();
    }

    /** Runs a command line (without the leading /) as this player. */
    public boolean performCommand(String command) {
        return StandInServer.get().dispatch(this, command);
    }

    /** Prints the message as [name] text. */
    public void sendMessage(String message) {
        StandInServer.get().out("[" + name + "] " + message);
    }

    /** Prints the message as [name] plain text. */
    @Override
    public void sendMessage(Component message) {
        sendMessage(plain(message));
    }

    /** Prints the title as [name] title: ... | subtitle: .... */
    @Override
    public void showTitle(Title title) {
        StandInServer.get().out("[" + name + "] title: " + plain(title.title()) + " | subtitle: " + plain(title.subtitle()));
    }

    /** Prints [name] title cleared. */
    @Override
    public void clearTitle() {
        StandInServer.get().out("[" + name + "] title cleared");
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Returns the game mode. */
    public GameMode getGameMode() {
        return gameMode;
    }

    /**
     * Fires PlayerGameModeChangeEvent and, unless cancelled, changes the mode: creative and
     * spectator allow flight (a spectator flies), survival and adventure take it away.
     */
    public void setGameMode(GameMode mode) {
        if (mode == gameMode || StandInServer.get().call(new PlayerGameModeChangeEvent(this, mode)).isCancelled()) {
            return;
        }
        gameMode = mode;
        resetFlight();
    }

    /** Sets flight as the game mode gives it, as on a mode change, a join and a respawn. */
    public void resetFlight() {
        allowFlight = gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR;
        flying = gameMode == GameMode.SPECTATOR;
    }

    /** Tells whether the player may fly. */
    public boolean getAllowFlight() {
        return allowFlight;
    }

    /** Lets the player fly or not; taking it away also stops flying. */
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) {
            flying = false;
        }
    }

    /** Tells whether the player is flying. */
    public boolean isFlying() {
        return flying;
    }

    /** Makes the player fly or not; flying needs getAllowFlight(), as in the real server. */
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    /** Returns the fly speed (0.1 by default). */
    public float getFlySpeed() {
        return flySpeed;
    }

    /** Sets the fly speed, from -1 to 1. */
    public void setFlySpeed(float value) {
        checkSpeed(value);
        flySpeed = value;
    }

    private static void checkSpeed(float value) {
        if (value < -1f) {
            throw new IllegalArgumentException(value + " is too low");
        }
        if (value > 1f) {
            throw new IllegalArgumentException(value + " is too high");
        }
    }

    /** Tells whether the player is sneaking. */
    public boolean isSneaking() {
        return sneaking;
    }

    /** Sets whether the player is sneaking. */
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    /** Returns the location of the player's eyes (1.62 above the feet, 1.27 when sneaking). */
    public Location getEyeLocation() {
        return getLocation().add(0, sneaking ? 1.27 : 1.62, 0);
    }

    /** Sends the inventory to the client; nothing to do in the stand-in. */
    public void updateInventory() {
    }
}
