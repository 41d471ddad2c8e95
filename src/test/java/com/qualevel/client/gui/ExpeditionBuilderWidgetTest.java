/*
 * Tests the expedition builder widget that ExpeditionPCGUIConfiguration adds beside a PC's storage
 * widget. Data reaches the widget only through configuration.getBuilderData().set(...).
 * client.render then reports its text, fills, borders and tooltip as lines. Clicks at fixed
 * coordinates are checked by the single BuilderRequestPayload each one sends, which carries an
 * action name, a number and a string. The data helpers build one expedition with three reward
 * packages and one booster row. They vary the chosen package, the slotted booster, whether
 * launching is allowed, and the slot kind.
 */
package com.qualevel.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.qualevel.common.fabric.safari.expedition.ExpeditionPCGUIConfiguration;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.BalloonData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.BoosterCountData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.BoosterSlotType;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.BuilderBoosterSlotData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionBoosterItem;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionBuilderData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionDefinitionData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionRewardItem;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionRewardPackage;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionTier;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.RequirementStatusData;
import com.qualevel.common.fabric.safari.expedition.network.SafariExpeditionNetwork.BuilderRequestPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The PC opens at 640x480, so the builder widget sits at 412,145 and its content starts at 412,115. */
class ExpeditionBuilderWidgetTest {
    private static class_310 client;
    /**
     * Recreated before each test, so builder data set by one test never reaches the next.
     */
    private ExpeditionPCGUIConfiguration configuration;

    @BeforeAll
    static void startGame() {
        client = class_310.start();
    }

    @BeforeEach
    void openExpeditionPc() {
        configuration = new ExpeditionPCGUIConfiguration();
        client.method_1507(new PCGUI(configuration));
        // Drains anything sent while the PC opened, so clickAndTakeRequest sees only the click's
        // own request.
        ClientPlayNetworking.takeSentToServer();
    }

    private static ExpeditionBuilderData data(int chosenPackage, ExpeditionBoosterItem slotted, boolean canLaunch) {
        // Defaults the booster row to the SUCCESS slot kind.
        return data(chosenPackage, slotted, canLaunch, BoosterSlotType.SUCCESS);
    }

    private static ExpeditionBuilderData data(int chosenPackage, ExpeditionBoosterItem slotted, boolean canLaunch, BoosterSlotType kind) {
        List<ExpeditionRewardPackage> packages = List.of(
                new ExpeditionRewardPackage(List.of(new ExpeditionRewardItem("Fire Stone", 2), new ExpeditionRewardItem("Charcoal", 1))),
                new ExpeditionRewardPackage(List.of(new ExpeditionRewardItem("Magmarizer", 1))),
                new ExpeditionRewardPackage(List.of(new ExpeditionRewardItem("Heat Rock", 3))));
        return new ExpeditionBuilderData(
                new BalloonData(new ExpeditionDefinitionData("Ember Crater", false, null, null,
                        new ExpeditionTier("Tier II", 0xE07A2E), "ember_crater", List.of("fire"), packages), "Volcanic Ridge"),
                2, 80, 90, 120, 1, 3, List.of(new RequirementStatusData("Type: Fire", true)), "Ready", canLaunch, chosenPackage,
                List.of(new BuilderBoosterSlotData(kind, slotted, List.of(
                        new BoosterCountData(ExpeditionBoosterItem.LUCKY_CHARM, 2),
                        new BoosterCountData(ExpeditionBoosterItem.GUIDE_MAP, 1)))));
    }

    private static BuilderRequestPayload clickAndTakeRequest(int x, int y) {
        // Each click must send exactly one payload; the assertion prints the list when it does
        // not.
        client.click(x, y);
        List<?> sent = ClientPlayNetworking.takeSentToServer();
        assertEquals(1, sent.size(), sent.toString());
        return (BuilderRequestPayload) sent.get(0);
    }

    @Test
    void theBuilderJoinsOnlyAPcOpenedForAnExpedition() {
        List<class_339> widgets = Screens.getButtons(client.field_1755);
        // The storage widget comes first, then the builder, 182 to the right and 19 above it.
        assertEquals(2, widgets.size());
        ExpeditionBuilderWidget builder = (ExpeditionBuilderWidget) widgets.get(1);
        assertEquals(widgets.get(0).method_46426() + 182, builder.method_46426());
        assertEquals(widgets.get(0).method_46427() - 19, builder.method_46427());

        client.method_1507(new PCGUI(new PCGUIConfiguration()));
        // A PC opened with a plain PCGUIConfiguration gets only storage widgets.
        assertTrue(Screens.getButtons(client.field_1755).stream().allMatch(StorageWidget.class::isInstance));
    }

    @Test
    void withoutDataItShowsLoading() {
        // With no builder data set, only the Loading... label is drawn.
        assertTrue(client.render(0, 0).contains("text \"Loading...\" 462,262 #FFA9B0BE"));
    }

    @Test
    void withDataItDrawsTheExpedition() {
        configuration.getBuilderData().set(data(0, null, false));

        // The mouse at 480,355 hovers the booster row, so the last drawn line is that row's
        // tooltip.
        List<String> drawn = client.render(480, 355);

        assertTrue(drawn.contains("text \"§lEmber Crater\" 424,126 #FFFFFFFF"), drawn.toString());
        // Exactly two stars carry the highlight colour.
        assertEquals(2, drawn.stream().filter(line -> line.startsWith("text \"★\"") && line.endsWith("#FFFFD65C")).count());
        assertTrue(drawn.contains("text \"§l80%\" 437,182 #FF7FE082"));
        assertTrue(drawn.contains("text \"§l1h30m\" 477,182 #FF7FE082"));
        assertTrue(drawn.contains("type icon fire 427,214 small"));
        // Package 0 is chosen, so its items read "2x Fire Stone, Charcoal": a count of 1 is left
        // out.
        assertTrue(drawn.contains("scaled text \"2x Fire Stone, Charcoal\" 457.5,329.0 scale=0.5 #FFF3C76A"));
        assertTrue(drawn.contains("scaled text \"Target 1 of 3\" 472.5,335.0 scale=0.5 #FF6E7686"));
        assertEquals(1, drawn.stream().filter(line -> line.startsWith("fill 424,258..442,276")).count(), "one committed member");
        assertEquals(3, drawn.stream().filter(line -> line.startsWith("border") && line.contains(" 18x18 ")).count());
        // The tooltip starts with the slot kind's title, then lists the owned boosters with their
        // counts.
        assertTrue(drawn.get(drawn.size() - 1).startsWith("tooltip 480,355 [Success Slot | §7Click to slot one of: | §f2x Lucky Charm"));
    }

    @Test
    void aBoosterRowWithoutASlotKindStillShowsItsTooltipInBothBuilders() {
        // With no slot kind, the tooltip title falls back to "Booster Slot".
        configuration.getBuilderData().set(data(0, null, false, null));
        List<String> drawn = client.render(480, 355);
        assertTrue(drawn.get(drawn.size() - 1).startsWith("tooltip 480,355 [Booster Slot | §7Click to slot one of:"), drawn.toString());

        class_339 storage = Screens.getButtons(client.field_1755).get(0);
        // Clears the recorded lines so that only the second widget's output is compared.
        client.drawn.clear();
        // The widget of the same name in the expedition package is built by hand at the same
        // offset and must end on the same tooltip line.
        new com.qualevel.client.expedition.ExpeditionBuilderWidget((StorageWidget) storage, configuration,
                storage.method_46426() + 182, storage.method_46427() - 19).method_48579(new class_332(), 480, 355, 0.0F);
        assertEquals(drawn.get(drawn.size() - 1), client.drawn.get(client.drawn.size() - 1));
    }

    @Test
    void clickingTheThirdStarAsksForThreeStars() {
        // 444,140 is the third star. A star click sends set_star with its star count and an empty
        // string.
        assertEquals(new BuilderRequestPayload("set_star", 3, ""), clickAndTakeRequest(444, 140));
    }

    @Test
    void theRewardArrowsWrapInBothDirections() {
        configuration.getBuilderData().set(data(0, null, false));
        // With three packages, the left arrow from package 0 wraps to 2 and the right arrow from 2
        // wraps back to 0.
        assertEquals(new BuilderRequestPayload("choose_package", 2, ""), clickAndTakeRequest(430, 333));

        configuration.getBuilderData().set(data(2, null, false));
        assertEquals(new BuilderRequestPayload("choose_package", 0, ""), clickAndTakeRequest(553, 333));
    }

    @Test
    void aBoosterRowCyclesThroughTheOwnedBoostersThenEmpties() {
        configuration.getBuilderData().set(data(0, null, false));
        // The first click on an empty row slots the first owned booster. Each next click moves to
        // the next one, and after GUIDE_MAP an empty name unslots it. The number is 0 for this
        // only row.
        assertEquals(new BuilderRequestPayload("set_booster", 0, "LUCKY_CHARM"), clickAndTakeRequest(480, 355));

        configuration.getBuilderData().set(data(0, ExpeditionBoosterItem.LUCKY_CHARM, false));
        assertEquals(new BuilderRequestPayload("set_booster", 0, "GUIDE_MAP"), clickAndTakeRequest(480, 355));

        configuration.getBuilderData().set(data(0, ExpeditionBoosterItem.GUIDE_MAP, false));
        assertEquals(new BuilderRequestPayload("set_booster", 0, ""), clickAndTakeRequest(480, 355));
    }

    @Test
    void clearAlwaysSendsAndLaunchOnlyWhenItCan() {
        configuration.getBuilderData().set(data(0, null, false));
        // Clear is sent even though launching is not allowed.
        assertEquals(new BuilderRequestPayload("clear", 0, ""), clickAndTakeRequest(440, 395));

        // With canLaunch false, the launch button still returns true for the click but sends
        // nothing.
        assertTrue(client.click(520, 395));
        assertTrue(ClientPlayNetworking.takeSentToServer().isEmpty());

        configuration.getBuilderData().set(data(0, null, true));
        assertEquals(new BuilderRequestPayload("launch", 0, ""), clickAndTakeRequest(520, 395));
    }
}
