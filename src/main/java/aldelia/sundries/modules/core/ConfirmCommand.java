package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs the action a player was asked to confirm, such as a config update.
 */
public class ConfirmCommand extends AbstractCommand {

    public ConfirmCommand(Sundries plugin) {
        super(plugin, "confirm", "sundries.command.confirm");
    }

    /** Runs and clears the sender's pending action, or says there is none. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Permission is checked before the entry is removed, so a refused sender keeps their
        // pending action.
        if (!checkPermission(sender)) return true;
        // Pending actions are keyed by player UUID, so the console never has one. The entry is
        // removed before it runs, so each confirmation runs once.
        Consumer<CommandSender> pending = sender instanceof Player player
                ? plugin.getConfirmations().remove(player.getUniqueId()) : null;
        // Null both for the console and for a player with nothing waiting.
        if (pending == null) {
            MessageUtils.sendInfo(sender, "command.confirm.nothing_pending");
            return true;
        }
        // The action receives whoever confirmed, so it can reply to them.
        pending.accept(sender);
        return true;
    }

    /** Takes no arguments, so offers none. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
