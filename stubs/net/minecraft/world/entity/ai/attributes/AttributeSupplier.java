// Stand-in for Minecraft: the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class AttributeSupplier {
    /** Plumbing: the suppliers per entity type (the host puts the EntityAttributeCreationEvent's map here). */
    public static final Map<EntityType<?>, AttributeSupplier> DEFAULTS = new HashMap<>();
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    /** getValue: the attribute's default when the supplier lacks it */
    public double m_22245_(Attribute attribute) { return values.getOrDefault(attribute, attribute.m_22082_()); }

    /** builder */
    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new HashMap<>();

        /** add(attribute): with its default value */
        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }
        /** add(attribute, value) */
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
