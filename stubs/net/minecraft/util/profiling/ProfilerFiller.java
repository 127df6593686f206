// Stand-in for Minecraft: profiler; f_18554_ is one that records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller f_18554_ = new ProfilerFiller() {};
}
