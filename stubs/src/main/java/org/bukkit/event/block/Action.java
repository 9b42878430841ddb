/* Stand-in for the Paper server API (not the real Paper): the kinds of click. */
package org.bukkit.event.block;

/** What a player's click was, with Paper's left/right helpers. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL;

    /** Tells whether this is a left click, on a block or in the air. */
    public boolean isLeftClick() {
        return this == LEFT_CLICK_BLOCK || this == LEFT_CLICK_AIR;
    }

    /** Tells whether this is a right click, on a block or in the air. */
    public boolean isRightClick() {
        return this == RIGHT_CLICK_BLOCK || this == RIGHT_CLICK_AIR;
    }
}
