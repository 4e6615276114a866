/*
 * Implements Raga dragon wishes as subcommands of one command tree plus two chat listeners that
 * finish two-step wishes. Each wish state is a boolean in the player's persistent data: the begin
 * commands set a flag, and a later command or chat message reads it and clears it. The revive wish
 * searches both afterlife levels for a living Villager or player with the typed name. It then
 * returns that entity to its saved dimension and position, or to a fallback level's spawn point.
 * The kill, form and revive subcommands pass through consume, which clears a named flag and
 * refuses to act when that flag is absent.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class RagaWishCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Five subcommands (grantstats, beginrevive, grantnamekpower, grantblood,
        // grantdivinepower) carry a requires check at level 2. The other three (revive, kill,
        // form) have none, so any player can type them, but each acts only when consume finds its
        // wish flag.
        event.getDispatcher().register(Commands.m_82127_("raga")
                .then(Commands.m_82127_("grantstats")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> grantStats(EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("revive")
                        .then(Commands.m_82129_("target", StringArgumentType.greedyString())
                        .executes(context -> revive(context.getSource().m_81375_(),
                                StringArgumentType.getString(context, "target")))))
                .then(Commands.m_82127_("beginrevive")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> beginRevive(EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("kill")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> kill(context.getSource().m_81375_(),
                                EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("grantnamekpower")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> beginNamekianGrant(EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("grantblood")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> grantBlood(EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("grantdivinepower")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> grantDivinePower(EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("form")
                        .then(Commands.m_82129_("form_id", StringArgumentType.greedyString())
                        .executes(context -> form(context.getSource().m_81375_(),
                                StringArgumentType.getString(context, "form_id"))))));
    }

    /**
     * When the first call on the inventory returns false, the bottle is passed to the second call
     * so the wish still delivers it.
     */
    private static int grantBlood(ServerPlayer player) {
        ItemStack bottle = NamekianBloodEvents.createBottle();
        if (!player.m_150109_().m_36054_(bottle)) {
            player.m_36176_(bottle, false);
        }
        player.m_5661_(Component.m_237113_("Your wish produced a Bottle of Namekian Blood."), false);
        return 1;
    }

    private static int grantDivinePower(ServerPlayer player) {
        // Only sets the flag; nothing in this file reads DivineNamekianPower back.
        player.getPersistentData().m_128379_("DivineNamekianPower", true);
        player.m_5661_(Component.m_237113_("Raga granted you Divine Namekian Power."), false);
        return 1;
    }

    private static int grantStats(ServerPlayer player) {
        // Adds 100 to six stats, and sends the sync packet only when the capability is present.
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            data.getStats().addStrength(100); data.getStats().addStrikePower(100);
            data.getStats().addResistance(100); data.getStats().addVitality(100);
            data.getStats().addKiPower(100); data.getStats().addEnergy(100);
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
        });
        // The chat message is sent even when the player has no stats capability and nothing
        // changed.
        player.m_5661_(Component.m_237113_("Raga granted +100 to every core stat."), false);
        return 1;
    }

    private static int beginRevive(ServerPlayer player) {
        // RagaReviveWish is what revive later consumes, and AwaitingDragonReviveTarget routes the
        // player's next chat line to acceptReviveTarget.
        player.getPersistentData().m_128379_("RagaReviveWish", true);
        player.getPersistentData().m_128379_("AwaitingDragonReviveTarget", true);
        player.m_5661_(Component.m_237113_("Type the exact name of the NPC or player you want this dragon to revive."), false);
        return 1;
    }

    @SubscribeEvent
    public static void acceptReviveTarget(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Messages from players without the awaiting flag pass through untouched.
        if (!player.getPersistentData().m_128471_("AwaitingDragonReviveTarget")) return;
        // Cancelling the chat event keeps the typed target name out of public chat.
        event.setCanceled(true);
        // The prompt flag is cleared before the search. If no match is found, the next message is
        // normal chat, but RagaReviveWish is still set, so /raga revive <name> can retry without a
        // new wish.
        player.getPersistentData().m_128473_("AwaitingDragonReviveTarget");
        revive(player, event.getRawText());
    }

    @SubscribeEvent
    public static void acceptNamekianPowerTarget(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (!player.getPersistentData().m_128471_("AwaitingNamekianPowerTarget")) return;
        event.setCanceled(true);
        // Cleared before the lookup, so a misspelled name ends the prompt and grantnamekpower must
        // be run again.
        player.getPersistentData().m_128473_("AwaitingNamekianPowerTarget");
        // Looks up an online player by the trimmed message text; for example, "  Alex " looks up
        // "Alex".
        ServerPlayer target = player.f_8924_.m_6846_().m_11255_(event.getRawText().trim());
        if (target == null) { player.m_5661_(Component.m_237113_("No online player named " + event.getRawText().trim() + "."), false); return; }
        target.getPersistentData().m_128379_("GrantedNamekianDragonBallPower", true);
        target.m_5661_(Component.m_237113_("You were granted Namekian Dragon Ball creation power."), false);
    }

    private static int beginNamekianGrant(ServerPlayer player) {
        // Counts as Namekian when the normalized race name contains "namek". A player without the
        // capability counts as not Namekian.
        boolean namek = player.getCapability(StatsCapability.INSTANCE).map(data ->
                VillagerCharacterData.normalizeRace(data.getCharacter().getRaceName()).contains("namek")).orElse(false);
        if (!namek) { player.m_5661_(Component.m_237113_("Only a Namekian may grant Namekian Dragon Ball creation power."), false); return 0; }
        player.getPersistentData().m_128379_("AwaitingNamekianPowerTarget", true);
        player.m_5661_(Component.m_237113_("Type the online player's exact name in chat to grant them Namekian Dragon Ball creation power."), false);
        return 1;
    }

    private static int revive(ServerPlayer wisher, String requestedName) {
        ServerLevel heaven = wisher.f_8924_.m_129880_(NpcOtherworldDeathEvents.DMZPLUS_HEAVEN);
        ServerLevel otherworld = wisher.f_8924_.m_129880_(NpcOtherworldDeathEvents.OTHERWORLD);
        // Either afterlife level may be absent; the search skips a null one and only gives up when
        // both are null.
        if (heaven == null && otherworld == null) { wisher.m_5661_(Component.m_237113_("No afterlife dimension is available."), false); return 0; }
        String wanted = requestedName.trim();
        LivingEntity target = null;

        // The target may be a Villager NPC or a player. Search both afterlife
        // dimensions for a living one with the requested name.
        for (ServerLevel afterlife : new ServerLevel[]{heaven, otherworld}) {
            if (afterlife == null) continue;
            for (Entity entity : afterlife.m_8583_()) {
                boolean waitingNpc = entity instanceof Villager;
                boolean waitingPlayer = entity instanceof ServerPlayer;
                // Only Villagers and players qualify, and the entity must pass the living check,
                // so other mobs named alike are ignored.
                if (entity instanceof LivingEntity living && living.m_6084_()
                        && (waitingNpc || waitingPlayer) && matchesName(living, wanted)) {
                    target = living;
                    break;
                }
            }
            if (target != null) break;
        }
        if (target == null) {
            wisher.m_5661_(Component.m_237113_("Nobody alive named '" + wanted + "' is in the afterlife."), false);
            return 0;
        }

        // The target and return level are checked before consume, so these failures leave the
        // RagaReviveWish flag in place.
        ServerLevel returnLevel = returnLevel(wisher, target);
        if (returnLevel == null) { wisher.m_5661_(Component.m_237113_("The saved return world no longer exists."), false); return 0; }
        if (!consume(wisher, "RagaReviveWish")) return 0;

        // All three coordinates must be saved; if any one is missing, all three come from the
        // level's fallback position instead.
        boolean hasReturnPosition = target.getPersistentData().m_128441_("dmz_otherworld_return_x")
                && target.getPersistentData().m_128441_("dmz_otherworld_return_y")
                && target.getPersistentData().m_128441_("dmz_otherworld_return_z");
        // Example: a fallback block at (10, 64, -3) yields (10.5, 64.1, -2.5), the block's
        // horizontal centre and slightly above its floor.
        BlockPos fallback = returnLevel.m_220360_();
        double returnX = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_x")
                : fallback.m_123341_() + 0.5D;
        double returnY = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_y")
                : fallback.m_123342_() + 0.1D;
        double returnZ = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_z")
                : fallback.m_123343_() + 0.5D;
        float returnYRot = target.getPersistentData().m_128457_("dmz_otherworld_return_y_rot");
        float returnXRot = target.getPersistentData().m_128457_("dmz_otherworld_return_x_rot");

        // These three calls run on the entity before it is moved, for both players and NPCs.
        target.m_21153_(target.m_21233_());
        target.m_20095_();
        target.m_21219_();
        if (target instanceof ServerPlayer player) {
            player.m_8999_(returnLevel, returnX, returnY, returnZ, returnYRot, returnXRot);
            // The player also gets dmz_otherworld_revive_eligible written as false after the move.
            player.getPersistentData().m_128379_("dmz_otherworld_revive_eligible", false);
            player.m_5661_(Component.m_237113_("Raga restored you from the afterlife."), false);
        } else {
            LivingEntity moved = NpcOtherworldDeathEvents.reviveNpc(target, returnLevel, returnX, returnY, returnZ, returnYRot, returnXRot);
            // The wish was already consumed above, so a failed NPC move sets RagaReviveWish again
            // to let the wisher retry.
            if (moved == null) { wisher.getPersistentData().m_128379_("RagaReviveWish", true); wisher.m_5661_(Component.m_237113_("The revival could not cross dimensions."), false); return 0; }
        }
        wisher.m_5661_(Component.m_237113_(wanted + " has returned from the afterlife."), false);
        return 1;
    }

    /**
     * Compares trimmed names ignoring case, first against one name and then against the custom
     * name when one exists. A null or blank request never matches, so "" cannot select an unnamed
     * entity.
     */
    private static boolean matchesName(LivingEntity entity, String requested) {
        String wanted = requested == null ? "" : requested.trim();
        if (wanted.isEmpty()) return false;
        if (entity.m_7755_().getString().trim().equalsIgnoreCase(wanted)) return true;
        return entity.m_8077_() && entity.m_7770_() != null
                && entity.m_7770_().getString().trim().equalsIgnoreCase(wanted);
    }

    /**
     * Parses the saved dimension id. When parsing yields null or no level has that id, the level
     * from the server's other getter is returned instead.
     */
    private static ServerLevel returnLevel(ServerPlayer wisher, LivingEntity target) {
        String saved = target.getPersistentData().m_128461_("dmz_otherworld_return_dimension");
        ResourceLocation id = ResourceLocation.m_135820_(saved);
        ServerLevel savedLevel = id == null ? null : wisher.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        return savedLevel != null ? savedLevel : wisher.f_8924_.m_129783_();
    }

    private static int kill(ServerPlayer wisher, ServerPlayer target) {
        // The kill wish needs RagaKillWish set beforehand; the damage amount is Float.MAX_VALUE.
        if (!consume(wisher, "RagaKillWish")) return 0;
        target.m_6469_(target.m_269291_().m_269341_(), Float.MAX_VALUE);
        return 1;
    }

    private static int form(ServerPlayer wisher, String formId) {
        if (!consume(wisher, "RagaFormWish")) return 0;
        wisher.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            // Sets the form skill to its reported maximum, but never below 1. Example: a maximum
            // of 0 stores level 1, and a maximum of 5 stores 5.
            int max = Math.max(1, data.getSkills().getMaxSkillLevel(formId));
            data.getSkills().setSkillLevel(formId, max);
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(wisher), wisher);
        });
        wisher.m_5661_(Component.m_237113_("Raga unlocked form skill: " + formId), false);
        return 1;
    }

    /**
     * Clears the flag only when it was set, so each wish flag pays for exactly one successful use.
     * A missing flag sends the "Choose the matching Raga wish first." message.
     */
    private static boolean consume(ServerPlayer player, String key) {
        if (!player.getPersistentData().m_128471_(key)) {
            player.m_5661_(Component.m_237113_("Choose the matching Raga wish first."), false);
            return false;
        }
        player.getPersistentData().m_128473_(key);
        return true;
    }

    private RagaWishCommands() {}
}
