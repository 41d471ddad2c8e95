// Stand-in for Minecraft's ModelPart (intermediary class_630): a pivot (in sixteenths of a block) and a rotation.
package net.minecraft;

import org.joml.Quaternionf;

public class class_630 {
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final float pitch;

    public class_630(float pivotX, float pivotY, float pivotZ, float pitch) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.pitch = pitch;
    }

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(pivotX / 16.0F, pivotY / 16.0F, pivotZ / 16.0F);
        if (pitch != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationX(pitch));
        }
    }
}
