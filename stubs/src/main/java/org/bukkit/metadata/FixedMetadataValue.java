/* Stand-in for the Paper server API (not the real Paper): a metadata value that does not change. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A fixed metadata value. */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    /** A value owned by the plugin. */
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
