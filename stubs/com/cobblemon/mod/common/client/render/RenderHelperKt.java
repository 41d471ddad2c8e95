// Stand-in for Cobblemon's RenderHelperKt: drawScaledText records the text, place, scale and colour it is given.
package com.cobblemon.mod.common.client.render;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class RenderHelperKt {

    private RenderHelperKt() {
    }

    public static void drawScaledText(class_332 context, class_2960 font, class_2561 text, Number x, Number y, float scale,
                                      Number opacity, int maxCharacterWidth, int colour, boolean centered, boolean shadow,
                                      Integer pMouseX, Integer pMouseY) {
        // Draws nothing, unlike Cobblemon's; font, opacity, centring, shadow and mouse arguments
        // are ignored.
        class_310.method_1551().drawn.add(String.format("scaled text \"%s\" %.1f,%.1f scale=%s #%08X",
                text.getString(), x.floatValue(), y.floatValue(), scale, colour));
    }
}
