// Stand-in for DragonMineZ: which set a dragon ball belongs to.
package com.dragonminez.common.init.block.custom;

public enum DragonBallType { NAMEK }
