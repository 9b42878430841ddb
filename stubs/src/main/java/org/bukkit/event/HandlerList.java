/* Stand-in for the Paper server API (not the real Paper): removes event handlers. */
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Only its static unregisterAll is needed here; the handlers live in the PluginManager. */
public final class HandlerList {
    private HandlerList() {
    }

    /** Removes every handler the plugin registered. */
    public static void unregisterAll(Plugin plugin) {
        Bukkit.getPluginManager().unregisterAll(plugin);
    }
}
