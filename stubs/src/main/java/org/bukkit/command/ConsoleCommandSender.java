/* Stand-in for the Paper server API (not the real Paper): the server console as a command sender. */
package org.bukkit.command;

/** The console; it holds every permission. */
public interface ConsoleCommandSender extends CommandSender {
}
