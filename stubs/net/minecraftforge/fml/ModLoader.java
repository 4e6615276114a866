// Stand-in for Forge's mod loader: scans the classpath folders for @Mod and @Mod.EventBusSubscriber classes as Forge does,
// orders mods by the mandatory dependencies in META-INF/mods.toml, constructs each @Mod class with its own mod bus,
// registers the subscribers (client-only ones only on the client), then fires registration on the mod buses.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<String, EventBus> MOD_BUSES = new LinkedHashMap<>();

    private ModLoader() {}

    /** Loads every mod found except the excluded ids; the game bus is cleared first, as at a fresh start. */
    public static void load(Dist side, String... excluded) {
        MinecraftForge.EVENT_BUS.clear();
        MOD_BUSES.clear();
        List<Class<?>> scanned = scan();
        Map<String, Class<?>> mods = new TreeMap<>();
        for (Class<?> c : scanned) if (c.isAnnotationPresent(Mod.class)) mods.put(c.getAnnotation(Mod.class).value(), c);
        mods.keySet().removeAll(Set.of(excluded));
        Set<String> loaded = new HashSet<>(mods.keySet());
        loaded.add("minecraft");
        loaded.add("forge");
        ModList.set(new ModList(Set.copyOf(loaded), scanned));
        for (String modid : order(mods.keySet())) {
            EventBus modBus = new EventBus();
            MOD_BUSES.put(modid, modBus);
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            for (Class<?> c : scanned) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                // A subscriber reaches a mod only through the annotation's modid, so the default
                // empty modid matches no mod here; Forge falls back to the mod of the file the
                // class was scanned from.
                if (sub == null || !sub.modid().equals(modid) || !List.of(sub.value()).contains(side)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
            try {
                mods.get(modid).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + modid, e);
            } finally {
                FMLJavaModLoadingContext.set(null);
            }
        }
        // RegisterEvent goes out only for these five registries, in this order, whereas Forge
        // posts it for every registry.
        for (var registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.BLOCK_ENTITY_TYPES, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.SOUND_EVENTS))
            postModBusEvent(new RegisterEvent(registry));
    }

    /** Posts an event on every mod bus, in load order. */
    public static void postModBusEvent(Event event) {
        for (EventBus bus : MOD_BUSES.values()) bus.post(event);
    }

    /** Dependencies first: a mod's mandatory dependencies named in any mods.toml load before it. */
    private static List<String> order(Set<String> ids) {
        Map<String, Set<String>> deps = new HashMap<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                String toml;
                try (InputStream in = url.openStream()) { toml = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                // Dependencies come from pattern matching, not a TOML parser: the id in the block
                // header is the dependent mod, the first quoted modId in the block is its
                // dependency, and the block counts only if the text holds mandatory = true;
                // Forge's loader reads the file as TOML and also honours ordering and version
                // ranges.
                Matcher block = Pattern.compile("\\[\\[dependencies\\.([\\w-]+)]]((?:(?!\\[\\[).)*)", Pattern.DOTALL).matcher(toml);
                while (block.find()) {
                    Matcher dep = Pattern.compile("modId\\s*=\\s*\"([\\w-]+)\"").matcher(block.group(2));
                    boolean mandatory = block.group(2).matches("(?s).*mandatory\\s*=\\s*true.*");
                    if (dep.find() && mandatory) deps.computeIfAbsent(block.group(1), k -> new HashSet<>()).add(dep.group(1));
                }
            }
        } catch (IOException ignored) {
        }
        List<String> out = new ArrayList<>();
        for (String id : ids) visit(id, ids, deps, out);
        return out;
    }

    private static void visit(String id, Set<String> ids, Map<String, Set<String>> deps, List<String> out) {
        if (out.contains(id) || !ids.contains(id)) return;
        for (String d : deps.getOrDefault(id, Set.of())) if (!d.equals(id)) visit(d, ids, deps, out);
        if (!out.contains(id)) out.add(id);
    }

    /** Every class in the classpath folders, as the class loader lists them (jars are libraries, not mods). */
    private static List<Class<?>> scan() {
        Set<Class<?>> out = new java.util.LinkedHashSet<>();
        Set<Path> roots = new java.util.LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) roots.add(Path.of(entry));
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("")))
                if (url.getProtocol().equals("file")) roots.add(Path.of(java.net.URI.create(url.toString())));
        } catch (IOException ignored) {
        }
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    name = name.substring(0, name.length() - ".class".length());
                    if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
                    try {
                        Class<?> c = Class.forName(name, false, ModLoader.class.getClassLoader());
                        if (!Modifier.isInterface(c.getModifiers()) && c.getAnnotations().length > 0) out.add(c);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return List.copyOf(out);
    }
}
