/*
 * Draws villagers through a shared DMZPlayerRenderer, using one ChildRaceAvatar per entity.
 * m_7392_ looks up or creates the avatar, binds it to the villager for the duration of the draw,
 * applies pose transforms for one of three cases, and then draws the halo. Every 200th call it
 * drops avatars whose ids no longer resolve in the client level. m_5478_ always returns the
 * vanilla villager texture.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.client.model.DMZPlayerModel;
import com.dragonminez.client.render.DMZPlayerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

import software.bernie.geckolib.model.GeoModel;

/**
 * Renders an NPC with the exact DragonMineZ player/body renderer while disguising
 * it as a vanilla Villager.
 */
public final class DMZVillagerRenderer extends EntityRenderer<Villager> {
    /**
     * Built once with a "human" model and shared by every villager; per-entity state lives in
     * avatars.
     */
    private final DMZPlayerRenderer<ChildRaceAvatar> dmzRenderer;
    /**
     * Keyed by each villager's m_19879_() value, which is also the key checked when pruning.
     */
    private final Map<Integer, ChildRaceAvatar> avatars = new HashMap<>();
    /**
     * Counts render calls across all villagers, not game ticks.
     */
    private int cleanupTick = 0;

    public DMZVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.35F;
        this.dmzRenderer = new DMZPlayerRenderer(context,
                (GeoModel) new DMZPlayerModel("human", ""));
        // The race parts layer is added once here, so every render through dmzRenderer includes
        // it.
        this.dmzRenderer.addRenderLayer(new DMZRacePartsNpcLayer(dmzRenderer));
    }

    @Override
    public ResourceLocation m_5478_(Villager entity) {
        return ResourceLocation.fromNamespaceAndPath("minecraft",
                "textures/entity/villager/villager.png");
    }

    @Override
    public void m_7392_(Villager villager, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The same avatar object is reused across frames for a given id.
        ChildRaceAvatar avatar = avatars.computeIfAbsent(villager.m_19879_(), ignored -> new ChildRaceAvatar());
        avatar.setCurrentEntity(villager);
        // The finally block clears the binding even if rendering throws, so the avatar does not
        // keep the villager between frames.
        try {
            // This branch lays the body flat. It lifts it by 0.62 plus a small offset, turns it to
            // match facing, tips it -90 degrees and shifts it by -0.25. A null facing falls back
            // to SOUTH.
            if (villager.m_5803_()) {
                poseStack.m_85836_();
                Direction facing = villager.m_21259_();
                if (facing == null) facing = Direction.SOUTH;

                // The offset swings by at most 0.009 and repeats every 2π / 0.12, about 52.4
                // ticks.
                double breathingOffset = Math.sin((villager.f_19797_ + partialTick) * 0.12D) * 0.009D;
                poseStack.m_85837_(0.0D, 0.62D + breathingOffset, 0.0D);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - facing.m_122435_()));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
                poseStack.m_85837_(0.0D, -0.25D, 0.0D);

                // m_6162_() halves the scale in both transformed branches; each branch pairs
                // m_85836_ with m_85849_ so its transforms stay local.
                if (villager.m_6162_()) poseStack.m_85841_(0.5F, 0.5F, 0.5F);
                dmzRenderer.render(avatar, entityYaw, partialTick, poseStack, buffer, packedLight);
                poseStack.m_85849_();
            } else if (villager.m_6162_()) {
                poseStack.m_85836_();
                poseStack.m_85841_(0.5F, 0.5F, 0.5F);
                dmzRenderer.render(avatar, entityYaw, partialTick, poseStack, buffer, packedLight);
                poseStack.m_85849_();
            } else {
                dmzRenderer.render(avatar, entityYaw, partialTick, poseStack, buffer, packedLight);
            }
        } finally {
            avatar.setCurrentEntity(null);
        }

        // The halo is drawn after the pose has been restored, so it uses the villager's
        // untransformed pose.
        NpcOtherworldHaloRenderer.renderHalo(villager, poseStack, buffer);

        if (++cleanupTick >= 200) {
            cleanupTick = 0;
            // Pruning happens only when the level is a ClientLevel; Iterator.remove lets entries
            // be removed during the loop.
            if (villager.m_9236_() instanceof ClientLevel level) {
                Iterator<Map.Entry<Integer, ChildRaceAvatar>> iterator = avatars.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ChildRaceAvatar> entry = iterator.next();
                    if (level.m_6815_(entry.getKey()) == null) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
