/*
 * A screen that previews cosmetics on the local player; while it is open, its choices are drawn in place of the
 * equipped ones for the categories it names.
 */
package com.qualevel.common.fabric.cosmetic;

import java.util.Map;

public interface CosmeticPreviewProvider {
    Map<CosmeticCategory, EquippedCosmetic> getPreviewedCosmetics();
}
