package org.bukkit.permissions;

/**
 * Stand-in for Bukkit's Permission: a node declared in plugin.yml and its description.
 */
public class Permission {

    private final String name;
    private final String description;

    public Permission(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
