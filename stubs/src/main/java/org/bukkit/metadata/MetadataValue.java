/* Stand-in for the Paper server API (not the real Paper): a value attached to an entity by a plugin. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value and the plugin that set it. */
public interface MetadataValue {
    /** The value. */
    Object value();

    /** The plugin that set the value. */
    Plugin getOwningPlugin();
}
