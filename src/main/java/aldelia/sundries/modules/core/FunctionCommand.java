/*
 * Checks an admin's feature id and on/off argument, then stores that feature's global default
 * through FeatureToggleManager and reports the change with a localized status word. The checks run
 * in a fixed order: permission, argument count, feature id, then status. The first one that fails
 * decides the reply. Tab completion draws from the same TOGGLEABLE_FEATURES list that execute
 * checks against.
 */
package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.managers.FeatureToggleManager;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

/**
 * Admin command that sets the global default of one toggleable feature (config.yml
 * default-features).
 */
public class FunctionCommand extends AbstractCommand {

    public FunctionCommand(Sundries plugin) {
        super(plugin, "function", "sundries.admin.function");
    }

    /** Handles /su function &lt;feature_id&gt; &lt;on|off&gt;. */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;
        if (args.length != 2) {
            sendUsage(sender, "/su function <feature_id> <on|off>");
            return false;
        }

        // Both arguments are lowercased, so "Fly ON" is read as "fly on".
        String featureId = args[0].toLowerCase();
        String statusArg = args[1].toLowerCase();

        if (!FeatureToggleManager.TOGGLEABLE_FEATURES.contains(featureId)) {
            MessageUtils.sendError(sender, "command.function.unknown_feature", "feature_id", featureId);
            MessageUtils.sendInfo(sender, "command.function.available_features", "features_list", String.join(", ", FeatureToggleManager.TOGGLEABLE_FEATURES));
            return false;
        }

        boolean enable;
        if (statusArg.equals("on")) {
            enable = true;
        } else if (statusArg.equals("off")) {
            enable = false;
        } else {
            // Any word other than on or off, such as "true", gets the usage line followed by an
            // invalid-status error.
            sendUsage(sender, "/su function <feature_id> <on|off>");
            MessageUtils.sendError(sender, "command.invalid_status");
            return false;
        }

        plugin.getFeatureToggleManager().setDefaultGlobalFeatureStatus(featureId, enable);
        // The status word is looked up on its own and passed in as a placeholder value, so it
        // follows the active locale too.
        MessageUtils.sendSuccess(sender, "command.function.set_success",
                "feature_id", featureId,
                "status_text", plugin.getLangManager().getMessage(enable ? "status.enabled" : "status.disabled"));
        return true;
    }

    /** Suggests feature ids, then on or off. */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(permission)) return Collections.emptyList();
        List<String> options;
        if (args.length == 1) {
            options = FeatureToggleManager.TOGGLEABLE_FEATURES;
        } else if (args.length == 2) {
            options = Arrays.asList("on", "off");
        } else {
            return Collections.emptyList();
        }
        // Only the last argument is matched, as a prefix. For args ["fly", "o"] both "on" and
        // "off" are offered, and an empty last argument offers every option.
        String typed = args[args.length - 1].toLowerCase();
        return options.stream().filter(s -> s.startsWith(typed)).collect(Collectors.toList());
    }
}
