/*
 * A plugin.yml without main gives null here, whereas Bukkit's PluginDescriptionFile rejects it.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.permissions.Permission;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's PluginDescriptionFile: name, main, commands and permissions of a
 * plugin.yml, permissions in file order.
 */
public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final Set<String> commands = new TreeSet<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream pluginYml) {
        Map<?, ?> yml = new Yaml().load(pluginYml);
        name = String.valueOf(yml.get("name"));
        main = (String) yml.get("main");
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.add(String.valueOf(command).toLowerCase()));
        }
        if (yml.get("permissions") instanceof Map<?, ?> declared) {
            declared.forEach((node, body) -> permissions.add(new Permission(String.valueOf(node),
                    body instanceof Map<?, ?> fields && fields.get("description") != null
                            ? String.valueOf(fields.get("description")) : "")));
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public Set<String> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
