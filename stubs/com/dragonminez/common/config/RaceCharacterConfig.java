// Stand-in for DragonMineZ: one race's character defaults (null = not set), read from JSON.
package com.dragonminez.common.config;

public class RaceCharacterConfig {
    Boolean hasGender, hasSaiyanTail;
    Integer defaultBodyType, defaultHairType, defaultEyesType, defaultNoseType, defaultMouthType, defaultTattooType;
    String defaultBodyColor, defaultBodyColor2, defaultBodyColor3, defaultHairColor, defaultEye1Color, defaultEye2Color, defaultAuraColor;
    String[] headBones;

    public Boolean getHasGender() { return hasGender; }
    public Boolean getHasSaiyanTail() { return hasSaiyanTail; }
    public Integer getDefaultBodyType() { return defaultBodyType; }
    public Integer getDefaultHairType() { return defaultHairType; }
    public Integer getDefaultEyesType() { return defaultEyesType; }
    public Integer getDefaultNoseType() { return defaultNoseType; }
    public Integer getDefaultMouthType() { return defaultMouthType; }
    public Integer getDefaultTattooType() { return defaultTattooType; }
    public String getDefaultBodyColor() { return defaultBodyColor; }
    public String getDefaultBodyColor2() { return defaultBodyColor2; }
    public String getDefaultBodyColor3() { return defaultBodyColor3; }
    public String getDefaultHairColor() { return defaultHairColor; }
    public String getDefaultEye1Color() { return defaultEye1Color; }
    public String getDefaultEye2Color() { return defaultEye2Color; }
    public String getDefaultAuraColor() { return defaultAuraColor; }
    public String[] getHeadBones() { return headBones; }
}
