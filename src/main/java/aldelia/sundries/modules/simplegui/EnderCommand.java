package aldelia.sundries.modules.simplegui;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /ender: opens the sending player's own ender chest, wherever they stand.
 */
public class EnderCommand extends AbstractCommand {

    /** Creates the command under the "ender" name and its permission node. */
    public EnderCommand(Sundries plugin) {
        super(plugin, "ender", "sundries.command.ender");
    }

    /** Opens the screen for a player whose ender feature is enabled; the console is refused. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // isPlayer comes first, so the console gets the player-only message and is never cast to
        // Player.
        if (!isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!checkPermission(sender)) return true;

        // The per-player ender feature can refuse a player who holds the permission node.
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(player, "ender")) {
            MessageUtils.sendError(sender, "command.ender.feature_disabled_for_player", "player_name", player.getName());
            return true;
        }

        // getEnderChest is the player's own ender chest inventory, so items moved here change what
        // the player stores.
        player.openInventory(player.getEnderChest());
        return true;
    }

    /** The command takes no arguments, so nothing is suggested. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
