/*
 * Handles the furnace subcommand, which sets or resets the smelting speed percentage for one
 * furnace type, either globally or in one named world. The scope is lowercased and the type
 * uppercased, and both are validated. Then "default" resets the entry, while a number from 0 to
 * 1000 stores it; both go through the plugin's FurnaceSpeedManager. Tab completion walks the three
 * positions: scope, furnace type, speed.
 */
package aldelia.sundries.modules.furnace;

import aldelia.sundries.Sundries;
import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.generator.WorldInfo;

public class FurnaceCommand extends AbstractCommand {

    public FurnaceCommand(Sundries plugin) {
        super(plugin, "furnace", "sundries.admin.furnace");
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPermission(sender)) return true;

        // Exactly three arguments are required; any other count shows the usage line and two
        // examples.
        if (args.length != 3) {
            sendUsage(sender, "/su furnace <dimension_name|global> <furnace|blast_furnace|smoker> <speed(0-1000)|default>");
            MessageUtils.sendInfo(sender, "示例: <aqua>/su furnace global furnace 200</aqua> (2倍普通熔炉速度)");
            MessageUtils.sendInfo(sender, "示例: <aqua>/su furnace world_nether blast_furnace default</aqua> (重置地狱高炉速度)");
            return false;
        }

        // Lowercased before both the world lookup and storage, so "Global" also selects the global
        // scope.
        String dimensionName = args[0].toLowerCase();
        String furnaceType = args[1].toUpperCase();
        String speedArg = args[2].toLowerCase();

        // 验证维度名称 (服务端是否存在该世界)
        if (!dimensionName.equals("global")) {
            World world = Bukkit.getWorld(dimensionName);
            if (world == null) {
                MessageUtils.sendError(sender, "command.furnace.invalid_dimension", "dimension_name", dimensionName);
                return false;
            }
        }
        // 验证熔炉类型
        if (!FurnaceSpeedManager.isValidFurnaceType(furnaceType)) {
            MessageUtils.sendError(sender, "command.furnace.invalid_type", "furnace_type", furnaceType);
            return false;
        }

        // Checked before number parsing, so the keyword never reaches parseDouble and goes to
        // resetFurnaceSpeed instead of being stored as a number.
        if (speedArg.equals("default")) {
            plugin.getFurnaceSpeedManager().resetFurnaceSpeed(dimensionName, furnaceType);
            MessageUtils.sendSuccess(sender, "command.furnace.reset_success",
                    "dimension_name", dimensionName,
                    "furnace_type", furnaceType);
            return true;
        }

        double speed;
        try {
            speed = Double.parseDouble(speedArg);
        } catch (NumberFormatException e) {
            MessageUtils.sendError(sender, "command.furnace.invalid_speed_value", "speed_arg", speedArg);
            return false;
        }

        // The range is inclusive, so 0 and 1000 are accepted; per the usage example, 200 means
        // twice normal speed.
        if (speed < 0 || speed > 1000) {
            MessageUtils.sendError(sender, "command.furnace.speed_out_of_range");
            return false;
        }

        plugin.getFurnaceSpeedManager().setFurnaceSpeed(dimensionName, furnaceType, speed);
        MessageUtils.sendSuccess(sender, "command.furnace.set_success",
                "dimension_name", dimensionName,
                "furnace_type", furnaceType,
                "speed_percentage", String.valueOf(speed));

        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(this.permission)) return Collections.emptyList();

        // Positions 1 and 3 collect candidates here and are prefix-filtered again at the end;
        // position 2 returns its own filtered list directly.
        List<String> completions = new ArrayList<>();
        if (args.length == 1) { // dimension_name or global
            // Added unfiltered, so the final filter decides: typing "g" keeps it, typing "w" drops
            // it.
            completions.add("global");
            Bukkit.getWorlds().stream()
                    .map(WorldInfo::getName)
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .forEach(completions::add);
        } else if (args.length == 2) { // furnace_type
            return Arrays.asList("furnace", "blast_furnace", "smoker").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 3) { // speed
            // Also filtered only at the end, so typing "1" drops "default" and keeps "100" and
            // "1000".
            completions.add("default");
            Arrays.asList("100", "200", "500", "1000").stream() // 提供一些常用数值
                    .filter(s -> s.startsWith(args[2]))
                    .forEach(completions::add);
        }
        // Case-insensitive prefix filter on the last argument. For argument counts outside 1 to 3
        // the list is empty, so the filter has nothing to check.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
