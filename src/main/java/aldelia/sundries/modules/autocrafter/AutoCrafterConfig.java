/*
 * Keeps autocrafter block locations and their locked slot numbers in modules/autocrafter.yml,
 * mirrored in an in-memory map keyed by a world_X_Y_Z string. The constructor copies the default
 * file from the jar if it is missing, then fills the map. Queries read only the map, while each
 * add, remove or slot change updates the map and rewrites the whole file at once. getLocationKey
 * and getLocationFromKey must stay in step on the key format.
 */
package aldelia.sundries.modules.autocrafter;

import aldelia.sundries.Sundries;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * 专门处理 autocrafter.yml 配置文件的读取、保存和管理。
 */
public class AutoCrafterConfig {

    private final Sundries plugin;
    private File autoCrafterConfigFile;
    private FileConfiguration autoCrafterConfig;

    // 内部缓存，用于快速查询。
    private final Map<String, Set<Integer>> loadedAutoCrafters = new HashMap<>();

    public AutoCrafterConfig(Sundries plugin) {
        this.plugin = plugin;
        // Setup must run first, because loadConfig reads the FileConfiguration that setup creates.
        setupAutoCrafterConfig();
        loadConfig();
    }

    /**
     * 设置和创建 autocrafter.yml。
     */
    private void setupAutoCrafterConfig() {
        // 确保 modules 资料夹存在
        File modulesFolder = new File(plugin.getDataFolder(), "modules");
        if (!modulesFolder.exists()) {
            modulesFolder.mkdirs();
        }

        autoCrafterConfigFile = new File(modulesFolder, "autocrafter.yml");

        // 检查档案是否在磁盘上。
        if (!autoCrafterConfigFile.exists()) {

            // 从JAR包中复製预设的 autocrafter.yml
            plugin.saveResource("modules/autocrafter.yml", false);
        }

        autoCrafterConfig = YamlConfiguration.loadConfiguration(autoCrafterConfigFile);
    }

    /**
     * 重新加载 autocrafter.yml 並更新内部缓存。
     */
    public void reloadConfig() {
        // The file is parsed again before loadConfig, since loadConfig clears the map and rebuilds
        // it only from autoCrafterConfig.
        autoCrafterConfig = YamlConfiguration.loadConfiguration(autoCrafterConfigFile);
        loadConfig();
        plugin.getLogger().info("modules/autocrafter.yml reloaded.");
    }

    /**
     * 从 FileConfiguration 加载数据到内部 HashMap。
     */
    private void loadConfig() {
        loadedAutoCrafters.clear();
        if (autoCrafterConfig.contains("autocrafters")) {
            for (String key : autoCrafterConfig.getConfigurationSection("autocrafters").getKeys(false)) {
                // An entry without a locked_slots list reads as an empty list, so it stays an
                // autocrafter with no locked slots; duplicate numbers collapse in the set.
                List<Integer> lockedSlotsList = autoCrafterConfig.getIntegerList("autocrafters." + key + ".locked_slots");
                loadedAutoCrafters.put(key, new HashSet<>(lockedSlotsList));
            }
        }
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().fine(String.format("[AutoCrafterConfig] Loaded %d auto crafters from config.", loadedAutoCrafters.size()));
        }
    }
    
    /**
     * 将内部 HashMap 的当前状态保存到 autocrafter.yml 档案。
     * 此方法在新增、移除或更新位置时调用。
     */
    public void saveConfig() {
        // Clearing the whole section first means removed autocrafters do not linger in the file,
        // since the loop below writes only the keys still in the map.
        autoCrafterConfig.set("autocrafters", null); 
        loadedAutoCrafters.forEach((key, lockedSlots) -> {
            // The set is written as a list, the form that loadConfig reads back with
            // getIntegerList.
            autoCrafterConfig.set("autocrafters." + key + ".locked_slots", new ArrayList<>(lockedSlots));
        });
        try {
            autoCrafterConfig.save(autoCrafterConfigFile);
            if (plugin.getConfigManager().getDebugMode()) {
                plugin.getLogger().fine(String.format("[AutoCrafterConfig] Saved %d auto crafters to config.", loadedAutoCrafters.size()));
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save modules/autocrafter.yml: " + e.getMessage());
        }
    }

    /**
     * 从位置物件生成用于配置檔案的唯一字串键。
     * @param location 位置物件。
     * @return e.g., world_X_Y_Z
     */
    public static String getLocationKey(Location location) {
        // Block coordinates are floored, so every position inside one block gives the same key;
        // for example, world my_world at x 10.7, y 64, z -4.2 gives my_world_10_64_-5.
        return String.format("%s_%d_%d_%d",
                location.getWorld().getName(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ());
    }

    /**
     * 从字串键解析出 Location 物件，包含世界有效性检查和错误处理。
     * @param plugin 插件实例。
     * @param key 格式为 world_X_Y_Z 的字串。
     * @return Location 物件，如果解析失败则返回 null。
     */
    public static Location getLocationFromKey(Sundries plugin, String key) {
        String[] parts = key.split("_");
        if (parts.length < 4) return null; // 格式错误

        // 世界名本身可能包含下划线，最后三段为坐标
        int coordStart = parts.length - 3;
        String worldName = String.join("_", Arrays.copyOfRange(parts, 0, coordStart));
        World world = plugin.getServer().getWorld(worldName);
        // A key whose world is not loaded yields null, the same as a malformed key, so callers
        // must handle null.
        if (world == null) {
            // 世界不存在，返回 null。
            return null;
        }

        try {
            int x = Integer.parseInt(parts[coordStart]);
            int y = Integer.parseInt(parts[coordStart + 1]);
            int z = Integer.parseInt(parts[coordStart + 2]);
            return new Location(world, x, y, z);
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Invalid number format in location key: " + key);
            return null; // 数字格式错误
        }
    }

    /**
     * 检查指定位置是否为自动合成器。
     * @param location 要检查的位置。
     * @return 如果是自动合成器，则为 true。
     */
    public boolean isAutoCrafter(Location location) {
        return loadedAutoCrafters.containsKey(getLocationKey(location));
    }

    /**
     * 获取指定位置自动合成器的锁定格子。
     * @param location 自动合成器的位置。
     * @return 锁定格子的集合。如果不是自动合成器，则返回一个空集合。
     */
    public Set<Integer> getLockedSlots(Location location) {
        return loadedAutoCrafters.getOrDefault(getLocationKey(location), Collections.emptySet());
    }

    /**
     * 设置指定自动合成器的锁定格子，并立即儲存到配置。
     * 集合为空或 null 时保留该自动合成器，不锁定任何格子。
     * @param location 自动合成器的位置。
     * @param lockedSlots 新的锁定格子集合。
     */
    public void setLockedSlots(Location location, Set<Integer> lockedSlots) {
        String key = getLocationKey(location);
        // The given set is copied, so later changes to the caller's set do not reach the cache.
        loadedAutoCrafters.put(key, lockedSlots == null ? new HashSet<>() : new HashSet<>(lockedSlots));
        saveConfig();
    }

    /**
     * 新增一个新的自动合成器位置，并立即儲存到配置。
     * @param location 自动合成器的位置。
     */
    public void addAutoCrafter(Location location) {
        // putIfAbsent keeps the locked slots of an autocrafter already registered at this block,
        // but the file is still rewritten.
        loadedAutoCrafters.putIfAbsent(getLocationKey(location), new HashSet<>());
        saveConfig();
    }

    /**
     * 移除一个自动合成器，并立即儲存到配置。
     * @param location 自动合成器的位置。
     */
    public void removeAutoCrafter(Location location) {
        loadedAutoCrafters.remove(getLocationKey(location));
        saveConfig();
    }

    /**
     * 获取所有已配置的自动合成器键的集合。
     * @return 一个包含所有自动合成器位置键的集合。
     */
    public Set<String> getAllAutoCrafterKeys() {
        // Returns the map's own key view rather than a copy, so it reflects later additions and
        // removals.
        return loadedAutoCrafters.keySet();
    }
}
