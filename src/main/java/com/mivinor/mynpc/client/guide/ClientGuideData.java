/*
 * Keeps the client's guide targets in a static map keyed by structure id, plus one separately held
 * active target. Targets are immutable records, so addTarget and markVisited replace map entries
 * rather than editing them, and markVisited also swaps the active reference when its id matches.
 */
package com.mivinor.mynpc.client.guide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class ClientGuideData {
    /**
     * Keeps insertion order; re-adding an existing id replaces the value but keeps that id's
     * original position.
     */
    private static final Map<String, GuideTarget> TARGETS = new LinkedHashMap<>();
    private static GuideTarget activeTarget;

    private ClientGuideData() { }

    public static void addTarget(String structureId, int x, int y, int z, String note) {
        addTarget(structureId, x, y, z, note, false);
    }

    public static void addTarget(String structureId, int x, int y, int z, String note, boolean visited) {
        GuideTarget target = new GuideTarget(
                structureId,
                new BlockPos(x, y, z),
                note == null ? "" : note,
                visited
        );
        // A second add for the same structureId overwrites the first, resetting visited to the
        // flag passed in.
        TARGETS.put(structureId, target);
    }

    public static Collection<GuideTarget> getTargets() {
        return new ArrayList<>(TARGETS.values());
    }

    /**
     * Leaves activeTarget untouched, so callers may need clearActiveTarget as well.
     */
    public static void clearTargets() {
        TARGETS.clear();
    }

    public static GuideTarget getActiveTarget() {
        return activeTarget;
    }

    public static void setActiveTarget(GuideTarget target) {
        activeTarget = target;
    }

    public static void clearActiveTarget() {
        activeTarget = null;
    }

    public static void markVisited(GuideTarget target) {
        if (target == null) {
            return;
        }

        GuideTarget visited = new GuideTarget(
                target.structureId(),
                target.pos(),
                target.note(),
                true
        );

        TARGETS.put(target.structureId(), visited);

        if (activeTarget != null && activeTarget.structureId().equals(target.structureId())) {
            activeTarget = visited;
        }
    }
}
