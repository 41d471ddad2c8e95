// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): text with a cursor; typed characters go in at it.
package net.minecraft;

/**
 * Inserts every typed character at the cursor with no length limit, character filter or editable
 * check, and ignores shift selection, unlike the game's text field.
 */
public class class_342 extends class_339 {
    private String text = "";
    private int cursor;

    public class_342(int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43470(""));
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String text) {
        this.text = text;
        this.cursor = text.length();
    }

    public int method_1881() {
        return cursor;
    }

    public void method_1883(int cursor, boolean shiftKeyDown) {
        this.cursor = Math.max(0, Math.min(text.length(), cursor));
    }

    public boolean charTyped(char chr) {
        text = text.substring(0, cursor) + chr + text.substring(cursor);
        cursor++;
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51433(class_310.method_1551().field_1772, text, method_46426(), method_46427(), 0xFFE0E0E0, true);
    }
}
