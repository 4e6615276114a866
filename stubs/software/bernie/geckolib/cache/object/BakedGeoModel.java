// Stand-in for GeckoLib: a baked model is its tree of bones.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/**
 * GeckoLib's baked model also carries model properties; this one holds only bones.
 */
public class BakedGeoModel {
    private final List<GeoBone> topLevelBones;

    public BakedGeoModel(List<GeoBone> topLevelBones) { this.topLevelBones = topLevelBones; }

    public List<GeoBone> topLevelBones() { return topLevelBones; }

    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : topLevelBones) {
            GeoBone found = find(bone, name);
            if (found != null) return Optional.of(found);
        }
        return Optional.empty();
    }

    private static GeoBone find(GeoBone bone, String name) {
        if (bone.getName().equals(name)) return bone;
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = find(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
