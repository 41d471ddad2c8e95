// Stand-in for Minecraft's ModelTransformationMode (intermediary class_811): the two modes the mod uses.
package net.minecraft;

public enum class_811 {
    field_4323,
    field_4316
}
