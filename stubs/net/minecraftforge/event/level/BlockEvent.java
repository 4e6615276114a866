// Stand-in for Forge's BlockEvent with BreakEvent and EntityPlaceEvent.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(Level level, BlockPos pos, BlockState state) { this.level = level; this.pos = pos; this.state = state; }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        /**
         * Forge's BreakEvent also works out and exposes the experience the block drops, and its
         * EntityPlaceEvent carries a block snapshot; this stub has neither.
         */
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) { super(level, pos, state); this.player = player; }

        public Player getPlayer() { return player; }
    }

    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed, Entity entity) { super(level, pos, placed); this.entity = entity; }

        public Entity getEntity() { return entity; }
        public BlockState getPlacedBlock() { return getState(); }
    }
}
