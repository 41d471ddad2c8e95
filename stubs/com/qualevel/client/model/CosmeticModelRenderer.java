// Stand-in for the mod's Bedrock model renderer: a renderer is not rebuilt here. renderModel records what it is
// asked to draw (model, texture, animation, age, light and where the matrix stack places it) in the host's frame.
package com.qualevel.client.model;

import com.qualevel.common.fabric.cosmetic.BedrockCosmeticModel;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Vector3f;

public final class CosmeticModelRenderer {
    public static final CosmeticModelRenderer INSTANCE = new CosmeticModelRenderer();

    private CosmeticModelRenderer() {
    }

    public void renderModel(class_2960 model, BedrockCosmeticModel cosmetic, class_2960 texture, class_4587 matrices,
                            class_4597 buffers, int light, float headYaw, String animation, int age) {
        Vector3f at = matrices.current().getTranslation(new Vector3f());
        class_310.method_1551().drawn.add(String.format("model %s texture=%s animation=%s age=%d light=%d at %.3f,%.3f,%.3f",
                model, texture, animation, age, light, at.x, at.y, at.z));
    }
}
