/*
 * Receives a client command aimed at one villager by entity id and applies it on the server, then
 * pushes the villager's refreshed state back to clients. Encode and decode must handle an int and
 * three strings in the same order with the same length caps. The handler queues its work, resolves
 * the sender and the villager, checks range and the child-father rule, then dispatches on the
 * command string. Most commands refuse when another player owns the villager's army. Every command
 * that finishes its case, including "request_sync", ends with a sync packet, while any rejected
 * check returns before it.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The form and group fields are read only by "force_form" and the "assign_form_slot" commands;
 * other commands may leave them empty.
 */
public record VillagerCommandPacket(int entityId, String command, String form, String group) {

    /**
     * Only form and group get a null-to-empty guard; command is written as given.
     */
    public static void encode(VillagerCommandPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130072_(msg.command, 32);
        buf.m_130072_(msg.form == null ? "" : msg.form, 64);
        buf.m_130072_(msg.group == null ? "" : msg.group, 64);
    }

    /**
     * Fields are read back in exactly the order encode writes them, with matching caps of 32 and
     * 64.
     */
    public static VillagerCommandPacket decode(FriendlyByteBuf buf) {
        return new VillagerCommandPacket(buf.readInt(), buf.m_130136_(32), buf.m_130136_(64), buf.m_130136_(64));
    }

    public static void handle(VillagerCommandPacket msg, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The lambda runs later as queued work, so all entity lookups and data writes happen there
        // rather than on the calling thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sending player there is no one to check ownership or distance against, so
            // the packet is dropped.
            if (player == null) return;

            Entity entity = player.m_284548_().m_6815_(msg.entityId);
            // An id that doesn't resolve to a Villager ends the handler silently, with no sync
            // sent.
            if (!(entity instanceof Villager villager)) return;
            // Squared distance: the player must be within 8 blocks.
            if (player.m_20280_(villager) > 64.0D) return;

            // A child with a recorded father only takes commands from that father.
            if (villager.m_6162_() && villager.getPersistentData().m_128403_("dmz_father_uuid")
                    && !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_father_uuid"))) return;

            switch (msg.command) {
                case "recruit" -> {
                    // Unowned villagers pass, as do the sender's own, so recruiting an already
                    // owned villager again rewrites its group fields from the sender's current
                    // group.
                    if (ownedByOther(villager, player)) return;
                    if (!PlayerGroupData.exists(player)) {
                        player.m_5661_(Component.m_237113_("Create and name a group before recruiting NPCs."), false);
                        return;
                    }
                    // Recruiting sets the owner, copies the group's name and type, resets rank to
                    // 0 and makes the villager follow the recruiter in one step.
                    villager.getPersistentData().m_128379_("dmz_army_recruited", true);
                    villager.getPersistentData().m_128362_("dmz_army_owner", player.m_20148_());
                    villager.getPersistentData().m_128359_("dmz_group_name", PlayerGroupData.name(player));
                    villager.getPersistentData().m_128359_("dmz_group_type", PlayerGroupData.type(player));
                    villager.getPersistentData().m_128405_("dmz_group_rank", 0);
                    villager.getPersistentData().m_128379_("dmz_following", true);
                    villager.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
                    VillagerCharacterData.joinSquad(villager, player.m_20148_());
                    VillagerCombatAI.install(villager);
                    player.m_5661_(Component.m_237113_(villager.m_7755_().getString() + " joined your army."), false);
                }
                case "dismiss_army" -> {
                    // Only the recorded army owner may dismiss, and only the recruited and owner
                    // tags are removed; group name, rank and follow tags stay.
                    if (!villager.getPersistentData().m_128403_("dmz_army_owner")
                            || !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) return;
                    villager.getPersistentData().m_128473_("dmz_army_recruited");
                    villager.getPersistentData().m_128473_("dmz_army_owner");
                    VillagerCharacterData.leaveSquad(villager);
                }

                case "claim_planet" -> {
                    if (villager.getPersistentData().m_128403_("dmz_army_owner")
                            && player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) {
                        // Only a flag is stored here; nothing else in this handler reads it.
                        villager.getPersistentData().m_128379_("dmz_army_claim_order", true);
                        player.m_5661_(Component.m_237113_("Planet conquest order given. Your army will claim the planet after landing."), false);
                    } else return;
                }
                case "invite_squad" -> {
                    if (ownedByOther(villager, player)) return;
                    // Joining a squad needs no group and does not recruit the villager into the
                    // army.
                    VillagerCharacterData.joinSquad(villager, player.m_20148_());
                }
                case "leave_squad" -> {
                    // Leaving is checked against squad membership of the sender, not against army
                    // ownership.
                    if (!VillagerCharacterData.isSquadMemberOf(villager, player.m_20148_())) return;
                    VillagerCharacterData.leaveSquad(villager);
                }
                case "follow" -> {
                    if (ownedByOther(villager, player)) return;
                    // An unowned villager can be told to follow any in-range player, and the
                    // combat AI is installed again on every follow command.
                    villager.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
                    villager.getPersistentData().m_128379_("dmz_following", true);
                    VillagerCombatAI.install(villager);
                    villager.m_6710_(null);
                    villager.m_21573_().m_26573_();
                    player.m_5661_(Component.m_237113_(villager.m_7755_().getString() + " is now following you."), true);
                }
                case "stay" -> {
                    if (ownedByOther(villager, player)) return;
                    // Staying drops the follow owner but keeps any army ownership.
                    villager.getPersistentData().m_128379_("dmz_following", false);
                    villager.getPersistentData().m_128473_("dmz_follow_owner");
                    villager.m_21573_().m_26573_();
                }
                case "force_form" -> {
                    if (ownedByOther(villager, player)) return;
                    // Both ids are trimmed, so " x " becomes "x"; a blank form or group aborts
                    // before any lookup.
                    String formId = msg.form == null ? "" : msg.form.trim();
                    String groupId = msg.group == null ? "" : msg.group.trim();
                    if (formId.isBlank() || groupId.isBlank()) return;
                    String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
                    // The lookup is keyed by the villager's normalized race, so the same ids can
                    // match different entries for different races.
                    DmzFormCatalog.Entry form = DmzFormCatalog.find(race, groupId, formId);
                    // The villager must already have the form; the catalog entry's own group and
                    // id are used from here on, not the raw packet strings.
                    if (form == null || !VillagerTrainingData.hasForm(villager, form.group(), form.id())) return;
                    VillagerCharacterData.setActiveForm(villager, form.group(), form.id());
                    String animation = DmzFormCatalog.animation(race, form.group(), form.id());
                    // The animation goes to clients tracking the villager, separately from the
                    // sync sent after the switch.
                    NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                            new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1f, 14));
                }
                case "base_form" -> {
                    if (ownedByOther(villager, player)) return;
                    VillagerCharacterData.clearActiveForm(villager);
                }
                // For "assign_form_slot_3" the last character is '3', and '3' minus '0' gives slot
                // 3.
                case "assign_form_slot_1", "assign_form_slot_2", "assign_form_slot_3" -> {
                    if (ownedByOther(villager, player)) return;
                    // Slot number is the last digit of the command.
                    int slot = msg.command.charAt(msg.command.length() - 1) - '0';
                    String formId = msg.form == null ? "" : msg.form.trim();
                    String groupId = msg.group == null ? "" : msg.group.trim();
                    // Unlike force_form, there is no blank check here, so empty ids go straight
                    // into the catalog lookup.
                    String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
                    DmzFormCatalog.Entry form = DmzFormCatalog.find(race, groupId, formId);
                    if (form == null || !VillagerTrainingData.hasForm(villager, form.group(), form.id())) return;
                    VillagerTrainingData.setHudForm(villager, slot, form.group(), form.id());
                }
                case "cycle_combat" -> {
                    if (ownedByOther(villager, player)) return;
                    // The target is cleared right after cycling, so the villager drops its current
                    // target under the new setting.
                    VillagerCombatData.cycle(villager);
                    villager.m_6710_(null);
                }
                case "day_off" -> {
                    if (ownedByOther(villager, player)) return;
                    // Only sets the flag; no command in this handler clears it.
                    villager.getPersistentData().m_128379_("dmz_day_off", true);
                }
                // Changes nothing and skips the owner check, so any in-range player may ask for a
                // fresh sync.
                case "request_sync" -> {}
                // Unknown commands return here and send no sync.
                default -> { return; }
            }
            // The payload is built after the command ran, so clients receive the state with its
            // changes applied.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                    new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }

    /**
     * True only when an owner tag exists and names someone other than the player; a villager with
     * no owner tag yields false.
     */
    private static boolean ownedByOther(Villager villager, ServerPlayer player) {
        return villager.getPersistentData().m_128403_("dmz_army_owner")
                && !player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"));
    }
}
