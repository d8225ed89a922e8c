/*
 * Wraps the LuckPerms API so callers can check, list and edit group permissions without touching
 * it directly. hookLuckPerms must succeed before any other method does real work. Until then every
 * query returns false or an empty list, and every edit returns an already-completed false future.
 * Edits change the cached group and then save it, so the result arrives asynchronously.
 */
package me.Talha.zPermisionFinder.service;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.PermissionNode;

public class LuckPermsService {

    private LuckPerms luckPerms;

    /**
     * Returns false instead of throwing when the LuckPerms provider is not available yet, so the
     * caller can retry later.
     */
    public boolean hookLuckPerms() {
        try {
            luckPerms = LuckPermsProvider.get();
            return true;
        } catch (IllegalStateException notLoadedYet) {
            luckPerms = null;
            return false;
        }
    }

    public boolean isHooked() {
        return luckPerms != null;
    }

    public boolean groupExists(String groupName) {
        if (luckPerms == null) return false;
        // The lookup uses the lowercased name, so "Admin" and "admin" resolve to the same group.
        return luckPerms.getGroupManager().getGroup(groupName.toLowerCase()) != null;
    }

    public List<String> listGroupNames() {
        if (luckPerms == null) return List.of();
        return luckPerms.getGroupManager().getLoadedGroups().stream()
                .map(Group::getName)
                .sorted()
                .toList();
    }

    /**
     * The future completes true once the save finishes, and false right away when the plugin is
     * unhooked or the group is missing. A failed save completes the future exceptionally rather
     * than with false.
     */
    public CompletableFuture<Boolean> addPermission(String groupName, String permissionNode) {
        if (luckPerms == null) return CompletableFuture.completedFuture(false);

        Group group = luckPerms.getGroupManager().getGroup(groupName.toLowerCase());
        if (group == null) return CompletableFuture.completedFuture(false);

        Node node = PermissionNode.builder(permissionNode).value(true).build();
        group.data().add(node);
        return luckPerms.getGroupManager().saveGroup(group).thenApply(v -> true);
    }

    public CompletableFuture<Boolean> removePermission(String groupName, String permissionNode) {
        if (luckPerms == null) return CompletableFuture.completedFuture(false);

        Group group = luckPerms.getGroupManager().getGroup(groupName.toLowerCase());
        if (group == null) return CompletableFuture.completedFuture(false);

        // Builds the same true-valued node that addPermission adds, so it matches that entry for
        // removal.
        Node node = PermissionNode.builder(permissionNode).value(true).build();
        group.data().remove(node);
        return luckPerms.getGroupManager().saveGroup(group).thenApply(v -> true);
    }
}
