/*
 * The PC screen configuration for building an expedition: the PC opens with the expedition builder beside it, and
 * the latest builder data from the server is kept here (null until it arrives).
 */
package com.qualevel.common.fabric.safari.expedition;

import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionBuilderData;

import java.util.concurrent.atomic.AtomicReference;

import lombok.Getter;

@Getter
public class ExpeditionPCGUIConfiguration extends PCGUIConfiguration {
    private final AtomicReference<ExpeditionBuilderData> builderData = new AtomicReference<>();
}
