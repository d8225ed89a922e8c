package org.bukkit;

import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Bukkit's static entry point: only getPluginManager, which the stand-in server sets.
 */
public final class Bukkit {

    private static PluginManager pluginManager;

    private Bukkit() {}

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void setPluginManager(PluginManager manager) {
        pluginManager = manager;
    }
}
