/*
 * Lifts mutes: it checks that the plugin and the global mute feature are on, resolves an online
 * target and an optional mute type, picks a self or others permission, and hands the unmute to
 * MuteManager. Tab completion suggests online players plus names read from the stored mute keys,
 * then the three type words.
 */
package aldelia.sundries.modules.mute;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /unmute command logic.
 */
public class UnmuteCommand extends AbstractCommand {

    private final MuteManager muteManager;

    public UnmuteCommand(Sundries plugin) {
        // The others permission is what the superclass receives; execute then checks self or
        // others for each target.
        super(plugin, "unmute", "sundries.command.unmute.others"); // Admin permission for base
        this.muteManager = plugin.getMuteManager();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Uses the global default for the mute feature, not a per-player toggle, and runs before
        // any argument is read, so with the feature off even the usage text is withheld.
        if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getFeatureToggleManager().getDefaultGlobalFeatureStatus("mute")) {
            MessageUtils.sendError(sender, "command.mute.feature_disabled");
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender, "/unmute <player> [chat|command|all]");
            return true;
        }

        String targetPlayerName = args[0];
        Player targetPlayer = Bukkit.getPlayer(targetPlayerName);
        if (targetPlayer == null) {
            MessageUtils.sendError(sender, "command.not_online", "player_name", targetPlayerName);
            return true;
        }

        // With no second argument every kind of mute is lifted; valueOf accepts any MuteType
        // constant name in any case, so chat becomes CHAT, and an unknown word stops here with an
        // error.
        MuteType unmuteType = MuteType.ALL;
        if (args.length >= 2) {
            try {
                unmuteType = MuteType.valueOf(args[1].toUpperCase());
            } catch (IllegalArgumentException e) {
                MessageUtils.sendError(sender, "command.mute.invalid_type", "type_arg", args[1]);
                return true;
            }
        }
        
        // Self means a player sender whose name equals the target's, ignoring case; the console
        // never counts as self.
        boolean isSelfUnmute = sender instanceof Player && sender.getName().equalsIgnoreCase(targetPlayer.getName());
        String requiredPermission;
        // A sender targeting themselves needs the self permission, anyone else the others
        // permission.
        if (unmuteType == MuteType.ALL) {
            requiredPermission = isSelfUnmute ? "sundries.command.unmute.self" : "sundries.command.unmute.others";
        } else {
            requiredPermission = isSelfUnmute ? "sundries.command.unmute.self" : "sundries.command.unmute.others";
        }

        if (!sender.hasPermission(requiredPermission)) {
            MessageUtils.sendError(sender, "command.no_permission", "permission", requiredPermission);
            return true;
        }

        muteManager.unmutePlayer(targetPlayer, unmuteType, sender, true);
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only holders of the others permission get suggestions.
        if (!sender.hasPermission("sundries.command.unmute.others")) {
            return Collections.emptyList();
        }

        List<String> completions = new ArrayList<>();
        String currentArg = args[args.length - 1].toLowerCase();

        if (args.length == 1) {
            completions.addAll(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()));
            
            // Mute keys are UUID strings in uuid storage mode and names otherwise; a UUID key is
            // turned into a name through the offline player, and a key that fails to parse or has
            // no known name becomes null and is dropped.
            String storageMode = plugin.getConfigManager().getStorageMode("mute");
            List<String> offlineMutedPlayers = plugin.getMuteConfig().getAllMutedPlayerKeys().stream()
                .map(key -> {
                    if ("uuid".equals(storageMode)) {
                        try {
                            return Bukkit.getOfflinePlayer(UUID.fromString(key)).getName();
                        } catch (Exception e) { return null; }
                    }
                    return key; // In name mode, key is the name
                })
                .filter(name -> name != null)
                .collect(Collectors.toList());
            completions.addAll(offlineMutedPlayers);
            
            // distinct drops online players who are also in the mute store; matching is a
            // case-insensitive prefix, so st offers Steve.
            return completions.stream().distinct().filter(p -> p.toLowerCase().startsWith(currentArg)).collect(Collectors.toList());
        }
        
        // The second argument offers the type words from the usage text.
        if (args.length == 2) {
            return Arrays.asList("chat", "command", "all").stream()
                    .filter(s -> s.toLowerCase().startsWith(currentArg))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }
}
