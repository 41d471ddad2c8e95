// Stand-in for Minecraft's Screen (intermediary class_437). Its widgets are the list Fabric's Screens.getButtons
// gives; the per-screen Fabric events (ScreenEvents, ScreenKeyboardEvents) are kept on the screen as Fabric does.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.lwjgl.glfw.GLFW;

/**
 * A click goes to the first widget that takes it, without the focus and dragging state the game's
 * screen sets.
 */
public abstract class class_437 implements class_4068, class_364 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> buttons = new ArrayList<>();
    private final Map<Class<?>, Event<?>> fabricEvents = new HashMap<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        buttons.clear();
        method_25426();
        // Only AFTER_INIT is fired here, while Fabric also fires BEFORE_INIT ahead of the screen's
        // own init.
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        buttons.add(widget);
        return widget;
    }

    /**
     * Draws nothing, unlike the game, which draws the screen background here.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 button : buttons) {
            button.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : buttons) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Escape is handled, while the game's screen also moves focus with Tab and the arrow
     * keys.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** Fabric's view of the screen's widgets (Screens.getButtons). */
    public List<class_339> fabricButtons() {
        return buttons;
    }

    /** Fabric's per-screen event of the given callback type, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> Event<T> fabricEvent(Class<T> type, Function<List<T>, T> invokerFactory) {
        return (Event<T>) fabricEvents.computeIfAbsent(type, key -> new Event<>(invokerFactory));
    }
}
