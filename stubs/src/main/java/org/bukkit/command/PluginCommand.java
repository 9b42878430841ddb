/* Stand-in for the Paper server API (not the real Paper): a command declared in plugin.yml. */
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.plugin.Plugin;

/** A plugin's command, run by its executor and completed by its tab completer. */
public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    /** A command owned by the plugin. */
    public PluginCommand(String name, Plugin owner) {
        super(name);
        // Bukkit also makes the plugin the executor and empties the usage; this stub does neither.
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(Component.text(line));
            }
        }
        return success;
    }

    /** Asks the tab completer (or the executor if it is one); null falls back to player names. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> completions = source == null ? null : source.onTabComplete(sender, this, alias, args);
        return completions == null ? super.tabComplete(sender, alias, args) : completions;
    }

    /** Sets who runs the command. */
    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Sets who completes the command. */
    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** The plugin owning the command. */
    public Plugin getPlugin() {
        return owningPlugin;
    }
}
