// Stand-in for GeckoLib: hands out the baked model cached for a model location (null when none was put there).
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public class GeoModel<T> {
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // Gives null for a missing model, where GeckoLib throws.
        return location == null ? null : GeckoLibCache.getBakedModels().get(location);
    }
}
