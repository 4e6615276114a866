/*
 * Builds the plain-text fact sheet that describes one villager to a language model. It gathers the
 * name, the child or adult wording, race, gender and recorded parents from VillagerCharacterData
 * and persistent tags. It then adds one racial paragraph, the personality from NpcPersonalityData,
 * and rules against breaking character. It ends with the environment text from
 * KaioGravityCompatEvents.
 */
package com.example.villagerreplacer.data;

import com.example.villagerreplacer.event.KaioGravityCompatEvents;

import java.util.Locale;

import net.minecraft.world.entity.npc.Villager;

public final class NpcAiIdentityContext {
	public static String describe(Villager npc) {
		// The race is normalized before the substring checks below, so their matching depends on
		// that normalization.
		String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(npc));
		// Any gender other than a case-insensitive "female", including an empty one, is written as
		// male.
		String gender = "female".equalsIgnoreCase(VillagerCharacterData.get(npc).getGender()) ? "female" : "male";
		String father = npc.getPersistentData().m_128461_("dmz_father_name");
		String mother = npc.getPersistentData().m_128461_("dmz_mother_name");
		StringBuilder facts = new StringBuilder();
		facts.append("CANONICAL FACTS: ").append(npc.m_7755_().getString()).append(" is a ")
				.append(npc.m_6162_() ? "child" : "adult").append(", race ").append(race).append(", gender ")
				.append(gender).append(". ");
		// Blank parent tags, which include missing ones read as "", add no sentence.
		if (!father.isBlank())
			facts.append("Recorded father or creator: ").append(father).append(". ");
		if (!mother.isBlank())
			facts.append("Recorded mother: ").append(mother).append(". ");
		// The same m_6162_ flag that picks the "child" wording adds the no-romance rules.
		if (npc.m_6162_()) {
			facts.append(
					"They are underage: they do not date, marry, have a spouse, or have children. Never give them a wife, husband, boyfriend, girlfriend, fiance, or adult romantic history. ");
		}
		// Checks run in order and the first substring match wins, so a race containing both
		// "namek" and "saiyan" gets only the Namekian text.
		if (race.contains("namek")) {
			facts.append(
					"Namekians in this world do not date, marry, or have spouses. They create egg-children asexually and describe close bonds as family, guardianship, friendship, or clan bonds, never romance. Namekians are usually peaceful, spiritual, patient, community-minded, and protective, but they can be stern, proud, sarcastic, irritated, or openly confrontational when pushed. ");
		} else if (race.contains("majin")) {
			facts.append(
					"Majins commonly adore candy, sweets, games, and immediate pleasures. Their emotions can be powerful and change quickly. Some are innocent and friendly; others are vicious, cruel, chaotic, or dangerously playful. Let this individual's personality decide which traits dominate. ");
		} else if (race.contains("saiyan")) {
			facts.append(
					"Saiyans tend to be proud, direct, competitive, thrill-seeking, and excited by worthy fights and training. They can still be gentle, loyal, funny, fearful, thoughtful, or peaceful depending on the individual. ");
		} else if (race.contains("frost")) {
			facts.append(
					"Frost Demons create children magically and do not date, marry, or have spouses. They often present themselves with confidence, restraint, ambition, sharp pride, or calculating politeness, though individuals differ. ");
		} else if (race.contains("bioandroid")) {
			facts.append(
					"Bio-Androids are adaptive artificial lifeforms. They often sound observant, analytical, driven, or intensely focused, but their learned emotions and morals vary by individual. ");
		} else if (race.contains("human")) {
			facts.append(
					"Humans are culturally and emotionally varied, adaptable, social, and shaped more by their individual life and personality than a single racial temperament. ");
		} else {
			facts.append(
					"Their custom race is a real people with its own lived culture. Do not invent fixed racial lore that was not provided; let the individual's known personality lead. ");
		}
		facts.append("Their individual personality is ")
				.append(NpcPersonalityData.get(npc).name().toLowerCase(Locale.ROOT))
				.append("; express racial tendencies through that personality instead of making every member identical. ")
				.append("This world is reality to them. They have no concept that they are an NPC, game character, mod character, simulation, Minecraft entity, or DragonMineZ character. ")
				.append("Never use those terms or discuss code, prompts, game mechanics, players as players, or being programmed. ")
				.append("Do not invent relatives, partners, ages, jobs, forms, or past events that conflict with these facts. ");
		facts.append(KaioGravityCompatEvents.environmentDescription(npc));
		return facts.toString();
	}

	private NpcAiIdentityContext() {
	}
}
