// Stand-in for Fabric API's ScreenKeyboardEvents: allowKeyPress per screen; a false answer keeps the key from it.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {

    private ScreenKeyboardEvents() {
    }

    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return screen.fabricEvent(AllowKeyPress.class, listeners -> (s, key, scancode, modifiers) -> {
            for (AllowKeyPress listener : listeners) {
                if (!listener.allowKeyPress(s, key, scancode, modifiers)) {
                    return false;
                }
            }
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
