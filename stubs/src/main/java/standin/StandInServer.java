/*
 * Loads plug-in folders and jars in sorted path order rather than by their depend and softdepend
 * lists as Paper does. It then enables those whose main class it holds and passes command lines to
 * their executors.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Paper server, which Maven Central does not serve: loads every plug-in in
 * <folder>/plugins (a jar or folder holding a plugin.yml), enables those whose main class it
 * holds, and hands console lines to the executor of the command they name.
 */
public class StandInServer {

    private final PluginManager pluginManager = new PluginManager();

    public StandInServer(Path folder) throws Exception {
        Bukkit.setPluginManager(pluginManager);
        // LuckPerms is there when its groups.yml is, and loads first, as softdepend orders it.
        Path groups = folder.resolve("plugins/LuckPerms/groups.yml");
        boolean luckPerms = Files.exists(groups);
        Method provider = luckPerms
                ? LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class)
                : LuckPermsProvider.class.getDeclaredMethod("unregister");
        provider.setAccessible(true);
        provider.invoke(null, luckPerms ? new Object[] {new StandInLuckPerms(groups).api()} : new Object[0]);

        List<JavaPlugin> toEnable = new ArrayList<>();
        try (Stream<Path> entries = Files.list(folder.resolve("plugins"))) {
            for (Path entry : entries.sorted().toList()) {
                URLClassLoader loader = new URLClassLoader(new URL[] {entry.toUri().toURL()}, getClass().getClassLoader());
                URL pluginYml = loader.findResource("plugin.yml");
                if (pluginYml == null) continue;
                PluginDescriptionFile description;
                try (InputStream in = pluginYml.openStream()) {
                    description = new PluginDescriptionFile(in);
                }
                String main = description.getMain();
                if (main != null && loader.findResource(main.replace('.', '/') + ".class") != null) {
                    JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
                    plugin.init(description, folder.resolve("plugins").resolve(description.getName()).toFile(), loader);
                    pluginManager.addPlugin(plugin);
                    toEnable.add(plugin);
                } else {
                    // A plugin.yml alone still declares permissions worth listing.
                    pluginManager.addPlugin(() -> description);
                }
            }
        }
        for (JavaPlugin plugin : toEnable) {
            plugin.onEnable();
        }
    }

    /**
     * Runs one console line such as "/findperm help" as the given sender.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split("\\s+");
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin instanceof JavaPlugin javaPlugin ? javaPlugin.getCommand(words[0]) : null;
            if (command != null && command.getExecutor() != null) {
                // The executor is called directly, with no alias lookup and no check of any
                // permission plugin.yml sets on the command, unlike Bukkit.
                command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage(Component.text("Unknown command: " + words[0]));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(args.length > 0 ? args[0] : "."));
        CommandSender console = new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public void sendMessage(Component message) {
                System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
            }
        };
        System.out.println("Ready: type findperm ... or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) server.dispatch(console, line);
        }
    }
}
