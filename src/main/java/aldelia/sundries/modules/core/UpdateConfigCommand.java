/*
 * Handles the "updateconfig" subcommand, which runs ConfigUpdater when the config's recorded
 * version differs from the plugin's version and then reloads plugin logic. A console sender
 * triggers the update and reload at once. A player instead has a confirmation action stored under
 * their UUID in the plugin's confirmations map and receives a warning naming the old and new
 * versions.
 */
package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.ConfigUpdater;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UpdateConfigCommand extends AbstractCommand {

    public UpdateConfigCommand(Sundries plugin) {
        super(plugin, "updateconfig", "sundries.admin.updateconfig");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;

        String pluginVersion = plugin.getDescription().getVersion();
        String configVersion = plugin.getConfigManager().getConfigVersion();

        // Any difference, older or newer, counts as needing an update; only an exact string match
        // skips it.
        if (pluginVersion.equals(configVersion)) {
            MessageUtils.sendInfo(sender, "command.updateconfig.already_latest", "version", pluginVersion);
            return true;
        }

        if (!(sender instanceof Player player)) {
            MessageUtils.sendInfo(sender, "command.updateconfig.console_auto_update");
             try {
                new ConfigUpdater(plugin).update();
                // The reload runs only if update returns without throwing. On failure the error is
                // sent and logged, and the command still returns true.
                plugin.reloadPluginLogic();
            } catch (Exception e) {
                MessageUtils.sendError(sender, "command.updateconfig.update_failed");
                plugin.getLogger().severe("Config update failed: " + e.getMessage());
            }
            return true;
        }

        // Putting under the player's UUID replaces any confirmation already pending for that
        // player. The action takes its sender as the parameter s instead of capturing player.
        plugin.getConfirmations().put(player.getUniqueId(), s -> {
            try {
                MessageUtils.sendInfo(s, "command.updateconfig.starting_update");
                new ConfigUpdater(plugin).update();
                MessageUtils.sendSuccess(s, "command.updateconfig.update_success");
                plugin.reloadPluginLogic();
                MessageUtils.sendSuccess(s, "command.updateconfig.reload_success");
            } catch (Exception e) {
                MessageUtils.sendError(s, "command.updateconfig.update_failed");
                plugin.getLogger().severe("Config update failed: " + e.getMessage());
            }
        });

        MessageUtils.sendWarning(sender, "command.updateconfig.confirmation_required", "old_version", configVersion, "new_version", pluginVersion);
        
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
