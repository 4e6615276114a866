// Stand-in for DragonMineZ: the player body model for a race (no geometry here).
package com.dragonminez.client.model;

import software.bernie.geckolib.model.GeoModel;

public class DMZPlayerModel<T> extends GeoModel<T> {
    public DMZPlayerModel(String race, String customModel) {}
}
