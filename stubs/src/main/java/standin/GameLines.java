/* Stand-in for the Paper server (not the real Paper): the console lines for game events. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.Consumer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceStartSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * The console lines for game events. Each fires the real event through the plugin's listeners,
 * then does what the server does unless the event was cancelled, and prints a short result line.
 */
public final class GameLines {
    private final StandInServer server;

    private GameLines(StandInServer server) {
        this.server = server;
    }

    /** Adds the game event lines to the server's console. */
    public static void register(StandInServer server) {
        GameLines g = new GameLines(server);
        g.add("move", "<name> <x> <y> <z> [yaw pitch]", g::move);
        g.add("damage", "<name> <CAUSE> <amount>", g::damage);
        g.add("respawn", "<name>", g::respawn);
        g.add("world", "<name> <world>", g::world);
        g.add("target", "<name>", g::target);
        g.add("sneak", "<name>", g::sneak);
        g.add("setblock", "<world> <x> <y> <z> <MATERIAL> [facing]", g::setblock);
        g.add("give", "<name> <MATERIAL> [amount]", g::give);
        g.add("place", "<name> <x> <y> <z>", g::place);
        g.add("break", "<name> <x> <y> <z>", g::breakBlock);
        g.add("use", "<name> <x> <y> <z> [sneak]", g::use);
        g.add("click", "<name> <raw slot> <left|right|shift>", g::click);
        g.add("close", "<name>", g::close);
        g.add("redstone", "<world> <x> <y> <z>", g::redstone);
        g.add("smelt", "<world> <x> <y> <z>", g::smelt);
        g.add("items", "<world> <x> <y> <z>", g::items);
    }

    /** A line's input was wrong; its message is printed instead of a result. */
    private static final class BadLine extends RuntimeException {
        BadLine(String message) {
            super(message);
        }
    }

    /** Adds a line whose missing or malformed words print its usage. */
    private void add(String verb, String usage, Consumer<String[]> handler) {
        server.addLine(verb, words -> {
            try {
                handler.accept(words);
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                server.out("Usage: " + verb + " " + usage);
            } catch (BadLine e) {
                server.out(e.getMessage());
            }
        });
    }

    private void move(String[] w) {
        Player p = player(w[0]);
        Location from = p.getLocation();
        float yaw = w.length > 4 ? Float.parseFloat(w[4]) : from.getYaw();
        float pitch = w.length > 5 ? Float.parseFloat(w[5]) : from.getPitch();
        Location to = new Location(p.getWorld(), num(w[1]), num(w[2]), num(w[3]), yaw, pitch);
        // As in the real server the player is already there when the event fires; a listener may
        // teleport them elsewhere, and a cancelled move puts them back.
        if (!p.teleport(to)) {
            server.out("move: " + p.getName() + " stays on the vehicle");
            return;
        }
        if (server.call(new PlayerMoveEvent(p, from, to)).isCancelled()) {
            p.teleport(from);
            server.out("move: cancelled");
            return;
        }
        Location at = p.getLocation();
        server.out("move: " + p.getName() + " at " + pos(at)
                + String.format(Locale.ROOT, " yaw %.1f pitch %.1f", at.getYaw(), at.getPitch()));
    }

    private void damage(String[] w) {
        Player p = player(w[0]);
        DamageCause cause = constant(DamageCause.class, w[1]);
        double amount = num(w[2]);
        if (p.isDead()) {
            server.out("damage: " + p.getName() + " is dead");
            return;
        }
        // Only void and kill damage reach an invulnerable player; other damage fires no event.
        if (p.isInvulnerable() && cause != DamageCause.VOID && cause != DamageCause.KILL) {
            server.out("damage: invulnerable");
            return;
        }
        EntityDamageEvent event = server.call(new EntityDamageEvent(p, cause, amount));
        if (event.isCancelled()) {
            server.out("damage: cancelled");
            return;
        }
        // The raw event damage comes straight off health, with no armor, enchantment or potion
        // reduction; the real server subtracts the final damage after those modifiers.
        double health = Math.max(0, p.getHealth() - event.getDamage());
        p.setHealth(health);
        server.out("damage: health " + health + (health == 0 ? ", " + p.getName() + " died" : ""));
    }

    private void respawn(String[] w) {
        Player p = player(w[0]);
        p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        p.resetFlight();
        // The respawn point is always the spawn of the world named "world" and is never a bed
        // spawn, whereas the real server uses a bed or respawn anchor when the player has one.
        Location spawn = server.world("world").getSpawnLocation();
        PlayerRespawnEvent event = server.call(new PlayerRespawnEvent(p, spawn, false));
        p.teleport(event.getRespawnLocation());
        server.out("respawn: " + p.getName() + " at " + pos(p.getLocation()) + ", health " + p.getHealth());
    }

    private void world(String[] w) {
        Player p = player(w[0]);
        World to = world(w[1]);
        World old = p.getWorld();
        p.teleport(to.getSpawnLocation());
        if (p.getWorld() != old) {
            server.call(new PlayerChangedWorldEvent(p, old));
        }
        server.out("world: " + p.getName() + " at " + pos(p.getLocation()));
    }

    private void target(String[] w) {
        Player p = player(w[0]);
        // The targeting entity is a plain living entity two blocks east of the player, not a real
        // zombie.
        LivingEntity zombie = new LivingEntity(p.getLocation().add(2, 0, 0));
        boolean cancelled = server.call(new EntityTargetLivingEntityEvent(zombie, p, TargetReason.CLOSEST_PLAYER))
                .isCancelled();
        server.out("target: " + (cancelled ? "cancelled" : "a zombie targets " + p.getName()));
    }

    private void sneak(String[] w) {
        Player p = player(w[0]);
        if (!p.isInsideVehicle()) {
            server.out("sneak: " + p.getName() + " is not riding");
            return;
        }
        p.leaveVehicle();
        server.out("sneak: " + p.getName() + (p.isInsideVehicle() ? " stays on (cancelled)" : " got off"));
    }

    private void setblock(String[] w) {
        Block b = block(world(w[0]), w, 1);
        b.setType(material(w[4]));
        if (w.length > 5) {
            if (!(b.getBlockData() instanceof Directional data)) {
                throw new BadLine("setblock: " + b.getType() + " has no facing");
            }
            data.setFacing(constant(BlockFace.class, w[5]));
            b.setBlockData(data);
        }
        server.out("setblock: " + describe(b));
    }

    private void give(String[] w) {
        Player p = player(w[0]);
        ItemStack stack = new ItemStack(material(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
        for (ItemStack rest : p.getInventory().addItem(stack).values()) {
            p.getWorld().dropItem(p.getLocation(), rest);
        }
        server.out("give: " + p.getName() + " got " + stack(stack));
    }

    private void place(String[] w) {
        Player p = player(w[0]);
        Block b = block(p.getWorld(), w, 1);
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (empty(hand) || !hand.getType().isBlock()) {
            server.out("place: no block in hand");
            return;
        }
        Material old = b.getType();
        if (old != Material.AIR) {
            server.out("place: the block is " + old);
            return;
        }
        // As in the real server the block is already set when the event fires.
        BlockState replaced = b.getState();
        b.setType(hand.getType());
        // The block below is passed as the block placed against, and canBuild is always true; the
        // real server uses the clicked block and computes canBuild from spawn protection and
        // similar checks.
        if (server.call(new BlockPlaceEvent(b, replaced, b.getRelative(BlockFace.DOWN), hand, p, true,
                EquipmentSlot.HAND)).isCancelled()) {
            b.setType(old);
            server.out("place: cancelled");
            return;
        }
        if (p.getGameMode() != GameMode.CREATIVE) {
            hand.setAmount(hand.getAmount() - 1);
        }
        server.out("place: " + describe(b));
    }

    private void breakBlock(String[] w) {
        Player p = player(w[0]);
        Block b = block(p.getWorld(), w, 1);
        Material type = b.getType();
        if (type == Material.AIR) {
            server.out("break: nothing there");
            return;
        }
        BlockBreakEvent event = server.call(new BlockBreakEvent(b, p));
        if (event.isCancelled()) {
            server.out("break: cancelled");
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        if (event.isDropItems() && p.getGameMode() != GameMode.CREATIVE) {
            // Unlike the real server, which uses the block's loot table and the tool held (stone
            // gives cobblestone, ore needs a pickaxe), a survival break here always drops exactly
            // one item of the block's own type.
            drops.add(new ItemStack(type));
        }
        if (b.getState() instanceof Container container) {
            for (ItemStack item : container.getInventory().getContents()) {
                if (!empty(item)) {
                    drops.add(item.clone());
                }
            }
            // The screens of the broken container close (InventoryCloseEvent).
            for (Player viewer : server.online()) {
                if (viewer.getOpenInventory().getTopInventory() == container.getInventory()) {
                    viewer.closeInventory();
                }
            }
        }
        b.setType(Material.AIR);
        for (ItemStack drop : drops) {
            b.getWorld().dropItem(b.getLocation().add(0.5, 0.5, 0.5), drop);
        }
        server.out("break: " + type + " broken, " + (drops.isEmpty() ? "no drops" : "dropped " + list(drops)));
    }

    private void use(String[] w) {
        Player p = player(w[0]);
        Block b = block(p.getWorld(), w, 1);
        boolean wasSneaking = p.isSneaking();
        if (w.length > 4 && w[4].equalsIgnoreCase("sneak")) {
            p.setSneaking(true);
        }
        ItemStack hand = p.getInventory().getItemInMainHand();
        // The interaction is always a right click on the block's top face with the main hand,
        // whatever side the player would really be facing.
        PlayerInteractEvent event = server.call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK,
                empty(hand) ? null : hand, b, BlockFace.UP, EquipmentSlot.HAND));
        p.setSneaking(wasSneaking);
        String result;
        if (event.isCancelled()) {
            result = "cancelled";
        } else if (b.getState() instanceof Container container) {
            p.openInventory(container.getInventory());
            result = "opened " + b.getType();
        } else {
            result = "nothing opened";
        }
        InventoryView view = p.getOpenInventory();
        server.out("use: " + result
                + (view.getType() == InventoryType.CRAFTING ? "" : "; screen " + view.getType() + " " + view.getTitle()));
    }

    private void click(String[] w) {
        Player p = player(w[0]);
        int raw = Integer.parseInt(w[1]);
        // Only three click types can be given here, while the real server also produces others
        // such as middle, drop, number-key and double clicks.
        ClickType click = switch (w[2].toLowerCase(Locale.ROOT)) {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> throw new NumberFormatException(w[2]); // prints the usage
        };
        InventoryView view = p.getOpenInventory();
        if (raw < 0 || raw >= view.getTopInventory().getSize() + view.getBottomInventory().getSize()) {
            throw new BadLine("click: no raw slot " + raw + " in " + view.getType());
        }
        InventoryClickEvent event = server.call(new InventoryClickEvent(view, raw, click));
        if (!event.isCancelled()) {
            moveItems(p, event);
        }
        server.out("click: " + (event.isCancelled() ? "cancelled" : "done") + "; slot " + raw + " "
                + stack(view.getItem(raw)) + ", cursor " + stack(p.getItemOnCursor()));
    }

    /** What the server does with a click: left swaps or merges, right halves or places one, shift moves across. */
    private static void moveItems(Player p, InventoryClickEvent event) {
        Inventory clicked = event.getClickedInventory();
        int slot = event.getSlot();
        ItemStack current = clicked.getItem(slot);
        ItemStack cursor = p.getItemOnCursor();
        boolean left = event.getClick() == ClickType.LEFT;
        if (event.isShiftClick()) {
            if (!empty(current)) {
                InventoryView view = event.getView();
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                clicked.setItem(slot, other.addItem(current.clone()).get(0));
            }
        } else if (empty(cursor)) {
            if (!empty(current)) {
                ItemStack picked = current.clone();
                picked.setAmount(left ? current.getAmount() : (current.getAmount() + 1) / 2);
                current.setAmount(current.getAmount() - picked.getAmount());
                p.setItemOnCursor(picked);
            }
        } else if (empty(current) || current.isSimilar(cursor)) {
            int have = empty(current) ? 0 : current.getAmount();
            int put = Math.min(left ? cursor.getAmount() : 1, cursor.getMaxStackSize() - have);
            ItemStack placed = cursor.clone();
            placed.setAmount(have + put);
            clicked.setItem(slot, placed);
            cursor.setAmount(cursor.getAmount() - put);
        } else {
            clicked.setItem(slot, cursor);
            p.setItemOnCursor(current);
        }
    }

    private void close(String[] w) {
        Player p = player(w[0]);
        if (p.getOpenInventory().getType() == InventoryType.CRAFTING) {
            server.out("close: " + p.getName() + " has no screen open");
            return;
        }
        // HumanEntity.closeInventory fires InventoryCloseEvent and puts the cursor stack back.
        p.closeInventory();
        server.out("close: closed");
    }

    private void redstone(String[] w) {
        Block b = block(world(w[0]), w, 1);
        if (b.getType() != Material.DROPPER) {
            throw new BadLine("redstone: not a dropper");
        }
        Inventory inventory = ((Container) b.getState()).getInventory();
        int slot = 0;
        // Takes the first slot that is not null; a vanilla dropper picks a random non-empty slot
        // instead.
        while (slot < inventory.getSize() && inventory.getItem(slot) == null) {
            slot++;
        }
        if (slot == inventory.getSize()) {
            server.out("redstone: the dropper is empty");
            return;
        }
        BlockFace facing = ((Directional) b.getBlockData()).getFacing();
        ItemStack one = inventory.getItem(slot).asOne();
        Vector velocity = new Vector(facing.getModX(), facing.getModY(), facing.getModZ());
        if (server.call(new BlockDispenseEvent(b, one, velocity)).isCancelled()) {
            server.out("redstone: cancelled");
            return;
        }
        ItemStack left = inventory.getItem(slot);
        left.setAmount(left.getAmount() - 1);
        b.getWorld().dropItem(b.getLocation().add(0.5 + 0.7 * facing.getModX(), 0.5 + 0.7 * facing.getModY(),
                0.5 + 0.7 * facing.getModZ()), one);
        server.out("redstone: dropped " + stack(one) + " " + facing);
    }

    private void smelt(String[] w) {
        Block b = block(world(w[0]), w, 1);
        Material type = b.getType();
        if (type != Material.FURNACE && type != Material.BLAST_FURNACE && type != Material.SMOKER) {
            throw new BadLine("smelt: not a furnace");
        }
        // The burn event always offers one coal burning for 1600 ticks, whatever is in the fuel
        // slot, and fires even with no fuel; the real furnace fires it with the actual fuel item
        // and that item's burn time.
        FurnaceBurnEvent burn = server.call(new FurnaceBurnEvent(b, new ItemStack(Material.COAL), 1600));
        ItemStack source = ((Container) b.getState()).getInventory().getItem(0);
        // The cook time is fixed at 200 ticks for a furnace and 100 for a blast furnace or smoker,
        // instead of the cooking time of the recipe that matches the source item.
        FurnaceStartSmeltEvent smelt = server.call(
                new FurnaceStartSmeltEvent(b, source, type == Material.FURNACE ? 200 : 100));
        server.out("smelt: " + (burn.isCancelled() ? "burn cancelled" : "burn " + burn.getBurnTime() + " ticks")
                + ", cook " + smelt.getTotalCookTime() + " ticks");
    }

    private void items(String[] w) {
        Block b = block(world(w[0]), w, 1);
        StringJoiner slots = new StringJoiner(", ");
        if (b.getState() instanceof Container container) {
            ItemStack[] contents = container.getInventory().getContents();
            for (int i = 0; i < contents.length; i++) {
                if (!empty(contents[i])) {
                    slots.add("slot " + i + " " + stack(contents[i]));
                }
            }
        }
        String inside = b.getState() instanceof Container ? (slots.length() == 0 ? "empty" : slots.toString())
                : "no inventory";
        Location center = b.getLocation().add(0.5, 0.5, 0.5);
        List<ItemStack> near = new ArrayList<>();
        for (Entity entity : b.getWorld().getEntities()) {
            if (entity instanceof Item item && entity.getLocation().distanceSquared(center) <= 4) {
                near.add(item.getItemStack());
            }
        }
        server.out("items: " + inside + "; nearby: " + (near.isEmpty() ? "none" : list(near)));
    }

    private Player player(String name) {
        Player p = server.player(name);
        if (p == null) {
            throw new BadLine("Unknown player: " + name);
        }
        return p;
    }

    private World world(String name) {
        World world = server.world(name);
        if (world == null) {
            throw new BadLine("Unknown world: " + name);
        }
        return world;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new BadLine("Unknown material: " + name);
        }
        return material;
    }

    private static <E extends Enum<E>> E constant(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new BadLine("Unknown " + type.getSimpleName() + ": " + name);
        }
    }

    /** The block at the three whole-number coordinates from words[i]. */
    private static Block block(World world, String[] words, int i) {
        return world.getBlockAt(Integer.parseInt(words[i]), Integer.parseInt(words[i + 1]),
                Integer.parseInt(words[i + 2]));
    }

    private static double num(String word) {
        return Double.parseDouble(word);
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    private static String stack(ItemStack item) {
        return PlayerState.item(item);
    }

    private static String list(List<ItemStack> items) {
        StringJoiner joiner = new StringJoiner(", ");
        items.forEach(item -> joiner.add(stack(item)));
        return joiner.toString();
    }

    private static String pos(Location l) {
        return String.format(Locale.ROOT, "%s %.1f %.1f %.1f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
    }

    private static String describe(Block b) {
        return b.getWorld().getName() + " " + b.getX() + " " + b.getY() + " " + b.getZ() + " " + b.getType()
                + (b.getBlockData() instanceof Directional d ? " facing " + d.getFacing() : "");
    }
}
