// Stand-in for Minecraft's ChatScreen (intermediary class_408): a text field at the bottom of the screen.
package net.minecraft;

public class class_408 extends class_437 {
    /** Protected in the game; the mod's access widener opens it. */
    public class_342 field_2382;
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = method_37063(new class_342(4, field_22790 - 12, field_22789 - 4, 12));
        field_2382.method_1852(originalChatText);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return field_2382.charTyped(chr);
    }
}
