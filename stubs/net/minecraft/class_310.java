// Stand-in for Minecraft's MinecraftClient (intermediary class_310) and the game around the mod.
// start() does what the game does at launch: the loader finds the mods and calls their client entrypoints, then
// the player renderers are built (wide and slim), firing Fabric's feature renderer callback. The host methods
// below play the player's part: rendering a frame or a player, clicking, pressing keys and typing. Nothing is
// rasterised; every draw call lands in `drawn` as a readable line.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import java.util.ArrayList;
import java.util.List;

public class class_310 {
    private static final int FULL_BRIGHT = 15728880;
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final List<String> drawn = new ArrayList<>();
    private final class_918 itemRenderer = new class_918();
    private final class_1007 wideRenderer;
    private final class_1007 slimRenderer;
    private final int width = 640;
    private final int height = 480;
    private boolean running = true;

    private class_310() {
        instance = this;
        FabricLoaderImpl.INSTANCE.initializeClientMods();
        class_5617.class_5618 context = new class_5617.class_5618();
        wideRenderer = buildPlayerRenderer(context, false);
        slimRenderer = buildPlayerRenderer(context, true);
    }

    public static class_310 start() {
        return new class_310();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, width, height);
        }
    }

    public void method_1592() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    private static class_1007 buildPlayerRenderer(class_5617.class_5618 context, boolean slim) {
        class_1007 renderer = new class_1007(context, slim);
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker()
                .registerRenderers(class_1299.field_6097, renderer, renderer::addFeature, context);
        return renderer;
    }

    /** Renders the current screen once, with Fabric's after-render event, and returns what was drawn. */
    public List<String> render(int mouseX, int mouseY) {
        drawn.clear();
        if (field_1755 != null) {
            class_332 context = new class_332();
            field_1755.method_25394(context, mouseX, mouseY, 0.0F);
            ScreenEvents.afterRender(field_1755).invoker().afterRender(field_1755, context, mouseX, mouseY, 0.0F);
        }
        return List.copyOf(drawn);
    }

    /** Renders one player with the wide or the slim player renderer and returns what was drawn. */
    public List<String> renderPlayer(class_742 player, boolean slim) {
        drawn.clear();
        (slim ? slimRenderer : wideRenderer).render(player, new class_4587(), new class_4597() { }, FULL_BRIGHT);
        return List.copyOf(drawn);
    }

    public boolean click(double mouseX, double mouseY) {
        return field_1755 != null && field_1755.method_25402(mouseX, mouseY, 0);
    }

    public void pressKey(int key) {
        class_437 screen = field_1755;
        if (screen != null && ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, key, 0, 0)) {
            screen.method_25404(key, 0, 0);
        }
    }

    public void type(String characters) {
        for (char chr : characters.toCharArray()) {
            if (field_1755 != null) {
                field_1755.method_25400(chr, 0);
            }
        }
    }
}
