// Stand-in for Minecraft's ClickableWidget (intermediary class_339).
package net.minecraft;

/**
 * Keeps only the bounds and ignores the message; a click is not checked for active or visible
 * state and runs no click action, unlike the game's widget.
 */
public abstract class class_339 implements class_4068, class_364 {
    private final int x;
    private final int y;
    protected final int width;
    protected final int height;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** A left click inside the widget's bounds is taken. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return button == 0 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
