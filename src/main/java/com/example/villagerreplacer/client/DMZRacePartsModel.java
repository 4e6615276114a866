package com.example.villagerreplacer.client;

import software.bernie.geckolib.model.GeoModel;

/** The DMZ race-parts geometry (head bones, halo, tail) posed over an NPC's body. */
public final class DMZRacePartsModel extends GeoModel<ChildRaceAvatar> {
}
