/*
 * The player model a cosmetic model is made for: the wide (Steve) or slim (Alex) arms, or both.
 */
package com.qualevel.common.fabric.cosmetic;

public enum PlayerModelType {
    STEVE,
    ALEX,
    BOTH
}
