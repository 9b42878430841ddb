package aldelia.sundries.modules.simplegui;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /craft: opens a crafting table screen for the sending player, wherever they stand.
 */
public class CraftCommand extends AbstractCommand {

    /** Creates the command under the "craft" name and its permission node. */
    public CraftCommand(Sundries plugin) {
        super(plugin, "craft", "sundries.command.craft");
    }

    /** Opens the screen for a player whose craft feature is enabled; the console is refused. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // isPlayer comes first, so the console gets the player-only message and is never cast to
        // Player.
        if (!isPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!checkPermission(sender)) return true;

        // The per-player craft feature can refuse a player who holds the permission node.
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(player, "craft")) {
            MessageUtils.sendError(sender, "command.craft.feature_disabled_for_player", "player_name", player.getName());
            return true;
        }

        // force = true opens the screen without a real crafting table at the location.
        player.openWorkbench(player.getLocation(), true);
        // No message is sent on success, since the open screen itself shows the result.
        return true;
    }

    /** The command takes no arguments, so nothing is suggested. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
