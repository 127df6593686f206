// Stand-in for Minecraft: the model manager handed to armor layers.
package net.minecraft.client.resources.model;

public class ModelManager {
}
