// Stand-in for Forge's ModList: the ids of the loaded mods and the classes the loader scanned.
package net.minecraftforge.fml;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

public final class ModList {
    private static ModList current = new ModList(Set.of(), List.of());
    private final Set<String> loaded;
    private final List<Class<?>> scanned;

    ModList(Set<String> loaded, List<Class<?>> scanned) { this.loaded = loaded; this.scanned = scanned; }

    public static ModList get() { return current; }
    static void set(ModList list) { current = list; }

    public boolean isLoaded(String modid) { return loaded.contains(modid); }

    /** The scanned classes carrying the annotation, as Forge's scan data lists them. */
    public List<Class<?>> classesAnnotatedWith(Class<? extends Annotation> annotation) {
        return scanned.stream().filter(c -> c.isAnnotationPresent(annotation)).toList();
    }
}
