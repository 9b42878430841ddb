/* Stand-in for the Paper server API (not the real Paper): the kinds of inventory click. */
package org.bukkit.event.inventory;

/** How a slot was clicked; the stand-in's click line makes these three. */
public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT
}
