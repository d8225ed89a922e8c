/*
 * Bootstraps the plugin when it is enabled. It copies the bundled levels.yml into the data folder
 * unless one already exists, then builds the categorizer before the scanner, because the scanner
 * is constructed around it. It points exports at an exports subfolder, tries the optional
 * LuckPerms hook and logs the outcome, and finally hands every service to one executor for the
 * findperm command. The getters return the same instances the executor uses, so they are null
 * until onEnable has run.
 */
package me.Talha.zPermisionFinder;

import me.Talha.zPermisionFinder.commands.FindPermCommand;
import me.Talha.zPermisionFinder.service.ExportService;
import me.Talha.zPermisionFinder.service.LuckPermsService;
import me.Talha.zPermisionFinder.service.PermissionCategorizer;
import me.Talha.zPermisionFinder.service.PermissionScanner;

import org.bukkit.plugin.java.JavaPlugin;

public class ZPermisionFinder extends JavaPlugin {

    private PermissionScanner permissionScanner;
    private PermissionCategorizer permissionCategorizer;
    private LuckPermsService luckPermsService;
    private ExportService exportService;

    @Override
    public void onEnable() {
        saveResource("levels.yml", false);

        permissionCategorizer = new PermissionCategorizer(getDataFolder(), getLogger());
        permissionScanner = new PermissionScanner(permissionCategorizer);
        exportService = new ExportService(getDataFolder().toPath().resolve("exports"));

        luckPermsService = new LuckPermsService();
        // A failed hook does not stop startup; the command checks isHooked itself before any group
        // action.
        boolean hooked = luckPermsService.hookLuckPerms();
        getLogger().info(hooked
                ? "Hooked into LuckPerms - add/remove/groups are available."
                : "LuckPerms not found - add/remove/groups will report unavailable.");

        FindPermCommand executor = new FindPermCommand(this, permissionScanner, exportService, luckPermsService, permissionCategorizer);
        getCommand("findperm").setExecutor(executor);
    }

    public PermissionScanner getPermissionScanner() {
        return permissionScanner;
    }

    public PermissionCategorizer getPermissionCategorizer() {
        return permissionCategorizer;
    }

    public LuckPermsService getLuckPermsService() {
        return luckPermsService;
    }

    public ExportService getExportService() {
        return exportService;
    }
}
