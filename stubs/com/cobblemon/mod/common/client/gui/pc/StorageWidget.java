// Stand-in for Cobblemon's StorageWidget: the PC's box grid, drawn as one record.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.client.gui.summary.widgets.SoundlessWidget;

import net.minecraft.class_2561;
import net.minecraft.class_332;

public class StorageWidget extends SoundlessWidget {

    public StorageWidget(int pX, int pY) {
        super(pX, pY, 175, 131, class_2561.method_43470("PCWidget"));
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.record("storage " + method_46426() + "," + method_46427());
    }
}
