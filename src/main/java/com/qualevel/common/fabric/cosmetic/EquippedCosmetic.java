/*
 * A cosmetic as a player wears it: the cosmetic and the chosen variant, if any.
 */
package com.qualevel.common.fabric.cosmetic;

import lombok.Value;
import org.jetbrains.annotations.Nullable;

@Value
public class EquippedCosmetic {
    Cosmetic cosmetic;
    @Nullable
    Cosmetic variant;
}
