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
        return Files.write(exportFile(pluginName + ".txt"), lines);
    }

    public Path exportJson(String pluginName, List<PermissionEntry> entries) throws IOException {
        String json = new GsonBuilder().setPrettyPrinting().create()
                .toJson(new JsonExport(pluginName, entries.size(), entries));
        return Files.writeString(exportFile(pluginName + ".json"), json);
    }

    private Path exportFile(String fileName) throws IOException {
        // The folder is made on the first export, not at start-up.
        Files.createDirectories(exportFolder);
        return exportFolder.resolve(fileName);
    }
}
