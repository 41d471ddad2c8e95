/*
 * A cosmetic, or one of its variants: the models it is drawn with.
 */
package com.qualevel.common.fabric.cosmetic;

import com.qualevel.common.fabric.utility.Either;

import java.util.List;

import lombok.Value;

@Value
public class Cosmetic {
    List<Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>> models;
}
