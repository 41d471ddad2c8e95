// Stand-in for Minecraft's PlayerEntityModel (intermediary class_591).
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    /** Private in the game; the mod's access widener opens it. */
    public final boolean field_3480;

    public class_591(boolean thinArms) {
        this.field_3480 = thinArms;
    }
}
