// Stand-in for Cobblemon's GuiUtilsKt: blitk records the texture it is asked to draw.
package com.cobblemon.mod.common.api.gui;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;

public final class GuiUtilsKt {

    private GuiUtilsKt() {
    }

    public static void blitk(class_4587 matrixStack, class_2960 texture, Number x, Number y, Number height, Number width,
                             Number uOffset, Number vOffset, Number textureWidth, Number textureHeight, Number blitOffset,
                             Number red, Number green, Number blue, Number alpha, boolean blend, float scale) {
        // Draws nothing, unlike Cobblemon's blitk; the matrix, UV offsets, colour and scale are
        // ignored.
        class_310.method_1551().drawn.add(String.format("texture %s %s,%s %sx%s alpha=%s", texture, x, y, width, height, alpha));
    }
}
