/*
 * Reads the permissions that a loaded plugin declares in its description. It turns them into
 * entries levelled by the shared categorizer, and then narrows the list by level or by text.
 */
package me.Talha.zPermisionFinder.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.Talha.zPermisionFinder.model.PermissionEntry;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;

public class PermissionScanner {

    private final PermissionCategorizer categorizer;

    public PermissionScanner(PermissionCategorizer categorizer) {
        this.categorizer = categorizer;
    }

    /**
     * Matches the name case-insensitively and returns null when no loaded plugin has that name.
     */
    public Plugin findPlugin(String name) {
        for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
            if (pl.getName().equalsIgnoreCase(name)) {
                return pl;
            }
        }
        return null;
    }

    public List<PermissionEntry> scan(Plugin plugin) {
        List<PermissionEntry> entries = new ArrayList<>();

        for (Permission permission : plugin.getDescription().getPermissions()) {
            String description = permission.getDescription();
            // A null or blank description gets placeholder text, so later searches can lowercase
            // the description without a null check.
            entries.add(new PermissionEntry(
                    permission.getName(),
                    (description == null || description.isBlank()) ? "No description provided" : description,
                    categorizer.categorize(permission.getName())
            ));
        }

        // Sorts alphabetically ignoring case, so pages come out in a stable order.
        entries.sort(Comparator.comparing(PermissionEntry::node, String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    public List<PermissionEntry> filterByLevel(List<PermissionEntry> entries, int level) {
        return entries.stream().filter(e -> e.level() == level).toList();
    }

    /**
     * Keeps an entry when the case-insensitive keyword appears in either the node or the
     * description. An empty keyword keeps every entry.
     */
    public List<PermissionEntry> search(List<PermissionEntry> entries, String keyword) {
        String lower = keyword.toLowerCase(Locale.ROOT);
        return entries.stream()
                .filter(e -> e.node().toLowerCase(Locale.ROOT).contains(lower)
                        || e.description().toLowerCase(Locale.ROOT).contains(lower))
                .toList();
    }
}
