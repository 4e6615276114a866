// Stand-in for DragonMineZ: a character's race, looks and active form, saved to a CompoundTag.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Character {
    private String race = "human", gender = "male", characterClass = "warrior";
    private String bodyColor = "", bodyColor2 = "", bodyColor3 = "", hairColor = "", eye1Color = "", eye2Color = "", auraColor = "";
    private String activeHeadBone = "", activeFormGroup = "", activeForm = "";
    private int bodyType, hairId, eyesType, noseType, mouthType, tattooType;
    private boolean hasSaiyanTail;

    public String getRaceName() { return race; }
    public void setRace(String race) { this.race = race == null ? "" : race; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public void setCharacterClass(String characterClass) { this.characterClass = characterClass; }
    public int getBodyType() { return bodyType; }
    public void setBodyType(int v) { bodyType = v; }
    public int getHairId() { return hairId; }
    public void setHairId(int v) { hairId = v; }
    public int getEyesType() { return eyesType; }
    public void setEyesType(int v) { eyesType = v; }
    public int getNoseType() { return noseType; }
    public void setNoseType(int v) { noseType = v; }
    public int getMouthType() { return mouthType; }
    public void setMouthType(int v) { mouthType = v; }
    public void setTattooType(int v) { tattooType = v; }
    public String getBodyColor() { return bodyColor; }
    public void setBodyColor(String v) { bodyColor = v; }
    public String getBodyColor2() { return bodyColor2; }
    public void setBodyColor2(String v) { bodyColor2 = v; }
    public String getBodyColor3() { return bodyColor3; }
    public void setBodyColor3(String v) { bodyColor3 = v; }
    public String getHairColor() { return hairColor; }
    public void setHairColor(String v) { hairColor = v; }
    public String getEye1Color() { return eye1Color; }
    public void setEye1Color(String v) { eye1Color = v; }
    public String getEye2Color() { return eye2Color; }
    public void setEye2Color(String v) { eye2Color = v; }
    public void setAuraColor(String v) { auraColor = v; }
    public boolean isHasSaiyanTail() { return hasSaiyanTail; }
    public void setHasSaiyanTail(boolean v) { hasSaiyanTail = v; }
    public void setActiveHeadBone(String bone) { activeHeadBone = bone == null ? "" : bone; }
    public String getRenderableHeadBone() { return activeHeadBone; }
    public void setActiveForm(String group, String form) { activeFormGroup = group == null ? "" : group; activeForm = form == null ? "" : form; }
    public void clearActiveForm() { setActiveForm("", ""); }

    /** The body colour "#RRGGBB" as red, green, blue in 0..1; white when unreadable. */
    public float[] getRgbBodyColor() {
        int rgb = 0xFFFFFF;
        try { if (bodyColor != null && bodyColor.matches("#[0-9A-Fa-f]{6}")) rgb = Integer.parseInt(bodyColor.substring(1), 16); }
        catch (NumberFormatException ignored) { }
        return new float[]{(rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F};
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        String[] keys = {"Race", "Gender", "Class", "BodyColor", "BodyColor2", "BodyColor3", "HairColor", "Eye1Color", "Eye2Color", "AuraColor", "HeadBone", "FormGroup", "Form"};
        String[] values = {race, gender, characterClass, bodyColor, bodyColor2, bodyColor3, hairColor, eye1Color, eye2Color, auraColor, activeHeadBone, activeFormGroup, activeForm};
        for (int i = 0; i < keys.length; i++) tag.m_128359_(keys[i], values[i] == null ? "" : values[i]);
        tag.m_128405_("BodyType", bodyType); tag.m_128405_("HairId", hairId); tag.m_128405_("EyesType", eyesType);
        tag.m_128405_("NoseType", noseType); tag.m_128405_("MouthType", mouthType); tag.m_128405_("TattooType", tattooType);
        tag.m_128379_("SaiyanTail", hasSaiyanTail);
        return tag;
    }

    public void load(CompoundTag tag) {
        race = tag.m_128461_("Race"); gender = tag.m_128461_("Gender"); characterClass = tag.m_128461_("Class");
        bodyColor = tag.m_128461_("BodyColor"); bodyColor2 = tag.m_128461_("BodyColor2"); bodyColor3 = tag.m_128461_("BodyColor3");
        hairColor = tag.m_128461_("HairColor"); eye1Color = tag.m_128461_("Eye1Color"); eye2Color = tag.m_128461_("Eye2Color");
        auraColor = tag.m_128461_("AuraColor"); activeHeadBone = tag.m_128461_("HeadBone");
        activeFormGroup = tag.m_128461_("FormGroup"); activeForm = tag.m_128461_("Form");
        bodyType = tag.m_128451_("BodyType"); hairId = tag.m_128451_("HairId"); eyesType = tag.m_128451_("EyesType");
        noseType = tag.m_128451_("NoseType"); mouthType = tag.m_128451_("MouthType"); tattooType = tag.m_128451_("TattooType");
        hasSaiyanTail = tag.m_128471_("SaiyanTail");
    }
}
