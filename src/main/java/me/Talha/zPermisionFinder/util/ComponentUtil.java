/*
 * Builds the Adventure chat components the plugin sends to players. These include prefixed status
 * messages, permission lines with click-to-copy, a copy-all button, a results header, and page
 * navigation that runs a command. Every method returns a new component and shares only the
 * constant colour and prefix.
 */
package me.Talha.zPermisionFinder.util;

import java.util.List;
import java.util.stream.Collectors;

import me.Talha.zPermisionFinder.model.PermissionEntry;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

public final class ComponentUtil {

    private ComponentUtil() {}

    public static final TextColor BRAND_COLOR = TextColor.color(0xB300FF);

    /**
     * Prepended by error, success and info so every status message carries the bracketed plugin
     * tag.
     */
    public static final Component PREFIX = Component.text("[", NamedTextColor.DARK_GRAY)
            .append(Component.text("zPermisionFinder", BRAND_COLOR))
            .append(Component.text("] ", NamedTextColor.DARK_GRAY));

    /**
     * Only the node text is clickable, and clicking it copies the node to the clipboard. The
     * description stays plain.
     */
    public static Component copyable(PermissionEntry entry) {
        Component node = Component.text(entry.node(), NamedTextColor.RED)
                .clickEvent(ClickEvent.copyToClipboard(entry.node()))
                .hoverEvent(HoverEvent.showText(Component.text("Click to copy", NamedTextColor.GRAY)));

        return node
                .append(Component.text(" - ", NamedTextColor.GOLD))
                .append(Component.text(entry.description(), NamedTextColor.GRAY));
    }

    /**
     * Puts all nodes on the clipboard as one string, one node per line. The hover text states the
     * count, for example "Click to copy all 3 nodes".
     */
    public static Component copyAllButton(List<PermissionEntry> entries) {
        String all = entries.stream().map(PermissionEntry::node).collect(Collectors.joining("\n"));
        return Component.text("[Copy All]", NamedTextColor.GREEN)
                .decorate(TextDecoration.BOLD)
                .clickEvent(ClickEvent.copyToClipboard(all))
                .hoverEvent(HoverEvent.showText(Component.text("Click to copy all " + entries.size() + " nodes", NamedTextColor.GRAY)));
    }

    /**
     * For example, ("Essentials", "Level 9", 2, 4, 30) shows "Level 9 permissions for Essentials
     * (30 found, page 2/4)" between dashed rules.
     */
    public static Component header(String pluginName, String categoryLabel, int page, int totalPages, int totalResults) {
        return Component.text("---------- ", NamedTextColor.DARK_GRAY)
                .append(Component.text(categoryLabel + " permissions for " + pluginName, BRAND_COLOR))
                .append(Component.text(" (" + totalResults + " found, page " + page + "/" + totalPages + ") ", NamedTextColor.GRAY))
                .append(Component.text("----------", NamedTextColor.DARK_GRAY));
    }

    /**
     * Clicking a button runs baseCommand plus the page number. For example, page 1 of 3 shows no
     * Prev button, shows "Page 1/3", and gives a Next button that runs baseCommand + " 2".
     */
    public static Component pageNav(String baseCommand, int page, int totalPages) {
        Component nav = Component.empty();

        if (page > 1) {
            nav = nav.append(Component.text("[<< Prev] ", NamedTextColor.AQUA)
                    .clickEvent(ClickEvent.runCommand(baseCommand + " " + (page - 1)))
                    .hoverEvent(HoverEvent.showText(Component.text("Go to page " + (page - 1)))));
        }

        nav = nav.append(Component.text("Page " + page + "/" + totalPages, NamedTextColor.WHITE));

        // The last page gets no Next button, so a single page shows only its label.
        if (page < totalPages) {
            nav = nav.append(Component.text(" [Next >>]", NamedTextColor.AQUA)
                    .clickEvent(ClickEvent.runCommand(baseCommand + " " + (page + 1)))
                    .hoverEvent(HoverEvent.showText(Component.text("Go to page " + (page + 1)))));
        }

        return nav;
    }

    public static Component disclaimer() {
        return Component.text("The given permissions can be wrong.", TextColor.color(0xFF0000));
    }

    public static Component error(String message) {
        return PREFIX.append(Component.text(message, NamedTextColor.RED));
    }

    public static Component success(String message) {
        return PREFIX.append(Component.text(message, NamedTextColor.GREEN));
    }

    public static Component info(String message) {
        return PREFIX.append(Component.text(message, NamedTextColor.GOLD));
    }

    /**
     * Unlike the status helpers, this adds no prefix.
     */
    public static Component plain(String message) {
        return Component.text(message, NamedTextColor.GRAY);
    }
}
