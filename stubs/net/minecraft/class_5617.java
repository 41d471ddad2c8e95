// Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617) and its Context.
package net.minecraft;

public interface class_5617<T extends class_1297> {

    class class_5618 {
    }
}
