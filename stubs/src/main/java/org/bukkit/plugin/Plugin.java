/* Stand-in for the Paper server API (not the real Paper): a plugin. */
package org.bukkit.plugin;

import java.util.logging.Logger;

/** A plugin as the server and the API see it. */
public interface Plugin {
    /** The plugin's name from plugin.yml. */
    String getName();

    /** The plugin's description from plugin.yml. */
    PluginDescriptionFile getDescription();

    /** The plugin's logger. */
    Logger getLogger();
}
