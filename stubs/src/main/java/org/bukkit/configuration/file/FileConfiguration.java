/* Stand-in for the Paper server API (not the real Paper): a configuration that is kept in a file. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration that can be written to a file as text. */
public abstract class FileConfiguration extends ConfigurationSection {
    /** Writes the configuration to the file in UTF-8, creating its parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** The configuration as the text of its file. */
    public abstract String saveToString();
}
