// Stand-in for Cobblemon's SoundlessWidget: a widget that plays no click sound.
package com.cobblemon.mod.common.client.gui.summary.widgets;

import net.minecraft.class_2561;
import net.minecraft.class_339;

public abstract class SoundlessWidget extends class_339 {

    public SoundlessWidget(int pX, int pY, int pWidth, int pHeight, class_2561 component) {
        super(pX, pY, pWidth, pHeight, component);
    }
}
