/*
 * Makes idle villagers chat with each other in messages seen by nearby players. Each villager
 * checks only once every 100 ticks and passes a 1-in-6 roll. The starter then picks its nearest
 * free partner, both get a 1200-tick cooldown and a current-task label, and their friendship grows
 * both ways. The lines come either from the AI reply, parsed by aiConversation and cleanLine, or
 * from the scripted lists in conversation, which also act as the AI fallback. schedule spaces the
 * lines out, and speak sends each one to players near its speaker, alternating between the two
 * villagers.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.data.NpcAiIdentityContext;
import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcAmbientConversationEvents {
    /**
     * Persistent-data key holding the game time before which a villager won't start or join a
     * talk.
     */
    private static final String NEXT_TALK = "dmz_next_ambient_talk";

    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        // Skips client copies and villagers that are sleeping, have a target or are hiding, so
        // busy villagers never start a talk.
        if (!(event.getEntity() instanceof Villager villager) || villager.m_9236_().f_46443_ || villager.m_5803_() || villager.m_5448_() != null || villager.getPersistentData().m_128471_("dmz_civilian_hiding")) return;
        // Spreads the work across villagers: each one checks once per 100 ticks, at a phase set by
        // its entity id. floorMod keeps the phase non-negative; for example, id 237 runs when
        // tickCount % 100 is 37.
        if (villager.f_19797_ % 100 != Math.floorMod(villager.m_19879_(), 100)) return;
        if (!(villager.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // An absent cooldown reads as 0, so a new villager may talk at once; past the cooldown,
        // only one check in six goes on.
        if (now < villager.getPersistentData().m_128454_(NEXT_TALK) || villager.m_217043_().m_188503_(6) != 0) return;
        // The partner must pass the same idle and cooldown checks and lie within the villager's
        // block box expanded by 7. The closest one by squared distance wins.
        Villager partner = level.m_6443_(Villager.class, new AABB(villager.m_20183_()).m_82400_(7), other -> other != villager && other.m_6084_() && !other.m_5803_() && other.m_5448_() == null && !other.getPersistentData().m_128471_("dmz_civilian_hiding") && now >= other.getPersistentData().m_128454_(NEXT_TALK)).stream().min(Comparator.comparingDouble(villager::m_20280_)).orElse(null);
        // Only the villager with the lower UUID starts the talk, so a pair doesn't start it twice
        if (partner == null || villager.m_20148_().compareTo(partner.m_20148_()) > 0) return;
        // Both cooldowns are set before any line is spoken, so neither villager can be picked for
        // another talk for 1200 ticks, even while an AI reply is pending.
        long next = now + 1200;
        villager.getPersistentData().m_128356_(NEXT_TALK, next);
        partner.getPersistentData().m_128356_(NEXT_TALK, next);
        villager.getPersistentData().m_128359_("dmz_current_task", "Talking with " + partner.m_7755_().getString());
        partner.getPersistentData().m_128359_("dmz_current_task", "Talking with " + villager.m_7755_().getString());
        NpcFriendshipData.add(villager, partner, 5);
        NpcFriendshipData.add(partner, villager, 5);
        if (NpcDialogueConfig.get().enabled) {
            // Only the AI reply is fetched off the server thread; its lines are read and scheduled
            // back on it
            aiConversation(level, villager, partner).thenAccept(lines -> schedule(level, villager, partner, lines));
        } else {
            schedule(level, villager, partner, conversation(villager, partner));
        }
    }

    private static void schedule(ServerLevel level, Villager villager, Villager partner, List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            int index = i;
            // Line i is released after i * 1.2 seconds of real time on a pool thread, then handed
            // to the server executor so speak runs on the server thread. Even indexes are the
            // starter's lines and odd indexes the partner's.
            CompletableFuture.delayedExecutor(i * 1200L, TimeUnit.MILLISECONDS).execute(() ->
                    level.m_7654_().execute(() -> speak(level, villager, partner, lines.get(index), index % 2 == 0)));
        }
    }

    /**
     * Asks for four lines and keeps at most four non-empty ones, skipping replies that start with
     * the failure texts. The villagers are read on the server thread only: the prompt before the
     * request, the lines once the server runs its queued tasks.
     */
    private static CompletableFuture<List<String>> aiConversation(ServerLevel level, Villager villager, Villager partner) {
        String an = villager.m_7755_().getString();
        String bn = partner.m_7755_().getString();
        String aj = VillagerCivilizationData.getJob(villager).displayName();
        String bj = VillagerCivilizationData.getJob(partner).displayName();
        String system = "Write a natural conversation between two real people in their world. " +
                NpcAiIdentityContext.describe(villager) + NpcAiIdentityContext.describe(partner) +
                "Treat those canonical facts as absolute. Neither person knows about games, NPCs, Minecraft, DragonMineZ, mods, prompts, or code. " +
                "Never invent spouses, romance, children, relatives, or adult experiences that conflict with them. Never use roleplay actions, asterisks, quotes, or narration.";
        String prompt = "Write exactly four very short lines for two nearby villagers talking casually. " + an + " is a " + aj +
                "; " + bn + " is a " + bj + ". Alternate speakers exactly as A:, B:, A:, B:. Use the names naturally. Keep it village-safe and under 90 characters per line.";
        // supplyAsync without an executor runs the request on the common pool, so the server tick
        // doesn't wait for the reply.
        return CompletableFuture.supplyAsync(() -> NpcAiApi.reply(villager, null, system, Collections.emptyList(), prompt)).thenApplyAsync(reply -> {
            List<String> lines = new ArrayList<>();
            // Carriage returns become line breaks, so CRLF replies leave blank pieces that the
            // isBlank test drops.
            for (String raw : reply.replace('\r', '\n').split("\\n")) {
                String line = cleanLine(raw, an, bn);
                if (!line.isBlank() && !line.startsWith("I tried to answer") && !line.startsWith("I couldn't reach")) lines.add(line);
                if (lines.size() == 4) break;
            }
            // With fewer than two usable lines, the scripted talk is used instead, cut to four
            // lines. Every scripted list has at least four entries, so subList(0, 4) stays in
            // range.
            return lines.size() >= 2 ? lines : conversation(villager, partner).subList(0, 4);
        }, level.m_7654_()::execute);
    }

    /**
     * Strips speaker labels, starred action text and wrapping quotes from one AI line. For
     * example, with names Bob and Ann, A: Bob: *waves* "Hi there" loses "A: ", then "Bob: ", then
     * *waves*, then the quotes, and becomes Hi there.
     */
    private static String cleanLine(String raw, String firstName, String secondName) {
        String line = raw.replaceFirst("(?i)^\\s*[AB]\\s*:\\s*", "").trim();
        // Names are quoted so characters such as dots or brackets in a villager name match
        // literally.
        String names = "(?:" + Pattern.quote(firstName) + "|" + Pattern.quote(secondName) + ")";
        // Up to three stacked name labels are removed, and the loop stops as soon as a pass
        // changes nothing.
        for (int i = 0; i < 3; i++) {
            String cleaned = line.replaceFirst("(?i)^\\s*" + names + "\\s*:\\s*", "").trim();
            if (cleaned.equals(line)) break;
            line = cleaned;
        }
        line = line.replaceAll("\\*[^*]*\\*", "").trim();
        // The length check keeps a lone quote character from being treated as both the opening and
        // the closing quote.
        if (line.length() >= 2 && ((line.startsWith("\"") && line.endsWith("\"")) || (line.startsWith("“") && line.endsWith("”")))) {
            line = line.substring(1, line.length() - 1).trim();
        }
        return line;
    }

    /**
     * Picks one scripted exchange, alternating starter and partner lines, from a roll of 0 to 9.
     * Rolls 0 to 8 give fixed topics, and roll 0 switches to a cold, dark script when the
     * environment text mentions dark or night. Roll 9 falls through to the later cases in order.
     */
    private static List<String> conversation(Villager villager, Villager partner) {
        String an = villager.m_7755_().getString(), bn = partner.m_7755_().getString();
        // The status defaults to Acquaintance when the starter has no friendship entry for this
        // partner.
        String status = NpcFriendshipData.all(villager).stream().filter(f -> f.id().equals(partner.m_20148_())).findFirst().map(NpcFriendshipData.Friend::status).orElse("Acquaintance");
        int topic = villager.m_217043_().m_188503_(10);
        if (topic == 0) {
            String environment = KaioGravityCompatEvents.environmentDescription(villager);
            if (environment.contains("dark") || environment.contains("night")) return List.of("It's rather chilly here.", "The dark side always feels colder.", "At least it's peaceful.", "True. Daylight feels very far away from here.");
            return List.of("Hey, " + bn + "!", "Oh, hi " + an + ".", "Beautiful weather today, isn't it?", "It is. Makes me want to explore beyond the village.");
        }
        if (topic == 1) return List.of("Did you hear that noise last night?", "I did. I thought it might be a monster.", "Should we tell the guards?", "Already did. They're checking the walls today.");
        if (topic == 2) return List.of("Have you eaten yet?", "Not since this morning.", "Come with me. I saved some bread.", "Really? Thanks, " + an + ". I owe you one.");
        if (topic == 3) return List.of("I've been thinking about getting stronger.", "Then train with me tomorrow.", "You won't go easy on me, will you?", "Not a chance—but I'll help you back up.");
        if (topic == 4) return List.of("Hi!", "Hi.", "...That's all?", "I was trying to sound mysterious.", "It needs work.", "I knew you were going to say that.");
        if (topic == 5) return List.of("Where would you go if you could travel anywhere?", "Somewhere quiet, with mountains and a clear sky.", "I'd choose a city full of strange food.", "Then we'd better visit both someday.");
        if (topic == 6) return List.of("Something feels different around here lately.", "Different in a good way or a bad way?", "I'm not sure yet. Everyone seems busier.", "Whatever happens, the village will face it together.");
        if (topic == 7) return List.of("Do you think people can really change?", "I think they can, if someone gives them a reason.", "Even a thug?", "Especially a thug. Just don't turn your back too quickly.");
        if (topic == 8) return List.of("Morning, " + bn + "! You look tired.", "I stayed up watching the stars.", "See anything interesting?", "A light crossed the sky faster than any bird. I wonder what it was.");
        // On roll 9, a thug starter takes precedence over friendship, and friendship over a shared
        // job.
        if (VillagerCombatData.getType(villager) == VillagerCombatType.THUG) return List.of("What are you looking at, " + bn + "?", "Easy. I was only passing by.", "Then keep moving.", "You don't have to act tough all the time.", "Maybe I like acting tough.", "Or maybe you need a real friend.", "Hmph. Don't push your luck.", "I'll take that as progress.");
        if ("Best Friend".equals(status) || "Close Friend".equals(status)) return List.of("Hello, my friend!", "Hi, " + an + "! It's good to see you.", "How have things been going?", "Pretty well. I've been keeping busy around here.", "Have you had enough food and rest?", "I have. Thanks for always checking on me.", "Of course. That's what friends are for.", "Let's catch up again soon!");
        String aj = VillagerCivilizationData.getJob(villager).displayName();
        String bj = VillagerCivilizationData.getJob(partner).displayName();
        // Two villagers with the same job, other than Civilian, talk about that job; otherwise the
        // generic exchange below is used.
        if (aj.equals(bj) && !"Civilian".equals(aj)) return List.of("Hello, " + bn + ".", "Hi, " + an + "! How is the " + aj.toLowerCase() + " work going?", "It's been a busy day, but I'm making progress.", "Same here. We should help each other sometime.", "I'd like that.", "Good! We'll make the work easier together.");
        return List.of("Hello, " + bn + ".", "Hi, " + an + "!", "How is your day going?", "Good so far. Thanks for asking!", "Anything interesting happen lately?", "Nothing unusual, but I'm keeping my eyes open.", "Do you have plans for later?", "I might get some food, then visit the others.");
    }

    private static void speak(ServerLevel level, Villager villager, Villager partner, String text, boolean first) {
        Villager speaker = first ? villager : partner;
        // A line is dropped if its speaker has died or the pair is more than 10 blocks apart
        // (squared distance 100). Each scheduled line checks this on its own, so a talk can stop
        // partway.
        if (!speaker.m_6084_() || villager.m_20280_(partner) > 100) return;
        // The starter's lines are aqua and the partner's are light purple, so readers can tell the
        // two speakers apart.
        Component line = Component.m_237113_(speaker.m_7755_().getString() + ": ")
                .m_130940_(first ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_(text).m_130940_(first ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE));
        // Only players within 16 blocks of the speaker (squared distance 256) receive the line.
        for (ServerPlayer player : level.m_6907_()) if (player.m_20280_(speaker) <= 256) player.m_213846_(line);
    }

    private NpcAmbientConversationEvents() {}
}
