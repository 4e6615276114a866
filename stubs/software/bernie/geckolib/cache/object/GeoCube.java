// Stand-in for GeckoLib: one box of a bone, its corner and size in model pixels (1/16 block).
package software.bernie.geckolib.cache.object;

public record GeoCube(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {}
