// Stand-in for Minecraft: a model part with its rotations and named children (no geometry).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class ModelPart {
    public float f_104203_, f_104204_, f_104205_;
    private final Map<String, ModelPart> children = new HashMap<>();

    public ModelPart m_171324_(String name) { return children.computeIfAbsent(name, n -> new ModelPart()); }
}
