// Stand-in for Minecraft's TextRenderer (intermediary class_327): every character advances 6, formatting codes 0.
package net.minecraft;

public class class_327 {

    public int method_1727(String text) {
        return text.replaceAll("\u00a7.", "").length() * 6;
    }
}
