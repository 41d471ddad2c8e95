// Stand-in for Cobblemon's PC screen: its init places the storage widget as Cobblemon does. The PC and party
// arguments of the real constructor are left out: nothing here reads them.
package com.cobblemon.mod.common.client.gui.pc;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class PCGUI extends class_437 {
    public static final int BASE_WIDTH = 349;
    public static final int BASE_HEIGHT = 205;

    private final PCGUIConfiguration configuration;

    public PCGUI(PCGUIConfiguration configuration) {
        super(class_2561.method_43471("cobblemon.ui.pc.title"));
        this.configuration = configuration;
    }

    public PCGUIConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void method_25426() {
        int x = (field_22789 - BASE_WIDTH) / 2;
        int y = (field_22790 - BASE_HEIGHT) / 2;
        method_37063(new StorageWidget(x + 85, y + 27));
    }
}
