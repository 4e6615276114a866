/*
 * Holds a static registry for dialogue generation: pluggable providers, prompt context
 * contributors and response listeners, all kept in concurrent collections so that registration and
 * replies can run on different threads. reply appends every contributor's text to the system
 * prompt. It then sends the request to the active provider, or to NpcDialogueService when no
 * provider is active or registered. Failures and blank output are replaced with fallback text,
 * out-of-world words are rewritten, and each listener is notified. requestReply runs the same
 * pipeline asynchronously.
 */
package com.example.villagerreplacer.api;

import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** Extension point for replacing the default NPC dialogue provider. */
public final class NpcAiApi {
    private static final Map<ResourceLocation, NpcAiProvider> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, ContextContributor> CONTEXT = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<ResponseListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * A null value selects the default NpcDialogueService; the field is volatile so that reply
     * sees a change on any thread.
     */
    private static volatile ResourceLocation activeProvider;

    private NpcAiApi() {}

    public static void registerProvider(ResourceLocation id, NpcAiProvider provider) {
        if (id == null || provider == null) throw new IllegalArgumentException("AI provider id and implementation are required");
        PROVIDERS.put(id, provider);
    }

    public static void unregisterProvider(ResourceLocation id) {
        PROVIDERS.remove(id);
        // Clears the choice so the default is used from then on.
        if (id != null && id.equals(activeProvider)) activeProvider = null;
    }

    /** Pass {@code null} to use the built-in default provider. */
    public static boolean setActiveProvider(ResourceLocation id) {
        // Unknown ids are refused and leave the current choice unchanged.
        if (id != null && !PROVIDERS.containsKey(id)) return false;
        activeProvider = id;
        return true;
    }

    public static ResourceLocation getActiveProvider() { return activeProvider; }

    public static void registerContextContributor(ResourceLocation id, ContextContributor contributor) {
        if (id == null || contributor == null) throw new IllegalArgumentException("Context contributor id and implementation are required");
        CONTEXT.put(id, contributor);
    }

    public static void unregisterContextContributor(ResourceLocation id) { CONTEXT.remove(id); }

    public static void addResponseListener(ResponseListener listener) { if (listener != null) LISTENERS.addIfAbsent(listener); }
    public static void removeResponseListener(ResponseListener listener) { LISTENERS.remove(listener); }

    public static CompletableFuture<String> requestReply(Villager npc, ServerPlayer player, String systemPrompt,
                                                         List<NpcAiMessage> history, String message) {
        // supplyAsync without an executor runs on the common ForkJoinPool, so the contributors,
        // the provider and the listeners all run off the calling thread.
        return CompletableFuture.supplyAsync(() -> reply(npc, player, systemPrompt, history, message));
    }

    public static String reply(Villager npc, ServerPlayer player, String systemPrompt,
                               List<NpcAiMessage> history, String message) {
        String prompt = addContext(npc, player, systemPrompt);
        // List.copyOf throws on a null history or a null element, outside the try below, so
        // history must be non-null.
        NpcAiRequest request = new NpcAiRequest(npc, player, prompt, List.copyOf(history), message);
        // An active id whose provider is no longer in the map yields null and routes the request
        // to the default service.
        NpcAiProvider provider = activeProvider == null ? null : PROVIDERS.get(activeProvider);
        String response;
        try {
            response = provider == null
                    ? NpcDialogueService.reply(prompt,
                        history.stream().map(m -> new NpcDialogueMemory.Message(m.role(), m.content())).toList(), message)
                    : provider.reply(request);
        } catch (Exception error) {
            response = "My thoughts are unavailable right now.";
        }
        if (response == null || response.isBlank()) response = "I don't know what to say yet.";
        response = removeOutOfWorldLanguage(response);
        for (ResponseListener listener : LISTENERS) {
            // A failing listener is skipped, so it cannot stop the other listeners or the reply.
            try { listener.onResponse(request, response); } catch (RuntimeException ignored) {}
        }
        return response;
    }

    private static String removeOutOfWorldLanguage(String response) {
        // The video-game pattern must run before the plain game-character one, or "video game
        // character" would become "video person"; "a videogame character" becomes "a person". The
        // \b keeps "NPCs" from matching the singular rule.
        return response
                .replaceAll("(?i)\\bDragonMineZ\\b", "this world")
                .replaceAll("(?i)\\bMinecraft\\b", "this world")
                .replaceAll("(?i)\\bNPCs\\b", "people")
                .replaceAll("(?i)\\bNPC\\b", "person")
                .replaceAll("(?i)\\bvideo[ -]?game character\\b", "person")
                .replaceAll("(?i)\\bgame character\\b", "person");
    }

    private static String addContext(Villager npc, ServerPlayer player, String original) {
        StringBuilder result = new StringBuilder(original == null ? "" : original);
        // The order in which ConcurrentHashMap returns values is not defined, so contributors
        // should not depend on their position. Each non-blank result is trimmed and added after
        // one space: "You bake." plus " It rains. " gives "You bake. It rains.".
        for (ContextContributor contributor : CONTEXT.values()) {
            try {
                String extra = contributor.context(npc, player);
                if (extra != null && !extra.isBlank()) result.append(' ').append(extra.trim());
            } catch (RuntimeException ignored) {}
        }
        return result.toString();
    }

    @FunctionalInterface
    public interface ContextContributor {
        /** Extra text appended to the system prompt; null or blank adds nothing. */
        String context(Villager npc, ServerPlayer player);
    }

    @FunctionalInterface
    public interface ResponseListener {
        void onResponse(NpcAiRequest request, String response);
    }
}
