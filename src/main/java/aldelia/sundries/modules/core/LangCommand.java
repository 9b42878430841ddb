/*
 * Handles the "lang" subcommand, which reports the configured language or switches it to one of
 * the locales listed by the language manager. A requested code is matched case-insensitively
 * against that list, so the stored value keeps the list's own spelling. The new value is written
 * to the config manager before the language manager loads that locale. Tab completion offers the
 * same list, filtered by prefix and gated by the command permission.
 */
package aldelia.sundries.modules.core;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class LangCommand extends AbstractCommand {

    public LangCommand(Sundries plugin) {
        super(plugin, "lang", "sundries.admin.lang");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;

        if (args.length == 0) {
            MessageUtils.sendInfo(sender, "command.lang.current", "lang_code", plugin.getConfigManager().getLanguage());
            MessageUtils.sendUsage(sender, "/su lang <locale_code>");
            return true;
        }

        if (args.length == 1) {
            String requestedLocale = args[0];
            List<String> availableLocales = plugin.getLangManager().getAvailableLocales();
            
            // The match ignores case and returns the list's own spelling, so "EN_us" resolves to
            // "en_US" if that entry is listed. When two entries differ only by case, the first one
            // wins.
            String foundLocale = availableLocales.stream()
                    .filter(s -> s.equalsIgnoreCase(requestedLocale))
                    .findFirst()
                    .orElse(null);

            if (foundLocale == null) {
                MessageUtils.sendError(sender, "command.lang.not_found", "lang_code", requestedLocale, "available_locales", String.join(", ", availableLocales));
                return false;
            }
            
            // Comparing without regard to case skips the reload when the request differs from the
            // current setting only in letter case.
            if (plugin.getConfigManager().getLanguage().equalsIgnoreCase(foundLocale)) {
                MessageUtils.sendInfo(sender, "command.lang.already_set", "lang_code", foundLocale);
                return true;
            }

            plugin.getConfigManager().setLanguage(foundLocale);
            plugin.getLangManager().loadLocale(foundLocale);
            MessageUtils.sendSuccess(sender, "command.lang.set_success", "lang_code", foundLocale);
            return true;
        }

        // Two or more arguments fall through to here, showing usage and returning false.
        sendUsage(sender, "/su lang <locale_code>");
        return false;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(permission)) return Collections.emptyList();
        if (args.length == 1) {
            return plugin.getLangManager().getAvailableLocales().stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
