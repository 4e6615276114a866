/*
 * Renders PlayerDragonBallBlockEntity by building a temporary DragonMineZ dragon ball block entity
 * for each frame and handing it to DragonBallBlockRenderer. The ball is scaled by a tier stored in
 * its persistent data, and a stable flag switches to a second size table. The star count, taken
 * from this block's registry path, selects which "dballN_namek" block supplies the visual.
 * register attaches the renderer to PLAYER_DRAGON_BALL on the mod bus.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.client.init.blocks.renderer.DragonBallBlockRenderer;
import com.dragonminez.common.init.block.entity.DragonBallBlockEntity;
import com.example.villagerreplacer.block.PlayerDragonBallBlockEntity;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PlayerDragonBallRenderer implements BlockEntityRenderer<PlayerDragonBallBlockEntity> {
    /**
     * Indexed by tier from 1 to 12; index 0 is never read because the tier is clamped. Tier 6, for
     * example, gives 3.0.
     */
    private static final float[] SIZE = {1F,.08F,.16F,.4F,.75F,1F,3F,4F,6F,9F,15F,50F,1000F};
    /**
     * Used when the VillagerReplacerStableWhite flag is set; tier 6 gives 1.0 here instead of 3.0.
     */
    private static final float[] STABLE_SIZE = {1F,.08F,.12F,.4F,1F,1F,1F,2F,4F,10F,25F,100F,1000F};
    private final DragonBallBlockRenderer dmzRenderer;
    public PlayerDragonBallRenderer(BlockEntityRendererProvider.Context context){dmzRenderer=new DragonBallBlockRenderer(context);}
    @Override public void m_6922_(PlayerDragonBallBlockEntity ball,float partialTick,PoseStack pose,MultiBufferSource buffers,int light,int overlay){
        // Out-of-range tiers are clamped, so 0 becomes 1 (scale 0.08) and 20 becomes 12 (scale
        // 1000).
        int tier=Math.max(1,Math.min(12,ball.getPersistentData().m_128451_("VillagerReplacerBallScale")));
        boolean stable=ball.getPersistentData().m_128471_("VillagerReplacerStableWhite");
        float scale=stable?STABLE_SIZE[tier]:SIZE[tier];
        // Translating, scaling and translating back grows the ball around the block's bottom
        // center rather than its corner.
        pose.m_85836_(); pose.m_85837_(.5,0,.5); pose.m_85841_(scale,scale,scale); pose.m_85837_(-.5,0,-.5);
        ResourceLocation blockId=ForgeRegistries.BLOCKS.getKey(ball.m_58900_().m_60734_());
        // The star count is the last digit of this block's registry path
        int star=blockId==null?1:Math.max(1,Math.min(7,blockId.m_135815_().charAt(blockId.m_135815_().length()-1)-'0'));
        Block dmz=ForgeRegistries.BLOCKS.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez","dball"+star+"_namek"));
        // A new visual block entity is created on every frame and given the ball's level. Nothing
        // is drawn if the block is not an EntityBlock or the result is not a
        // DragonBallBlockEntity.
        if(dmz instanceof EntityBlock block){ BlockEntity visual=block.m_142194_(ball.m_58899_(),dmz.m_49966_()); if(visual instanceof DragonBallBlockEntity dball){dball.setLevel(ball.m_58904_()); dmzRenderer.render(dball,partialTick,pose,buffers,light,overlay);} }
        pose.m_85849_();
    }
    @Override public boolean m_5932_(PlayerDragonBallBlockEntity ball){return true;}
    /**
     * Returns 4096 for every ball.
     */
    public int m_142163_(){return 4096;}
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers event){event.registerBlockEntityRenderer(ModBlockEntities.PLAYER_DRAGON_BALL.get(),PlayerDragonBallRenderer::new);}
}
