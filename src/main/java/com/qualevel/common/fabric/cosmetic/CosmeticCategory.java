/*
 * The categories a player equips cosmetics in, one cosmetic per category.
 */
package com.qualevel.common.fabric.cosmetic;

public enum CosmeticCategory {
    HAT,
    BACK,
    HAND
}
