// Stand-in for DragonMineZ: the hair presets, one per config/dragonminez/hair/*.json.
package com.dragonminez.common.hair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraftforge.fml.loading.FMLPaths;

public final class HairManager {
    private HairManager() {}

    public static int getPresetCount() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("dragonminez").resolve("hair");
        if (!Files.isDirectory(dir)) return 0;
        try (Stream<Path> list = Files.list(dir)) {
            return (int) list.filter(p -> p.toString().endsWith(".json")).count();
        } catch (Exception e) {
            return 0;
        }
    }
}
