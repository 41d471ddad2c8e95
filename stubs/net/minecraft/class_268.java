// Stand-in for Minecraft's Team (intermediary class_268).
package net.minecraft;

public class class_268 extends class_270 {
    private final String name;

    public class_268(String name) {
        this.name = name;
    }

    @Override
    public String method_1197() {
        return name;
    }
}
