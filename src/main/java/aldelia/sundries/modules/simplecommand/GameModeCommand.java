package aldelia.sundries.modules.simplecommand;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles "/gm <mode> [player]". The mode is a full name, its short form (s, c, a, sp) or 0-3.
 * While vanilla permissions are configured, minecraft.command.gamemode replaces both plugin nodes.
 */
public class GameModeCommand extends AbstractCommand {

    private static final String USAGE = "/su gm <mode> [player_name]";

    /** Creates the command under the "gm" name and its permission node. */
    public GameModeCommand(Sundries plugin) {
        super(plugin, "gm", "sundries.command.gamemode");
    }

    /** Sets the game mode of the sender or of the named online player. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // There is no checkPermission here, because the node depends on the form and is checked
        // below.
        if (args.length < 1 || args.length > 2) {
            sendUsage(sender, USAGE);
            return false;
        }
        boolean others = args.length == 2;
        // The self form acts on the sender, so the console is stopped before anything else.
        if (!others && !isPlayer(sender)) return true;

        // With vanilla permissions both forms check the same node, so holding it also allows
        // changing other players.
        String node = permissionNode(others);
        if (!sender.hasPermission(node)) {
            MessageUtils.sendError(sender, "command.no_permission", "permission", node);
            return true;
        }

        // The mode is parsed only after the permission check, so a sender without the node gets
        // the permission error even for a bad mode.
        GameMode mode = parseMode(args[0]);
        if (mode == null) {
            MessageUtils.sendError(sender, "command.gamemode.invalid_mode", "mode", args[0]);
            sendUsage(sender, USAGE);
            return false;
        }

        // args[1] is read only in the others form, since the self form's target is the sender and
        // never null.
        Player targetPlayer = others ? Bukkit.getPlayer(args[1]) : (Player) sender;
        if (targetPlayer == null) {
            MessageUtils.sendError(sender, "command.not_online", "player_name", args[1]);
            return false;
        }

        // The server fires the game mode change event, which FlyListener follows up.
        targetPlayer.setGameMode(mode);
        // Example: GameMode.SPECTATOR is shown as "spectator".
        String modeName = mode.name().toLowerCase();
        // A player who names themself gets the self message, because the target is then the
        // sender.
        if (sender == targetPlayer) {
            MessageUtils.sendSuccess(sender, "command.gamemode.set_self", "gamemode", modeName);
        } else {
            MessageUtils.sendSuccess(sender, "command.gamemode.set_other", "player_name", targetPlayer.getName(), "gamemode", modeName);
            MessageUtils.sendMessage(targetPlayer, "command.gamemode.set_by_other", "sender_name", sender.getName(), "gamemode", modeName);
        }
        return true;
    }

    /** Suggests mode names first, then online player names to holders of the node for others. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        List<String> options;
        // Only full mode names are suggested, though short forms and 0-3 are accepted too.
        if (args.length == 1 && sender.hasPermission(permissionNode(false))) {
            options = Arrays.asList("survival", "creative", "adventure", "spectator");
        } else if (args.length == 2 && sender.hasPermission(permissionNode(true))) {
            options = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
        String typed = args[args.length - 1].toLowerCase();
        // Names are compared in lower case, so "st" offers a player named "Steve".
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(typed))
                .collect(Collectors.toList());
    }

    /** The node checked for the self or the others form, following the vanilla-permission setting. */
    private String permissionNode(boolean others) {
        // The setting is read on every call, so a reload switches the node without re-registering
        // the command.
        if (plugin.getConfigManager().useVanillaGamemodePermissions()) {
            return "minecraft.command.gamemode";
        }
        return others ? "sundries.command.gamemode.others" : permission;
    }

    /** Reads a mode argument case-insensitively; null when it names no mode. */
    private static GameMode parseMode(String arg) {
        // Lower-casing accepts forms such as "S" and "Creative".
        return switch (arg.toLowerCase()) {
            case "survival", "s", "0" -> GameMode.SURVIVAL;
            case "creative", "c", "1" -> GameMode.CREATIVE;
            case "adventure", "a", "2" -> GameMode.ADVENTURE;
            case "spectator", "sp", "3" -> GameMode.SPECTATOR;
            default -> null;
        };
    }
}
