package aldelia.sundries.modules.simplecommand;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /suicide: a player with the suicide feature enabled kills themself.
 */
public class SuicideCommand extends AbstractCommand {

    /** Creates the command under the "suicide" name and its permission node. */
    public SuicideCommand(Sundries plugin) {
        super(plugin, "suicide", "sundries.command.suicide");
    }

    /** Kills the sending player; the console is told the command is for players. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // isPlayer comes before checkPermission, so the console gets the player-only message
        // rather than a permission error.
        if (!isPlayer(sender)) return true;
        // The cast relies on the isPlayer check just above.
        Player player = (Player) sender;
        if (!checkPermission(sender)) return true;

        // The feature is read for the sender, who is also the player who dies.
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(player, "suicide")) {
            MessageUtils.sendError(sender, "command.suicide.feature_disabled_for_player", "player_name", player.getName());
            return true;
        }

        // Health 0 lets the server run its normal death handling (drops, death event).
        player.setHealth(0);
        MessageUtils.sendSuccess(sender, "command.suicide.success");
        return true;
    }

    /** The command takes no arguments, so nothing is suggested. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
