// Stand-in for Minecraft's Text (intermediary class_2561): literal and translatable text with a style.
package net.minecraft;

public interface class_2561 {

    static class_5250 method_43470(String string) {
        return new class_5250(string, false, class_2583.field_24360);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(key, true, class_2583.field_24360);
    }

    /** The plain text; an untranslated key stands for itself, as in the game without a language entry. */
    String getString();
}
