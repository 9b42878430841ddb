/*
 * Scales vanilla furnace timing by the speed percentage configured for the block's type and world.
 * When fuel ignites, it changes the burn time; when an item starts smelting, it scales the total
 * cook time by the same factor. Both handlers do nothing while the plugin is disabled or when the
 * speed is exactly 100.
 */
package aldelia.sundries.modules.furnace;

import aldelia.sundries.Sundries;
import aldelia.sundries.config.ConfigManager;

import org.bukkit.block.Furnace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceStartSmeltEvent;

public class FurnaceListener implements Listener  {
    private final Sundries plugin;
    /**
     * Fetched once in the constructor, so the plugin must create its FurnaceSpeedManager before
     * this listener is built.
     */
    private final FurnaceSpeedManager furnaceSpeedManager;
    private final ConfigManager configManager;

    public FurnaceListener(Sundries plugin) {
        this.plugin = plugin;
        this.furnaceSpeedManager = plugin.getFurnaceSpeedManager(); // 获取已初始化的 FurnaceSpeedManager 实例
        this.configManager = plugin.getConfigManager();
    }

    @EventHandler
    public void onFurnaceBurn(FurnaceBurnEvent event) {
        if (!configManager.isPluginEnabled()) return;

        // The state is cast to Furnace, and its material name (FURNACE, BLAST_FURNACE or SMOKER)
        // is the type key the command stores.
        Furnace furnace = (Furnace) event.getBlock().getState();
        String furnaceType = furnace.getType().name(); // 例如 FURNACE, BLAST_FURNACE, SMOKER
        String worldName = event.getBlock().getWorld().getName();

        double speedPercentage = furnaceSpeedManager.getEffectiveFurnaceSpeed(event.getBlock().getWorld(), furnaceType);

        if (speedPercentage != 100.0) {
            int originalBurnTime = event.getBurnTime(); // Bukkit 默认的燃烧时间
            // The time is divided by the speed fraction: a burn time of 1600 at 200 becomes 800,
            // and at 50 becomes 3200. At 0 the division gives infinity, which the int cast turns
            // into Integer.MAX_VALUE.
            int newBurnTime = (int) (originalBurnTime / (speedPercentage / 100.0));
            // Truncation can yield 0 for very short times, so at least 1 tick is kept; the debug
            // line below logs the value before this clamp.
            event.setBurnTime(Math.max(1, newBurnTime)); // 确保燃烧时间至少为1

            if (configManager.getDebugMode()) {
                plugin.getLogger().info(String.format(
                        "[FurnaceListener] Burn: Type=%s, World=%s, OriginalBurnTime=%d, Speed=%.1f%%, NewBurnTime=%d",
                        furnaceType, worldName, originalBurnTime, speedPercentage, newBurnTime
                ));
            }
        }
    }

    @EventHandler
    public void onFurnaceStartSmelt(FurnaceStartSmeltEvent event) {
        if (!configManager.isPluginEnabled()) return;

        Furnace furnace = (Furnace) event.getBlock().getState();
        String furnaceType = furnace.getType().name();
        String worldName = furnace.getWorld().getName();

        double speedPercentage = furnaceSpeedManager.getEffectiveFurnaceSpeed(furnace.getWorld(), furnaceType);

        if (speedPercentage != 100.0) { // 只有当速度不是默认100%时才修改
            int originalTotalCookTime = event.getTotalCookTime(); // Bukkit 默认的总烹饪时间
            // Uses the same factor as the burn time, so fuel covers about as many items as before:
            // a 200-tick cook at 200 becomes 100, and at 1000 becomes 20.
            int newCookTimeTotal = (int) (originalTotalCookTime / (speedPercentage / 100.0));
            event.setTotalCookTime(Math.max(1, newCookTimeTotal)); // 确保烹饪时间至少为1

            if (configManager.getDebugMode()) {
                plugin.getLogger().info(String.format(
                        "[FurnaceListener] Smelt: Type=%s, World=%s, OriginalCookTime=%d, Speed=%.1f%%, NewCookTime=%d",
                        furnaceType, worldName, originalTotalCookTime, speedPercentage, newCookTimeTotal
                ));
            }
        }
    }
}
