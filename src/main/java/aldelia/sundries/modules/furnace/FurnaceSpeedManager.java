/*
 * Wraps ConfigManager's furnace-speed storage and normalises keys on the way in. Dimension names
 * are lowercased and furnace types uppercased with Locale.ROOT, so commands typed in any case
 * write the same entry. Lookups for a live world pass the world's name exactly as the server
 * reports it.
 */
package aldelia.sundries.modules.furnace;

import aldelia.sundries.config.ConfigManager;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.World;

public class FurnaceSpeedManager {

    private final ConfigManager configManager;

    public FurnaceSpeedManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public double getEffectiveFurnaceSpeed(World world, String furnaceType) {
        return configManager.getFurnaceSpeed(world.getName(), furnaceType);
    }

    public void setFurnaceSpeed(String dimensionName, String furnaceType, double speedPercentage) {
        configManager.setFurnaceSpeed(dimensionName.toLowerCase(Locale.ROOT), furnaceType.toUpperCase(Locale.ROOT), speedPercentage);
    }

    public void resetFurnaceSpeed(String dimensionName, String furnaceType) {
        configManager.resetFurnaceSpeed(dimensionName.toLowerCase(Locale.ROOT), furnaceType.toUpperCase(Locale.ROOT));
    }

    /**
     * Case-insensitive check against the three material names used by furnace blocks; "smoker" and
     * "SMOKER" both pass.
     */
    public static boolean isValidFurnaceType(String typeString) {
        String upperType = typeString.toUpperCase(Locale.ROOT);
        return upperType.equals("FURNACE") || upperType.equals("BLAST_FURNACE") || upperType.equals("SMOKER");
    }

    public Set<String> getConfiguredDimensions() {
        return configManager.getFurnaceSpeedDimensions(); // 从 ConfigManager 获取维度名称
    }

    public Map<String, Double> getDimensionSpeeds(String dimensionName) {
        // The global keyword matches in any case and returns the global map instead of a
        // per-dimension one.
        if (dimensionName.equalsIgnoreCase("global")) {
            return configManager.getGlobalFurnaceSpeeds(); // 从 ConfigManager 获取全局速度
        }
        return configManager.getFurnaceSpeedsForDimension(dimensionName.toLowerCase(Locale.ROOT)); // 获取特定维度的速度
    }
}
