package aldelia.sundries;

import aldelia.sundries.commands.AbstractCommand;
import aldelia.sundries.commands.DirectCommandWrapper;
import aldelia.sundries.commands.SundriesCommand;
import aldelia.sundries.config.ConfigManager;
import aldelia.sundries.config.FeatureConfig;
import aldelia.sundries.managers.FeatureToggleManager;
import aldelia.sundries.managers.LangManager;
import aldelia.sundries.modules.afk.AFKCommand;
import aldelia.sundries.modules.afk.AFKListener;
import aldelia.sundries.modules.afk.AFKManager;
import aldelia.sundries.modules.autocrafter.AutoCrafterConfig;
import aldelia.sundries.modules.autocrafter.AutoCrafterListener;
import aldelia.sundries.modules.autocrafter.AutoCrafterManager;
import aldelia.sundries.modules.fly.FlyCommand;
import aldelia.sundries.modules.fly.FlyConfig;
import aldelia.sundries.modules.fly.FlyListener;
import aldelia.sundries.modules.fly.FlyManager;
import aldelia.sundries.modules.fly.FlySpeedCommand;
import aldelia.sundries.modules.furnace.FurnaceCommand;
import aldelia.sundries.modules.furnace.FurnaceListener;
import aldelia.sundries.modules.furnace.FurnaceSpeedManager;
import aldelia.sundries.modules.god.GodCommand;
import aldelia.sundries.modules.god.GodConfig;
import aldelia.sundries.modules.god.GodListener;
import aldelia.sundries.modules.god.GodManager;
import aldelia.sundries.modules.mute.CheckMuteCommand;
import aldelia.sundries.modules.mute.MuteCommand;
import aldelia.sundries.modules.mute.MuteConfig;
import aldelia.sundries.modules.mute.MuteListener;
import aldelia.sundries.modules.mute.MuteManager;
import aldelia.sundries.modules.mute.UnmuteCommand;
import aldelia.sundries.modules.simplecommand.GameModeCommand;
import aldelia.sundries.modules.simplecommand.SudoCommand;
import aldelia.sundries.modules.simplecommand.SuicideCommand;
import aldelia.sundries.modules.simplegui.AnvilCommand;
import aldelia.sundries.modules.simplegui.CraftCommand;
import aldelia.sundries.modules.simplegui.EnderCommand;
import aldelia.sundries.modules.sit.SitCommand;
import aldelia.sundries.modules.sit.SitListener;
import aldelia.sundries.modules.sit.SitManager;
import aldelia.sundries.utils.ConfigUpdater;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class for the Sundries plugin.
 * Handles plugin lifecycle (startup, shutdown), manager initialization,
 * and command/listener registration.
 * Also provides a global confirmation mechanism for commands.
 */
public final class Sundries extends JavaPlugin {
    /** The single instance of the Sundries plugin. */
    private static Sundries instance;

    // Configuration management instances
    private ConfigManager configManager;
    private FeatureConfig featureConfig;
    private FlyConfig flyConfig;
    private GodConfig godConfig;
    private AutoCrafterConfig autoCrafterConfig;
    private MuteConfig muteConfig;

    // Feature and utility manager instances
    private AutoCrafterManager autoCrafterManager;
    private FeatureToggleManager featureToggleManager;
    private FurnaceSpeedManager furnaceSpeedManager;
    private LangManager langManager;
    private FlyManager flyManager;
    private SitManager sitManager;
    private AFKManager afkManager;
    private GodManager godManager;
    private MuteManager muteManager;

    // Event listener instances
    private FurnaceListener furnaceListener;
    private FlyListener flyListener;
    private SitListener sitListener;
    private GodListener godListener;
    private AFKListener afkListener;
    private AutoCrafterListener autoCrafterListener;
    private MuteListener muteListener;

    /** Global map to store pending command confirmations. */
    private final Map<UUID, Consumer<CommandSender>> confirmations = new HashMap<>();

    /**
     * Gets the singleton instance of the Sundries plugin.
     * @return The plugin instance.
     */
    public static Sundries getInstance() {
        return instance;
    }

    /**
     * Called when the plugin is enabled.
     * Performs initialization of configs, managers, commands, and listeners.
     */
    @Override
    public void onEnable() {
        getLogger().info("Sundries plugin is enabling...");
        // The static instance is set before any manager is built, so constructors and
        // DirectCommandWrapper that call getInstance() see this plugin rather than null.
        instance = this;

        // Initialize config managers first as other components depend on them
        configManager = new ConfigManager(this);
        // Every config object is built before the managers below, because several managers take a
        // config or configManager in their constructor.
        featureConfig = new FeatureConfig(this);
        autoCrafterConfig = new AutoCrafterConfig(this);
        flyConfig = new FlyConfig(this);
        godConfig = new GodConfig(this);
        muteConfig = new MuteConfig(this); // Initialize Mute config

        // Initialize other managers
        langManager = new LangManager(this);
        featureToggleManager = new FeatureToggleManager(this, configManager, featureConfig);
        furnaceSpeedManager = new FurnaceSpeedManager(configManager);
        flyManager = new FlyManager(this, flyConfig);
        sitManager = new SitManager(this);
        godManager = new GodManager(this, godConfig);
        afkManager = new AFKManager(this, configManager);
        muteManager = new MuteManager(this, muteConfig); // Initialize Mute manager
        autoCrafterManager = new AutoCrafterManager(this, autoCrafterConfig);

        // Check and update config files if necessary
        checkConfigVersion();

        // Load initial language settings
        langManager.loadLocale(configManager.getLanguage());

        // Register commands
        SundriesCommand sundriesCommand = new SundriesCommand(this);
        // getCommand returns null when "sundry" is missing from plugin.yml; unlike
        // registerDirectCommand, there is no null check here, so enabling would fail.
        getCommand("sundry").setExecutor(sundriesCommand);
        getCommand("sundry").setTabCompleter(sundriesCommand);

        registerDirectCommand("suicide", new SuicideCommand(this));
        registerDirectCommand("fly", new FlyCommand(this));
        registerDirectCommand("furnace", new FurnaceCommand(this));
        registerDirectCommand("flyspeed", new FlySpeedCommand(this));
        registerDirectCommand("sudo", new SudoCommand(this));
        registerDirectCommand("sit", new SitCommand(this));
        registerDirectCommand("anvil", new AnvilCommand(this));
        registerDirectCommand("craft", new CraftCommand(this));
        registerDirectCommand("ender", new EnderCommand(this));
        registerDirectCommand("afk", new AFKCommand(this));
        registerDirectCommand("god", new GodCommand(this));
        registerDirectCommand("mute", new MuteCommand(this)); // Register Mute command
        registerDirectCommand("unmute", new UnmuteCommand(this)); // Register Unmute command
        registerDirectCommand("checkmute", new CheckMuteCommand(this)); // Register CheckMute command
        registerDirectCommand("gm", new GameModeCommand(this));

        // Initialize listeners
        furnaceListener = new FurnaceListener(this);
        flyListener = new FlyListener(this);
        sitListener = new SitListener(this);
        godListener = new GodListener(this);
        afkListener = new AFKListener(this);
        autoCrafterListener = new AutoCrafterListener(this);
        muteListener = new MuteListener(this); // Initialize Mute listener

        // Register listeners if plugin is enabled
        registerListeners(configManager.isPluginEnabled());

        // Validate any previously placed auto-crafters (e.g., after a server restart)
        autoCrafterManager.validatePlacedAutoCrafters();

        if (!configManager.isPluginEnabled()) {
            getLogger().warning("Plugin is currently disabled in config.yml. Enable it with /su on.");
        }
        getLogger().info("Sundries plugin has been enabled!");
    }

    /**
     * Called when the plugin is disabled.
     * Performs cleanup of listeners, configs, and other resources.
     */
    @Override
    public void onDisable() {
        getLogger().info("Sundries plugin is disabling...");
        // Save all configs that might have pending changes
        configManager.saveConfig();
        featureConfig.saveConfig();
        flyConfig.saveConfig();
        godConfig.saveConfig();
        autoCrafterConfig.saveConfig();
        muteConfig.saveConfig(); // Save Mute config

        // Unregister all listeners
        unregisterListeners();

        // Perform manager specific cleanup
        sitManager.cleanupSeats();
        afkManager.cleanup();
        muteManager.cleanup(); // Cleanup Mute manager
        autoCrafterManager.cleanup();
        getLogger().info("Sundries plugin has been disabled!");
    }

    /**
     * Helper method to register a direct command executor and tab completer.
     * @param commandName The name of the command.
     * @param commandInstance The AbstractCommand instance handling this command.
     */
    private void registerDirectCommand(String commandName, AbstractCommand commandInstance) {
        // A command missing from plugin.yml is skipped silently instead of failing the enable.
        if (getCommand(commandName) != null) {
            // The executor and the tab completer are separate wrapper instances around the same
            // command object, so they share its state but not the wrapper's.
            getCommand(commandName).setExecutor(new DirectCommandWrapper(commandInstance));
            getCommand(commandName).setTabCompleter(new DirectCommandWrapper(commandInstance));
        }
    }

    /**
     * Updates the config files through ConfigUpdater.
     * Reloads plugin logic if configs were updated.
     */
    private void checkConfigVersion() {
        // Any exception from the updater is logged and swallowed, so enabling carries on with the
        // configs as they were loaded.
        try {
            ConfigUpdater updater = new ConfigUpdater(this);
            boolean updated = updater.update();
            if (updated) {
                reloadPluginLogic(); // Apply changes from updated configs
            }
        } catch (Exception e) {
            getLogger().severe("An error occurred while updating configurations: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reloads all configurations and updates relevant plugin components.
     * Called after configurations are updated.
     */
    public void reloadPluginLogic() {
        configManager.reloadConfig();
        featureConfig.reloadConfig();
        flyConfig.reloadConfig();
        godConfig.reloadConfig();
        autoCrafterConfig.reloadConfig();
        muteConfig.reloadConfig(); // Reload Mute config

        // Apply reloaded settings
        langManager.loadLocale(configManager.getLanguage());
        // Only the fly survival setting is pushed back into an existing manager; other managers
        // read their config objects when they need a value.
        flyManager.setAllowFlyInSurvival(configManager.isAllowSurvivalFly());
        // These null checks matter when reload is triggered from checkConfigVersion during
        // onEnable, before the listeners have been created.
        if(afkListener != null) afkListener.loadBypassDamageTypes();
        if(autoCrafterManager != null) autoCrafterManager.validatePlacedAutoCrafters();

        // Reload player specific data for online players
        getServer().getOnlinePlayers().forEach(player -> {
            godManager.loadPlayer(player);
            muteManager.loadPlayerMutes(player); // Load mute data for player
        });
        getLogger().info("All configurations and dependent services have been reloaded.");
    }

    /**
     * Registers or unregisters all event listeners based on plugin enabled state.
     * @param enable True to register listeners, false to unregister.
     */
    private void registerListeners(boolean enable) {
        // Unregistering first makes repeated calls idempotent, so toggling on twice never
        // registers any handler twice. This also removes every listener this plugin owns, not only
        // the seven below.
        HandlerList.unregisterAll(this); // Always unregister first
        if (enable) {
            getServer().getPluginManager().registerEvents(furnaceListener, this);
            getServer().getPluginManager().registerEvents(flyListener, this);
            getServer().getPluginManager().registerEvents(sitListener, this);
            getServer().getPluginManager().registerEvents(godListener, this);
            getServer().getPluginManager().registerEvents(afkListener, this);
            getServer().getPluginManager().registerEvents(autoCrafterListener, this);
            getServer().getPluginManager().registerEvents(muteListener, this);
            getLogger().info("Listeners registered.");
        } else {
            getLogger().info("Listeners not registered because plugin is disabled.");
        }
    }

    /**
     * Unregisters all event listeners.
     */
    private void unregisterListeners() {
        // This removes every handler registered under this plugin, including any registered
        // outside registerListeners.
        HandlerList.unregisterAll(this);
        getLogger().info("All listeners unregistered.");
    }

    // --- Getters for Managers and Configs ---

    /** @return The main configuration manager. */
    public ConfigManager getConfigManager() { return configManager; }
    /** @return The feature configuration manager. */
    public FeatureConfig getFeatureConfig() { return featureConfig; }
    /** @return The fly configuration manager. */
    public FlyConfig getFlyConfig() { return flyConfig; }
    /** @return The god mode configuration manager. */
    public GodConfig getGodConfig() { return godConfig; }
    /** @return The auto crafter configuration manager. */
    public AutoCrafterConfig getAutoCrafterConfig() { return autoCrafterConfig; }
    /** @return The mute configuration manager. */
    public MuteConfig getMuteConfig() { return muteConfig; }
    /** @return The feature toggle manager. */
    public FeatureToggleManager getFeatureToggleManager() { return featureToggleManager; }
    /** @return The furnace speed manager. */
    public FurnaceSpeedManager getFurnaceSpeedManager() { return furnaceSpeedManager; }
    /** @return The language manager. */
    public LangManager getLangManager() { return langManager; }
    /** @return The fly manager. */
    public FlyManager getFlyManager() { return flyManager; }
    /** @return The sit manager. */
    public SitManager getSitManager() { return sitManager; }
    /** @return The AFK manager. */
    public AFKManager getAFKManager() { return afkManager; }
    /** @return The god mode manager. */
    public GodManager getGodManager() { return godManager; }
    /** @return The mute manager. */
    public MuteManager getMuteManager() { return muteManager; }
    /** @return The auto crafter manager. */
    public AutoCrafterManager getAutoCrafterManager() { return autoCrafterManager; }

    /** @return The global map of pending confirmations. */
    public Map<UUID, Consumer<CommandSender>> getConfirmations() {
        // The live map is returned, not a copy, so callers add and remove pending confirmations
        // directly; it is a HashMap and is not synchronized.
        return confirmations;
    }

    /**
     * Programmatically sets the runtime enabled state of the plugin's listeners.
     * @param enabled True to enable, false to disable listeners.
     */
    public void setPluginRuntimeEnabled(boolean enabled) {
        // Commands still read configManager.isPluginEnabled(), so after this call the command
        // gating and the listener state can disagree until the config matches.
        registerListeners(enabled);
        // Note: This doesn't change config.yml's 'plugin-enabled' value.
    }
}
