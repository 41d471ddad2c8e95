// Stand-in for Minecraft's ItemRenderer (intermediary class_918): records each item it is asked to draw.
package net.minecraft;

import org.joml.Vector3f;

public class class_918 {

    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        Vector3f at = matrices.current().getTranslation(new Vector3f());
        class_310.method_1551().drawn.add(String.format("item %s %s at %.3f,%.3f,%.3f light=%d overlay=%d seed=%d",
                stack, mode, at.x, at.y, at.z, light, overlay, seed));
    }
}
