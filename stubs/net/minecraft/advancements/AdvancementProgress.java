// Stand-in for Minecraft's AdvancementProgress: done when every criterion is granted.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    public boolean m_8196_(String criterion) { return advancement.criteria().contains(criterion) && granted.add(criterion); }
    /**
     * Every criterion must be granted, unlike Minecraft, which needs one granted criterion per
     * requirement group.
     */
    public boolean m_8193_() { return !advancement.criteria().isEmpty() && granted.containsAll(advancement.criteria()); }
}
