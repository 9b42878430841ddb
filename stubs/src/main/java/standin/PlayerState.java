/* Stand-in for the Paper server (not the real Paper): a player's state as text, for the state line. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Describes a player, one fact per line such as "gamemode: SURVIVAL". */
public final class PlayerState {
    private PlayerState() {
    }

    /** Returns the lines describing the player. */
    public static List<String> describe(Player player) {
        Location at = player.getLocation();
        Entity vehicle = player.getVehicle();
        InventoryView screen = player.getOpenInventory();
        List<String> lines = new ArrayList<>();
        lines.add("name: " + player.getName());
        lines.add("uuid: " + player.getUniqueId());
        lines.add("op: " + player.isOp());
        lines.add("location: " + at.getWorld().getName() + " " + num(at.getX()) + " " + num(at.getY()) + " "
                + num(at.getZ()) + " yaw " + num(at.getYaw()) + " pitch " + num(at.getPitch()));
        lines.add("gamemode: " + player.getGameMode());
        lines.add("allowFlight: " + player.getAllowFlight());
        lines.add("flying: " + player.isFlying());
        lines.add("flySpeed: " + num(player.getFlySpeed()));
        lines.add("health: " + num(player.getHealth()) + "/"
                + num(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
        lines.add("invulnerable: " + player.isInvulnerable());
        lines.add("collidable: " + player.isCollidable());
        lines.add("vehicle: " + (vehicle == null ? "none" : vehicle.getName()));
        lines.add("screen: " + screen.getType());
        lines.add("title: " + screen.getTitle());
        lines.add("cursor: " + item(player.getItemOnCursor()));
        List<String> slots = new ArrayList<>();
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) {
                slots.add(i + "=" + item(contents[i]));
            }
        }
        lines.add("inventory: " + (slots.isEmpty() ? "empty" : String.join(", ", slots)));
        lines.add("dead: " + player.isDead());
        return lines;
    }

    /** Describes a stack as TYPE xAMOUNT with its plain display name in quotes, or "empty". */
    public static String item(ItemStack stack) {
        if (stack == null || stack.getType().isAir() || stack.getAmount() <= 0) {
            return "empty";
        }
        ItemMeta meta = stack.getItemMeta();
        String name = meta.displayName() == null ? ""
                : " \"" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "\"";
        return stack.getType() + " x" + stack.getAmount() + name;
    }

    /** Prints a number with at most two decimals and no trailing zeros (64, 0.5, 0.1). */
    private static String num(double value) {
        String text = String.format(Locale.ROOT, "%.2f", value).replaceAll("\\.?0+$", "");
        return text.equals("-0") ? "0" : text;
    }
}
