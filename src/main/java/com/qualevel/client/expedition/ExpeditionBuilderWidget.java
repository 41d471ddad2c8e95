/*
 * Draws an expedition builder panel from the snapshot returned by configuration.getBuilderData()
 * and turns clicks on it into SafariExpeditionNetwork requests. The widget changes no expedition
 * state itself: star level, reward package, booster slots, clearing and launching are all
 * requested, and the next snapshot shows the result. Each frame, method_48579 reads one snapshot
 * and calls the draw helpers in a fixed order, so later items are painted over earlier ones. Hover
 * tooltips are handed to setPendingTooltip during drawing and are drawn at the very end of the
 * frame. The hit rectangles in method_25402 repeat the geometry the draw helpers use, so any
 * layout constant change must be made in both places.
 */
package com.qualevel.client.expedition;

import com.qualevel.common.fabric.safari.expedition.ExpeditionPCGUIConfiguration;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels;
import com.qualevel.common.fabric.safari.expedition.network.SafariExpeditionNetwork;
import com.qualevel.common.fabric.safari.expedition.screen.ExpeditionPortraitRenderer;
import com.qualevel.common.fabric.safari.expedition.screen.SafariExpeditionScreen;
import com.cobblemon.mod.common.api.gui.GuiUtilsKt;
import com.cobblemon.mod.common.client.gui.TypeIcon;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.SoundlessWidget;
import com.cobblemon.mod.common.client.render.RenderHelperKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel is drawn larger than the widget's own bounds. It starts BALLOON_TOP_OFFSET above
 * method_46427 and spans BACKGROUND_WIDTH by BACKGROUND_HEIGHT.
 */
public final class ExpeditionBuilderWidget extends SoundlessWidget {

    public static int getCacheKey() { return 744610276; }

    private static final String NAMESPACE = "atlas-common-fabric";
    private static final class_2960 BALLOON_BACKGROUND = class_2960.method_60655(NAMESPACE, "textures/safari/expedition/builder/balloon-background.png");
    private static final class_2960 LAUNCH_BUTTON = class_2960.method_60655(NAMESPACE, "textures/safari/expedition/builder/launch.png");
    private static final class_2960 LAUNCH_HOVER = class_2960.method_60655(NAMESPACE, "textures/safari/expedition/builder/launch-hover.png");
    private static final class_2960 CLEAR_BUTTON = class_2960.method_60655(NAMESPACE, "textures/safari/expedition/builder/clear.png");
    private static final class_2960 CLEAR_HOVER = class_2960.method_60655(NAMESPACE, "textures/safari/expedition/builder/clear-hover.png");

    /**
     * These sizes are used both to draw the background texture and to find the panel centre. For
     * example, BACKGROUND_WIDTH / 2 puts centred text at x + 80.
     */
    private static final int BACKGROUND_WIDTH = 161;
    private static final int BACKGROUND_HEIGHT = 303;
    /**
     * getPanelTop subtracts this offset, so every y offset below is measured from 30 units above
     * the widget's method_46427 value.
     */
    private static final int BALLOON_TOP_OFFSET = 30;
    private static final int LEFT_PADDING = 12;
    private static final int CONTENT_WIDTH = 149;
    private static final int BOOSTER_ROW_WIDTH = 137;
    private static final int NAME_Y_OFFSET = 11;
    private static final int SUBTITLE_Y_OFFSET = 23;
    private static final int AREA_X_OFFSET = 66;
    private static final int PORTRAIT_X_OFFSET = 116;
    private static final int PORTRAIT_Y_OFFSET = 11;
    private static final int STAT_Y_OFFSET = 49;
    private static final int STAT_CELL_HEIGHT = 37;
    /**
     * These two arrays are indexed together by drawStat's index argument, 0 to 2. Column 1, for
     * example, starts at x + 57 and is 47 wide.
     */
    private static final int[] STAT_COLUMN_X = { 12, 57, 105 };
    private static final int[] STAT_COLUMN_WIDTH = { 44, 47, 44 };
    private static final int REQUIREMENTS_Y_OFFSET = 98;
    private static final int CONTENT_INSET = 12;
    private static final int BOOSTER_BUTTON_WIDTH = 133;
    private static final int REWARD_Y_OFFSET = 212;
    private static final int REQUIREMENT_ROW_GAP = 14;
    private static final int BOOSTER_Y_OFFSET = 237;
    private static final int STAR_WIDTH = 9;
    private static final int STAR_HEIGHT = 10;
    private static final int ARROW_HEIGHT = 12;
    private static final int BOOSTER_ICON_WIDTH = 9;
    private static final int ARROW_SIZE = 12;
    private static final int CLEAR_BUTTON_WIDTH = 68;
    private static final int LAUNCH_BUTTON_X = 82;
    private static final int LAUNCH_BUTTON_WIDTH = 67;
    private static final int BUTTON_Y_OFFSET = 271;
    private static final int BUTTON_HEIGHT = 18;

    private static final int WHITE = 0xFFFFFFFF;
    private static final int LIGHT_GRAY = 0xFFE6E9F1;
    private static final int GRAY = 0xFFA9B0BE;
    private static final int DARK_GRAY = 0xFF6E7686;
    private static final int GREEN = 0xFF7FE082;
    private static final int AMBER = 0xFFF3C76A;
    private static final int RED = 0xFFFF8A8A;
    private static final int GOLD = 0xFFFFD65C;
    /**
     * Used only for stars that are neither filled nor hovered.
     */
    private static final int DIM = 0xFF3A4150;

    /**
     * Small text is drawn at half size. Widths measured with method_1727 are multiplied by this
     * factor, and width limits are divided by it before the text is drawn.
     */
    private static final float TEXT_SCALE_FACTOR = 0.5f;

    private final StorageWidget storageWidget;
    private final ExpeditionPCGUIConfiguration configuration;
    @Getter private final BuilderChildWidget childWidget;
    private int animationTicks = 0;
    /**
     * A tooltip waits here from the moment a helper sets it until the end of method_48579, where
     * it is drawn and reset to null. Only the last tooltip set in a frame is shown.
     */
    private List<class_2561> pendingTooltip = null;
    private int pendingTooltipX;
    private int pendingTooltipY;

    public ExpeditionBuilderWidget(StorageWidget storageWidget, ExpeditionPCGUIConfiguration configuration, int x, int y) {
        // The widget's own size passed here is smaller than the panel that method_48579 draws.
        super(x, y, 82, 169, class_2561.method_43470("ExpeditionWidget"));
        this.storageWidget = storageWidget;
        this.configuration = configuration;
        // The child sits 12 units in from the panel's left edge and 133 below the panel top, which
        // is 103 below method_46427. It receives this widget as a back reference.
        this.childWidget = new BuilderChildWidget(this.method_46426() + LEFT_PADDING, this.getPanelTop() + 133, this);
    }

    private int getPanelTop() {
        return this.method_46427() - BALLOON_TOP_OFFSET;
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // The snapshot is null until builder data arrives. In that case only the background and a
        // loading message are drawn.
        SafariExpeditionModels.ExpeditionBuilderData data = configuration.getBuilderData().get();
        class_327 font = class_310.method_1551().field_1772;
        animationTicks++;
        int x = this.method_46426();
        int y = this.getPanelTop();

        // The background is drawn before the null check, so the loading text sits on the panel.
        // That text is centred at x + 80 and y + 147.
        drawTexture(context, BALLOON_BACKGROUND, x, y, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, 1.0f);
        if (data == null) {
            context.method_25300(font, "Loading...", x + BACKGROUND_WIDTH / 2, y + BACKGROUND_HEIGHT / 2 - 4, GRAY);
            return;
        }

        SafariExpeditionModels.ExpeditionTier tier = data.balloon().expedition().tier();
        int panelTop = y + 2;
        int panelBottom = y + 4;
        // A strip two units tall runs under the panel top. It uses the tier colour with the alpha
        // byte forced to full, so a tier colour given without alpha still shows.
        context.method_25294(x + 2, panelTop, x + BACKGROUND_WIDTH - 2, panelBottom, tier.color() | 0xFF000000);
        drawHeader(context, x, y, data, tier);
        ExpeditionPortraitRenderer.render(
                context, x + PORTRAIT_X_OFFSET, y + PORTRAIT_Y_OFFSET, data.balloon().expedition().portraitId());
        // The star, stat and requirement helpers paint before the child widget, and the reward,
        // booster and button helpers paint after it. Reordering these calls changes what overlaps
        // what.
        drawStars(context, x, y, data, mouseX, mouseY);
        drawStats(context, x, y, data);
        drawRequirements(context, x, y, data);
        this.childWidget.method_25394(context, mouseX, mouseY, delta);
        drawRewards(context, x, y, data, mouseX, mouseY);
        drawBoosters(context, x, y, data, mouseX, mouseY);
        drawLaunchButtons(context, x, y, data, mouseX, mouseY);
        // The tooltip is drawn after everything else so nothing covers it. It is cleared straight
        // away, so it disappears once nothing sets it again in a later frame.
        if (pendingTooltip != null) {
            context.method_51434(font, pendingTooltip, pendingTooltipX, pendingTooltipY);
            pendingTooltip = null;
        }
    }

    /**
     * The caller's list is stored as is, and each call replaces any earlier request in the same
     * frame.
     */
    void setPendingTooltip(@NotNull List<class_2561> tooltip, int mouseX, int mouseY) {
        this.pendingTooltip = tooltip;
        this.pendingTooltipX = mouseX;
        this.pendingTooltipY = mouseY;
    }

    private void drawHeader(@NotNull class_332 context, int x, int y, SafariExpeditionModels.ExpeditionBuilderData data, SafariExpeditionModels.ExpeditionTier tier) {
        class_327 font = class_310.method_1551().field_1772;
        SafariExpeditionModels.ExpeditionDefinitionData expedition = data.balloon().expedition();

        // The destination name is used when the expedition has one; otherwise its display name is
        // used. The §l bold code is included in the width that truncateText measures against 100.
        String name = truncateText("§l" + (expedition.hasDestination() ? expedition.destinationName() : expedition.displayName()), 100);
        context.method_51433(font, name, x + LEFT_PADDING, y + NAME_Y_OFFSET, WHITE, true);

        // The destination region is used only when there is a destination and the region is
        // non-null and non-blank; otherwise the balloon's area name is used. This gives, for
        // example, "TIER · REGION" after upper-casing.
        String area = tier.displayName() + " · " + (expedition.hasDestination() && expedition.destinationRegion() != null && !expedition.destinationRegion().isBlank() ? expedition.destinationRegion() : data.balloon().areaName());
        drawScaledText(context, area.toUpperCase(Locale.ROOT), x + AREA_X_OFFSET, y + SUBTITLE_Y_OFFSET + 2, GRAY, 81);
    }

    private void drawStars(@NotNull class_332 context, int x, int y, SafariExpeditionModels.ExpeditionBuilderData data, int mouseX, int mouseY) {
        class_327 font = class_310.method_1551().field_1772;
        // Five stars are drawn 9 units apart, and star i is filled when i is below starLevel. A
        // starLevel of 3, for example, fills indices 0 to 2. The hover rectangle matches the click
        // rectangle in method_25402.
        for (int i = 0; i < 5; i++) {
            int starX = x + LEFT_PADDING + i * STAR_WIDTH;
            int starY = y + SUBTITLE_Y_OFFSET;
            boolean filled = i < data.starLevel();
            boolean hovered = isPointInRect(mouseX, mouseY, starX - 1, starY - 1, STAR_WIDTH, STAR_HEIGHT);
            int color = filled ? GOLD : (hovered ? GRAY : DIM);
            context.method_51433(font, "★", starX, starY, color, false);
        }
    }

    private void drawStats(@NotNull class_332 context, int x, int y, SafariExpeditionModels.ExpeditionBuilderData data) {
        // Success colour comes from getSuccessColor's thresholds. Duration uses GREEN only when
        // boosters bring it below the base duration. Team uses GREEN only on an exact match with
        // the required size.
        drawStat(context, x, y, 0, "SUC", data.finalSuccessChance() + "%", getSuccessColor(data.finalSuccessChance()));
        drawStat(context, x, y, 1, "DUR", formatDuration(data.finalDurationMinutes()), data.finalDurationMinutes() < data.baseDurationMinutes() ? GREEN : LIGHT_GRAY);
        drawStat(context, x, y, 2, "TEAM", data.selectedCount() + "/" + data.requiredTeamSize(), (data.selectedCount() == data.requiredTeamSize()) ? GREEN : AMBER);
    }

    private void drawStat(@NotNull class_332 context, int x, int y,
                          int index, String label, String value, int valueColor) {
        class_327 font = class_310.method_1551().field_1772;
        int columnX = x + STAT_COLUMN_X[index];
        int width = STAT_COLUMN_WIDTH[index];
        int labelW = font.method_1727(label);
        // The label is centred using its half-scale width. A label 18 wide becomes 9 after
        // scaling, so in a 44-wide column it starts at columnX + 17.5.
        float labelX = columnX + (width - labelW * TEXT_SCALE_FACTOR) / 2;
        int labelY = y + STAT_Y_OFFSET + 8;
        drawScaledText(context, label, labelX, labelY, DARK_GRAY, width);

        String prefixedValue = "§l" + value;
        int valueW = font.method_1727(prefixedValue);
        // The value is full size, and its width includes the §l prefix. Integer division can shift
        // it left by half a unit.
        int valueX = columnX + (width - valueW) / 2;
        int valueY = y + STAT_Y_OFFSET + 18;
        context.method_51433(font, prefixedValue, valueX, valueY, valueColor, false);
    }

    private void drawRequirements(@NotNull class_332 context, int x, int y, SafariExpeditionModels.ExpeditionBuilderData data) {
        int requirementY = y + REQUIREMENTS_Y_OFFSET;
        int textX = x + LEFT_PADDING + 3;

        List<String> types = data.balloon().expedition().requiredTypes();
        if (types == null || types.isEmpty()) {
            drawScaledText(context, "Any species welcome", textX, requirementY + 3, GRAY, 131);
        } else {
            // Each type icon advances the cursor by ARROW_SIZE, starting at x + 15. The loop stops
            // once the cursor passes x + 135, so at most 11 icons fit. A type with no icon is
            // skipped without moving the cursor.
            for (String s : types) {
                if (textX > x + CONTENT_WIDTH - 14) break;
                boolean met = isTypeRequirementMet(data, s);
                TypeIcon icon = SafariExpeditionScreen.typeIconFor(textX, requirementY + 1, s, true);
                if (icon != null) {
                    icon.render(context);
                    int lineColor = met ? GREEN : RED;
                    context.method_25294(textX, requirementY + 11, textX + 9, requirementY + 12, lineColor);
                    textX += ARROW_SIZE;
                }
            }
        }

        // Requirements labelled "Type: " are left out here because the icons above already show
        // them. Requirements with a null label are kept.
        List<SafariExpeditionModels.RequirementStatusData> nonTypeReqs = new ArrayList<>();
        List<SafariExpeditionModels.RequirementStatusData> allReqs = data.requirements() == null ? List.of() : data.requirements();
        for (SafariExpeditionModels.RequirementStatusData req : allReqs) {
            if (req.label() == null || !req.label().startsWith("Type: ")) nonTypeReqs.add(req);
        }
        
        String status = data.statusText() == null ? "" : data.statusText();
        // The status line appears only when launch is blocked and the text is non-blank and not
        // one of the two stock messages.
        boolean showStatusLine = !data.canLaunch() && !status.isBlank() && !"Ready".equals(status) && !"Launch requirements not met.".equals(status);
        class_327 font = class_310.method_1551().field_1772;

        int reqStartY = requirementY + 12;
        int reqH = 6;
        int reqMax = 10;
        // The column count is at least ceil(n / 2), which keeps the grid to two rows of 6 units.
        // For example, 3 requirements use 2 columns of 65, 7 use 4 columns of 32, and 10 use 5
        // columns of 26. Entries after the tenth are not drawn.
        int reqCols = Math.max(2, (int)Math.ceil(Math.min(nonTypeReqs.size(), reqMax) / 2.0));
        int reqColWidth = 131 / reqCols;
        for (int i = 0; i < Math.min(nonTypeReqs.size(), reqMax); i++) {
            SafariExpeditionModels.RequirementStatusData req = nonTypeReqs.get(i);
            int rx = x + LEFT_PADDING + 3 + (i % reqCols) * reqColWidth;
            int ry = reqStartY + (i / reqCols) * reqH;
            String text = formatLabel(req.label());
            int reqColor = req.met() ? GREEN : RED;
            drawScaledText(context, text, rx, ry, reqColor, reqColWidth - 7);
            
            // The marker sits 3 units past the label's scaled width. It is capped at the column
            // width minus 6 so it stays inside the column even when the label is clipped.
            int labelW = (int) Math.ceil(font.method_1727(text) * TEXT_SCALE_FACTOR);
            int arrowX = rx + Math.min(reqColWidth - 6, labelW + 3);
            context.method_25294(arrowX, ry, arrowX + 3, ry + 3, req.met() ? GREEN : RED);
        }

        if (showStatusLine) {
            // The status text goes 13 below the first requirement row, which clears the second row
            // at +6.
            int statusY = reqStartY + ARROW_SIZE + 1;
            drawScaledText(context, status, x + LEFT_PADDING + 3, statusY, RED, 131);
        }
    }

    // Shortens requirement labels so they fit the compact two-column layout.
    @NotNull
    private String formatLabel(@Nullable String text) {
        if (text == null) return "";
        // The replacements run in order. Longer phrases such as "× Shiny Legendary" and "×
        // Legendary or Mythical" must come before their prefixes "× Shiny" and "× Legendary";
        // otherwise they would become " Shiny Legendary" or " Legend or Mythical".
        return text.replace(" Pokémon committed", " mons")
                .replace("Average level ", "Lv ")
                .replace("Average IV ", "IV ")
                .replace("× Stage 2 Pokémon", " Stage2")
                .replace("× Shiny Legendary", " ShinyLeg")
                .replace("× Shiny", " Shiny")
                .replace("× Legendary or Mythical", " Leg/Myt")
                .replace("× Legendary", " Legend")
                .replace("× Mythical", " Mythic")
                .replace("× Skin Pokémon", " Skin")
                .replace("× Pokémon with 510 EVs", " MaxEV");
    }

    /**
     * The first requirement whose label is "Type: " followed by the type, ignoring case, decides
     * the result. For example, "Type: Fire" matches "fire". When there is no list or no match, the
     * result is false and the icon gets the unmet colour.
     */
    private boolean isTypeRequirementMet(SafariExpeditionModels.ExpeditionBuilderData data, @NotNull String type) {
        if (data.requirements() == null) return false;
        for (SafariExpeditionModels.RequirementStatusData rs : data.requirements()) {
            if (rs.label() != null && rs.label().startsWith("Type: ")) {
                if (rs.label().substring("Type: ".length()).equalsIgnoreCase(type)) {
                    return rs.met();
                }
            }
        }
        return false;
    }

    private void drawRewards(@NotNull class_332 context, int x, int y, SafariExpeditionModels.ExpeditionBuilderData data, int mouseX, int mouseY) {
        class_327 font = class_310.method_1551().field_1772;
        List<SafariExpeditionModels.ExpeditionRewardPackage> packages = data.balloon().expedition().rewardPackages();
        int rewardY = y + REWARD_Y_OFFSET;
        if (packages == null || packages.isEmpty()) {
            drawScaledText(context, "No reward manifest", x + LEFT_PADDING + 4, rewardY + 4, GRAY, 129);
            return;
        }
        // The chosen index is clamped into range. With 3 packages, an index of 5 becomes 2 and -1
        // becomes 0. method_25402 uses the same clamp before stepping.
        int idx = Math.max(0, Math.min(packages.size() - 1, data.chosenPackageIndex()));
        boolean hoverLeft = isPointInRect(mouseX, mouseY, x + LEFT_PADDING + 2, rewardY + 1, 10, ARROW_HEIGHT);
        boolean hoverRight = isPointInRect(mouseX, mouseY, x + CONTENT_WIDTH - 12, rewardY + 1, 10, ARROW_HEIGHT);
        context.method_51433(font, "◀", x + LEFT_PADDING + 4, rewardY + 3, hoverLeft ? WHITE : DARK_GRAY, false);
        context.method_51433(font, "▶", x + CONTENT_WIDTH - 10, rewardY + 3, hoverRight ? WHITE : DARK_GRAY, false);

        SafariExpeditionModels.ExpeditionRewardPackage pkg = packages.get(idx);
        StringBuilder items = new StringBuilder();
        // Items are joined with commas, and an amount prefix is added only above 1, giving for
        // example "3x A, B".
        for (SafariExpeditionModels.ExpeditionRewardItem ri : pkg.items()) {
            if (!items.isEmpty()) items.append(", ");
            if (ri.amount() > 1) items.append(ri.amount()).append("x ");
            items.append(ri.displayName());
        }
        drawCenteredText(context, items.toString(), x + BACKGROUND_WIDTH / 2, rewardY + 2, AMBER, 107);
        // The index is shown counting from 1, so index 0 of 3 packages reads "Target 1 of 3".
        drawCenteredText(context, "Target " + (idx + 1) + " of " + packages.size(), x + BACKGROUND_WIDTH / 2, rewardY + 8, DARK_GRAY, 107);
    }

    private void drawBoosters(@NotNull class_332 context, int x, int y, SafariExpeditionModels.ExpeditionBuilderData data, int mouseX, int mouseY) {
        List<SafariExpeditionModels.BuilderBoosterSlotData> slots = data.boosterSlots();
        if (slots == null) return;
        // At most three slot rows are drawn, 10 units apart and 9 tall. method_25402 uses the same
        // rectangles to pick the slot.
        for (int i = 0; i < Math.min(3, slots.size()); i++) {
            SafariExpeditionModels.BuilderBoosterSlotData slot = slots.get(i);
            int bx = x + LEFT_PADDING + 2;
            int by = y + BOOSTER_Y_OFFSET + i * 10;
            boolean hovered = isPointInRect(mouseX, mouseY, bx, by, BOOSTER_BUTTON_WIDTH, 9);
            boolean filled = slot.selectedItem() != null;
            int slotColor = filled ? getSlotColor(slot) : DARK_GRAY;
            if (hovered) context.method_25294(bx, by, bx + BOOSTER_ROW_WIDTH - 4, by + 9, 0x22FFFFFF);
            context.method_25294(bx, by, bx + 2, by + 9, slotColor);
            // The slot tag is the first three letters of the slot's display name in upper case, or
            // "?" when the slot is null.
            drawScaledText(context, slot.slot() == null ? "?" : slot.slot().displayName().toUpperCase(Locale.ROOT).substring(0, 3), bx + 5, by + 2, DARK_GRAY, 18);

            int owned = countOwnedBoosters(slot);
            // A filled slot shows its item. An empty slot shows how many boosters of that kind are
            // owned, using countOwnedBoosters.
            String label = filled ? slot.selectedItem().displayName() : (owned > 0 ? "Click to slot (" + owned + " owned)" : "None owned");
            drawScaledText(context, label, bx + 22, by + 2, filled ? slotColor : GRAY, 107);
            if (hovered) setPendingTooltip(buildBoosterTooltip(slot), mouseX, mouseY);
        }
    }

    @NotNull
    private List<class_2561> buildBoosterTooltip(@NotNull SafariExpeditionModels.BuilderBoosterSlotData slot) {
        List<class_2561> lines = new ArrayList<>();
        String slotName = slot.slot() == null ? "Booster" : slot.slot().displayName();
        if (slot.selectedItem() != null) {
            lines.add(class_2561.method_43470(slot.selectedItem().displayName()).method_27694(s -> s.method_36139(getSlotColor(slot) & 0xFFFFFF).method_10982(true)));
            lines.add(class_2561.method_43470("§7" + slot.selectedItem().description()));
            lines.add(class_2561.method_43470("§8Consumed at launch · click to cycle"));
        } else {
            lines.add(class_2561.method_43470(slotName + " Slot").method_27694(s -> s.method_36139(getSlotColor(slot) & 0xFFFFFF).method_10982(true)));
            if (slot.availableItems() == null || slot.availableItems().isEmpty()) {
                lines.add(class_2561.method_43470("§7You own no " + slotName.toLowerCase(Locale.ROOT) + " boosters."));
                lines.add(class_2561.method_43470("§8Found in expedition rewards."));
            } else {
                lines.add(class_2561.method_43470("§7Click to slot one of:"));
                for (SafariExpeditionModels.BoosterCountData entry : slot.availableItems()) {
                    // Null entries, and entries with no item, are left out of the list.
                    if (entry == null || entry.item() == null) continue;
                    lines.add(class_2561.method_43470("§f" + entry.count() + "x " + entry.item().displayName() + " §8- §7" + entry.item().description()));
                }
            }
        }
        return lines;
    }

    /**
     * Counts of non-null entries are added up, so entries with counts 2 and 3 give 5. A null list
     * gives 0.
     */
    private int countOwnedBoosters(@NotNull SafariExpeditionModels.BuilderBoosterSlotData slot) {
        if (slot.availableItems() == null) return 0;
        int total = 0;
        for (SafariExpeditionModels.BoosterCountData entry : slot.availableItems()) {
            if (entry != null) total += entry.count();
        }
        return total;
    }

    private void drawLaunchButtons(@NotNull class_332 context, int x, int y, SafariExpeditionModels.ExpeditionBuilderData data, int mouseX, int mouseY) {
        int clearX = x + LEFT_PADDING;
        int launchX = x + LAUNCH_BUTTON_X;
        boolean clearHover = isPointInRect(mouseX, mouseY, clearX, y + BUTTON_Y_OFFSET, CLEAR_BUTTON_WIDTH, BUTTON_HEIGHT);
        boolean launchHover = isPointInRect(mouseX, mouseY, launchX, y + BUTTON_Y_OFFSET, LAUNCH_BUTTON_WIDTH, BUTTON_HEIGHT);

        // Hover textures are used only when the button can act. Clear is drawn at alpha 0.5 when
        // nothing is selected, and launch at 0.45 when launch is not allowed.
        drawTexture(context, (clearHover && data.selectedCount() > 0) ? CLEAR_HOVER : CLEAR_BUTTON, clearX, y + BUTTON_Y_OFFSET, CLEAR_BUTTON_WIDTH, BUTTON_HEIGHT, data.selectedCount() > 0 ? 1.0f : 0.5f);
        drawTexture(context, (launchHover && data.canLaunch()) ? LAUNCH_HOVER : LAUNCH_BUTTON, launchX, y + BUTTON_Y_OFFSET, LAUNCH_BUTTON_WIDTH, BUTTON_HEIGHT, data.canLaunch() ? 1.0f : 0.45f);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The child gets the click first, but only when the mouse is over it. A click it consumes
        // goes no further.
        if (this.childWidget.isMouseOver(mouseX, mouseY) && this.childWidget.method_25402(mouseX, mouseY, button)) return true;
        SafariExpeditionModels.ExpeditionBuilderData data = configuration.getBuilderData().get();
        int x = this.method_46426();
        int y = this.getPanelTop();
        
        // Stars respond even before data arrives. Clicking star i requests level i + 1, from 1 to
        // 5.
        for (int i = 0; i < 5; i++) {
            if (isPointInRect(mouseX, mouseY, x + LEFT_PADDING + i * STAR_WIDTH - 1, y + SUBTITLE_Y_OFFSET - 1, STAR_WIDTH, STAR_HEIGHT)) {
                SafariExpeditionNetwork.requestBuilderSetStar(i + 1);
                return true;
            }
        }
        
        if (data != null) {
            List<SafariExpeditionModels.ExpeditionRewardPackage> packages = data.balloon().expedition().rewardPackages();
            if (packages != null && !packages.isEmpty()) {
                int idx = Math.max(0, Math.min(packages.size() - 1, data.chosenPackageIndex()));
                if (isPointInRect(mouseX, mouseY, x + LEFT_PADDING + 2, y + REWARD_Y_OFFSET + 1, 10, ARROW_HEIGHT)) {
                    // Stepping wraps in both directions. With 3 packages, left from index 0 asks
                    // for (0 - 1 + 3) % 3 = 2, and right from index 2 asks for 0.
                    SafariExpeditionNetwork.requestBuilderChoosePackage((idx - 1 + packages.size()) % packages.size());
                    return true;
                }
                if (isPointInRect(mouseX, mouseY, x + CONTENT_WIDTH - 12, y + REWARD_Y_OFFSET + 1, 10, ARROW_HEIGHT)) {
                    SafariExpeditionNetwork.requestBuilderChoosePackage((idx + 1) % packages.size());
                    return true;
                }
            }
        }
        
        if (data != null && data.boosterSlots() != null) {
            for (int i = 0; i < Math.min(3, data.boosterSlots().size()); i++) {
                if (isPointInRect(mouseX, mouseY, x + LEFT_PADDING + 2, y + BOOSTER_Y_OFFSET + i * 10, BOOSTER_BUTTON_WIDTH, 9)) {
                    SafariExpeditionModels.BuilderBoosterSlotData slot = data.boosterSlots().get(i);
                    SafariExpeditionModels.ExpeditionBoosterItem next = nextBoosterItem(slot);
                    // The next item comes from nextBoosterItem. When cycling runs past the last
                    // owned item, an empty name is sent.
                    SafariExpeditionNetwork.requestBuilderSetBooster(i, next == null ? "" : next.name());
                    return true;
                }
            }
        }
        
        if (isPointInRect(mouseX, mouseY, x + LEFT_PADDING, y + BUTTON_Y_OFFSET, CLEAR_BUTTON_WIDTH, BUTTON_HEIGHT)) {
            SafariExpeditionNetwork.requestBuilderClear();
            return true;
        }
        if (isPointInRect(mouseX, mouseY, x + LAUNCH_BUTTON_X, y + BUTTON_Y_OFFSET, LAUNCH_BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // The click is consumed even when launch is not allowed, so it never reaches the
            // superclass.
            if (data != null && data.canLaunch()) SafariExpeditionNetwork.requestBuilderLaunch();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    // Cycles through the owned boosters; after the last one it returns null, which empties the slot.
    @Nullable
    private SafariExpeditionModels.ExpeditionBoosterItem nextBoosterItem(SafariExpeditionModels.BuilderBoosterSlotData slot) {
        List<SafariExpeditionModels.BoosterCountData> items = slot.availableItems();
        // With nothing owned, the result is null. With no selection, it is the first owned item.
        // If the selected item is not in the list, it falls back to the first item; for example,
        // with items A and B and B selected, the result is null.
        if (items == null || items.isEmpty()) return null;
        if (slot.selectedItem() == null) return items.get(0).item();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item() == slot.selectedItem()) {
                return i + 1 < items.size() ? items.get(i + 1).item() : null;
            }
        }
        return items.get(0).item();
    }

    public ExpeditionPCGUIConfiguration getConfiguration() {
        return configuration;
    }

    private boolean isPointInRect(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Both edges count as inside. A width of 9 starting at 10 accepts mouse x from 10 to 19.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private int getSlotColor(@NotNull SafariExpeditionModels.BuilderBoosterSlotData slot) {
        // Each slot kind maps to a fixed opaque colour; a slot without a kind gets DARK_GRAY.
        if (slot.slot() == null) return DARK_GRAY;
        return switch (slot.slot()) {
            case SUCCESS -> 0xFF63D2FF;
            case SPEED -> 0xFFFF8E5C;
            case REWARD -> 0xFFE0BB55;
        };
    }

    @NotNull
    private String formatDuration(int minutes) {
        // Whole hours drop the minutes part. For example, 120 gives "2h", 90 gives "1h30m", 45
        // gives "45m" and 0 gives "0h".
        return minutes % 60 == 0 ? (minutes / 60) + "h" : (minutes > 60 ? (minutes / 60) + "h" + (minutes % 60) + "m" : minutes + "m");
    }

    private String truncateText(@NotNull String text, int maxW) {
        class_327 font = class_310.method_1551().field_1772;
        if (font.method_1727(text) <= maxW) return text;
        String ellipsis = "…";
        int widthEllipsis = font.method_1727(ellipsis);
        int len = text.length();
        while (len > 0 && font.method_1727(text.substring(0, len)) + widthEllipsis > maxW) len--;
        return text.substring(0, len) + ellipsis;
    }

    private void drawScaledText(@NotNull class_332 context, @NotNull String text, float x, float y, int color, int maxWidth) {
        // The limit is converted to unscaled units, so a maxWidth of 131 allows 262 units of
        // full-size text.
        RenderHelperKt.drawScaledText(context, null, class_2561.method_43470(text), x, y, TEXT_SCALE_FACTOR, 1.0f, (int)(maxWidth / TEXT_SCALE_FACTOR), color, false, true, null, null);
    }

    private void drawCenteredText(@NotNull class_332 context, @NotNull String text, int x, int y, int color, int maxWidth) {
        // The text is shifted left by half its scaled width. Text 100 wide, for example, starts 25
        // units left of x.
        drawScaledText(context, text, x - (class_310.method_1551().field_1772.method_1727(text) * TEXT_SCALE_FACTOR) / 2, y, color, maxWidth);
    }

    /**
     * Success colour thresholds: 75 and above gives GREEN, 50 to 74 gives AMBER, and below 50 gives
     * RED. For example, 60 gives AMBER.
     */
    private int getSuccessColor(int percent) {
        if (percent >= 75) return GREEN;
        return percent >= 50 ? AMBER : RED;
    }

    private void drawTexture(@NotNull class_332 context, @NotNull class_2960 texture, int x, int y, int width, int height, float alpha) {
        // The whole texture is drawn at the given size, with its alpha taken from the caller.
        GuiUtilsKt.blitk(context.method_51448(), texture, x, y, height, width, 0, 0, width, height, 0, 1, 1, 1, alpha, true, 1.0f);
    }
}
