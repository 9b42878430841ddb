package aldelia.sundries.modules.afk;

import aldelia.sundries.Sundries;
import aldelia.sundries.config.ConfigManager;
import aldelia.sundries.managers.FeatureToggleManager;
import aldelia.sundries.modules.fly.FlyManager;
import aldelia.sundries.modules.god.GodManager;
import aldelia.sundries.utils.MessageUtils;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * 管理玩家 AFK 狀態的模組。
 * 此管理器追蹤玩家的不活動情況，如果超過配置的閾值，則自動將其設置為 AFK。
 * 它還広播 AFK 狀態變更，並在玩家進入 AFK 時管理與飛行、上帝模式和碰撞相關的行為。
 * 該功能受 FeatureToggleManager 控制。
 *
 */
public class AFKManager {

    // --- 内部状态类 ---
    /**
     * 存储每个玩家的状态信息，包括 AFK 状态、最后活动时间和最后位置。
     */
    private static class AFKPlayerState {
        boolean isAFK = false;
        Instant lastActivity = Instant.now(); // 最后活动时间，初始化为创建时
        Location lastLocation;
        float lastYaw;
        float lastPitch;

        public AFKPlayerState(Player player) {
            this.lastLocation = player.getLocation();
            this.lastYaw = player.getLocation().getYaw();
            this.lastPitch = player.getLocation().getPitch();
        }
    }

    // --- 主要变量 ---
    private final Sundries plugin;
    private final ConfigManager configManager;
    private final FeatureToggleManager featureToggleManager;
    private final FlyManager flyManager;
    private final GodManager godManager; 

    /**
     * 存储玩家 AFK 状态的映射表。键是玩家的 UUID，值是 AFKPlayerState 对象。
     */
    private final Map<UUID, AFKPlayerState> afkStates = new HashMap<>();

    /**
     * 定期检查 AFK 状态的任务。
     */
    private BukkitTask afkCheckTask;

    /**
     * 存储因 AFK 而禁用碰撞的玩家 UUID 集合。
     */
    private final Set<UUID> noCollisionPlayers = new HashSet<>();

    /**
     * 建構子，接收主插件实例，并初始化 AFK 管理器。
     * @param plugin 主插件实例。
     * @param configManager 配置管理器。
     */
    public AFKManager(Sundries plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.featureToggleManager = plugin.getFeatureToggleManager();
        this.flyManager = plugin.getFlyManager();
        this.godManager = plugin.getGodManager(); 

        // 启动定期检查 AFK 状态的任务
        startAFKCheckTask(); 
    }

    /**
     * 启动定期检查玩家 AFK 状态的任务。
     * 任务每秒执行一次，检查玩家是否超过配置的无活动时间，并处理因 AFK 而禁用碰撞/启用无敌的玩家。
     */
    private void startAFKCheckTask() {
        // 如果任务已存在，先取消，避免重复启动导致多个任务并行运行
        if (afkCheckTask != null) {
            afkCheckTask.cancel(); 
        }
        afkCheckTask = new BukkitRunnable() {
            @Override
            public void run() {
                // 检查插件和 AFK 功能是否启用
                if (!configManager.isPluginEnabled() || !configManager.isAfkEnabled()) { 
                    return; 
                }

                // Minutes become milliseconds here: a value of 5 gives 5 * 60 * 1000 = 300000 ms.
                // The trailing L makes the product a long.
                long afkTimeoutMillis = configManager.getAfkTimeoutMinutes() * 60 * 1000L; 
                Instant now = Instant.now();

                // 遍历所有在線玩家
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    // Players online before this manager was built get their state on the first
                    // tick they are seen. Their idle clock starts at that moment, not at their
                    // login.
                    AFKPlayerState state = afkStates.computeIfAbsent(player.getUniqueId(), k -> new AFKPlayerState(player));

                    // 如果玩家没有 AFK 功能权限，则跳过处理，并确保其不处于 AFK 状态
                    if (!featureToggleManager.isFeatureEnabled(player, "afk")) { 
                        if (state.isAFK) {
                            setPlayerAFK(player, false, false, null); // 如果权限被移除，强制退出 AFK 状态
                        }
                        continue; // 不处理权限不足的玩家
                    }

                    if (state.isAFK) {
                        // 如果玩家已处于 AFK 状态，且之前未禁用其碰撞/启用无敌，则再次应用（确保状态持续）
                        if (!noCollisionPlayers.contains(player.getUniqueId())) {
                            player.setCollidable(false); // 确保碰撞禁用
                            noCollisionPlayers.add(player.getUniqueId());
                            player.setInvulnerable(true); // 确保无敌
                            if (configManager.getDebugMode()) {
                                plugin.getLogger().fine(String.format("[AFKManager] Re-applying no-collision/invulnerability for AFK player %s.", player.getName()));
                            }
                        }
                        // 显示 AFK 的副标题。
                        if (configManager.isAfkSubtitleEnabled()) {
                            // The subtitle is sent again on every tick, once per second, so it
                            // stays on screen for the whole AFK period.
                            MessageUtils.sendSubtitle(player, "afk.subtitle_afk", "player_name", player.getName());
                        }
                        // AFK players skip the timeout check. They can leave AFK only through
                        // resetActivity, the command, or losing the feature.
                        continue; // 如果已處於 AFK 狀態，則跳過後續無活動時間的檢查
                    }

                    // 检查玩家是否超时
                    if (now.toEpochMilli() - state.lastActivity.toEpochMilli() >= afkTimeoutMillis) {
                        // sourceName is null, so an automatic AFK gets the same "enter_self"
                        // message as the player's own /afk.
                        setPlayerAFK(player, true, true, null); // 设置为 AFK 状态，并发送消息
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // 每秒执行（20 ticks）
    }

    /**
     * 设置玩家的 AFK 状态。
     * 此方法处理 AFK 状态的进入和退出，并根据配置应用相应的效果。
     * @param player 目标玩家。
     * @param afk true 表示设置为 AFK，false 表示取消 AFK。
     * @param sendMessages true 表示发送玩家通知消息。
     * @param sourceName 操作来源的玩家名称，如果为 null 则表示非命令操作（例如自动AFK）。
     */
    public void setPlayerAFK(Player player, boolean afk, boolean sendMessages, String sourceName) {
        if (plugin.getConfigManager().getDebugMode()) {
            plugin.getLogger().info(String.format("[AFKManager] Setting AFK status for %s to %s (sendMessages: %s, source: %s).",
                player.getName(), afk, sendMessages, sourceName)); 
        }

        // 检查 AFK 功能是否启用
        // An AFK player may always leave AFK, so one who lost the feature is not left AFK,
        // invulnerable and non-collidable.
        if (!featureToggleManager.isFeatureEnabled(player, "afk") && (afk || !isAFK(player))) { 
            // With a source name, the error goes to the command sender if that sender is online.
            // Without one, it goes to the target player. If the sender is offline, no error is
            // sent at all.
            if (sendMessages && sourceName != null) {
                Player source = Bukkit.getPlayer(sourceName);
                if (source != null) {
                    MessageUtils.sendError(source, "command.afk.feature_disabled_for_player", "player_name", player.getName());
                }
            } else if (sendMessages) { 
                MessageUtils.sendError(player, "command.afk.feature_disabled"); 
            }
            return;
        }

        // State is created on demand, so this method works for players the periodic task has not
        // reached yet.
        AFKPlayerState state = afkStates.computeIfAbsent(player.getUniqueId(), k -> new AFKPlayerState(player));

        // 如果状态没有改变，则直接返回
        if (state.isAFK == afk) {
            // Asking to enter AFK while already AFK gives an "already" notice. A redundant exit
            // stays silent.
            if (sendMessages && afk) {
                MessageUtils.sendInfo(player, "command.afk.already_afk");
            }
            return;
        }

        // 更新状态
        state.isAFK = afk;
        // Both entering and leaving reset the idle clock. After an exit, the full timeout must
        // pass again before the next auto-AFK.
        state.lastActivity = Instant.now(); // 无论是进入还是退出，都更新最后活动时间

        // 更新最后位置
        updateLastLocation(player); 

        if (afk) {
            // --- 设置为 AFK 状态 ---
            if (sendMessages) {
                if (sourceName == null) {
                    // 玩家自己發送 /afk 命令
                    MessageUtils.sendSuccess(player, "command.afk.enter_self");
                } else {
                    // 命令被其他人使用
                    MessageUtils.sendMessage(player, "command.afk.enter_by_other", "sender_name", sourceName);
                }
            }
            // The broadcast goes out whether or not sendMessages is set. Only the personal notices
            // above depend on it.
            broadcastAFKStatus(player, true); // 广播 AFK 状态

            // 显示 AFK 的标题。
            if (configManager.isAfkSubtitleEnabled()) {
                MessageUtils.showTitle(player, "afk.subtitle_afk", "player_name", player.getName());
            }

            // 禁用碰撞
            player.setCollidable(false);
            // This keeps noCollisionPlayers in step with the setCollidable call, so the periodic
            // task does not apply it twice.
            noCollisionPlayers.add(player.getUniqueId());
            // 启用无敌 (无论是否上帝模式)
            player.setInvulnerable(true);

            // 检查玩家是否在创造或旁观者模式下开启了飞行，如果是则关闭飞行
            if (player.getAllowFlight() && (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)) {
                // Flight is removed only in creative or spectator mode. Survival flight is left as
                // it was. On exit, FlyManager restores it.
                player.setFlying(false);
                player.setAllowFlight(false); // 彻底禁用飞行能力，直到退出 AFK
                if (configManager.getDebugMode()) {
                    plugin.getLogger().fine(String.format("[AFKManager] Player %s was flying in creative/spectator and entered AFK, flight disabled.", player.getName()));
                }
            }

        } else {
            // --- 从 AFK 状态退出 ---
            if (sendMessages) {
                if (sourceName == null) {
                    // 玩家自己發送 /afk 命令以退出 AFK
                    MessageUtils.sendSuccess(player, "command.afk.exit_self");
                } else {
                    // 命令被其他人使用
                    MessageUtils.sendMessage(player, "command.afk.exit_by_other", "sender_name", sourceName);
                }
            }
            broadcastAFKStatus(player, false); // 广播退出 AFK 状态

            // 隐藏标题
            if (configManager.isAfkSubtitleEnabled()) {
                MessageUtils.hideTitle(player);
            }

            // 启用碰撞
            player.setCollidable(true); 
            noCollisionPlayers.remove(player.getUniqueId());

            // 如果玩家处于上帝模式，则重新应用上帝模式效果
            if (godManager.isGodMode(player)) { 
                // For god-mode players, setGodMode is called again rather than just clearing
                // invulnerability, because AFK set invulnerable on top of it.
                godManager.setGodMode(player, true); 
                if (configManager.getDebugMode()) {
                    plugin.getLogger().fine(String.format("[AFKManager] Player %s exited AFK, re-applied God mode.", player.getName()));
                }
            } else {
                // 如果不是上帝模式，则关闭无敌并恢复生命值到最大
                player.setInvulnerable(false);
                // Without god mode, leaving AFK also heals the player to full. The value comes
                // from the max-health attribute, or 20.0 if that attribute is missing.
                AttributeInstance maxHealthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                if (maxHealthAttribute != null) {
                     player.setHealth(maxHealthAttribute.getValue()); // 获取当前最大生命值并设置
                } else {
                     player.setHealth(20.0); // 默认最大生命值
                }
            }

            // 恢复飞行状态 (无论是否上帝模式)
            flyManager.restorePlayerFlightState(player); 
        }
    }

    /**
     * 广播玩家 AFK 状态变更消息。
     * 消息仅发送给拥有 "sundries.feature.afk.see-broadcast" 权限的玩家。
     * @param player 状态变更的玩家。
     * @param isAfk 玩家是否进入 AFK。
     */
    private void broadcastAFKStatus(Player player, boolean isAfk) { 
        String messageKey = isAfk ? "afk.broadcast_enter" : "afk.broadcast_exit"; 
        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            if (onlinePlayer.hasPermission("sundries.feature.afk.see-broadcast")) { 
                MessageUtils.sendMessage(onlinePlayer, messageKey, "player_name", player.getName()); 
            }
        }
    }

    /**
     * 检查玩家是否处于 AFK 状态。
     * @param player 要检查的玩家。
     * @return 如果玩家处于 AFK 状态，则为 true；否则为 false。
     */
    public boolean isAFK(Player player) {
        AFKPlayerState state = afkStates.get(player.getUniqueId());
        return state != null && state.isAFK;
    }

    /**
     * 重置玩家的最后活动时间。
     * 如果玩家处于 AFK 状态，调用此方法将取消其 AFK 状态。
     * @param player 要重置活动时间的玩家。
     */
    public void resetActivity(Player player) {
        if (isAFK(player)) {
            // Activity from an AFK player ends AFK with messages. The exit itself resets
            // lastActivity and the location.
            setPlayerAFK(player, false, true, null); // 自然退出 AFK，sourceName 为 null，发送退出消息
        } else {
            AFKPlayerState state = afkStates.computeIfAbsent(player.getUniqueId(), k -> new AFKPlayerState(player));
            state.lastActivity = Instant.now();
            updateLastLocation(player); // 即使不是AFK，也要更新最后位置，以便正确跟踪活动
        }
    }

    /**
     * 更新玩家的最后位置和旋转信息。
     * @param player 要更新其位置的玩家。
     */
    private void updateLastLocation(Player player) { 
        AFKPlayerState state = afkStates.computeIfAbsent(player.getUniqueId(), k -> new AFKPlayerState(player));
        state.lastLocation = player.getLocation();
        state.lastYaw = player.getLocation().getYaw();
        state.lastPitch = player.getLocation().getPitch();
        if (configManager.getDebugMode()) {
            plugin.getLogger().fine(String.format("[AFKManager] Updated last location/activity for %s.", player.getName())); 
        }
    }

    /**
     * 获取玩家最后一次活动时记录的位置。
     * @param player 玩家。
     * @return 最后活动位置，如果未记录则为玩家当前位置。
     */
    public Location getLastActivityLocation(Player player) { 
        AFKPlayerState state = afkStates.get(player.getUniqueId());
        // With no tracked state, the current position is returned, so callers comparing against it
        // see no movement.
        return state != null ? state.lastLocation : player.getLocation(); 
    }

    /**
     * 获取玩家最后一次活动时记录的 Yaw (偏航角)。
     * @param player 玩家。
     * @return 最后活动 Yaw，如果未记录则为玩家当前 Yaw。
     */
    public float getLastActivityYaw(Player player) { 
        AFKPlayerState state = afkStates.get(player.getUniqueId());
        return state != null ? state.lastYaw : player.getLocation().getYaw();
    }

    /**
     * 获取玩家最后一次活动时记录的 Pitch (俯仰角)。
     * @param player 玩家。
     * @return 最后活动 Pitch，如果未记录则为玩家当前 Pitch。
     */
    public float getLastActivityPitch(Player player) { 
        AFKPlayerState state = afkStates.get(player.getUniqueId());
        return state != null ? state.lastPitch : player.getLocation().getPitch(); 
    }

    /**
     * 在插件禁用时清理所有 AFK 状态和数据。
     * 关闭所有玩家的 AFK 状态和碰撞禁用，并取消定期任务。
     */
    public void cleanup() {
        if (afkCheckTask != null) {
            afkCheckTask.cancel();
        }
        // 恢复所有玩家的碰撞状态并清理状态
        for (UUID uuid : new HashSet<>(afkStates.keySet())) { 
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null && player.isOnline()) {
                setPlayerAFK(player, false, false, null); 
            }
        }
        afkStates.clear();
        noCollisionPlayers.clear(); 

        plugin.getLogger().info("[AFKManager] All AFK states cleaned up."); 
    }

    /**
     * 玩家加入服务器时被调用，初始化其 AFK 状态。
     * 确保新玩家被追踪，并根据权限设置其 AFK 状态。
     * @param player 加入服务器的玩家。
     */
    public void onPlayerJoin(Player player) {
        // A fresh state replaces any leftover entry, so the idle clock starts at join. The exit
        // call that follows is a no-op, because the new state is not AFK.
        afkStates.put(player.getUniqueId(), new AFKPlayerState(player));
        if (!featureToggleManager.isFeatureEnabled(player, "afk")) {
            // 如果没有权限，确保不在AFK状态
            setPlayerAFK(player, false, false, null); 
        } else {
            // 玩家加入时，确保其不是AFK状态
            setPlayerAFK(player, false, false, null); 
        }
    }

    /**
     * 玩家退出服务器时被调用，清理其 AFK 状态和缓存数据。
     * 如果玩家处于 AFK 状态，则取消其 AFK 状态以恢复其可能被修改的设定。
     * @param player 退出服务器的玩家。
     */
    public void onPlayerQuit(Player player) {
        // Leaving AFK before removal puts back collision, invulnerability and flight, which are
        // live settings on the Player object.
        if (afkStates.containsKey(player.getUniqueId())) {
            if (isAFK(player)) {
                setPlayerAFK(player, false, false, null); // 退出AFK状态并恢复原始设定
            }
            afkStates.remove(player.getUniqueId());
            noCollisionPlayers.remove(player.getUniqueId()); 
        }
    }
}
