// Stand-in for the GravityChanger API: one gravity state per entity, DOWN until changed.
package gravitychanger.api;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public final class GravityChangerAPI {
    private static final Map<Entity, IEntityGravityData> DATA = new WeakHashMap<>();

    private GravityChangerAPI() {}

    public static synchronized IEntityGravityData getGravityData(Entity entity) {
        return DATA.computeIfAbsent(entity, e -> new Data());
    }

    private static final class Data implements IEntityGravityData {
        private Direction base = Direction.DOWN, applied = Direction.DOWN;
        @Override public void setBaseGravityDirection(Direction direction) { base = direction == null ? Direction.DOWN : direction; }
        @Override public Direction getGravityDirection() { return applied; }
        @Override public void forceApplyGravityChange() { applied = base; }
    }
}
