/*
 * Immutable guide destination: structure id, block position, note, visited flag.
 */
package com.mivinor.mynpc.client.guide;

import net.minecraft.core.BlockPos;

public record GuideTarget(
        String structureId,
        BlockPos pos,
        String note,
        boolean visited
) {
}
