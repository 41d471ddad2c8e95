// Stand-in for Minecraft's Entity (intermediary class_1297), with the Nameable and EntityLike members the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static int nextId;

    public int field_6012;
    private final int id = ++nextId;
    private final class_1299<?> type;
    private final UUID uuid;
    private final String name;
    /**
     * Each entity owns a fresh empty world here; Minecraft's entities share the world they are
     * created in.
     */
    private final class_1937 world = new class_1937();
    private class_268 team;

    public class_1297(class_1299<?> type, UUID uuid, String name) {
        this.type = type;
        this.uuid = uuid;
        this.name = name;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_268 method_5781() {
        return team;
    }

    public void setTeam(class_268 team) {
        this.team = team;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }
}
