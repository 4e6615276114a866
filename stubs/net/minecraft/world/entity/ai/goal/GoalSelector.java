// Stand-in for Minecraft's GoalSelector: by priority, a goal whose flags a better running goal holds waits.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private static final class Entry {
        final int priority; final Goal goal; boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public List<Goal> goals() { return goals.stream().map(e -> e.goal).toList(); }

    public void m_25373_() {
        for (Entry e : goals) if (e.running && !e.goal.m_8045_()) { e.running = false; e.goal.m_8041_(); }
        for (Entry e : List.copyOf(goals)) {
            if (e.running || !e.goal.m_8036_()) continue;
            boolean blocked = false;
            // Equal priority blocks too, as in Minecraft, but a running goal's isInterruptable
            // answer is never consulted here.
            for (Entry other : goals)
                if (other.running && other != e && other.priority <= e.priority && other.goal.m_7684_().stream().anyMatch(e.goal.m_7684_()::contains)) blocked = true;
            if (blocked) continue;
            for (Entry other : goals)
                if (other.running && other.goal.m_7684_().stream().anyMatch(e.goal.m_7684_()::contains)) { other.running = false; other.goal.m_8041_(); }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : goals) if (e.running) e.goal.m_8037_();
    }
}
