/* Stand-in for the Paper server API (not the real Paper): who sends a command (a player or the console). */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** A command sender; messages arrive through Adventure's sendMessage(Component). */
public interface CommandSender extends Audience {
    /** The sender's name. */
    String getName();

    /** Whether the sender holds the permission node. */
    boolean hasPermission(String name);

    /** Sends a plain text message. */
    void sendMessage(String message);

    /** Whether the sender is an operator. */
    boolean isOp();

    /** Makes the sender an operator or not. */
    void setOp(boolean value);
}
