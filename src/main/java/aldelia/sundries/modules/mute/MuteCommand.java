/*
 * Mutes an online player for chat, commands or both, optionally for a set time and with a reason.
 * execute gates on the plugin and mute feature defaults, reads the optional type, duration and
 * reason positionally, checks a permission chosen by mute type and by whether the sender targets
 * themselves, and hands the result to the mute manager. parseDuration turns strings such as 10m
 * into milliseconds and is used twice: once to decide whether an argument is a duration, then
 * again to get its value.
 */
package aldelia.sundries.modules.mute;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteCommand extends AbstractCommand {

    private final MuteManager muteManager;

    public MuteCommand(Sundries plugin) {
        super(plugin, "mute", "sundries.command.mute");
        this.muteManager = plugin.getMuteManager();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // This checks for global plugin enable and if the 'mute' feature is enabled by default.
        // It does NOT consider player-specific overrides.
        if (!plugin.getConfigManager().isPluginEnabled() ||
                !plugin.getFeatureToggleManager().getDefaultGlobalFeatureStatus("mute")) {
            MessageUtils.sendError(sender, "command.mute.feature_disabled");
            return true;
        }

        if (args.length < 1) {
            sendUsage(sender, "/mute <player> [chat|command|all] [duration] [reason]");
            return false;
        }

        String targetPlayerName = args[0];
        // Only online players can be muted here; an offline name is reported as not online and
        // nothing else is parsed.
        Player targetPlayer = Bukkit.getPlayer(targetPlayerName);

        if (targetPlayer == null) {
            MessageUtils.sendError(sender, "command.not_online", "player_name", targetPlayerName);
            return true;
        }

        MuteType muteType = MuteType.ALL;
        String durationString = null;
        String reason = plugin.getLangManager().getMessage("mute.default_reason");
        int argIndex = 1;

        // Type, duration and reason are all optional and read in that order, each step advancing
        // argIndex only when its argument matches. For /mute Steve 10m spam the type stays ALL,
        // 10m is the duration and spam the reason; for /mute Steve chat flood, flood fails to
        // parse, so it starts the reason and no duration is set.
        if (args.length > argIndex) {
            String potentialTypeOrDuration = args[argIndex].toLowerCase();
            if (potentialTypeOrDuration.equals("chat") || potentialTypeOrDuration.equals("command") || potentialTypeOrDuration.equals("all")) {
                muteType = MuteType.valueOf(potentialTypeOrDuration.toUpperCase());
                argIndex++;
            }
        }

        if (args.length > argIndex) {
            durationString = args[argIndex];
            if (parseDuration(durationString) != -1) {
                argIndex++;
            } else {
                durationString = null;
            }
        }

        if (args.length > argIndex) {
            reason = String.join(" ", Arrays.copyOfRange(args, argIndex, args.length));
        }

        // A null string yields 0, the same value as permanent or perm, so a mute with no duration
        // given is passed on exactly like an explicit permanent one.
        long durationMillis = parseDuration(durationString);

        // durationString is either null or already known to parse, so this branch catches a
        // negative duration such as "-5m", which parses but is no valid time.
        if (durationMillis < 0) {
            MessageUtils.sendError(sender, "command.mute.invalid_duration", "duration_arg", args[argIndex - 1]);
            return true;
        }

        // Permission Check
        boolean isSelfMute = (sender instanceof Player) && sender.getName().equalsIgnoreCase(targetPlayer.getName());
        // The permission depends on both the mute type and whether a player sender names
        // themselves, compared without case; a console sender never counts as a self-mute.
        String requiredPermission;
        if (muteType == MuteType.ALL) {
            requiredPermission = isSelfMute ? "sundries.command.mute.all.self" : "sundries.command.mute.all.others";
        } else if (muteType == MuteType.CHAT) {
            requiredPermission = isSelfMute ? "sundries.command.mute.chat.self" : "sundries.command.mute.chat.others";
        } else { // MuteType.COMMAND
            requiredPermission = isSelfMute ? "sundries.command.mute.command.self" : "sundries.command.mute.command.others";
        }

        if (!sender.hasPermission(requiredPermission)) {
            MessageUtils.sendError(sender, "command.no_permission", "permission", requiredPermission);
            return true;
        }

        muteManager.mutePlayer(targetPlayer, muteType, durationMillis, reason, sender, true);
        return true;
    }

    private long parseDuration(String durationString) {
        // Returns -1 for anything that is not a duration and 0 for none or permanent; otherwise
        // the last character is the unit and the rest a signed number, so 90s gives 90000 and 2h
        // gives 7200000.
        if (durationString == null) return 0;
        if (durationString.equalsIgnoreCase("permanent") || durationString.equalsIgnoreCase("perm")) return 0;
        try {
            // Strings too short to hold both a number and a unit, such as m or an empty string,
            // throw here and are caught below as -1.
            char unit = durationString.toLowerCase().charAt(durationString.length() - 1);
            long value = Long.parseLong(durationString.substring(0, durationString.length() - 1));
            // TimeUnit conversions saturate at Long.MAX_VALUE instead of overflowing, so a huge
            // positive value never wraps negative.
            return switch (unit) {
                case 's' -> TimeUnit.SECONDS.toMillis(value);
                case 'm' -> TimeUnit.MINUTES.toMillis(value);
                case 'h' -> TimeUnit.HOURS.toMillis(value);
                case 'd' -> TimeUnit.DAYS.toMillis(value);
                default -> -1L;
            };
        } catch (Exception e) {
            return -1L;
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) {
            return Collections.emptyList();
        }
        List<String> completions = new ArrayList<>();
        // Completion is positional and filters on the last word typed; the third position always
        // suggests durations, assuming a type was given second.
        String currentArg = args.length > 0 ? args[args.length - 1].toLowerCase() : "";

        if (args.length == 1) {
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(currentArg))
                    .collect(Collectors.toList()));
        } else if (args.length == 2) {
            if ("chat".startsWith(currentArg)) completions.add("chat");
            if ("command".startsWith(currentArg)) completions.add("command");
            if ("all".startsWith(currentArg)) completions.add("all");
        } else if (args.length == 3) {
            completions.addAll(Arrays.asList("1m", "5m", "1h", "1d", "7d", "permanent").stream()
                    .filter(s -> s.startsWith(currentArg)).collect(Collectors.toList()));
        }
        return completions;
    }
}
