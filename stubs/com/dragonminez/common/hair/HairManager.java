// Stand-in for DragonMineZ: the hair presets, the built-in ones plus any config/dragonminez/hair/*.json.
package com.dragonminez.common.hair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraftforge.fml.loading.FMLPaths;

public final class HairManager {
    private static final int BUILT_IN_PRESETS = 8;

    private HairManager() {}

    public static int getPresetCount() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("dragonminez").resolve("hair");
        if (!Files.isDirectory(dir)) return BUILT_IN_PRESETS;
        try (Stream<Path> list = Files.list(dir)) {
            return BUILT_IN_PRESETS + (int) list.filter(p -> p.toString().endsWith(".json")).count();
        } catch (Exception e) {
            return BUILT_IN_PRESETS;
        }
    }
}
