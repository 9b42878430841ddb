/* Stand-in for the Paper server API (not the real Paper): an object holding event handlers. */
package org.bukkit.event;

/** An object whose @EventHandler methods receive events. */
public interface Listener {
}
