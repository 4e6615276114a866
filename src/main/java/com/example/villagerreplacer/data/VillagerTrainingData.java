package com.example.villagerreplacer.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * What a villager has trained: learned skills, its level in each form skill group (unlocking the
 * catalog's forms as for players) and the forms set on its three HUD slots.
 */
public final class VillagerTrainingData {
    public static final String SKILLS = "dmz_skills";
    public static final String FORM_LEVELS = "dmz_form_levels";
    public static final String HUD_FORM = "dmz_hud_form_";
    public static final String HUD_GROUP = "dmz_hud_group_";

    public record Skill(String id, String name, String description, int power, int ki, int cooldown) {
    }

    private VillagerTrainingData() {
    }

    public static boolean hasSkill(Villager villager, String id) {
        return villager.getPersistentData().m_128469_(SKILLS).m_128441_(id);
    }

    public static void addSkill(Villager villager, Skill skill) {
        CompoundTag skills = villager.getPersistentData().m_128469_(SKILLS);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Name", skill.name());
        entry.m_128359_("Description", skill.description());
        entry.m_128405_("Power", skill.power());
        entry.m_128405_("Ki", skill.ki());
        entry.m_128405_("Cooldown", skill.cooldown());
        // The skill id is the entry's key and is not stored inside the entry.
        skills.m_128365_(skill.id(), entry);
        villager.getPersistentData().m_128365_(SKILLS, skills);
    }

    /**
     * The slot number is appended to the key, so slot 2 reads dmz_hud_form_2. No range is checked
     * here.
     */
    public static String hudForm(Villager villager, int slot) {
        return villager.getPersistentData().m_128461_(HUD_FORM + slot);
    }

    public static String hudGroup(Villager villager, int slot) {
        return villager.getPersistentData().m_128461_(HUD_GROUP + slot);
    }

    public static void setHudForm(Villager villager, int slot, String group, String id) {
        // Group and form are written together so a slot never pairs a new form with an old group.
        villager.getPersistentData().m_128359_(HUD_GROUP + slot, group);
        villager.getPersistentData().m_128359_(HUD_FORM + slot, id);
    }

    /** True when the villager's level in the form's group reaches the form's unlock level. */
    public static boolean hasForm(Villager villager, String group, String id) {
        // The catalog is searched by race as well as group and id.
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        DmzFormCatalog.Entry form = DmzFormCatalog.find(race, group, id);
        // An unknown form is never owned. The level is read under the catalog's group, not the
        // group argument. An unlock level of 0 or below still needs level 1.
        return form != null && villager.getPersistentData().m_128469_(FORM_LEVELS).m_128451_(form.group())
                >= Math.max(1, form.unlockLevel());
    }

    /** The form VillagerCharacterData last set, or null in base form. */
    public static String activeForm(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        String form = tag.m_128461_(VillagerCharacterData.ACTIVE_FORM);
        // Both the form and its group must be set. If either is blank, the villager is in base
        // form.
        return form.isBlank() || tag.m_128461_(VillagerCharacterData.ACTIVE_FORM_GROUP).isBlank() ? null : form;
    }
}
