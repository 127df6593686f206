// Stand-in for Minecraft: a factory of entity renderers, with the context it gets.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final ModelManager models = new ModelManager();
        private final ItemInHandRenderer itemInHand = new ItemInHandRenderer();

        public Context() {}

        /**
         * Returns a new, empty part for any layer, whereas the real context bakes that layer's
         * geometry and fails for a layer it doesn't know.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(); }
        public ModelManager m_266367_() { return models; }
        public ItemInHandRenderer m_234598_() { return itemInHand; }
    }
}
