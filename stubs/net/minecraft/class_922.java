// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): a model and its feature layers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> implements class_3883<T, M> {
    private final M model;
    private final List<class_3887<T, M>> features = new ArrayList<>();

    protected class_922(M model) {
        this.model = model;
    }

    @Override
    public M method_4038() {
        return model;
    }

    /** Fabric's registration helper adds the registered feature layers here. */
    @SuppressWarnings("unchecked")
    public <E extends class_1309> void addFeature(class_3887<E, ? extends class_583<E>> feature) {
        features.add((class_3887<T, M>) feature);
    }

    public void render(T entity, class_4587 matrices, class_4597 vertexConsumers, int light) {
        for (class_3887<T, M> feature : features) {
            feature.method_4199(matrices, vertexConsumers, light, entity, 0.0F, 0.0F, 0.0F, entity.field_6012, 0.0F, 0.0F);
        }
    }
}
