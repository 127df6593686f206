// Stand-in for Minecraft: the name of a baked model layer.
package net.minecraft.client.model.geom;

public record ModelLayerLocation(String model, String layer) {}
