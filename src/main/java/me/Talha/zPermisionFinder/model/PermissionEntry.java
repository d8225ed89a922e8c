/*
 * An immutable permission node with its description and a danger level from 1 to 10, plus a
 * readable label for that level.
 */
package me.Talha.zPermisionFinder.model;

public record PermissionEntry(String node, String description, int level) {

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 10;

    public String levelLabel() {
        if (level == MIN_LEVEL) return "Level " + MIN_LEVEL + " (Default)";
        if (level == MAX_LEVEL) return "Level " + MAX_LEVEL + " (Top)";
        return "Level " + level;
    }
}
