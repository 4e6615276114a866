// Stand-in for GeckoLib: hands out the baked model cached for a model location (an empty one when none was put there).
package software.bernie.geckolib.model;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public class GeoModel<T> {
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return location == null ? null : GeckoLibCache.getBakedModels().computeIfAbsent(location, l -> new BakedGeoModel(List.of()));
    }
}
