/* Stand-in for the Paper server API (not the real Paper): runs a command. */
package org.bukkit.command;

/** Runs a command; returning false makes the server print the command's usage. */
public interface CommandExecutor {
    /** Runs the command typed with the given label and arguments. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
