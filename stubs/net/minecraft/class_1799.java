// Stand-in for Minecraft's ItemStack (intermediary class_1799): named by what it holds.
package net.minecraft;

public class class_1799 {
    private final String description;

    public class_1799(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
