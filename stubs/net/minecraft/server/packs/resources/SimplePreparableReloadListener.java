// Stand-in for Minecraft: a reload listener with a prepare step and an apply step.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    /** prepare */
    protected abstract T m_5944_(ResourceManager resourceManager, ProfilerFiller profiler);

    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public void reloadNow(ResourceManager resourceManager) {
        T prepared = m_5944_(resourceManager, ProfilerFiller.f_18554_);
        m_5787_(prepared, resourceManager, ProfilerFiller.f_18554_);
    }
}
