/* Stand-in for the Paper server API (not the real Paper): a command with its usage and aliases. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A command known to the server (its names and aliases are kept by the server). */
public abstract class Command {
    private String usageMessage;

    /** A command with the usage "/name" until setUsage. */
    protected Command(String name) {
        this.usageMessage = "/" + name;
    }

    /** Runs the command typed with the label; prints the usage when its executor returns false. */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** Default completion: the online players whose names start with the last argument, sorted. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        // Unlike Bukkit, no arguments lists everyone, and players hidden from the sender still
        // count.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(last)) {
                names.add(player.getName());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** The usage text; "<command>" stands for the label typed. */
    public String getUsage() {
        return usageMessage;
    }

    /** Sets the usage text. */
    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }
}
