/*
 * The balloon's team inside the expedition builder: one slot for each member the expedition requires, the slots of
 * the committed members filled. Hovering a slot hands its tooltip to the builder widget, which draws it last.
 * Members are committed in the PC itself, so the panel consumes no click.
 */
package com.qualevel.client.gui;

import com.qualevel.common.fabric.safari.expedition.ExpeditionPCGUIConfiguration;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionBuilderData;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;

import org.jetbrains.annotations.NotNull;

public class BalloonPanel implements class_4068, class_364 {
    private static final int WIDTH = 137;
    private static final int HEIGHT = 75;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_STEP = 22;
    private static final int SLOTS_PER_ROW = 6;
    private static final int SLOTS_TOP = 10;

    private final int x;
    private final int y;
    private final ExpeditionPCGUIConfiguration configuration;
    private final TooltipTarget tooltipTarget;

    /** Where the panel's tooltip goes: the builder widget that draws it at the end of its frame. */
    @FunctionalInterface
    public interface TooltipTarget {
        void setTooltip(@NotNull List<class_2561> lines, int mouseX, int mouseY);
    }

    BalloonPanel(int x, int y, ExpeditionBuilderWidget widget) {
        this(x, y, widget.getConfiguration(), widget::setTooltip);
    }

    protected BalloonPanel(int x, int y, ExpeditionPCGUIConfiguration configuration, TooltipTarget tooltipTarget) {
        this.x = x;
        this.y = y;
        this.configuration = configuration;
        this.tooltipTarget = tooltipTarget;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        ExpeditionBuilderData data = this.configuration.getBuilderData().get();
        if (data == null) {
            return;
        }

        graphics.method_51433(class_310.method_1551().field_1772, "Balloon team", x, y, -5656386, false);
        for (int i = 0; i < data.requiredTeamSize(); i++) {
            int slotX = x + i % SLOTS_PER_ROW * SLOT_STEP;
            int slotY = y + SLOTS_TOP + i / SLOTS_PER_ROW * SLOT_STEP;
            boolean committed = i < data.selectedCount();
            if (committed) {
                graphics.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, -8396670);
            }
            graphics.method_49601(slotX, slotY, SLOT_SIZE, SLOT_SIZE, committed ? -8396670 : -9537914);

            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                this.tooltipTarget.setTooltip(List.of(class_2561.method_43470("Team member " + (i + 1)),
                        class_2561.method_43470(committed ? "§7Committed" : "§7Select a Pokémon in the PC")), mouseX, mouseY);
            }
        }
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }
}
