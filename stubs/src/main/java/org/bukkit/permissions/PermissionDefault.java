/* Stand-in for the Paper server API (not the real Paper): who holds a permission by default. */
package org.bukkit.permissions;

/** Everyone, nobody, operators or non-operators. */
public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    /** Whether a player with the given operator status holds the permission. */
    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** Reads a plugin.yml default (true, false, op, not op and Bukkit's other spellings); null if unknown. */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase().replaceAll("[^a-z!]", "")) {
            case "t", "true" -> TRUE;
            case "f", "false" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
            default -> null;
        };
    }
}
