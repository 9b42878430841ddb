package aldelia.sundries.modules.simplegui;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /anvil: opens an anvil screen for the sending player, wherever they stand.
 */
public class AnvilCommand extends AbstractCommand {

    /** Creates the command under the "anvil" name and its permission node. */
    public AnvilCommand(Sundries plugin) {
        super(plugin, "anvil", "sundries.command.anvil");
    }

    /** Opens the screen for a player whose anvil feature is enabled; the console is refused. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // isPlayer comes first, so the console gets the player-only message and is never cast to
        // Player.
        if (!isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!checkPermission(sender)) return true;

        // The per-player anvil feature can refuse a player who holds the permission node.
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(player, "anvil")) {
            MessageUtils.sendError(sender, "command.anvil.feature_disabled_for_player", "player_name", player.getName());
            return true;
        }

        // force = true opens the screen without a real anvil block at the location.
        player.openAnvil(player.getLocation(), true);
        // No message is sent on success, since the open screen itself shows the result.
        return true;
    }

    /** The command takes no arguments, so nothing is suggested. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
