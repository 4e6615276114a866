// Stand-in for GeckoLib: hands out one baked model per model location (no geometry files here, so no bones).
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public class GeoModel<T> {
    private final Map<ResourceLocation, BakedGeoModel> baked = new HashMap<>();

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return location == null ? null : baked.computeIfAbsent(location, l -> new BakedGeoModel(List.of()));
    }
}
