/* Stand-in for the Paper server API (not the real Paper): a command executor that also completes. */
package org.bukkit.command;

/** Both a CommandExecutor and a TabCompleter. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
