package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration, read with SnakeYAML. A file that cannot be read or
 * parsed throws; the caller falls back to its defaults.
 */
public class YamlConfiguration extends ConfigurationSection {

    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new YamlConfiguration(new Yaml().load(reader) instanceof Map<?, ?> root ? root : Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
