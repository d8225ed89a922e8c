package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin: the stand-in server calls init, then onEnable.
 */
public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public final void init(PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        description.getCommands().forEach(name -> commands.put(name, new PluginCommand()));
    }

    public void onEnable() {}

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    /**
     * Null when plugin.yml does not declare the command.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * Copies a resource of the plug-in's own jar or folder into the data folder; replace=false
     * keeps a file already there.
     */
    public void saveResource(String name, boolean replace) {
        URL resource = loader.findResource(name);
        if (resource == null) {
            throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
        }
        File target = new File(dataFolder, name);
        // An existing file is kept silently here, whereas Bukkit's saveResource logs a warning in
        // that case.
        if (target.exists() && !replace) return;
        try (InputStream in = resource.openStream()) {
            Files.createDirectories(target.toPath().getParent());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().severe("Could not save " + name + ": " + e.getMessage());
        }
    }
}
