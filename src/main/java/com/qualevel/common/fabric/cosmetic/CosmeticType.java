/*
 * The body slot a cosmetic model is worn on; the renderer places the model against that part of the player model.
 */
package com.qualevel.common.fabric.cosmetic;

public enum CosmeticType {
    HEAD,
    LEFT_ARM,
    RIGHT_ARM,
    BODY
}
