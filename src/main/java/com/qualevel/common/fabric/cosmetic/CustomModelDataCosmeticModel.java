/*
 * A cosmetic drawn as an item with custom model data, with one stack for each player model.
 */
package com.qualevel.common.fabric.cosmetic;

import lombok.Value;
import net.minecraft.class_1799;

@Value
public class CustomModelDataCosmeticModel {
    CosmeticType type;
    class_1799 steveStack;
    class_1799 alexStack;
}
