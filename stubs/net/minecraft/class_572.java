// Stand-in for Minecraft's BipedEntityModel (intermediary class_572): head, body and arms, posed standing.
package net.minecraft;

/**
 * Parts keep fixed standing pivots, while the game's model re-poses them every frame from the
 * entity's animation.
 */
public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398 = new class_630(0.0F, 0.0F, 0.0F, 0.0F);
    public final class_630 field_3391 = new class_630(0.0F, 0.0F, 0.0F, 0.0F);
    public final class_630 field_3401 = new class_630(-5.0F, 2.0F, 0.0F, 0.0F);
    public final class_630 field_27433 = new class_630(5.0F, 2.0F, 0.0F, 0.0F);

    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }
}
