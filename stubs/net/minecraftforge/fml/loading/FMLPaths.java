// Stand-in for Forge's FMLPaths: the game folder is the working directory, or the system property "minecraft.gameDir".
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path dir = Path.of(System.getProperty("minecraft.gameDir", ".")).toAbsolutePath().normalize().resolve(relative);
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
