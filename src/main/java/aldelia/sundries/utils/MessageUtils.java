/*
 * Formats player-facing text with MiniMessage, looking up each text by key through the plugin's
 * language manager with the given placeholders. Chat messages get a fixed Sundries prefix that is
 * parsed together with the text. Subtitles are shown without the prefix and with an empty main
 * title.
 */
package aldelia.sundries.utils;

import aldelia.sundries.Sundries;

import java.time.Duration;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;

public class MessageUtils {

    public static final MiniMessage miniMessage = MiniMessage.miniMessage();
    private static final String PREFIX = "<gray>[<yellow>Sundries</yellow>]</gray> ";

    public static void sendMessage(Audience audience, String key, Object... placeholders) {
        String message = Sundries.getInstance().getLangManager().getMessage(key, placeholders);
        // The prefix is joined before parsing, so tags in the message are interpreted in the same
        // pass as the prefix's own colour tags.
        audience.sendMessage(miniMessage.deserialize(PREFIX + message));
    }

    public static void sendUsage(CommandSender sender, String usage) {
        // The usage text is placed inside the markup before parsing, so any tags it contains are
        // parsed too. The label here is fixed text, not a language key.
        sender.sendMessage(miniMessage.deserialize(PREFIX + "<dark_gray>用法: <white>" + usage + "</white></dark_gray>"));
    }

    public static void sendSuccess(CommandSender sender, String key, Object... placeholders) {
        // The success, error, info and warning variants all delegate unchanged to sendMessage, so
        // any difference in styling has to come from the language text.
        sendMessage(sender, key, placeholders);
    }

    public static void sendError(CommandSender sender, String key, Object... placeholders) {
        sendMessage(sender, key, placeholders);
    }

    public static void sendInfo(CommandSender sender, String key, Object... placeholders) {
        sendMessage(sender, key, placeholders);
    }

    public static void sendWarning(CommandSender sender, String key, Object... placeholders) {
        sendMessage(sender, key, placeholders);
    }

    public static void sendSubtitle(Audience audience, String key, Object... placeholders) {
        String message = Sundries.getInstance().getLangManager().getMessage(key, placeholders);
        // Zero fade times and a stay of 999999 ms, about 16.7 minutes, keep the subtitle up until
        // hideTitle runs or another title replaces it.
        audience.showTitle(Title.title(
                Component.empty(),
                miniMessage.deserialize(message),
                Title.Times.times(Duration.ofMillis(0), Duration.ofMillis(999999), Duration.ofMillis(0))
        ));
    }

    public static void hideTitle(Audience audience) {
        // clearTitle removes the title currently shown, which ends the long stay set by
        // sendSubtitle and showTitle.
        audience.clearTitle();
    }

    /**
     * 显示主标题为空、仅带副标题的标题
     * @param audience 接收者
     * @param subtitleKey 副标题的语言键
     * @param placeholders 副标题的占位符
     */
    public static void showTitle(Audience audience, String subtitleKey, Object... placeholders) {
        String subtitleMessage = Sundries.getInstance().getLangManager().getMessage(subtitleKey, placeholders);
        // Built the same way as in sendSubtitle except for the 500 ms fades.
        Title title = Title.title(
                Component.empty(), // 主标题 (Title) 为空
                miniMessage.deserialize(subtitleMessage), // 副标题 (Subtitle)
                Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(999999), Duration.ofMillis(500)) // 淡入0.5s，停留约1000s，淡出0.5s
        );
        audience.showTitle(title);
    }
}
