// Stand-in for Minecraft's HeadFeatureRenderer (intermediary class_976): moves the stack to where head items sit.
package net.minecraft;

public class class_976 {

    public static void method_32798(class_4587 matrices, boolean villager) {
        matrices.method_46416(0.0F, -0.25F, 0.0F);
    }
}
