// Stand-in for Minecraft: runs goals by priority (lower number first), one goal per flag at a time.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    /** addGoal */
    public void m_25352_(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }

    /** tick: stop goals that cannot continue, start usable ones whose flags are free (or held by a
     *  lower-priority interruptable goal, which is stopped), then tick every running goal */
    public void m_25373_() {
        for (Entry e : goals) if (e.running && !e.goal.m_8045_()) stop(e);
        for (Entry e : goals) {
            if (e.running || !flagsFree(e) || !e.goal.m_8036_()) continue;
            for (Goal.Flag flag : e.goal.m_7684_()) {
                Entry old = locks.get(flag);
                if (old != null) stop(old);
                locks.put(flag, e);
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : goals) if (e.running) e.goal.m_8037_();
    }

    private boolean flagsFree(Entry e) {
        for (Goal.Flag flag : e.goal.m_7684_()) {
            Entry holder = locks.get(flag);
            if (holder != null && (holder.priority <= e.priority || !holder.goal.m_6767_())) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        locks.values().removeIf(holder -> holder == e);
        e.goal.m_8041_();
    }
}
