/* Stand-in for the Paper server API (not the real Paper): entity attributes. */
package org.bukkit.attribute;

/** The attributes the stand-in models. */
public enum Attribute {
    GENERIC_MAX_HEALTH
}
