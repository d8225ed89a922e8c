package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection over a SnakeYAML map; paths are dotted and keys are
 * read as strings, so "10:" is "10".
 */
public class ConfigurationSection {

    private final Map<?, ?> values;

    protected ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * Only the top-level keys; deep listing is not used by the project.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection(section) : null;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list
                ? list.stream().filter(Objects::nonNull).map(String::valueOf).toList()
                : List.of();
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = null;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equals(key)) value = entry.getValue();
            }
        }
        return value;
    }
}
