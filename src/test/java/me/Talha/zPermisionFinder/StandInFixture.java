/*
 * Builds a temporary server folder and starts a StandInServer on it. The folder holds a Demo
 * plugin.yml that only declares permissions, a link to the compiled plug-in and, when groups are
 * given, a LuckPerms groups.yml. run() dispatches one line as a Sender holding exactly the listed
 * nodes and returns it, so tests can read its messages. admin() grants both plug-in nodes.
 */
package me.Talha.zPermisionFinder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

import standin.StandInServer;

/**
 * A stand-in server on a temporary folder: the built plug-in (target/classes) beside a Demo
 * plug-in that only declares permissions, and LuckPerms when groups.yml is given.
 */
final class StandInFixture {

    /**
     * The tests show USE allows listing and searching, while export, reload and group changes also
     * need ADMIN.
     */
    static final String USE = "zpermisionfinder.use";
    static final String ADMIN = "zpermisionfinder.admin";

    /**
     * There is no main key, so the server lists these ten nodes without enabling Demo.
     */
    private static final String DEMO = """
            name: Demo
            permissions:
              demo.ban: {description: Ban a player}
              demo.unban: {description: Unban a player}
              demo.fly: {description: Fly around}
              demo.home: {}
              demo.give: {description: Give items}
              demo.reload: {description: Reload the config}
              demo.admin: {description: Admin tools}
              demo.*: {description: Everything}
              demo.spawn: {description: Teleport to spawn}
              demo.list: {description: List warps}
            """;

    final Path folder;
    final Path levelsYml;
    private StandInServer server;

    StandInFixture(Path folder, String groupsYml) throws Exception {
        this.folder = folder;
        this.levelsYml = folder.resolve("plugins/zPermisionFinder/levels.yml");
        Files.createDirectories(folder.resolve("plugins/Demo"));
        Files.writeString(folder.resolve("plugins/Demo/plugin.yml"), DEMO);
        // The relative path resolves against the working directory, so the compiled classes must
        // exist under target. The link cannot be created twice, so a restart on the same folder
        // must go through start() rather than a new fixture.
        Files.createSymbolicLink(folder.resolve("plugins/build"), Path.of("target/classes").toAbsolutePath());
        if (groupsYml != null) {
            Files.createDirectories(folder.resolve("plugins/LuckPerms"));
            Files.writeString(folder.resolve("plugins/LuckPerms/groups.yml"), groupsYml);
        }
        // Every file is written first, because the server reads the plugins folder while it is
        // being built.
        start();
    }

    void start() throws Exception {
        server = new StandInServer(folder);
    }

    /**
     * Set.of throws if a permission is listed twice.
     */
    Sender run(String line, String... permissions) {
        Sender sender = new Sender(Set.of(permissions));
        server.dispatch(sender, line);
        return sender;
    }

    /** Runs a line as an admin and returns what came back as plain text. */
    List<String> admin(String line) {
        return run(line, USE, ADMIN).lines();
    }

    record Sender(Set<String> permissions, List<Component> messages) implements CommandSender {

        Sender(Set<String> permissions) {
            this(permissions, new ArrayList<>());
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only exact nodes count; there is no wildcard or operator fallback.
            return permissions.contains(permission);
        }

        @Override
        public void sendMessage(Component message) {
            messages.add(message);
        }

        List<String> lines() {
            // Each message, children included, becomes one plain-text line.
            return messages.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
        }
    }
}
