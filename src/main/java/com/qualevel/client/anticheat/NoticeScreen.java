/*
 * Shows a full-screen consent dialog that lists what the check sends, with a large agree button
 * and a smaller decline button that run caller-supplied callbacks. method_25426 computes the
 * button positions once and stores them in the four coordinate fields. method_25394 reads those
 * fields to draw the buttons and their hover tint, and method_25402 reads them for click
 * hit-testing, so method_25426 must run before the other two. The buttons are drawn by hand as
 * filled rectangles rather than as widgets, and method_25422 always returns false.
 */
package com.qualevel.client.anticheat;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

/**
 * Anti-cheat data notice with an "I Agree" and a "Decline & Quit" button.
 */
public final class NoticeScreen extends class_437 {

    /**
     * Each entry is drawn as its own centred line, 12 units below the previous one, so the 11
     * entries take 132 units. Adding lines pushes the buttons lower through contentHeight.
     */
    private static final String[] NOTICE_LINES = {
            "To keep the server fair, this modpack performs an anti-cheat and",
            "modpack-integrity check when you connect to our servers. On connect,",
            "it sends the following to the server you are joining:",
            "",
            "  \u2022  The list of mods currently loaded, including any added outside",
            "      the modpack, and their versions",
            "",
            "This only happens when you join our servers, and nothing is sent to",
            "any third party.",
            "",
            "If you decline, the game will close."
    };

    private static final int AGREE_COLOR = 0xFF2E9D4F;
    private static final int AGREE_HOVER_COLOR = 0xFF3CBE63;
    private static final int DECLINE_COLOR = 0xFF454545;
    private static final int DECLINE_HOVER_COLOR = 0xFF5A5A5A;
    private static final int BORDER_COLOR = 0xFF141414;

    private static final int AGREE_BUTTON_WIDTH = 300;
    private static final int BUTTON_HEIGHT = 22;
    private static final int DECLINE_BUTTON_WIDTH = 170;
    private static final int SMALL_BUTTON_HEIGHT = 16;

    private final Runnable onAgree;
    private final Runnable onDecline;

    private int agreeX;
    private int agreeY;
    private int declineX;
    private int declineY;

    public NoticeScreen(@NotNull Runnable onAgree, @NotNull Runnable onDecline) {
        super(class_2561.method_43470("Anti-Cheat & Data Notice"));
        this.onAgree = onAgree;
        this.onDecline = onDecline;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int contentHeight = NOTICE_LINES.length * 12;

        // Places the agree button 22 below the centred text block, but never lower than 64 above
        // the bottom. With a height of 480 and 11 lines, min(416, 240 + 66 + 22) = 328, so agree
        // sits at 328 and decline at 328 + 22 + 8 = 358, leaving an 8-unit gap between them.
        int startTop = Math.min(this.field_22790 - 64, this.field_22790 / 2 + contentHeight / 2 + 22);

        this.agreeX = centerX - AGREE_BUTTON_WIDTH / 2;
        this.agreeY = startTop;

        this.declineX = centerX - DECLINE_BUTTON_WIDTH / 2;
        this.declineY = startTop + BUTTON_HEIGHT + 8;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xE6000000);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        int contentHeight = NOTICE_LINES.length * 12;
        // Starts the text 30 above the point that would centre the block, clamped to no less than
        // 20. At a height of 480, y = max(20, 240 − 66 − 30) = 144, so the title is at 144 and the
        // last notice line at 144 + 22 + 120 = 286, clear of the agree button at 328.
        int y = Math.max(20, this.field_22790 / 2 - contentHeight / 2 - 30);

        graphics.method_27534(this.field_22793, this.field_22785, centerX, y, 0xFFFFFFFF);
        y += 22;

        for (String line : NOTICE_LINES) {
            graphics.method_27534(this.field_22793, class_2561.method_43470(line), centerX, y, 0xFFC8C8C8);
            y += 12;
        }

        drawButton(graphics, this.agreeX, this.agreeY, AGREE_BUTTON_WIDTH, BUTTON_HEIGHT, "I Agree",
                AGREE_COLOR, AGREE_HOVER_COLOR, 0xFFFFFFFF, mouseX, mouseY);

        drawButton(graphics, this.declineX, this.declineY, DECLINE_BUTTON_WIDTH, SMALL_BUTTON_HEIGHT,
                "Decline & Quit", DECLINE_COLOR, DECLINE_HOVER_COLOR, 0xFFC0C0C0, mouseX, mouseY);
    }

    private void drawButton(class_332 graphics, int x, int y, int width, int height, String label,
                            int baseColor, int hoverColor, int textColor, int mouseX, int mouseY) {
        // Uses the same half-open bounds as isInside, so the hover tint shows exactly where a
        // click would register.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        graphics.method_25294(x, y, x + width, y + height, hovered ? hoverColor : baseColor);
        graphics.method_49601(x, y, width, height, BORDER_COLOR);
        // The label is offset by (height − 8) / 2 to centre 8-unit-tall text: 7 for the agree
        // button and 4 for the decline button.
        graphics.method_27534(this.field_22793, class_2561.method_43470(label), x + width / 2,
                y + (height - 8) / 2, textColor);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 triggers the callbacks; other buttons, and clicks outside both rectangles,
        // go to the super method. The two rectangles never overlap, because decline starts 8 below
        // agree's bottom edge, so the order of the checks does not matter.
        if (button == 0) {
            if (isInside(mouseX, mouseY, this.agreeX, this.agreeY, AGREE_BUTTON_WIDTH, BUTTON_HEIGHT)) {
                this.onAgree.run();
                return true;
            }

            if (isInside(mouseX, mouseY, this.declineX, this.declineY, DECLINE_BUTTON_WIDTH, SMALL_BUTTON_HEIGHT)) {
                this.onDecline.run();
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
