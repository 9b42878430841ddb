/* Stand-in for the Paper server API (not the real Paper): a player chatted. */
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired when a player chats; unless cancelled the recipients see the message. */
public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    /**
     * The message is final, so there is no setMessage, unlike Bukkit, where listeners may rewrite
     * it.
     */
    private final String message;
    private final Set<Player> recipients;
    private boolean cancelled;

    /** Creates the event; the stand-in always fires it on its one thread, whatever async says. */
    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who);
        this.message = message;
        this.recipients = players;
    }

    /** Returns the chat text. */
    public String getMessage() {
        return message;
    }

    /** Returns the players who will see the message. */
    public Set<Player> getRecipients() {
        return recipients;
    }

    /** Tells whether the chat is cancelled. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the chat or lets it through. */
    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
