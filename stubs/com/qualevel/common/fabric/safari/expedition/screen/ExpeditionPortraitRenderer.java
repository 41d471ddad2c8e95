// Stand-in for the expedition portrait renderer: a renderer is not rebuilt here. render records the portrait it is
// asked to draw, and where, in the host's frame.
package com.qualevel.common.fabric.safari.expedition.screen;

import net.minecraft.class_332;

public final class ExpeditionPortraitRenderer {

    private ExpeditionPortraitRenderer() {
    }

    public static void render(class_332 context, int x, int y, String portraitId) {
        context.record("portrait " + portraitId + " " + x + "," + y);
    }
}
