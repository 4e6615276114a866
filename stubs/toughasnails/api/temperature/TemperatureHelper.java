// Stand-in for Tough As Nails: keeps one temperature state per player, starting NEUTRAL.
package toughasnails.api.temperature;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.player.Player;

public final class TemperatureHelper {
    private static final Map<Player, ITemperature> DATA = new WeakHashMap<>();

    private TemperatureHelper() {}

    public static synchronized ITemperature getTemperatureData(Player player) {
        // The state lives only in this weak map, unlike Tough As Nails, which keeps it in a saved
        // player capability.
        return DATA.computeIfAbsent(player, p -> new Data());
    }

    private static final class Data implements ITemperature {
        private TemperatureLevel level = TemperatureLevel.NEUTRAL, target = TemperatureLevel.NEUTRAL;
        @Override public TemperatureLevel getLevel() { return level; }
        @Override public void setLevel(TemperatureLevel level) { this.level = level; }
        @Override public TemperatureLevel getTargetLevel() { return target; }
        @Override public void setTargetLevel(TemperatureLevel level) { this.target = level; }
    }
}
