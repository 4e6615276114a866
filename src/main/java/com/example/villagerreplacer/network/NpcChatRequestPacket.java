/*
 * Handles a player's chat line to a villager on the server: the packet is decoded, moved onto the
 * server thread and run through a fixed chain of checks in begin. Freedom requests, threat
 * apologies, teaching offers, threats and spoken commands get canned replies at once; these are
 * stored in NpcDialogueMemory and returned as an NpcChatResponsePacket. Any other line is queued
 * in PENDING for that player and villager. Once no newer line arrives within the bundle delay,
 * flush joins the queued lines and builds the prompt with systemPrompt. It asks NpcAiApi for a
 * reply on a background thread and applies the answer back on the server thread.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.api.NpcAiMessage;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.NpcAiIdentityContext;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcPersonalityData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcArrestEvents;
import com.example.villagerreplacer.event.NpcCommunityDefenseEvents;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record NpcChatRequestPacket(int entityId, String message) {
    /**
     * Compared with player.m_20280_(npc) in begin and twice in flush, so a player who moves beyond
     * it while a reply is pending gets nothing.
     */
    private static final double MAX_TALK_DISTANCE_SQR = 64.0;
    /**
     * Each new line restarts the 1,100 ms wait, because only the flush scheduled for the newest
     * version goes on.
     */
    private static final long BUNDLE_DELAY_MILLIS = 1_100L;
    /**
     * Keyed by player UUID and entity id, so the same player talking to two villagers, or two
     * players talking to one, build separate bundles.
     */
    private static final ConcurrentHashMap<ConversationKey, PendingMessages> PENDING = new ConcurrentHashMap<>();
    private record ConversationKey(UUID playerId, int entityId) {}
    /**
     * Lines are joined with '\n' in arrival order; version counts the adds so a scheduled flush
     * can tell whether a newer line came after it. Example: "hi" at 0 ms gets version 1 and "how
     * are you" at 500 ms gets version 2. The flush for version 1 at 1,100 ms sees version 2 and
     * stops, and the flush for version 2 at 1,600 ms sends "hi\nhow are you".
     */
    private static final class PendingMessages {
        private final StringBuilder text = new StringBuilder();
        private int version;
        synchronized int add(String message) {
            if (!text.isEmpty()) text.append('\n');
            text.append(message);
            return ++version;
        }
        synchronized boolean isVersion(int expected) { return version == expected; }
        synchronized String combined() { return text.toString(); }
    }

    /**
     * A null message is written as an empty string, and 512 is passed both here and to the reader
     * in decode.
     */
    public static void encode(NpcChatRequestPacket t, FriendlyByteBuf b) {
        b.writeInt(t.entityId);
        b.m_130072_(t.message == null ? "" : t.message, 512);
    }
    public static NpcChatRequestPacket decode(FriendlyByteBuf b) {
        return new NpcChatRequestPacket(b.readInt(), b.m_130136_(512));
    }

    /**
     * enqueueWork makes begin run on the server thread, where the world and entity lookups in
     * begin are made.
     */
    public static void handle(NpcChatRequestPacket p, Supplier<NetworkEvent.Context> s) {
        NetworkEvent.Context ctx = s.get();
        ctx.enqueueWork(() -> begin(ctx.getSender(), p));
        ctx.setPacketHandled(true);
    }

    /**
     * The checks run in a fixed order and the first that claims the line ends the call. The
     * freedom request is tried before the distance check, so it is handled at any range; every
     * later path needs the player within range.
     */
    private static void begin(ServerPlayer player, NpcChatRequestPacket p) {
        if (player == null) return;
        Entity entity = player.m_284548_().m_6815_(p.entityId);
        if (!(entity instanceof Villager npc)) return;
        String message = p.message == null ? "" : p.message.trim();
        if (message.isBlank()) return;
        // Caps lines from receiveServerMessage too, since those never pass through decode.
        if (message.length() > 512) message = message.substring(0, 512);
        if (NpcArrestEvents.handleFreedomRequest(player, npc, p.entityId, message)) return;
        if (player.m_20280_(npc) > MAX_TALK_DISTANCE_SQR) return;

        if (handleThreatApology(player, npc, p.entityId, message)) return;
        if (handleTeachingOffer(player, npc, p.entityId, message)) return;
        // A direct threat is never "bundled" like ordinary roleplay. The NPC must act immediately.
        boolean familyThreat = isFamilyThreat(message);
        if (familyThreat || isDirectThreat(message)) {
            reactToThreat(player, npc, p.entityId, message, familyThreat);
            return;
        }
        if (handleSpokenCommand(player, npc, p.entityId, message)) return;

        // Messages sent close together are combined into one prompt after a short delay.
        ConversationKey key = new ConversationKey(player.m_20148_(), p.entityId);
        PendingMessages pending = PENDING.computeIfAbsent(key, ignored -> new PendingMessages());

        int version = pending.add(message);
        // The timer fires on the delayed executor's thread, so flush is handed back to the server
        // with m_20194_().execute before it touches the world.
        CompletableFuture.delayedExecutor(BUNDLE_DELAY_MILLIS, TimeUnit.MILLISECONDS)
            .execute(() -> player.m_20194_().execute(() -> flush(player, key, pending, version)));
    }

    /**
     * Phrases are tested in a fixed order and the first group that matches wins. For example,
     * "follow me and stay here" gives "follow", and "let's go" matches "lets go" because
     * apostrophes are stripped first. Only "attack" uses word boundaries, so "fighter" does not
     * match but "get them now" does. Returns false when nothing matches, letting begin queue the
     * line for the AI.
     */
    private static boolean handleSpokenCommand(ServerPlayer player, Villager npc, int entityId, String message) {
        String lower = message.toLowerCase(java.util.Locale.ROOT).replace("'", "");
        String command = (lower.contains("follow me") || lower.contains("come with me") || lower.contains("you coming")
            || lower.contains("are you coming") || lower.contains("coming with me")
            || lower.contains("lets go") || lower.contains("come on lets go")) ? "follow"
            : (lower.contains("stay here") || lower.contains("wait here") || lower.contains("stop following")) ? "stay"
            : (lower.contains("protect me") || lower.contains("guard me")) ? "protect"
            : (lower.contains("return to base") || lower.contains("base form") || lower.contains("form down")) ? "base"
            : (lower.contains("transform") || lower.contains("power up")) ? "transform"
            : lower.matches(".*\\b(attack|fight|get them)\\b.*") ? "attack" : "";
        if (command.isBlank()) return false;

        // A thug never obeys spoken commands.
        boolean severe = command.equals("attack") || command.equals("protect");
        NpcPersonalityData.Type personality = NpcPersonalityData.get(npc);
        boolean thug = VillagerCombatData.getType(npc) == VillagerCombatType.THUG;
        boolean accepted = !thug && NpcPersonalityData.obeys(npc, player, severe);
        String reply;
        if (!accepted) {
            reply = personality == NpcPersonalityData.Type.STUBBORN ? "Why should I? You could kidnap me."
                : personality == NpcPersonalityData.Type.CAUTIOUS ? "I don't know... that doesn't sound safe."
                : "No. I'm not taking orders from you."; 
        } else reply = executeSpokenCommand(player, npc, command, personality);
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(npc, reply);
        // The sync goes to everyone tracking the villager because follow, squad or form state may
        // have changed.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), new VillagerReplacerClientSync(npc.m_19879_(), VillagerSyncPayload.create(npc)));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        return true;
    }

    /**
     * Each case changes the villager's persistent data or combat state and returns the line it
     * will say. Follow and stay both end with the same m_21573_().m_26573_() call after updating
     * the follow flag and owner.
     */
    private static String executeSpokenCommand(ServerPlayer player, Villager npc, String command, NpcPersonalityData.Type personality) {
        String acceptance = personality == NpcPersonalityData.Type.GULLIBLE ? "Uhm... okay?" : "All right.";
        switch (command) {
            case "follow" -> {
                npc.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
                npc.getPersistentData().m_128379_("dmz_following", true);
                npc.m_21573_().m_26573_();
                return acceptance;
            }
            case "stay" -> {
                npc.getPersistentData().m_128379_("dmz_following", false);
                npc.getPersistentData().m_128473_("dmz_follow_owner");
                npc.m_21573_().m_26573_();
                return acceptance + " I'll stay here.";
            }
            case "protect" -> {
                VillagerCharacterData.joinSquad(npc, player.m_20148_());
                return acceptance + " I'll protect you.";
            }
            case "base" -> {
                VillagerCharacterData.clearActiveForm(npc);
                return acceptance + " Returning to base form.";
            }
            case "transform" -> {
                // Slots 1 to 3 are tried in order, and the first with a non-blank form that
                // hasForm confirms becomes active. If slot 1 is empty and slot 2 holds a learned
                // form, slot 2 is used.
                String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(npc));
                for (int slot = 1; slot <= 3; slot++) {
                    String form = VillagerTrainingData.hudForm(npc, slot);
                    String group = VillagerTrainingData.hudGroup(npc, slot);
                    if (!form.isBlank() && VillagerTrainingData.hasForm(npc, group, form)) {
                        VillagerCharacterData.setActiveForm(npc, group, form);
                        TrainVillagerPacket.playTransformation(npc, DmzFormCatalog.animation(race, group, form));
                        return "*powers up* " + acceptance;
                    }
                }
                return "I can't transform. I don't have a usable form yet.";
            }
            case "attack" -> {
                // Searches a box around the villager's position grown by 18.0 for monsters that
                // pass m_6084_ and the villager's m_21574_().m_148306_ check. It then targets the
                // one with the smallest m_20280_ value.
                Monster threat = player.m_284548_().m_6443_(Monster.class,
                        new AABB(npc.m_20183_()).m_82400_(18.0),
                        mob -> mob.m_6084_() && npc.m_21574_().m_148306_(mob)).stream()
                    .min(Comparator.comparingDouble(npc::m_20280_)).orElse(null);
                if (threat == null) return "Attack what? I don't see a threat nearby.";
                npc.m_6710_(threat);
                return "*gets into a defensive pose* I'm on it!";
            }
            default -> {
                return acceptance;
            }
        }
    }

    /**
     * Lets server-side code feed a line into the same chain a network packet would take.
     */
    public static void receiveServerMessage(ServerPlayer player, Villager npc, String message) {
        if (player == null || npc == null) return;
        begin(player, new NpcChatRequestPacket(npc.m_19879_(), message));
    }

    /**
     * Returns true for any line NpcSkillCatalog treats as a teaching offer, even a refused one, so
     * such lines never reach the AI. The checks run as a cascade: an unknown skill, a child
     * villager, a known skill, too few TP, or a failed spend. Only the last branch adds the skill
     * and syncs it to tracking clients.
     */
    private static boolean handleTeachingOffer(ServerPlayer player, Villager npc, int entityId, String message) {
        if (!NpcSkillCatalog.isTeachingOffer(message)) return false;
        NpcSkillCatalog.Entry skill = NpcSkillCatalog.mentioned(message);
        String reply;
        if (skill == null) reply = "Which Ki technique did you want to teach me?";
        else if (npc.m_6162_()) reply = "I don't think I'm ready to learn " + skill.name() + " yet.";
        else if (VillagerTrainingData.hasSkill(npc, skill.id())) reply = "I already know " + skill.name() + ", but we can practice it together.";
        else if (VillagerTPData.getEffective(npc, player) < skill.cost()) reply = "...I don't want to learn it yet. I need more training first.";
        else if (!VillagerTPData.spendEffective(npc, player, skill.cost())) reply = "...I don't want to learn it yet. I need more training first.";
        else {
            VillagerTrainingData.addSkill(npc, new VillagerTrainingData.Skill(skill.id(), skill.name(), skill.description(), skill.power(), skill.ki(), skill.cooldown()));
            reply = "I mean... sure! Teach me " + skill.name() + ". I'll start practicing it!";
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), new VillagerReplacerClientSync(npc.m_19879_(), VillagerSyncPayload.create(npc)));
        }
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(npc, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isFamilyThreat(String message) {
        String lower = message.toLowerCase(java.util.Locale.ROOT).replace("'", "").replaceAll("\\s+", " ").trim();
        boolean family = lower.matches(".*\\b(kid|kids|child|children|son|daughter|baby|family)\\b.*");
        boolean harm = lower.matches(".*\\b(harm|hurt|kill|attack|murder|destroy|beat|slay)\\b.*") ||
            lower.contains("gonna get") || lower.contains("coming for");
        boolean negated = lower.contains("dont want to") || lower.contains("do not want to")
            || lower.contains("would never") || lower.contains("wont harm") || lower.contains("wont hurt")
            || lower.contains("not going to");
        return family && harm && !negated;
    }

    /**
     * Applies only if the line pairs an apology word with a joke word. The villager's last
     * recorded event must also contain this player's name and be no more than 1,200 units of
     * m_46467_() old. Otherwise it returns false and the line goes on down the chain.
     */
    private static boolean handleThreatApology(ServerPlayer player, Villager npc, int entityId, String message) {
        String lower = message.toLowerCase(java.util.Locale.ROOT).replace("'", "");
        boolean apology = (lower.contains("sorry") || lower.contains("my bad"))
            && (lower.contains("joking") || lower.contains("joke") || lower.contains("didnt mean"));
        long recordedAt = npc.getPersistentData().m_128454_("dmz_last_dialogue_event_time");
        String recorded = npc.getPersistentData().m_128461_("dmz_last_dialogue_event");
        if (!apology || !recorded.contains(player.m_36316_().getName()) || npc.m_9236_().m_46467_() - recordedAt > 1_200L) return false;
        String reply = player.m_20310_(2)
            ? "I know you were joking, but don't threaten people like that."
            : "A threat isn't a joke. You're under arrest for thirty seconds.";
        // Only a player without permission level 2 is subdued, as the reply says.
        if (!player.m_20310_(2)) NpcArrestEvents.beginSubdual(player, npc);
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isDirectThreat(String message) {
        String lower = message.toLowerCase(java.util.Locale.ROOT).replace("'", "").replaceAll("\\s+", " ").trim();
        boolean threat = lower.matches(".*\\b(kill|hurt|harm|attack|beat|murder|destroy) you\\b.*")
            || lower.contains("coming for you") || lower.contains("youre dead");
        boolean negated = lower.contains("wont ") || lower.contains("will not ")
            || lower.contains("dont want to") || lower.contains("would never");
        return threat && !negated;
    }

    /**
     * Removing the key first makes any flush already scheduled for this conversation fail its
     * PENDING.remove check, so queued roleplay lines are dropped rather than answered after the
     * threat. A child villager gets the same short reply whether or not the threat was to family.
     */
    private static void reactToThreat(ServerPlayer player, Villager npc, int entityId, String message, boolean familyThreat) {
        ConversationKey key = new ConversationKey(player.m_20148_(), entityId);
        PENDING.remove(key);
        String reply = npc.m_6162_() ? "Stay away from me!" : familyThreat
            ? "*gets into a defensive pose* Don't threaten my child. I will defend my family!"
            : "*gets into a defensive pose* Back off. That's your only warning.";
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(npc, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        VillagerCombatAI.reactToThreat(npc, player, familyThreat);
        NpcCommunityDefenseEvents.reactToSpokenThreat(player.m_284548_(), npc, player);
    }

    /**
     * Both checks are needed. The version check stops a stale timer, and remove(key, pending) only
     * succeeds for this exact instance, so a bundle cleared by reactToThreat or replaced by a
     * newer one is left alone.
     */
    private static void flush(ServerPlayer player, ConversationKey key, PendingMessages pending, int version) {
        if (!pending.isVersion(version) || !PENDING.remove(key, pending)) return;
        Entity current = player.m_284548_().m_6815_(key.entityId);
        if (!(current instanceof Villager npc) || player.m_20280_(npc) > MAX_TALK_DISTANCE_SQR) return;
        String bundledMessage = pending.combined();
        // History is copied before the bundled line is added to memory, so the current turn goes
        // to the AI once as the final user message and not also inside the history.
        var history = List.copyOf(NpcDialogueMemory.get(npc, player.m_20148_()));
        String system = systemPrompt(npc, player);
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", bundledMessage);
        // The AI call runs on supplyAsync's pool so the server thread is not blocked. The reply is
        // applied back on the server thread after the villager is looked up again and the distance
        // is rechecked.
        CompletableFuture.supplyAsync(() -> NpcAiApi.reply(npc, player, system,
            history.stream().map(m -> new NpcAiMessage(m.role(), m.text())).toList(), bundledMessage))
            .thenAccept(reply -> player.m_20194_().execute(() -> {
                Entity finalEntity = player.m_284548_().m_6815_(key.entityId);
                if (!(finalEntity instanceof Villager chatNpc) || player.m_20280_(chatNpc) > MAX_TALK_DISTANCE_SQR) return;
                NpcDialogueMemory.add(chatNpc, player.m_20148_(), "assistant", reply);
                // Each AI reply that is delivered adds one relationship point.
                NpcRelationshipData.add(chatNpc, player.m_20148_(), 1);
                NpcDialogueActions.play(chatNpc, reply);
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new NpcChatResponsePacket(key.entityId, chatNpc.m_7755_().getString(), reply));
            }));
    }


    /**
     * Built from the villager's persistent data and live state. A blank active form is shown as
     * "Base Form", and the recent event and father sentences appear only when those strings are
     * non-blank. The closing sentence matches flush, which joins bundled lines with newlines into
     * a single user turn.
     */
    public static String systemPrompt(Villager npc, ServerPlayer player) {
        String race = VillagerCharacterData.displayRace(npc);
        String father = npc.getPersistentData().m_128461_("dmz_father_name");
        String recent = npc.getPersistentData().m_128461_("dmz_last_dialogue_event");
        String target = npc.m_5448_() == null ? "nobody" : npc.m_5448_().m_7755_().getString();
        String activeForm = npc.getPersistentData().m_128461_("dmz_active_form");
        if (activeForm.isBlank()) activeForm = "Base Form";
        NpcRelationshipData.State relationship = NpcRelationshipData.get(npc, player.m_20148_());
        return NpcAiIdentityContext.describe(npc)
            + " Treat CANONICAL FACTS as absolute and correct any conversational assumption that contradicts them."
            + " You are " + npc.m_7755_().getString() + ", a "
            + (npc.m_6162_() ? "child" : "adult") + " member of the " + race + " race."
            + " You are a real person in your world. Speak naturally and concisely from your own lived perspective."
            + " Never claim to be an AI, NPC, game character, or fictional being."
            + " Your current activity is " + npc.getPersistentData().m_128461_("dmz_current_task")
            + ". Your current health is " + Math.round(npc.m_21223_()) + "/" + Math.round(npc.m_21233_())
            + ", your form is " + activeForm + ", and your current combat target is " + target
            + ". Your personality is " + NpcPersonalityData.get(npc).name().toLowerCase(java.util.Locale.ROOT)
            + " and your combat role is " + VillagerCombatData.getType(npc).displayName()
            + (recent.isBlank() ? "." : ". The latest important event was: " + recent)
            + ". The player speaking is " + player.m_36316_().getName()
            + ". Your actual relationship with that player is " + relationship.status().name().toLowerCase(java.util.Locale.ROOT)
            + " with " + relationship.hearts() + " relationship points"
            + (father.isBlank() ? "." : ". Your recorded father/guardian is " + father + ".")
            + " You may discuss the world, family, training, combat, forms, feelings, plans, and remembered conversation,"
            + " but never fabricate a spouse or romance."
            + " Never use asterisks, roleplay actions, stage directions, quoted narration, or emotes."
            + " Say only the spoken dialogue."
            + " If one user turn contains multiple lines, they were sent close together; answer every line in one natural reply.";
    }
}
