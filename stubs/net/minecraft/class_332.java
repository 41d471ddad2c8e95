// Stand-in for Minecraft's DrawContext (intermediary class_332). Nothing is rasterised: each draw call is kept
// as a readable line in the client's frame record (class_310.drawn).
package net.minecraft;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Records each draw call as a line of text instead of drawing it, and the shadow flag is ignored;
 * a tooltip is recorded at the given point, where the game shifts it away from the cursor and
 * keeps it on screen.
 */
public class class_332 {
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() {
        return matrices;
    }

    public void record(String line) {
        class_310.method_1551().drawn.add(line);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        record(String.format("border %d,%d %dx%d #%08X", x, y, width, height, color));
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        record(String.format("text \"%s\" %d,%d #%08X", text, x, y, color));
        return x + textRenderer.method_1727(text);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        record(String.format("text %s %d,%d #%08X", text, x, y, color));
        return x + textRenderer.method_1727(text.getString());
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_1727(text.getString()) / 2, y, color, true);
    }

    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        record(String.format("tooltip %d,%d [%s]", x, y,
                lines.stream().map(class_2561::getString).collect(Collectors.joining(" | "))));
    }
}
