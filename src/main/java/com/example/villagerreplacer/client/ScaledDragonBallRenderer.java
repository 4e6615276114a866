/*
 * Replaces DragonMineZ's dragon ball block entity renderer with one that scales each ball inside
 * preRender. The tier comes first from a client-side map filled by setScale, keyed by packed block
 * position, and otherwise from the block entity's persistent data. A ball with neither source
 * keeps a scale of 1. register installs the renderer on the mod bus for DRAGON_BALL_BLOCK_ENTITY.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.client.init.blocks.renderer.DragonBallBlockRenderer;
import com.dragonminez.common.init.MainBlockEntities;
import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.object.BakedGeoModel;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ScaledDragonBallRenderer extends DragonBallBlockRenderer {
    /**
     * Keyed by pos.m_121878_(), the same packed value that preRender computes from the block
     * entity's position.
     */
    private static final Map<Long,Integer> CLIENT_SCALES=new ConcurrentHashMap<>();
    /**
     * Holds the non-blank name passed to setScale, under the same packed position key.
     */
    private static final Map<Long,String> CLIENT_NAMES=new ConcurrentHashMap<>();
    /**
     * Indexed by tier from 1 to 12; index 0 is never read because the tier is clamped.
     */
    private static final float[] SCALES={1F,.08F,.16F,.4F,.75F,1F,3F,4F,6F,9F,15F,100F,1000F};
    public ScaledDragonBallRenderer(BlockEntityRendererProvider.Context context){super(context);}
    /**
     * A map entry takes priority over persistent data. With no entry and a stored tier of 8, the
     * scale is 4.0. With neither, the scale stays 1 whatever the tier. The scale is applied about
     * (0.5, 0, 0.5) before super.preRender, so it lasts for the rest of this render.
     */
    @Override public void preRender(PoseStack pose,DragonBallBlockEntity blockEntity,BakedGeoModel model,MultiBufferSource buffer,VertexConsumer consumer,boolean reRender,float partialTick,int light,int overlay,float red,float green,float blue,float alpha){ long key=blockEntity.getBlockPos().m_121878_(); boolean custom=CLIENT_SCALES.containsKey(key)||blockEntity.getPersistentData().m_128441_("VillagerReplacerBallScale"); int tier=Math.max(1,Math.min(12,CLIENT_SCALES.getOrDefault(key,blockEntity.getPersistentData().m_128451_("VillagerReplacerBallScale")))); float scale=custom?SCALES[tier]:1F; pose.m_85837_(.5,0,.5); pose.m_85841_(scale,scale,scale); pose.m_85837_(-.5,0,-.5); super.preRender(pose,blockEntity,model,buffer,consumer,reRender,partialTick,light,overlay,red,green,blue,alpha); }
    @Override public boolean shouldRenderOffScreen(DragonBallBlockEntity blockEntity){return true;}
    public int getViewDistance(){return 4096;}
    /**
     * The scale is clamped to the range 1 to 12 before it is stored, so 0 becomes 1. A null or
     * blank name leaves any existing name entry as it was.
     */
    public static void setScale(BlockPos pos,int scale,String name){CLIENT_SCALES.put(pos.m_121878_(),Math.max(1,Math.min(12,scale))); if(name!=null&&!name.isBlank())CLIENT_NAMES.put(pos.m_121878_(),name);}
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers event){event.registerBlockEntityRenderer(MainBlockEntities.DRAGON_BALL_BLOCK_ENTITY.get(),ScaledDragonBallRenderer::new);}
}
