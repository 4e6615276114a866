// Stand-in for the GravityChanger API: an entity's gravity direction, base and applied.
package gravitychanger.api;

import net.minecraft.core.Direction;

public interface IEntityGravityData {
    void setBaseGravityDirection(Direction direction);
    Direction getGravityDirection();
    void forceApplyGravityChange();
}
