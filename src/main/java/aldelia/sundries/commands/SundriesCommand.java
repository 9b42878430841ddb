package aldelia.sundries.commands;

import aldelia.sundries.Sundries;
import aldelia.sundries.modules.afk.AFKCommand;
import aldelia.sundries.modules.autocrafter.AutoCrafterCommand;
import aldelia.sundries.modules.core.ConfirmCommand;
import aldelia.sundries.modules.core.FunctionCommand;
import aldelia.sundries.modules.core.LangCommand;
import aldelia.sundries.modules.core.OffCommand;
import aldelia.sundries.modules.core.OnCommand;
import aldelia.sundries.modules.core.PermCommand;
import aldelia.sundries.modules.core.ReloadCommand;
import aldelia.sundries.modules.core.StatusCommand;
import aldelia.sundries.modules.core.UpdateConfigCommand;
import aldelia.sundries.modules.fly.FlyCommand;
import aldelia.sundries.modules.fly.FlySpeedCommand;
import aldelia.sundries.modules.furnace.FurnaceCommand;
import aldelia.sundries.modules.god.GodCommand;
import aldelia.sundries.modules.mute.CheckMuteCommand;
import aldelia.sundries.modules.mute.MuteCommand;
import aldelia.sundries.modules.mute.UnmuteCommand;
import aldelia.sundries.modules.simplecommand.GameModeCommand;
import aldelia.sundries.modules.simplecommand.SudoCommand;
import aldelia.sundries.modules.simplecommand.SuicideCommand;
import aldelia.sundries.modules.simplegui.AnvilCommand;
import aldelia.sundries.modules.simplegui.CraftCommand;
import aldelia.sundries.modules.simplegui.EnderCommand;
import aldelia.sundries.modules.sit.SitCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * Handles the main `/sundry` command (and its aliases like `/su`, `/sd`).
 * It parses subcommands and passes arguments to the appropriate AbstractCommand handler.
 * Also manages direct commands registered in plugin.yml.
 */
public class SundriesCommand implements TabExecutor {
    private final Sundries plugin;
    private final Map<String, AbstractCommand> subCommands;
    /**
     * This whitelist holds the same names as the one in DirectCommandWrapper; the two must be kept
     * in step by hand.
     */
    private final Set<String> disabledPluginCommandWhitelist = new HashSet<>(Arrays.asList(
            "on", "reload", "lang", "updateconfig", "confirm", "help" // "help" for `/sundry help`
    ));

    /**
     * Constructor for SundriesCommand.
     * @param plugin The main plugin instance.
     */
    public SundriesCommand(Sundries plugin) {
        this.plugin = plugin;
        this.subCommands = new HashMap<>();
        registerSubCommands();
    }

    /**
     * Registers all subcommand handlers.
     * Each AbstractCommand instance represents a specific subcommand.
     */
    private void registerSubCommands() {
        // Core plugin management commands
        subCommands.put("on", new OnCommand(plugin));
        subCommands.put("off", new OffCommand(plugin));
        subCommands.put("reload", new ReloadCommand(plugin));
        subCommands.put("lang", new LangCommand(plugin));
        subCommands.put("status", new StatusCommand(plugin));
        subCommands.put("function", new FunctionCommand(plugin));
        subCommands.put("perm", new PermCommand(plugin));

        // Feature-specific commands
        subCommands.put("suicide", new SuicideCommand(plugin));
        subCommands.put("furnace", new FurnaceCommand(plugin));
        subCommands.put("sudo", new SudoCommand(plugin));
        subCommands.put("fly", new FlyCommand(plugin));
        subCommands.put("flyspeed", new FlySpeedCommand(plugin));
        subCommands.put("sit", new SitCommand(plugin));
        subCommands.put("anvil", new AnvilCommand(plugin));
        subCommands.put("craft", new CraftCommand(plugin));
        subCommands.put("ender", new EnderCommand(plugin));
        subCommands.put("afk", new AFKCommand(plugin));
        subCommands.put("god", new GodCommand(plugin));
        subCommands.put("updateconfig", new UpdateConfigCommand(plugin)); // Command to update config files
        subCommands.put("confirm", new ConfirmCommand(plugin));
        subCommands.put("mute", new MuteCommand(plugin)); // Mute command
        subCommands.put("unmute", new UnmuteCommand(plugin)); // Unmute command
        subCommands.put("checkmute", new CheckMuteCommand(plugin)); // Check Mute command
        subCommands.put("gm", new GameModeCommand(plugin)); // GameMode command

        // Add autocrafter command if the feature is enabled by default in config
        if (plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) {
            subCommands.put("autocrafter", new AutoCrafterCommand(plugin));
        }


        // Help command for `/sundry help`, also shown for `/sundry` without arguments
        subCommands.put("help", new AbstractCommand(plugin, "help", "sundries.command.help") {
            @Override public boolean execute(CommandSender sender, String[] args) {
                MessageUtils.sendInfo(sender, "command.status.header"); // Re-use status header for help
                MessageUtils.sendInfo(sender, "command.help.available_commands");
                // Iterate over registered subcommands and display them
                subCommands.values().stream()
                        .filter(cmd -> sender.hasPermission(cmd.getPermission())) // Only show commands the sender can use
                        .forEach(cmd -> MessageUtils.sendInfo(sender, "command.help.command_entry", "command_name", cmd.getCommandName()));
                MessageUtils.sendInfo(sender, "command.status.footer");
                return true;
            }
            @Override
            public List<String> tabComplete(CommandSender sender, String[] args) {
                return null; // No further tab completion for 'help' itself
            }
        });
    }

    /**
     * Called when the `/sundry` command or its direct aliases are executed.
     * Parses the command and its arguments to dispatch to the correct subcommand handler.
     *
     * @param sender  Source of the command.
     * @param command Command which was executed.
     * @param label   Alias of the command which was used (e.g., "su", "god").
     * @param args    Passed command arguments.
     * @return true if a valid command, otherwise false (Bukkit handles showing help for false).
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if the command label is one of the Sundries aliases
        if (isSundriesMainCommand(label)) {
            if (args.length == 0) { // `/sundry` or `/su` with no args
                // The empty-args case is handled before the enabled check, so help is shown even
                // while the plugin is off.
                subCommands.get("help").execute(sender, new String[0]); // Show help
                return true;
            }

            String subCommandName = args[0].toLowerCase();
            // Arguments for the subcommand, e.g., for `/su god <player>`, subCommandArgs would be `[<player>]`
            String[] subCommandArgs = Arrays.copyOfRange(args, 1, args.length);

            // Global plugin disable check (allows only whitelisted commands if plugin is globally off)
            if (!plugin.getConfigManager().isPluginEnabled() && !subCommandName.equals("off") && !disabledPluginCommandWhitelist.contains(subCommandName)) {
                MessageUtils.sendError(sender, "plugin.disabled_global");
                return true;
            }

            if (subCommands.containsKey(subCommandName)) {
                AbstractCommand targetCommand = subCommands.get(subCommandName);
                return targetCommand.execute(sender, subCommandArgs);
            } else {
                MessageUtils.sendError(sender, "command.unknown_subcommand", "subcommand", subCommandName);
                // Returning false makes Bukkit also print the usage line from plugin.yml below
                // this error.
                return false; // Bukkit then shows the command's usage message.
            }
        } else {
            // Any other label is looked up directly as a subcommand name.
            String directCommandName = label.toLowerCase();
            // This path serves only labels routed to this executor; commands registered through
            // registerDirectCommand use DirectCommandWrapper instead.
            if (!plugin.getConfigManager().isPluginEnabled() && !directCommandName.equals("off") && !disabledPluginCommandWhitelist.contains(directCommandName)) {
                MessageUtils.sendError(sender, "plugin.disabled_global");
                return true;
            }
            AbstractCommand directCommand = subCommands.get(directCommandName);
            if (directCommand != null) {
                return directCommand.execute(sender, args);
            }
        }
        // Reached for an unknown direct label, which makes Bukkit show its usage text.
        return false;
    }

    /**
     * Called when tab completion is requested for the `/sundry` command or its aliases.
     * Delegates to the appropriate subcommand handler for suggestions.
     *
     * @param sender  Source of the command.
     * @param command Command which is being executed.
     * @param alias   Alias of the command which was used (e.g., "su", "god").
     * @param args    The arguments passed to the command.
     * @return A List of possible completions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (isSundriesMainCommand(alias)) {
            // If typing the first argument (the subcommand name for `/sundry <subcommand>`)
            if (args.length == 1) {
                // If plugin is disabled, only allow completion for whitelisted commands
                if (!plugin.getConfigManager().isPluginEnabled()) {
                    // When the plugin is disabled, only whitelisted names are suggested, with no
                    // permission filter, so users may see names they cannot run.
                    return disabledPluginCommandWhitelist.stream()
                            .filter(subCmd -> subCmd.startsWith(args[0].toLowerCase()))
                            .collect(Collectors.toList());
                }
                // If plugin is enabled, filter subcommands based on sender's permissions for those subcommands
                return subCommands.keySet().stream()
                        .filter(subCmd -> subCmd.startsWith(args[0].toLowerCase()))
                        .filter(subCmd -> sender.hasPermission(subCommands.get(subCmd).getPermission()))
                        .sorted()
                        .collect(Collectors.toList());
            }
            // If typing arguments for an already identified subcommand (e.g., `/sundry god <playername>`)
            else {
                String subCommandName = args[0].toLowerCase();
                AbstractCommand subCommand = subCommands.get(subCommandName);
                // An unknown subcommand, or one the disabled plugin does not answer, falls through
                // to the empty list rather than null, so Bukkit suggests nothing, not player names.
                if (subCommand != null && (plugin.getConfigManager().isPluginEnabled() || disabledPluginCommandWhitelist.contains(subCommandName))) {
                    // Delegate to the specific subcommand's tabComplete, passing only its relevant arguments
                    String[] subCommandArgs = Arrays.copyOfRange(args, 1, args.length);
                    return subCommand.tabComplete(sender, subCommandArgs);
                }
            }
        } else {
            // This handles tab completion for direct commands if SundriesCommand was set as their TabCompleter.
            String directCommandName = alias.toLowerCase();
            AbstractCommand directCommand = subCommands.get(directCommandName);
            if (directCommand != null) {
                // For direct commands, args are passed as is to their tabComplete.
                return directCommand.tabComplete(sender, args);
            }
        }
        return Collections.emptyList(); // No suggestions if no match
    }

    /**
     * Checks if the given label corresponds to one of the main Sundries aliases.
     * @param label The command label used.
     * @return True if it's a main Sundries alias, false otherwise.
     */
    private boolean isSundriesMainCommand(String label) {
        // These aliases must match the ones declared in plugin.yml; any other label is treated as
        // a direct subcommand name.
        return label.equalsIgnoreCase("sundry") || label.equalsIgnoreCase("sundries") ||
                label.equalsIgnoreCase("su") || label.equalsIgnoreCase("sun") ||
                label.equalsIgnoreCase("sd");
    }
}
