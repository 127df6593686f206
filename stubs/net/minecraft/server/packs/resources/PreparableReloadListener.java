// Stand-in for Minecraft: something reloaded from resources (e.g. on /reload).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Plumbing: runs the whole reload at once on the calling thread. */
    void reloadNow(ResourceManager resourceManager);
}
