/* Stand-in for the Paper server API (not the real Paper): a permission node declared in plugin.yml. */
package org.bukkit.permissions;

/** A permission node and who holds it by default. */
public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;

    /** A node with its default. */
    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The node. */
    public String getName() {
        return name;
    }

    /** Who holds the node by default. */
    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
