// Stand-in for Cobblemon's PCGUIConfiguration (an open class).
package com.cobblemon.mod.common.client.gui.pc;

public class PCGUIConfiguration {
}
