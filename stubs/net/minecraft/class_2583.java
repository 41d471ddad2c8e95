// Stand-in for Minecraft's Style (intermediary class_2583): colour, bold and font of a text.
package net.minecraft;

/**
 * Holds only colour, bold and font, unlike the game's style, which also carries italic,
 * underlined, click and hover settings.
 */
public record class_2583(Integer color, Boolean bold, class_2960 font) {

    public static final class_2583 field_24360 = new class_2583(null, null, null);

    public class_2583 method_36139(int color) {
        return new class_2583(color, bold, font);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, font);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, font);
    }

    @Override
    public String toString() {
        return (color == null ? "" : String.format(" #%06X", color)) + (Boolean.TRUE.equals(bold) ? " bold" : "")
                + (font == null ? "" : " font=" + font);
    }
}
