/*
 * Exercises the group commands. Writing a groups.yml makes the server register LuckPerms, and the
 * tests check the replies and how add and remove rewrite that file.
 */
package me.Talha.zPermisionFinder;

import static me.Talha.zPermisionFinder.StandInFixture.USE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LuckPermsCommandTest {

    @TempDir
    Path folder;

    private StandInFixture withGroups() throws Exception {
        // The file lists default before admin, and admin already holds essentials.fly.
        return new StandInFixture(folder, "default: []\nadmin: [essentials.fly]\n");
    }

    @Test
    void groupsAreListed() throws Exception {
        // Groups come back in name order, admin before default, regardless of file order.
        assertEquals(List.of("[zPermisionFinder] LuckPerms groups (2): admin, default"),
                withGroups().admin("findperm groups"));
    }

    @Test
    void addThenRemoveALevelOnAGroup() throws Exception {
        StandInFixture server = withGroups();
        Path groupsYml = folder.resolve("plugins/LuckPerms/groups.yml");
        // The group is typed as Admin yet is still found, and the messages echo the name as typed.
        // The two level 7 Demo nodes, demo.ban and demo.unban, are added.
        assertEquals(List.of("[zPermisionFinder] Adding 2 level 7 permission(s) to group 'Admin'...",
                "[zPermisionFinder] Done! 2/2 permission(s) added on group 'Admin'.",
                "The given permissions can be wrong."), server.admin("findperm add Admin Demo 7"));
        // The saved file lists groups by name and appends the new nodes after the existing one.
        assertEquals(List.of("admin:", "- essentials.fly", "- demo.ban", "- demo.unban", "default: []"),
                Files.readAllLines(groupsYml));

        assertEquals("[zPermisionFinder] Done! 2/2 permission(s) removed on group 'admin'.",
                server.admin("findperm remove admin Demo 7").get(1));
        // Removing the same level takes off just those two nodes.
        assertEquals(List.of("admin:", "- essentials.fly", "default: []"), Files.readAllLines(groupsYml));
    }

    @Test
    void unknownGroupEmptyLevelAndNoAdmin() throws Exception {
        StandInFixture server = withGroups();
        assertEquals(List.of("[zPermisionFinder] LuckPerms group 'nosuch' does not exist."),
                server.admin("findperm add nosuch Demo 7"));
        // No Demo node is at level 3, so nothing is added.
        assertEquals(List.of("[zPermisionFinder] No level 3 permissions found for Demo"),
                server.admin("findperm add admin Demo 3"));
        // add and remove need the admin node.
        assertEquals(List.of("[zPermisionFinder] You do not have permission for this command!"),
                server.run("findperm remove admin Demo 7", USE).lines());
    }

    @Test
    void withoutLuckPerms() throws Exception {
        withGroups();
        // A later start without groups.yml must not see the LuckPerms of the earlier one.
        StandInFixture server = new StandInFixture(folder.resolve("bare"), null);
        // This passes only because each server start either registers or clears the LuckPerms
        // provider.
        assertEquals(List.of("[zPermisionFinder] LuckPerms is not installed on this server!"), server.admin("findperm groups"));
        assertEquals(List.of("[zPermisionFinder] LuckPerms is not installed on this server!"),
                server.admin("findperm add admin Demo 7"));
    }
}
