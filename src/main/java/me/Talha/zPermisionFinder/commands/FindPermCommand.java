/*
 * Handles /findperm for senders who hold zpermisionfinder.use. The first argument is routed to a
 * subcommand or, when it is not a reserved word, treated as a plugin name. The listing, level and
 * search handlers resolve the plugin, scan its permissions through the scanner, narrow the list,
 * and pass it to display, which clamps the page and renders the entries plus navigation built from
 * a base command string. Export writes the scanned list through the export service, and reload
 * re-reads levels.yml through the categorizer. Add and remove start asynchronous LuckPerms changes
 * and report a tally once all of them finish. Export, reload, add and remove also require
 * zpermisionfinder.admin.
 */
package me.Talha.zPermisionFinder.commands;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.Talha.zPermisionFinder.ZPermisionFinder;
import me.Talha.zPermisionFinder.model.PermissionEntry;
import me.Talha.zPermisionFinder.service.ExportService;
import me.Talha.zPermisionFinder.service.LuckPermsService;
import me.Talha.zPermisionFinder.service.PermissionCategorizer;
import me.Talha.zPermisionFinder.service.PermissionScanner;
import me.Talha.zPermisionFinder.util.ComponentUtil;
import me.Talha.zPermisionFinder.util.Paginator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class FindPermCommand implements CommandExecutor {

    /**
     * These words go to their own handler, and any other first argument falls through to the
     * plugin-name shortcut, so a plugin whose name matches one of these words cannot be listed
     * with the shortcut form.
     */
    private static final List<String> RESERVED_SUBCOMMANDS = List.of(
        "help", "groups", "add", "remove", "level", "search", "export", "reload"
    );

    private final ZPermisionFinder plugin;
    private final PermissionScanner scanner;
    private final ExportService exportService;
    private final LuckPermsService luckPerms;
    private final PermissionCategorizer categorizer;

    public FindPermCommand(ZPermisionFinder plugin, PermissionScanner scanner,
                           ExportService exportService, LuckPermsService luckPerms,
                           PermissionCategorizer categorizer) {
        this.plugin = plugin;
        this.scanner = scanner;
        this.exportService = exportService;
        this.luckPerms = luckPerms;
        this.categorizer = categorizer;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("zpermisionfinder.use")) {
            sender.sendMessage(ComponentUtil.error("You do not have permission for this command!"));
            return true;
        }

        if (args.length == 0) {
            sendQuickUsage(sender);
            return true;
        }

        // Lowercased only for routing; the handlers read the original arguments from args
        // directly.
        String first = args[0].toLowerCase();

        // "/findperm (name)" shortcut - if the first arg isn't a reserved
        // subcommand, assume the user typed a plugin name.
        if (!RESERVED_SUBCOMMANDS.contains(first)) {
            return handlePluginShortcut(sender, args, label);
        }

        // Every branch returns true, so Bukkit never falls back to printing the plugin.yml usage
        // string for this command.
        return switch (first) {
            case "help" -> sendHelp(sender, label);
            case "groups" -> handleGroups(sender);
            case "add", "remove" -> handleAddRemove(sender, args);
            case "level" -> handleLevel(sender, args, label);
            case "search" -> handleSearch(sender, args, label);
            case "export" -> handleExport(sender, args);
            case "reload" -> handleReload(sender);
            default -> { sendQuickUsage(sender); yield true; }
        };
    }

    private void sendQuickUsage(CommandSender sender) {
        sender.sendMessage(ComponentUtil.plain("/findperm (name)"));
        sender.sendMessage(ComponentUtil.plain("/findperm (groups)"));
        sender.sendMessage(ComponentUtil.plain("/findperm add/remove (group) (plugin) (level)"));
        sender.sendMessage(ComponentUtil.plain("Type /findperm help for the full command list."));
    }

    private boolean sendHelp(CommandSender sender, String label) {
        sender.sendMessage(ComponentUtil.PREFIX.append(Component.text("Help", ComponentUtil.BRAND_COLOR)));

        sender.sendMessage(line("/" + label + " <plugin> [page]", "Show all permissions for a plugin (clickable)"));
        sender.sendMessage(line("/" + label + " level <plugin> <1-10> [page]", "Show permissions at a specific level"));
        sender.sendMessage(line("/" + label + " search <plugin> <keyword> [page]", "Search permissions by keyword"));
        sender.sendMessage(line("/" + label + " export <txt|json> <plugin> [1-10|all]", "Export permissions to a file"));
        sender.sendMessage(line("/" + label + " groups", "List LuckPerms groups"));
        sender.sendMessage(line("/" + label + " add <group> <plugin> <1-10>", "Add level permissions to a LuckPerms group"));
        sender.sendMessage(line("/" + label + " remove <group> <plugin> <1-10>", "Remove level permissions from a LuckPerms group"));
        sender.sendMessage(line("/" + label + " reload", "Reload levels.yml from disk (no restart needed)"));

        sender.sendMessage(Component.text("(Levels: 1 = default, 10 = top/most powerful)", NamedTextColor.DARK_GRAY));
        sender.sendMessage(Component.text("Edit plugins/zPermisionFinder/levels.yml to customize which keywords map to which level.", NamedTextColor.DARK_GRAY));

        return true;
    }

    private Component line(String usage, String description) {
        return Component.text(usage, NamedTextColor.AQUA)
            .append(Component.text(" - " + description, NamedTextColor.GRAY));
    }

    // --- Argument parsing / setup helpers ----------------------------------

    private Plugin resolvePlugin(CommandSender sender, String name) {
        // Returns null after it has already told the sender, so callers only need to stop on null
        // without sending their own message.
        Plugin target = scanner.findPlugin(name);
        if (target == null) {
            sender.sendMessage(ComponentUtil.error("Plugin '" + name + "' is not enabled!"));
        }
        return target;
    }

    /**
     * Returns a boxed Integer so that null can mean an error was already sent. Only values inside
     * the PermissionEntry bounds pass: "0" or "11" fail the range check and "x" fails parsing, and
     * each case gets its own message.
     */
    private Integer parseLevel(CommandSender sender, String raw) {
        try {
            int level = Integer.parseInt(raw);
            if (level < PermissionEntry.MIN_LEVEL || level > PermissionEntry.MAX_LEVEL) {
                sender.sendMessage(ComponentUtil.error("Level must be between 1 and 10."));
                return null;
            }
            return level;
        } catch (NumberFormatException e) {
            sender.sendMessage(ComponentUtil.error("Level must be a number between 1 and 10."));
            return null;
        }
    }

    /**
     * A missing or non-numeric page argument falls back to 1, but numbers are returned unchecked,
     * so 0, -3 or 999 reach display, which clamps them.
     */
    private int parsePage(String[] args, int index) {
        if (args.length > index) {
            try {
                return Integer.parseInt(args[index]);
            } catch (NumberFormatException ignored) {}
        }
        return 1;
    }

    // --- Plugin listing / level / search ------------------------------------

    private boolean handlePluginShortcut(CommandSender sender, String[] args, String label) {
        // The raw first argument, not the lowercased copy, is both looked up and reused in
        // baseCmd, so navigation repeats what the user typed.
        String pluginName = args[0];
        Plugin target = resolvePlugin(sender, pluginName);
        if (target == null) return true;

        List<PermissionEntry> entries = scanner.scan(target);
        int page = parsePage(args, 1);
        String baseCmd = "/" + label + " " + pluginName;
        // ALL is only the header label; the scan result is shown unfiltered and without the
        // disclaimer.
        display(sender, entries, target.getName(), "ALL", page, baseCmd, false);
        return true;
    }

    private boolean handleLevel(CommandSender sender, String[] args, String label) {
        if (args.length < 3) {
            sender.sendMessage(ComponentUtil.error("Usage: /" + label + " level <plugin> <1-10> [page]"));
            return true;
        }

        String pluginName = args[1];
        // The level is validated before the plugin lookup, so a bad level is reported even when
        // the plugin name is also wrong.
        Integer level = parseLevel(sender, args[2]);
        if (level == null) return true;

        Plugin target = resolvePlugin(sender, pluginName);
        if (target == null) return true;

        List<PermissionEntry> entries = scanner.filterByLevel(scanner.scan(target), level);
        int page = parsePage(args, 3);
        // Uses the parsed level rather than args[2], so input such as 05 becomes 5 in the
        // navigation command.
        String baseCmd = "/" + label + " level " + pluginName + " " + level;
        // Only the level view passes true and so appends the disclaimer.
        display(sender, entries, target.getName(), "Level " + level, page, baseCmd, true);
        return true;
    }

    private boolean handleSearch(CommandSender sender, String[] args, String label) {
        if (args.length < 3) {
            sender.sendMessage(ComponentUtil.error("Usage: /" + label + " search <plugin> <keyword>"));
            return true;
        }

        String pluginName = args[1];
        // Only one word is taken as the keyword; a page number, if given, is the fourth argument.
        String keyword = args[2];

        Plugin target = resolvePlugin(sender, pluginName);
        if (target == null) return true;

        List<PermissionEntry> entries = scanner.search(scanner.scan(target), keyword);
        int page = parsePage(args, 3);
        // baseCmd carries the keyword, so navigation built from it targets the same search.
        String baseCmd = "/" + label + " search " + pluginName + " " + keyword;
        display(sender, entries, target.getName(), "SEARCH: " + keyword, page, baseCmd, false);
        return true;
    }

    // --- Export -------------------------------------------------------------

    private boolean handleExport(CommandSender sender, String[] args) {
        // Export needs admin on top of the use permission already checked in onCommand.
        if (!sender.hasPermission("zpermisionfinder.admin")) {
            sender.sendMessage(ComponentUtil.error("You do not have permission to export!"));
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage(ComponentUtil.error("Usage: /findperm export <txt|json> <plugin> [1-10|all]"));
            return true;
        }

        String format = args[1].toLowerCase();
        String pluginName = args[2];
        // Without a fourth argument the export covers every level, and the filter is lowercased so
        // ALL also counts as all.
        String filter = args.length >= 4 ? args[3].toLowerCase() : "all";

        Plugin target = resolvePlugin(sender, pluginName);
        if (target == null) return true;

        List<PermissionEntry> entries = scanner.scan(target);

        // Anything other than all must parse as a level: 3 keeps only level-3 entries, while abc
        // stops the export with an error.
        if (!filter.equals("all")) {
            Integer level = parseLevel(sender, filter);
            if (level == null) return true;
            entries = scanner.filterByLevel(entries, level);
        }

        try {
            // Any format other than json, including a misspelling, is written as text.
            Path file = format.equals("json")
                ? exportService.exportJson(target.getName(), entries)
                : exportService.exportTxt(target.getName(), entries);

            sender.sendMessage(ComponentUtil.success("Exported " + entries.size() + " permissions to: " + file));
        } catch (IOException e) {
            // An IOException is reported to both the sender and the console; other exceptions are
            // not caught here.
            sender.sendMessage(ComponentUtil.error("Export failed: " + e.getMessage()));
            plugin.getLogger().warning("Export failed: " + e.getMessage());
        }

        return true;
    }

    // --- Reload --------------------------------------------------------------

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("zpermisionfinder.admin")) {
            sender.sendMessage(ComponentUtil.error("You do not have permission for this command!"));
            return true;
        }

        // The scanner was built with this same categorizer instance in onEnable, so later scans
        // use whatever this reload loads.
        categorizer.reload();
        sender.sendMessage(ComponentUtil.success("levels.yml reloaded."));
        return true;
    }

    // --- LuckPerms: list groups --------------------------------------------

    private boolean handleGroups(CommandSender sender) {
        // Listing groups needs only the use permission; changing them needs admin.
        if (!luckPerms.isHooked()) {
            sender.sendMessage(ComponentUtil.error("LuckPerms is not installed on this server!"));
            return true;
        }

        List<String> groups = luckPerms.listGroupNames();
        if (groups.isEmpty()) {
            sender.sendMessage(ComponentUtil.error("No LuckPerms groups found."));
            return true;
        }

        sender.sendMessage(ComponentUtil.info("LuckPerms groups (" + groups.size() + "): " + String.join(", ", groups)));
        return true;
    }

    // --- LuckPerms: bulk add/remove by level --------------------------------

    private boolean handleAddRemove(CommandSender sender, String[] args) {
        if (!sender.hasPermission("zpermisionfinder.admin")) {
            sender.sendMessage(ComponentUtil.error("You do not have permission for this command!"));
            return true;
        }

        if (!luckPerms.isHooked()) {
            sender.sendMessage(ComponentUtil.error("LuckPerms is not installed on this server!"));
            return true;
        }

        if (args.length < 4) {
            sender.sendMessage(ComponentUtil.error("Usage: /findperm <add|remove> <group> <plugin> <1-10>"));
            return true;
        }

        // onCommand routes only add and remove here, so any value other than add is treated as
        // remove.
        String action = args[0].toLowerCase();
        String groupName = args[1];
        String pluginName = args[2];
        Integer level = parseLevel(sender, args[3]);
        if (level == null) return true;

        // The group check runs before the plugin lookup and scan, so an unknown group is reported
        // without any scanning.
        if (!luckPerms.groupExists(groupName)) {
            sender.sendMessage(ComponentUtil.error("LuckPerms group '" + groupName + "' does not exist."));
            return true;
        }

        // Looks the plugin up directly instead of through resolvePlugin, but sends the same
        // message when it gets null.
        Plugin target = scanner.findPlugin(pluginName);
        if (target == null) {
            sender.sendMessage(ComponentUtil.error("Plugin '" + pluginName + "' is not enabled!"));
            return true;
        }

        List<PermissionEntry> entries = scanner.filterByLevel(scanner.scan(target), level);
        if (entries.isEmpty()) {
            sender.sendMessage(ComponentUtil.error("No level " + level + " permissions found for " + target.getName()));
            return true;
        }

        int total = entries.size();
        sender.sendMessage(ComponentUtil.info((action.equals("add") ? "Adding " : "Removing ") + total +
            " level " + level + " permission(s) " + (action.equals("add") ? "to" : "from") + " group '" + groupName + "'..."));

        // Kick off every permission change at once, then report when all have finished.
        List<CompletableFuture<Boolean>> futures = entries.stream()
            .map(entry -> action.equals("add")
                ? luckPerms.addPermission(groupName, entry.node())
                : luckPerms.removePermission(groupName, entry.node()))
            .toList();

        // allOf completes only after every future does. If any one completes exceptionally,
        // thenRun is skipped and the exceptionally handler runs instead, so no partial tally is
        // sent in that case.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenRun(() -> {
            // Each join here returns at once because every future is already complete. A future
            // that completes with false counts as a failure: 7 true results out of 9 reports Done!
            // 7/9.
            long succeeded = futures.stream().filter(CompletableFuture::join).count();
            sender.sendMessage(ComponentUtil.success("Done! " + succeeded + "/" + total +
                " permission(s) " + (action.equals("add") ? "added" : "removed") + " on group '" + groupName + "'."));
            sender.sendMessage(ComponentUtil.disclaimer());
        }).exceptionally(ex -> {
            // Returning null completes the chained stage normally, so the failure is only logged
            // and reported, not rethrown.
            plugin.getLogger().warning("LuckPerms bulk " + action + " failed: " + ex.getMessage());
            sender.sendMessage(ComponentUtil.error("Something went wrong while updating LuckPerms - check console."));
            return null;
        });

        // Returns before any change finishes; the Done or error message arrives later, when the
        // futures settle.
        return true;
    }

    // --- Shared display / pagination ----------------------------------------

    private void display(CommandSender sender, List<PermissionEntry> entries, String pluginName,
                         String categoryLabel, int page, String baseCmd, boolean showDisclaimer) {
        // Empty results get a single error line and no header, buttons or navigation.
        if (entries.isEmpty()) {
            sender.sendMessage(ComponentUtil.error("No permission nodes found."));
            return;
        }

        Paginator<PermissionEntry> paginator = new Paginator<>(entries);
        int totalPages = paginator.totalPages();
        // Clamps the requested page into 1..totalPages: page 7 with 3 pages shows page 3, and page
        // -2 shows page 1.
        page = Math.max(1, Math.min(page, totalPages));

        sender.sendMessage(ComponentUtil.header(pluginName, categoryLabel, page, totalPages, entries.size()));

        for (PermissionEntry entry : paginator.page(page)) {
            sender.sendMessage(ComponentUtil.copyable(entry));
        }

        // The copy-all button covers the full list, not just the page shown.
        sender.sendMessage(ComponentUtil.copyAllButton(entries));

        // baseCmd is used only here, for results that span more than one page.
        if (totalPages > 1) {
            sender.sendMessage(ComponentUtil.pageNav(baseCmd, page, totalPages));
        }

        if (showDisclaimer) {
            sender.sendMessage(ComponentUtil.disclaimer());
        }
    }
}
