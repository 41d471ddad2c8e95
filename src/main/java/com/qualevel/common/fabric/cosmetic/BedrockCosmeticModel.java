/*
 * A cosmetic model in Bedrock geometry: the slot it is worn on, the player model it fits, the model and its texture,
 * and the animation it plays (null for none).
 */
package com.qualevel.common.fabric.cosmetic;

import lombok.Value;
import net.minecraft.class_2960;

@Value
public class BedrockCosmeticModel {
    CosmeticType type;
    PlayerModelType playerModel;
    class_2960 model;
    class_2960 texture;
    String animation;
}
