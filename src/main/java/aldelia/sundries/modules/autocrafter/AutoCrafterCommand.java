/*
 * Handles the autocrafter give command: once the module is enabled in config and the sender has
 * permission, it picks a target from the arguments, checks the feature toggle for that target, and
 * gives them the item built by AutoCrafterManager. Tab completion applies the same module and
 * permission checks before suggesting "give" and then online player names.
 */
package aldelia.sundries.modules.autocrafter;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 处理自动合成器获取命令的类。
 * 命令: /su autocrafter give [玩家]
 */
public class AutoCrafterCommand extends AbstractCommand {

    private final AutoCrafterManager autoCrafterManager;

    /**
     * 自动合成器命令的构造函数。
     * 从主插件实例中获取 AutoCrafterManager。
     *
     * @param plugin 主插件实例。
     */
    public AutoCrafterCommand(Sundries plugin) {
        // Registers the command name and permission node; tabComplete reads that same node back
        // through this.permission.
        super(plugin, "autocrafter", "sundries.command.autocrafter");
        this.autoCrafterManager = plugin.getAutoCrafterManager();
    }

    /**
     * 执行 /autocrafter give [玩家] 命令。
     *
     * @param sender 命令发送者。
     * @param args   命令参数。
     */
    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // 首先检查功能模块是否启用。如果禁用则直接返回 true。
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) {
            // A disabled module ends the command silently, with no message to the sender.
            return true; 
        }

        if (!checkPermission(sender)) return true;

        Player target = null;

        // Both the bare form and "give" alone give the item to the sender, so a console sender
        // gets the usage text instead of a target.
        if (args.length == 0) {
             // /su autocrafter - 默认给自己
            if (!isPlayer(sender)) {
                sendUsage(sender, "/su autocrafter give [player]");
                return true;
            }
            target = (Player) sender;
        } else if (args.length == 1 && args[0].equalsIgnoreCase("give")) {
            // /su autocrafter give - 给自己
             if (!isPlayer(sender)) {
                sendUsage(sender, "/su autocrafter give [player]");
                return true;
            }
            target = (Player) sender;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            // /su autocrafter give [player] - 给指定玩家
            target = Bukkit.getPlayer(args[1]);
            // Bukkit.getPlayer resolves only online players, so an offline or unknown name ends
            // here with an error.
            if (target == null) {
                MessageUtils.sendError(sender, "command.not_online", "player_name", args[1]);
                return false;
            }
        } else {
            sendUsage(sender, "/su autocrafter give [player]");
            return false;
        }

        // 检查目标玩家是否启用了该功能模块
        if (!plugin.getFeatureToggleManager().isFeatureEnabled(target, "autocrafter")) {
            // The feature toggle is checked on the target, not the sender, so a permitted sender
            // still cannot give the item to a player who has the feature turned off.
            MessageUtils.sendError(sender, "autocrafter.feature_disabled_for_player", "player_name", target.getName());
            return true;
        }
        
        ItemStack autocrafterItem = autoCrafterManager.getAutoCrafterItem();
        // addItem returns any items that do not fit. Those are dropped at the target's feet, so a
        // full inventory does not lose the item.
        for (ItemStack leftover : target.getInventory().addItem(autocrafterItem).values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), leftover);
        }

        MessageUtils.sendSuccess(sender, "autocrafter.give_success", "player_name", target.getName());
        // Reference comparison: when the sender gave the item to themselves only the success
        // message is sent; otherwise the target is also told who gave it.
        if (sender != target) {
            MessageUtils.sendMessage(target, "autocrafter.given_by_other", "sender_name", sender.getName());
        }

        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // 如果模块未启用或发送者没有权限，则不显示任何 Tab 提示。
        if (!plugin.getConfigManager().getDefaultFeatureStatus("autocrafter")) {
            return Collections.emptyList();
        }
        if (!sender.hasPermission(this.permission)) {
            return Collections.emptyList();
        }

        // The first argument completes only "give", matched by prefix ignoring case, so "Gi" still
        // suggests it.
        if (args.length == 1) {
            return Arrays.asList("give").stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            // After give, this lists online player names that start with the typed text, ignoring
            // case; an empty second argument matches every online player.
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
