package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bukkit's PluginManager: the plug-ins the stand-in server loaded, in load order.
 */
public class PluginManager {

    private final List<Plugin> plugins = new ArrayList<>();

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }
}
