/*
 * Exercises villager chat from end to end: each test starts a Host, places villagers by
 * coordinates, sends text as an NpcChatRequestPacket or calls receiveServerMessage directly, then
 * reads the client chat list. Replies decided by rules are checked with last() right after say(),
 * while model or provider replies arrive later and are polled with reply(), which ticks the host
 * until a new line appears. Model config and NpcAiApi registrations are global: modelBackOn resets
 * the config after each test, and the provider tests unregister what they added in finally blocks
 * so later tests keep the default model.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.api.NpcAiRequest;
import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.Voicechat;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Chat with a villager, the chat model, the AI API, the NPC identity prompt and voice chat. */
class CombatChatTalkTest {
    /**
     * Sends the raw text with the villager's m_19879_ value; nothing is trimmed here, so a blank
     * message reaches the server exactly as typed.
     */
    static void say(Villager v, String message) { NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), message)); }

    /**
     * Returns the live chat list, so later replies appear in it and its size works as a count of
     * lines received so far.
     */
    static List<String> chat() { return Minecraft.m_91087_().f_91074_.chat; }

    /**
     * On an empty chat this is get(-1) and throws, so call it only after a reply that is expected
     * at once.
     */
    static String last() { return chat().get(chat().size() - 1); }

    /** Ticks until the reply after the first {@code before} chat lines arrives (AI replies come off the server thread). */
    static String reply(Host host, int before) throws InterruptedException {
        // Gives an off-thread reply 20 seconds of wall time; the condition size() <= before keeps
        // looping until one line beyond the first before lines exists.
        long end = System.currentTimeMillis() + 20_000;
        // Ticking once per pass lets the server side handle whatever has arrived, and the 20 ms
        // sleep stops the loop from spinning for the whole wait.
        while (chat().size() <= before && System.currentTimeMillis() < end) { host.tick(1); Thread.sleep(20); }
        // On timeout the test fails with "no reply" instead of reading an index that does not
        // exist.
        assertTrue(chat().size() > before, "no reply");
        // Returns the first new line, at index before, not the newest; with before 0 and two
        // replies it gives the first one.
        return chat().get(before);
    }

    /**
     * Writes a string tag such as dmz_personality straight into the villager's persistent data,
     * which the chat handling then reads.
     */
    static void set(Villager v, String key, String value) { v.getPersistentData().m_128359_(key, value); }

    /**
     * Tests switch the model to "mistral" or turn it off, and without this reset that setting
     * would carry into the next test.
     */
    @AfterEach
    void modelBackOn() { Host.chatConfig(true, "llama3.2:3b"); }

    @Test
    void linesSentTogetherAreAnsweredOnceByTheModelRememberedAndShown() throws Exception {
        Host host = Host.start();
        Villager v = host.villager(2.5, 2.5);
        say(v, "How was your day?");
        say(v, "Mine was long.");
        // Two lines sent before any reply produce one combined answer, with "You ask" for the
        // question and "You say" for the statement, trailing punctuation dropped, and 0 remembered
        // lines because memory was empty when the request was built.
        assertEquals("Villager: You ask: \"How was your day\".\nYou say: \"Mine was long\". I remember 0 earlier lines between us.", reply(host, 0));
        var steveId = host.player().m_20148_();
        // Both player lines are stored in the villager's memory for this player, and the exchange
        // adds one heart.
        assertEquals(2, NpcDialogueMemory.get(v, steveId).size());
        assertEquals(1, NpcRelationshipData.get(v, steveId).hearts());
        say(v, "Do you remember me?");
        // Index 1 because chat already holds the first reply; this answer counts the 2 lines
        // stored by the first exchange.
        assertTrue(reply(host, 1).endsWith("I remember 2 earlier lines between us."));
    }

    @Test
    void spokenCommandsAreObeyedOrRefusedByPersonalityAndAThugNeverObeys() {
        Host host = Host.start();
        Villager easy = host.villager(2.5, 2.5), proud = host.villager(-2.5, 2.5), thug = host.villager(0.5, 7.5);
        set(easy, "dmz_personality", "GULLIBLE");
        set(proud, "dmz_personality", "STUBBORN");
        set(thug, "dmz_personality", "GULLIBLE");
        set(thug, "dmz_combat_type", "THUG");
        // A GULLIBLE villager obeys at once, and the reply is synchronous, so last() can read it
        // straight away.
        say(easy, "Follow me!");
        assertEquals("Villager: Uhm... okay?", last());
        assertTrue(easy.getPersistentData().m_128471_("dmz_following"));
        say(proud, "come with me");
        assertEquals("Villager: Why should I? You could kidnap me.", last());
        // The thug is also GULLIBLE, yet the THUG combat type wins and the order is refused.
        say(thug, "follow me");
        assertEquals("Villager: No. I'm not taking orders from you.", last());
        assertFalse(proud.getPersistentData().m_128471_("dmz_following") || thug.getPersistentData().m_128471_("dmz_following"));
        // Fifty relationship points are enough for the stubborn villager to accept an ordinary
        // order like following.
        NpcRelationshipData.add(proud, host.player().m_20148_(), 50);
        say(proud, "follow me");
        assertEquals("Villager: All right.", last());
        say(proud, "protect me");
        // "protect me" counts as severe, so the same 50 points still end in a refusal.
        assertEquals("Villager: Why should I? You could kidnap me.", last(), "a severe order needs twice the points");
        // The monster at 8.5, 2.5 is near the villager, so "Attack!" turns it into that villager's
        // target.
        Monster zombie = CombatChatTest.monster(host.level, 8.5, 2.5);
        say(easy, "Attack!");
        assertSame(zombie, easy.m_5448_());
        say(easy, "power up");
        assertEquals("Villager: I can't transform. I don't have a usable form yet.", last());
        // receiveServerMessage skips the network channel but gives the same handling; "stay here"
        // clears dmz_following.
        NpcChatRequestPacket.receiveServerMessage(host.player(), easy, "stay here");
        assertEquals("Villager: Uhm... okay? I'll stay here.", last());
        assertFalse(easy.getPersistentData().m_128471_("dmz_following"));
    }

    @Test
    void anOfferedTechniqueIsLearnedOnlyWithEnoughTrainingPoints() {
        Host host = Host.start();
        Villager rich = host.villager(2.5, 2.5), poor = host.villager(-2.5, 2.5), child = host.villager(0.5, 7.5);
        child.m_6863_(true);
        // The two point totals straddle the cost: 800 is enough and 799 is not, and learning
        // spends all 800, leaving 0.
        rich.getPersistentData().m_128350_("dmz_training_points", 800);
        poor.getPersistentData().m_128350_("dmz_training_points", 799);
        say(rich, "I can teach you the Kamehameha");
        assertEquals("Villager: I mean... sure! Teach me Kamehameha. I'll start practicing it!", last());
        assertTrue(VillagerTrainingData.hasSkill(rich, "kamehameha"));
        assertEquals(0, rich.getPersistentData().m_128457_("dmz_training_points"));
        // Lowercase "kamehameha" still matches, and a known technique is not charged again.
        say(rich, "Want to learn kamehameha again?");
        assertEquals("Villager: I already know Kamehameha, but we can practice it together.", last());
        say(poor, "I can teach you the Kamehameha");
        assertEquals("Villager: ...I don't want to learn it yet. I need more training first.", last());
        // The child has no points either, yet gets a different line than the poor villager, so the
        // child check comes before the points check.
        say(child, "I can teach you the Kamehameha");
        assertEquals("Villager: I don't think I'm ready to learn Kamehameha yet.", last());
        // With no technique named, the villager asks which one instead of learning anything.
        say(rich, "I can teach you something");
        assertEquals("Villager: Which Ki technique did you want to teach me?", last());
        assertFalse(VillagerTrainingData.hasSkill(poor, "kamehameha") || VillagerTrainingData.hasSkill(child, "kamehameha"));
    }

    @Test
    void aThreatIsFoughtByTheVillagerAndItsNeighboursAndAnApologyStartsAnArrest() {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        Villager victim = host.villager(2.5, 2.5), neighbour = host.villager(-2.5, 2.5), friend = host.villager(0.5, 8.5);
        // The friend follows steve, which keeps it out of the fight steve starts below.
        friend.getPersistentData().m_128362_("dmz_follow_owner", steve.m_20148_());
        // A threat makes the victim and its neighbour 5 blocks away both target steve; the
        // neighbour's task is set to "Defending Villager".
        say(victim, "I'm going to kill you!");
        assertEquals("Villager: *gets into a defensive pose* Back off. That's your only warning.", last());
        assertSame(steve, victim.m_5448_());
        assertSame(steve, neighbour.m_5448_());
        assertEquals("Defending Villager", neighbour.getPersistentData().m_128461_("dmz_current_task"));
        assertNull(friend.m_5448_(), "whoever follows the threat stays out");
        // A threat against family gets its own defensive line from the villager that follows
        // steve.
        say(friend, "I will hurt your family");
        assertEquals("Villager: *gets into a defensive pose* Don't threaten my child. I will defend my family!", last());
        // An apology after a threat starts an arrest, recorded on the player as trial stage
        // SUBDUE.
        say(victim, "Sorry, I was only joking");
        assertEquals("Villager: A threat isn't a joke. You're under arrest for thirty seconds.", last());
        assertEquals("SUBDUE", steve.getPersistentData().m_128461_("dmz_trial_stage"));
    }

    @Test
    void aBlankMessageAFarVillagerOrOneThatWalkedAwayGetsNoReply() throws Exception {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        Villager near = host.villager(2.5, 2.5), far = host.villager(0.5, 14.5), there = host.villager(30.5, 6.5);
        // An all-space message gets no reply and is not stored.
        say(near, "   ");
        NpcChatRequestPacket.receiveServerMessage(steve, far, "I will kill you");
        // The sleep and a tick give any late reply time to show before the next message, so it
        // would spoil the single-line check below.
        Thread.sleep(1500);
        host.tick(1);
        say(near, "Hello there");
        // Steve moves beside "there" after asking near and before near's reply can arrive, so
        // near's answer is dropped and its memory stays empty.
        steve.m_6021_(30.5, 64, 4.5);
        say(there, "Hello there");
        // reply(host, 0) runs first and waits for a line; the chat must then hold exactly that one
        // line.
        assertEquals(List.of(reply(host, 0)), chat(), "only the villager still in range answers");
        assertNull(far.m_5448_());
        assertTrue(NpcDialogueMemory.get(far, steve.m_20148_()).isEmpty() && NpcDialogueMemory.get(near, steve.m_20148_()).isEmpty());
    }

    @Test
    void theModelsAnswerIsCleanedAnErrorStatusOrOfflineConfigGivesTheCodesOwnLines() throws Exception {
        Host host = Host.start();
        Villager v = host.villager(2.5, 2.5);
        // The *waves* action and the think block are stripped, leaving " Nice weather today" with
        // its leading space.
        say(v, "*waves* <think>hmm</think> Nice weather today");
        assertEquals("Villager: You say: \" Nice weather today\". I remember 0 earlier lines between us.", reply(host, 0));
        // The configured server does not serve "mistral", so the HTTP 404 status and body are put
        // into the fallback line.
        Host.chatConfig(true, "mistral");
        say(v, "Are you there?");
        assertEquals("Villager: I couldn't reach my thoughts just now. (AI HTTP 404: {\"error\":\"model \\\"mistral\\\" not found, try pulling it first\"})", reply(host, 1));
        // With chat disabled, the villager answers from its own lines without asking a model.
        Host.chatConfig(false, "llama3.2:3b");
        say(v, "Tell me about your family");
        assertEquals("Villager: Family is important to me. I remember those who protect me.", reply(host, 2));
    }

    @Test
    void aMissingConfigIsWrittenWithDefaultsAndNoServerGivesTheFailureLine() throws Exception {
        Host host = Host.start();
        Path file = Host.GAME_DIR.resolve("config/villager_replacer/npc_ai_chat.json");
        // Deleting the file makes NpcDialogueConfig.get() write it again with defaults, such as a
        // 25 second timeout and the local endpoint.
        Files.delete(file);
        assertEquals(25, NpcDialogueConfig.get().timeoutSeconds);
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("http://127.0.0.1:11434/api/chat", json.get("endpoint").getAsString());
        assertTrue(json.get("enabled").getAsBoolean() && json.get("autoStartOllama").getAsBoolean());
        Host.chatConfig(true, "llama3.2:3b");
        // chatConfig first writes the Host.CHAT port, which is then swapped for port 1, where
        // nothing answers.
        Files.writeString(file, Files.readString(file).replace(":" + Host.CHAT.port() + "/", ":1/"));
        // The modified time is pushed one second forward so the rewrite does not share its
        // timestamp with the earlier write.
        Files.setLastModifiedTime(file, FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis() + 1000));
        Villager v = host.villager(2.5, 2.5);
        say(v, "Tell me about your family");
        // A failed connection puts a failure sentence in front of the same offline line that the
        // disabled config gives.
        assertEquals("Villager: I tried to answer, but my AI connection is unavailable. Family is important to me. I remember those who protect me.", reply(host, 0));
    }

    @Test
    void anActiveProviderAnswersWithAddedContextListenersSeeItAndWorldWordsAreReplaced() throws Exception {
        Host host = Host.start();
        Villager v = host.villager(2.5, 2.5);
        ResourceLocation id = new ResourceLocation("othermod", "brain");
        List<NpcAiRequest> asked = new ArrayList<>();
        List<String> heard = new ArrayList<>();
        NpcAiApi.ResponseListener listener = (request, text) -> heard.add(text);
        // The provider records every request and always returns the same sentence, which contains
        // words the output replacement rewrites.
        NpcAiApi.registerProvider(id, request -> { asked.add(request); return "Being an NPC in Minecraft is fine."; });
        NpcAiApi.registerContextContributor(id, (npc, player) -> " It is festival day. ");
        NpcAiApi.addResponseListener(listener);
        try {
            assertTrue(NpcAiApi.setActiveProvider(id));
            assertFalse(NpcAiApi.setActiveProvider(new ResourceLocation("othermod", "missing")));
            assertEquals(id, NpcAiApi.getActiveProvider());
            say(v, "Hi");
            assertEquals("Villager: Being an person in this world is fine.", reply(host, 0));
            assertTrue(asked.get(0).systemPrompt().endsWith("answer every line in one natural reply. It is festival day."));
            assertEquals(List.of("Being an person in this world is fine."), heard);
            Thread server = Thread.currentThread();
            // Registering under the same id replaces the provider; the new one checks that it runs
            // off the calling thread and then throws.
            NpcAiApi.registerProvider(id, request -> { assertNotSame(server, Thread.currentThread()); throw new IllegalStateException(); });
            // requestReply returns a future, and the provider's exception becomes the fixed
            // "unavailable" sentence.
            assertEquals("My thoughts are unavailable right now.", NpcAiApi.requestReply(v, host.player(), "", List.of(), "Hi").get(5, TimeUnit.SECONDS));
            // Unregistering the active provider also clears the active selection.
            NpcAiApi.unregisterProvider(id);
            assertNull(NpcAiApi.getActiveProvider());
        } finally {
            // Registrations are global, so they are removed even when an assertion fails.
            NpcAiApi.setActiveProvider(null);
            NpcAiApi.unregisterProvider(id);
            NpcAiApi.unregisterContextContributor(id);
            NpcAiApi.removeResponseListener(listener);
        }
    }

    @Test
    void theSystemPromptStatesAgeRaceGenderParentsPersonalityAndSurroundings() throws Exception {
        Host host = Host.start();
        Villager v = host.villager(2.5, 2.5);
        // The character data makes the villager a female saiyan; with the child flag and the
        // parent and personality tags below, these are the facts the prompt must state.
        VillagerCharacterData.save(v, VillagerCharacterData.createForRace("saiyan", "female"));
        v.m_6863_(true);
        set(v, "dmz_father_name", "Goku");
        set(v, "dmz_mother_name", "Chichi");
        set(v, "dmz_personality", "CAUTIOUS");
        ResourceLocation id = new ResourceLocation("othermod", "prompt");
        List<String> prompts = new ArrayList<>();
        NpcAiApi.registerProvider(id, request -> { prompts.add(request.systemPrompt()); return "Hi."; });
        try {
            NpcAiApi.setActiveProvider(id);
            say(v, "Who are you?");
            // The returned line is not checked; waiting for it only ensures the provider was
            // called before the prompt is read.
            reply(host, 0);
        } finally {
            NpcAiApi.setActiveProvider(null);
            NpcAiApi.unregisterProvider(id);
        }
        String prompt = prompts.get(0);
        for (String fact : List.of("CANONICAL FACTS: Villager is a child, race saiyan, gender female. Recorded father or creator: Goku. Recorded mother: Chichi. They are underage",
                "Saiyans tend to be proud", "Their individual personality is cautious", "It is currently daytime where they stand.", "a child member of the saiyan race"))
            assertTrue(prompt.contains(fact), fact);
    }

    @Test
    void villagersWithin32BlocksHearAMicrophonePacketButNotASpectatorOrAnEmptyOne() throws InterruptedException {
        Host host = Host.start();
        ServerPlayer steve = host.player();
        // Near is about 20 blocks along x and far about 38 along z, placing one inside and one
        // outside the 32-block hearing range.
        Villager near = host.villager(20.5, 4.5), far = host.villager(0.5, 38.5);
        // A zero-byte packet is ignored, and so is the next one, sent while steve is a spectator.
        Voicechat.post(new MicrophonePacketEvent(new VoicechatConnection(new de.maxhenkel.voicechat.api.ServerPlayer(steve)), new MicrophonePacket(new byte[0])));
        steve.m_143403_(GameType.SPECTATOR);
        Voicechat.post(new MicrophonePacketEvent(new VoicechatConnection(new de.maxhenkel.voicechat.api.ServerPlayer(steve)), new MicrophonePacket(new byte[] {1})));
        assertFalse(near.getPersistentData().m_128441_("dmz_last_voice_player"));
        steve.m_143403_(GameType.SURVIVAL);
        host.tick(5);
        // The packet is posted from its own thread, and after join nothing has changed yet because
        // villagers are only updated on a host tick.
        Thread voice = new Thread(() -> Voicechat.post(new MicrophonePacketEvent(new VoicechatConnection(new de.maxhenkel.voicechat.api.ServerPlayer(steve)), new MicrophonePacket(new byte[] {1}))));
        voice.start();
        voice.join();
        assertFalse(near.getPersistentData().m_128441_("dmz_last_voice_player"), "the voice thread leaves the villagers to the server thread");
        host.tick(1);
        assertEquals(steve.m_20148_(), near.getPersistentData().m_128342_("dmz_last_voice_player"));
        // The stored voice time equals the level's m_46467_ value at the tick that handled the
        // packet.
        assertEquals(host.level.m_46467_(), near.getPersistentData().m_128454_("dmz_last_voice_time"));
        assertFalse(far.getPersistentData().m_128441_("dmz_last_voice_player"));
        host.tick(1);
        // One more tick turns the near villager's f_20885_ to 90, facing the speaker.
        assertEquals(90, near.f_20885_, 1e-3, "looks at the speaker");
    }
}
