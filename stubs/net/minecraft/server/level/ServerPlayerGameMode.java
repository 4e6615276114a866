// Stand-in for Minecraft's ServerPlayerGameMode: a player using an item on a block and breaking a block, with Forge's events.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** Right click on a block: the event, then the block's use, then placing a held block item beside it. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResult used = level.m_8055_(pos).m_60734_().m_6227_(level.m_8055_(pos), level, pos, player, hand, hit);
        if (used.m_19077_() || !(stack.m_41720_() instanceof BlockItem item)) return used;
        BlockState against = level.m_8055_(pos);
        BlockPos place = against.m_247087_() ? pos : pos.m_121945_(hit.m_82434_());
        BlockState old = level.m_8055_(place);
        if (!old.m_247087_()) return InteractionResult.FAIL;
        BlockState placed = item.m_40614_().m_49966_();
        level.m_46597_(place, placed);
        item.m_40614_().m_6402_(level, place, placed, player, stack);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, place, placed, player))) {
            level.m_46597_(place, old);
            return InteractionResult.FAIL;
        }
        if (!player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.SUCCESS;
    }

    /** Breaking a block: the break event, then removal with its drops unless in creative. */
    public boolean m_9280_(BlockPos pos) {
        Level level = player.m_9236_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player))) return false;
        // Drops depend only on the creative flag here, while Minecraft also requires a tool that
        // can harvest the block.
        return level.m_46953_(pos, !player.m_7500_(), player);
    }
}
