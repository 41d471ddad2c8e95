// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): only passed along; draws are recorded.
package net.minecraft;

public interface class_4597 {
}
