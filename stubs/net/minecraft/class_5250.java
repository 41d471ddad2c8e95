// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

import java.util.function.UnaryOperator;

/**
 * Holds one content string with no appended siblings, unlike the game's MutableText.
 */
public final class class_5250 implements class_2561 {
    private final String content;
    private final boolean translatable;
    private class_2583 style;

    class_5250(String content, boolean translatable, class_2583 style) {
        this.content = content;
        this.translatable = translatable;
        this.style = style;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        this.style = styleUpdater.apply(this.style);
        return this;
    }

    @Override
    public String getString() {
        return content;
    }

    @Override
    public String toString() {
        return (translatable ? "translatable " : "") + "\"" + content + "\"" + style;
    }
}
