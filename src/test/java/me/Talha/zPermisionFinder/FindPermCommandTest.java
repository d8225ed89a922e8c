/*
 * Drives the built plug-in end to end. Each test gets a new temporary server folder from
 * StandInFixture, sends /findperm lines as a sender with chosen permissions, and compares the
 * plain-text replies and the files written under the data folder. admin() grants both plug-in
 * nodes, while run(..., USE) grants only the use node, which is how the permission checks are
 * reached. One test builds a PermissionCategorizer directly to pin down how levels.yml replaces
 * the built-in keyword table.
 */
package me.Talha.zPermisionFinder;

import static me.Talha.zPermisionFinder.StandInFixture.USE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Talha.zPermisionFinder.service.PermissionCategorizer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FindPermCommandTest {

    /**
     * Puts only the keyword fly at level 3, so an edit can be told apart from the bundled file;
     * under the built-in table no Demo node sits at level 3.
     */
    private static final String FLY_AT_LEVEL_3 = "levels:\n  3:\n    keywords: [fly]\n";

    @TempDir
    Path folder;

    StandInFixture server;

    @BeforeEach
    void start() throws Exception {
        // Null groups means no LuckPerms. The constructor has already started the server, so every
        // test begins with levels.yml copied into the data folder.
        server = new StandInFixture(folder, null);
    }

    @Test
    void startCopiesLevelsYmlAndKeepsAnEditedOne() throws Exception {
        try (InputStream bundled = getClass().getResourceAsStream("/levels.yml")) {
            assertEquals(new String(bundled.readAllBytes()), Files.readString(server.levelsYml));
        }
        Files.writeString(server.levelsYml, FLY_AT_LEVEL_3);
        // start() builds a new server on the same folder, and the edited file must survive it.
        server.start();
        assertEquals(FLY_AT_LEVEL_3, Files.readString(server.levelsYml));
    }

    @Test
    void quickUsageAndHelp() {
        // A bare findperm gives these four quick-usage lines rather than the help list.
        assertEquals(List.of("/findperm (name)", "/findperm (groups)", "/findperm add/remove (group) (plugin) (level)",
                "Type /findperm help for the full command list."), server.admin("findperm"));
        // The leading slash is accepted because dispatch strips it.
        List<String> help = server.run("/findperm help", USE).lines();
        assertEquals(11, help.size());
        assertTrue(help.contains("/findperm export <txt|json> <plugin> [1-10|all] - Export permissions to a file"));
    }

    @Test
    void listingShowsEightEntriesAPageWithNavigation() {
        // Ten Demo nodes at eight a page give two pages, with 8 entries on page 1 and 2 on page 2.
        // Entries come in node order, so demo.* is first because '*' sorts before letters.
        // demo.home was declared without a description, so it shows the placeholder.
        List<String> first = server.run("findperm Demo", USE).lines();
        assertEquals("---------- ALL permissions for Demo (10 found, page 1/2) ----------", first.get(0));
        assertEquals(List.of("demo.* - Everything", "demo.admin - Admin tools", "demo.ban - Ban a player",
                "demo.fly - Fly around", "demo.give - Give items", "demo.home - No description provided",
                "demo.list - List warps", "demo.reload - Reload the config", "[Copy All]", "Page 1/2 [Next >>]"),
                first.subList(1, first.size()));
        // The last page carries only Prev and the first only Next. The ALL listing has no
        // disclaimer line.
        assertEquals(List.of("---------- ALL permissions for Demo (10 found, page 2/2) ----------",
                "demo.spawn - Teleport to spawn", "demo.unban - Unban a player", "[Copy All]", "[<< Prev] Page 2/2"),
                server.admin("findperm Demo 2"));
    }

    @Test
    void levelShowsOnlyThatLevelWithTheDisclaimer() {
        // In the built-in table ban is at level 7, so demo.ban and demo.unban match. With one page
        // there is no navigation line, and level listings end with the disclaimer.
        assertEquals(List.of("---------- Level 7 permissions for Demo (2 found, page 1/1) ----------",
                "demo.ban - Ban a player", "demo.unban - Unban a player", "[Copy All]",
                "The given permissions can be wrong."), server.admin("findperm level Demo 7"));
    }

    @Test
    void searchMatchesNodeOrDescription() {
        // Search matches substrings, so ban finds both nodes; index 0 is the header.
        assertEquals(List.of("demo.ban - Ban a player", "demo.unban - Unban a player"),
                server.admin("findperm search Demo ban").subList(1, 3));
        // TELEPORT matches the description "Teleport to spawn", so case is ignored and
        // descriptions are searched too.
        assertEquals("demo.spawn - Teleport to spawn", server.admin("findperm search Demo TELEPORT").get(1));
    }

    @Test
    void exportWritesTxtAndJson() throws Exception {
        // The data folder is plugins/<plugin name>, and exports go into its exports subfolder.
        Path exports = folder.resolve("plugins/zPermisionFinder/exports");
        assertEquals(List.of("[zPermisionFinder] Exported 2 permissions to: " + exports.resolve("Demo.txt")),
                server.admin("findperm export txt Demo 7"));
        assertEquals(List.of("Permissions of Demo (2)", "demo.ban - Ban a player [Level 7]",
                "demo.unban - Unban a player [Level 7]"), Files.readAllLines(exports.resolve("Demo.txt")));

        // Without a level argument, all ten nodes are exported.
        server.admin("findperm export json Demo");
        JsonObject json = JsonParser.parseString(Files.readString(exports.resolve("Demo.json"))).getAsJsonObject();
        assertEquals("Demo", json.get("plugin").getAsString());
        assertEquals(10, json.getAsJsonArray("permissions").size());
        // The JSON keeps the listing order, so the first entry is demo.*, which the categorizer
        // puts at 10.
        JsonObject top = json.getAsJsonArray("permissions").get(0).getAsJsonObject();
        assertEquals("demo.*", top.get("node").getAsString());
        assertEquals("Everything", top.get("description").getAsString());
        assertEquals(10, top.get("level").getAsInt());
    }

    @Test
    void reloadAppliesAnEditOfLevelsYml() throws Exception {
        // The edit is written but not yet read, so until reload the old table holds and level 3 is
        // empty.
        Files.writeString(server.levelsYml, FLY_AT_LEVEL_3);
        assertEquals(List.of("[zPermisionFinder] No permission nodes found."), server.admin("findperm level Demo 3"));
        assertEquals(List.of("[zPermisionFinder] levels.yml reloaded."), server.admin("findperm reload"));
        assertEquals("demo.fly - Fly around", server.admin("findperm level Demo 3").get(1));
    }

    @Test
    void levelsYmlAgainstTheBuiltInTable() throws Exception {
        Logger logger = Logger.getLogger("test");
        Path data = folder.resolve("data");
        PermissionCategorizer categorizer = new PermissionCategorizer(data.toFile(), logger);
        // Missing file: the built-in table, where "set" at 5 is tried before "setting" at 4.
        assertEquals(7, categorizer.categorize("x.ban"));
        assertEquals(5, categorizer.categorize("player.settings"));

        Files.createDirectories(data);
        Files.writeString(data.resolve("levels.yml"),
                "levels:\n  abc:\n    keywords: [ban]\n  3:\n    keywords: [Fly]\n  8:\n    keywords: [fly.fast]\n");
        categorizer.reload();
        // The non-numeric key is skipped, the rest replaces the table, highest level first.
        assertEquals(3, categorizer.categorize("demo.FLY"));
        // Both fly (3) and fly.fast (8) match; because the highest level is tried first, the node
        // gets 8.
        assertEquals(8, categorizer.categorize("demo.fly.fast"));
        // ban was listed only under the skipped key and the built-in table is gone, so no keyword
        // matches and the node falls to level 1.
        assertEquals(1, categorizer.categorize("x.ban"));
        // Wildcard nodes get 10 even though no keyword in the file gives that level.
        assertEquals(10, categorizer.categorize("demo.*"));
        assertEquals(10, categorizer.categorize("*"));

        // After reloading unparseable YAML, the built-in table is back, so x.ban is 7 again rather
        // than the 1 of the previous file.
        Files.writeString(data.resolve("levels.yml"), "levels: [unclosed");
        categorizer.reload();
        assertEquals(7, categorizer.categorize("x.ban"));
    }

    @Test
    void permissionGate() {
        String denied = "[zPermisionFinder] You do not have permission for this command!";
        assertEquals(List.of(denied), server.run("findperm Demo").lines());
        // The use node lets a sender list but not export.
        assertEquals(List.of("[zPermisionFinder] You do not have permission to export!"),
                server.run("findperm export txt Demo", USE).lines());
        // The refused export leaves no exports folder, since the folder is only made when a file
        // is written.
        assertFalse(Files.exists(folder.resolve("plugins/zPermisionFinder/exports")));
        assertEquals(List.of(denied), server.run("findperm reload", USE).lines());
    }

    @Test
    void badLevelsAndUnknownPlugin() {
        assertEquals(List.of("[zPermisionFinder] Level must be between 1 and 10."), server.admin("findperm level Demo 0"));
        assertEquals(List.of("[zPermisionFinder] Level must be between 1 and 10."), server.admin("findperm level Demo 11"));
        // A non-numeric level is reported before the plug-in lookup, since nosuch is never
        // mentioned.
        assertEquals(List.of("[zPermisionFinder] Level must be a number between 1 and 10."),
                server.admin("findperm level nosuch abc"));
        assertEquals(List.of("[zPermisionFinder] Plugin 'nosuch' is not enabled!"), server.admin("findperm nosuch"));
    }

    @Test
    void pagesAreClampedAndNavigationRunsTheNeighbourPages() {
        // Out-of-range pages are clamped: 99 becomes the last page, 2, and -3 becomes 1.
        assertTrue(server.admin("findperm Demo 99").get(0).contains("page 2/2"));
        assertTrue(server.admin("findperm Demo -3").get(0).contains("page 1/2"));

        // The name is typed in lower case, and the click commands repeat it as typed.
        List<Component> first = server.run("findperm demo", USE).messages();
        // The last message is the navigation line; on page 1 its second child is Next, which runs
        // page 2.
        assertEquals(ClickEvent.runCommand("/findperm demo 2"), first.get(first.size() - 1).children().get(1).clickEvent());
        List<Component> second = server.run("findperm demo 2", USE).messages();
        // On page 2 the first child is Prev, which runs page 1.
        assertEquals(ClickEvent.runCommand("/findperm demo 1"), second.get(second.size() - 1).children().get(0).clickEvent());
    }
}
