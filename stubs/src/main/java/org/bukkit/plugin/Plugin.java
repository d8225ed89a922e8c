package org.bukkit.plugin;

/**
 * Stand-in for Bukkit's Plugin: a plug-in is known by its plugin.yml.
 */
public interface Plugin {

    PluginDescriptionFile getDescription();

    default String getName() {
        return getDescription().getName();
    }
}
