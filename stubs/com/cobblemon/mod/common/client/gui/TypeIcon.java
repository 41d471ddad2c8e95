// Stand-in for Cobblemon's TypeIcon: render records the type icon it would draw.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.api.types.ElementalType;

import net.minecraft.class_332;

public class TypeIcon {
    private final Number x;
    private final Number y;
    private final ElementalType type;
    private final boolean small;

    public TypeIcon(Number x, Number y, ElementalType type, ElementalType secondaryType, boolean centeredX, boolean small,
                    float secondaryOffset, float doubleCenteredOffset, float opacity) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.small = small;
    }

    public void render(class_332 context) {
        // Draws nothing, unlike Cobblemon; the secondary type, centring, offsets and opacity are
        // dropped.
        context.record(String.format("type icon %s %s,%s%s", type.name(), x, y, small ? " small" : ""));
    }
}
