package me.Talha.zPermisionFinder.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.GsonBuilder;

import me.Talha.zPermisionFinder.model.PermissionEntry;

/**
 * Writes a plugin's permissions to exports/<plugin>.txt or .json; a later export of the same
 * plugin and format replaces the file.
 */
public class ExportService {

    private record JsonExport(String plugin, int count, List<PermissionEntry> permissions) {}

    private final Path exportFolder;

    public ExportService(Path exportFolder) {
        this.exportFolder = exportFolder;
    }

    public Path exportTxt(String pluginName, List<PermissionEntry> entries) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("Permissions of " + pluginName + " (" + entries.size() + ")");
        for (PermissionEntry entry : entries) {
            lines.add(entry.node() + " - " + entry.description() + " [" + entry.levelLabel() + "]");
        }
        Files.createDirectories(exportFolder);
        return Files.write(exportFolder.resolve(pluginName + ".txt"), lines);
    }

    public Path exportJson(String pluginName, List<PermissionEntry> entries) throws IOException {
        String json = new GsonBuilder().setPrettyPrinting().create()
                .toJson(new JsonExport(pluginName, entries.size(), entries));
        Files.createDirectories(exportFolder);
        return Files.writeString(exportFolder.resolve(pluginName + ".json"), json);
    }
}
