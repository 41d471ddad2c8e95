// Stand-in for Minecraft's AbstractTeam (intermediary class_270).
package net.minecraft;

public abstract class class_270 {
    public abstract String method_1197();
}
