// Stand-in for Minecraft's EntityType (intermediary class_1299): the player and the two types the mod treats as NPCs.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player");
    public static final class_1299<class_1297> field_42457 = new class_1299<>("field_42457");
    public static final class_1299<class_1297> field_42623 = new class_1299<>("field_42623");

    private final String name;

    public class_1299(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
