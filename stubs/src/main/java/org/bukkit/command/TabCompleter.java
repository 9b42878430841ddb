/* Stand-in for the Paper server API (not the real Paper): suggests command arguments. */
package org.bukkit.command;

import java.util.List;

/** Suggests the last argument; null falls back to the online player names. */
public interface TabCompleter {
    /** The suggestions for the last argument, or null. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
