/*
 * Assigns each permission node a level from 1 to 10 by matching keywords in it. Keyword lists per
 * level come from levels.yml in the data folder, or from built-in defaults when the file is
 * missing, unreadable or yields nothing usable. reload rebuilds the table in highest-level-first
 * order, and categorize relies on that order because the first matching level wins.
 */
package me.Talha.zPermisionFinder.service;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import me.Talha.zPermisionFinder.model.PermissionEntry;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PermissionCategorizer {

    /**
     * Used only when levels.yml gives no usable entries. A file with any valid level replaces this
     * whole table rather than merging with it.
     */
    private static final Map<Integer, List<String>> BUILTIN_DEFAULTS = new LinkedHashMap<>();

    static {
        BUILTIN_DEFAULTS.put(10, List.of("*"));
        BUILTIN_DEFAULTS.put(9, List.of("admin", "superadmin"));
        BUILTIN_DEFAULTS.put(8, List.of("bypass", "op", "override"));
        BUILTIN_DEFAULTS.put(7, List.of("delete", "remove", "ban", "unban"));
        BUILTIN_DEFAULTS.put(6, List.of("reload", "reset", "clear", "purge"));
        BUILTIN_DEFAULTS.put(5, List.of("give", "grant", "revoke", "setrank", "set"));
        BUILTIN_DEFAULTS.put(4, List.of("manage", "edit", "config", "setting"));
        BUILTIN_DEFAULTS.put(3, List.of("kick", "mute", "staff", "moderator", "warn"));
        BUILTIN_DEFAULTS.put(2, List.of("debug", "notify", "alert", "see", "spy"));
    }

    private final Logger logger;
    private final File configFile;

    /**
     * Kept sorted from the highest level down, and replaced whole on each reload.
     */
    private Map<Integer, List<String>> levelKeywords;

    public PermissionCategorizer(File dataFolder, Logger logger) {
        this.logger = logger;
        this.configFile = new File(dataFolder, "levels.yml");
        reload();
    }

    public void reload() {
        Map<Integer, List<String>> loaded = new LinkedHashMap<>();

        try {
            if (configFile.exists()) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(configFile);
                ConfigurationSection levelsSection = yaml.getConfigurationSection("levels");
                if (levelsSection != null) {
                    for (String key : levelsSection.getKeys(false)) {
                        try {
                            int level = Integer.parseInt(key);
                            // Expects entries shaped like levels: 5: keywords: [give, grant]. A
                            // level with no keywords is skipped.
                            List<String> keywords = levelsSection.getStringList(key + ".keywords");
                            if (!keywords.isEmpty()) {
                                // Keywords are lowercased here because categorize compares them
                                // against a lowercased node.
                                loaded.put(level, keywords.stream().map(k -> k.toLowerCase(Locale.ROOT)).toList());
                            }
                        } catch (NumberFormatException ignored) {
                            logger.warning("levels.yml has a non-numeric level key: '" + key + "' - skipping it.");
                        }
                    }
                }
            } else {
                logger.warning("levels.yml not found in data folder - using built-in defaults.");
            }
        } catch (Exception e) {
            logger.warning("Failed to load levels.yml, using built-in defaults: " + e.getMessage());
        }

        // If every key was non-numeric or empty, loaded stays empty and the defaults apply.
        this.levelKeywords = sortDescending(loaded.isEmpty() ? BUILTIN_DEFAULTS : loaded);
    }

    private Map<Integer, List<String>> sortDescending(Map<Integer, List<String>> map) {
        Map<Integer, List<String>> sorted = new LinkedHashMap<>();
        map.keySet().stream()
                .sorted((a, b) -> b - a)
                .forEach(level -> sorted.put(level, map.get(level)));
        return sorted;
    }

    public int categorize(String node) {
        String lower = node.toLowerCase(Locale.ROOT);

        // Any wildcard node, such as "essentials.*", gets the top level before any keyword check
        // runs.
        if (lower.equals("*") || lower.endsWith(".*")) {
            return PermissionEntry.MAX_LEVEL;
        }

        // Uses substring matching, and the highest level checked first wins. For example, with the
        // defaults "myplugin.admin.ban" matches "admin" at level 9 before "ban" at level 7 is
        // reached.
        for (var bucket : levelKeywords.entrySet()) {
            for (String keyword : bucket.getValue()) {
                if (lower.contains(keyword)) {
                    return bucket.getKey();
                }
            }
        }

        // Nodes that match no keyword fall to level 1.
        return PermissionEntry.MIN_LEVEL;
    }
}
