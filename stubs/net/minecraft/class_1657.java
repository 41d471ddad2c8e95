// Stand-in for Minecraft's PlayerEntity (intermediary class_1657).
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {

    public class_1657(UUID uuid, String name) {
        super(class_1299.field_6097, uuid, name);
    }
}
