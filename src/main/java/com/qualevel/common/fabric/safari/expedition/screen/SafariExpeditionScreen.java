/*
 * The safari expedition screen's shared drawing helpers.
 */
package com.qualevel.common.fabric.safari.expedition.screen;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.gui.TypeIcon;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public final class SafariExpeditionScreen {

    private SafariExpeditionScreen() {
    }

    /** Cobblemon's icon for the named type, or null when no type has that name. */
    @Nullable
    public static TypeIcon typeIconFor(int x, int y, String typeName, boolean small) {
        ElementalType type = ElementalTypes.get(typeName.toLowerCase(Locale.ROOT));
        return type == null ? null : new TypeIcon(x, y, type, null, false, small, 0.0F, 0.0F, 1.0F);
    }
}
