/*
 * Draws the expedition builder panel inside the PC storage screen and turns clicks on it into
 * builder requests sent through SafariExpeditionNetwork. Each frame it reads the current
 * ExpeditionBuilderData from the configuration and draws the balloon background. Once data exists,
 * it also draws the header, portrait, star picker, stats, type and requirement chips, the
 * BalloonPanel, the reward package selector, the booster rows and the clear/launch buttons. The
 * draw methods and the click handler use the same offsets from the widget's x and content y, so
 * hit boxes line up with what is drawn. The widget never edits the data itself; what it shows
 * changes only when the configuration's builder data changes.
 */
package com.qualevel.client.gui;

import com.qualevel.common.fabric.safari.expedition.ExpeditionPCGUIConfiguration;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.BoosterCountData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.BuilderBoosterSlotData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionBoosterItem;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionBuilderData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionDefinitionData;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionRewardItem;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionRewardPackage;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.ExpeditionTier;
import com.qualevel.common.fabric.safari.expedition.SafariExpeditionModels.RequirementStatusData;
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

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The widget's own size is 82x169, but it paints a 161x303 background that starts 30 pixels above
 * its top edge, so most drawing falls outside its nominal bounds.
 */
public final class ExpeditionBuilderWidget extends SoundlessWidget {
    /**
     * Only read through getLayoutVersion; no drawing or click code in this class uses it.
     */
    private static final int layoutVersion = 744610276;
    private static final String namespace = "atlas-common-fabric";
    private static final class_2960 balloonBackgroundTexture = class_2960.method_60655(namespace, "textures/safari/expedition/builder/balloon-background.png");
    private static final class_2960 launchTexture = class_2960.method_60655(namespace, "textures/safari/expedition/builder/launch.png");
    private static final class_2960 launchHoverTexture = class_2960.method_60655(namespace, "textures/safari/expedition/builder/launch-hover.png");
    private static final class_2960 clearTexture = class_2960.method_60655(namespace, "textures/safari/expedition/builder/clear.png");
    private static final class_2960 clearHoverTexture = class_2960.method_60655(namespace, "textures/safari/expedition/builder/clear-hover.png");
    /**
     * Layout values, in pixels from the widget's x and content y.
     */
    private static final int backgroundWidth = 161;
    private static final int backgroundHeight = 303;
    /**
     * getContentY adds this to the widget's top edge.
     */
    private static final int balloonTopOffset = -30;
    private static final int padding = 12;
    private static final int innerWidth = 149;
    private static final int boosterRowWidth = 137;
    private static final int titleY = 11;
    /**
     * The subtitle and the star row.
     */
    private static final int subtitleY = 23;
    private static final int subtitleX = 66;
    private static final int portraitX = 116;
    private static final int portraitY = 11;
    private static final int statsY = 49;
    private static final int rowSpacing = 37;
    /**
     * Indexed 0..2 for the SUC, DUR and TEAM columns, which span 12–56, 57–104 and 105–149, filling
     * the inner area that ends at innerWidth 149.
     */
    private static final int[] statColumnX = {12, 57, 105};
    private static final int[] statColumnWidths = {44, 47, 44};
    private static final int requirementsY = 98;
    private static final int leftPadding = 12;
    private static final int boosterWidth = 133;
    /**
     * Shared by drawRewards and the click handler so the arrow hit boxes match the drawn arrows.
     */
    private static final int rewardRowY = 212;
    private static final int headerHeight = 14;
    /**
     * Booster rows start here and step 10 pixels each, in both drawing and clicking.
     */
    private static final int boosterRowY = 237;
    private static final int slotSize = 9;
    private static final int starHitHeight = 10;
    private static final int insetX = 12;
    private static final int starWidth = 9;
    private static final int rightInset = 12;
    private static final int clearButtonWidth = 68;
    private static final int launchButtonX = 82;
    private static final int launchButtonWidth = 67;
    private static final int buttonY = 271;
    private static final int buttonHeight = 18;
    /**
     * Colours are packed ints.
     */
    private static final int whiteColor = -1;
    private static final int lightGrayColor = -1644047;
    private static final int grayColor = -5656386;
    private static final int dimGrayColor = -9537914;
    private static final int okColor = -8396670;
    private static final int warnColor = -800918;
    private static final int badColor = -30070;
    private static final int starColor = -10660;
    private static final int emptyStarColor = -12959408;
    private static final float halfScale = 0.5F;
    private final StorageWidget storageWidget;
    /**
     * Source of the builder data, read again on every render and click rather than cached.
     */
    private final ExpeditionPCGUIConfiguration configuration;
    private final BalloonPanel balloonPanel;
    private int frameCount;
    /**
     * Holds at most one tooltip per frame; render draws it and then clears it.
     */
    private List<class_2561> pendingTooltip;
    private int tooltipX;
    private int tooltipY;

    public static int getLayoutVersion() {
        return layoutVersion;
    }

    /**
     * The content y, and therefore the panel's position, comes from the position passed to super,
     * so super must run first.
     */
    public ExpeditionBuilderWidget(StorageWidget storageWidget, ExpeditionPCGUIConfiguration configuration, int pX, int pY) {
        super(pX, pY, 82, 169, class_2561.method_43470("ExpeditionWidget"));
        this.storageWidget = storageWidget;
        this.configuration = configuration;
        // The panel's position is computed once, here, from the widget's position at construction
        // time.
        this.balloonPanel = new BalloonPanel(this.method_46426() + padding, this.getContentY() + 133, this);
    }

    // The balloon background starts 30 pixels above the widget's top edge.
    private int getContentY() {
        return this.method_46427() + balloonTopOffset;
    }

    public void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Null until builder data arrives; the null branch below draws only the background and a
        // loading message.
        ExpeditionBuilderData data = this.configuration.getBuilderData().get();
        class_327 textRenderer = class_310.method_1551().field_1772;
        // No reader of this counter appears in this class.
        this.frameCount++;
        int x = this.method_46426();
        int y = this.getContentY();
        blitTexture(graphics, balloonBackgroundTexture, x, y, backgroundWidth, backgroundHeight, 1.0F);
        if (data == null) {
            // Centred on the background; the extra -4 lifts the line by roughly half a text height.
            graphics.method_25300(textRenderer, "Loading...", x + backgroundWidth / 2, y + backgroundHeight / 2 - 4, grayColor);
        } else {
            ExpeditionTier tier = data.balloon().expedition().tier();
            // A 2-pixel bar from x+2 to x+159 in the tier colour; ORing in the high byte makes it
            // draw opaque whatever the tier colour's alpha is.
            graphics.method_25294(x + 2, y + 2, x + 159, y + 4, tier.color() | -16777216);
            this.drawHeader(graphics, x, y, data, tier);
            ExpeditionPortraitRenderer.render(graphics, x + portraitX, y + portraitY, data.balloon().expedition().portraitId());
            this.drawStars(graphics, x, y, data, mouseX, mouseY);
            this.drawStats(graphics, x, y, data);
            this.drawRequirements(graphics, x, y, data);
            // Order matters: anything drawn after the panel (rewards, boosters, buttons) paints
            // over it if they overlap.
            this.balloonPanel.method_25394(graphics, mouseX, mouseY, delta);
            this.drawRewards(graphics, x, y, data, mouseX, mouseY);
            this.drawBoosterSlots(graphics, x, y, data, mouseX, mouseY);
            this.drawButtons(graphics, x, y, data, mouseX, mouseY);
            // Drawn last so it sits above every other element, then cleared so it disappears as
            // soon as nothing sets it during a frame.
            if (this.pendingTooltip != null) {
                graphics.method_51434(textRenderer, this.pendingTooltip, this.tooltipX, this.tooltipY);
                this.pendingTooltip = null;
            }

        }
    }

    /**
     * A later call in the same frame replaces an earlier one. BalloonPanel is given this widget in
     * its constructor.
     */
    void setTooltip(@NotNull List<class_2561> lines, int mouseX, int mouseY) {
        this.pendingTooltip = lines;
        this.tooltipX = mouseX;
        this.tooltipY = mouseY;
    }

    private void drawHeader(@NotNull class_332 graphics, int x, int y, @NotNull ExpeditionBuilderData data, @NotNull ExpeditionTier tier) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        ExpeditionDefinitionData expedition = data.balloon().expedition();
        // Uses the destination name when the expedition has one, otherwise its display name.
        String destination = expedition.hasDestination() ? expedition.destinationName() : expedition.displayName();
        // The bold title is clipped to innerWidth-49 = 100 pixels, so from x+12 it ends by x+112,
        // before the portrait at x+116.
        graphics.method_51433(textRenderer, this.truncateText("§l" + destination, innerWidth - 49), x + padding, y + titleY, whiteColor, true);
        // The region falls back to the balloon's area name when there is no destination or its
        // region is null or blank.
        String region = expedition.hasDestination() && expedition.destinationRegion() != null && !expedition.destinationRegion().isBlank() ? expedition.destinationRegion() : data.balloon().areaName();
        String subtitle = (tier.displayName() + " · " + region).toUpperCase(Locale.ROOT);
        // Half-scale subtitle such as "TIER · REGION", upper-cased with Locale.ROOT so case
        // mapping does not depend on the user's locale.
        this.drawScaledText(graphics, subtitle, x + subtitleX, y + subtitleY + 2, grayColor, 81);
    }

    private void drawStars(@NotNull class_332 graphics, int x, int y, @NotNull ExpeditionBuilderData data, int mouseX, int mouseY) {
        class_327 textRenderer = class_310.method_1551().field_1772;

        // Five stars, 9 pixels apart from x+12. Star i is filled when i < starLevel, so starLevel
        // 3 fills stars 0 to 2.
        for(int i = 0; i < 5; ++i) {
            int starX = x + padding + i * starWidth;
            boolean filled = i < data.starLevel();
            // Same hit box as the click handler: one pixel left and up of the glyph, 9 wide and 10
            // tall.
            boolean hover = this.isInside(mouseX, mouseY, starX - 1, y + subtitleY - 1, starWidth, starHitHeight);
            // Filled wins over hover, so only empty stars brighten under the mouse.
            int color = filled ? starColor : (hover ? grayColor : emptyStarColor);
            graphics.method_51433(textRenderer, "★", starX, y + subtitleY, color, false);
        }
    }

    private void drawStats(@NotNull class_332 graphics, int x, int y, @NotNull ExpeditionBuilderData data) {
        // Success is coloured by successChanceColor, for example 80 green, 60 warn, 30 bad.
        this.drawStat(graphics, x, y, 0, "SUC", data.finalSuccessChance() + "%", this.successChanceColor(data.finalSuccessChance()));
        // Duration turns green only when boosters have brought it below the base duration; equal
        // or longer stays the caution colour.
        this.drawStat(graphics, x, y, 1, "DUR", this.formatDuration(data.finalDurationMinutes()), data.finalDurationMinutes() < data.baseDurationMinutes() ? okColor : lightGrayColor);
        // Team turns green only when the selection count exactly equals the required size; fewer
        // or more shows the warn colour.
        this.drawStat(graphics, x, y, 2, "TEAM", data.selectedCount() + "/" + data.requiredTeamSize(), data.selectedCount() == data.requiredTeamSize() ? okColor : warnColor);
    }

    /**
     * Draws a half-scale grey label with a full-scale bold value beneath it, both centred in the
     * column chosen by index.
     */
    private void drawStat(@NotNull class_332 graphics, int x, int y, int index, @NotNull String label, @NotNull String value, int valueColor) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        int columnX = x + statColumnX[index];
        int columnWidth = statColumnWidths[index];
        // The label is drawn at half scale, so its full-size width is halved before centring. A
        // 20-pixel label in column 0 (width 44) is offset (44-10)/2 = 17, starting at x+29.
        float labelWidth = textRenderer.method_1727(label) * halfScale;
        this.drawScaledText(graphics, label, columnX + (columnWidth - labelWidth) / 2.0F, y + statsY + 8, dimGrayColor, columnWidth);
        String styledValue = "§l" + value;
        // Measured with the bold code included, so centring uses the bold width that is actually
        // drawn.
        int valueWidth = textRenderer.method_1727(styledValue);
        graphics.method_51433(textRenderer, styledValue, columnX + (columnWidth - valueWidth) / 2, y + statsY + 18, valueColor, false);
    }

    private void drawRequirements(@NotNull class_332 graphics, int x, int y, @NotNull ExpeditionBuilderData data) {
        List<String> requiredTypes = data.balloon().expedition().requiredTypes();
        // Type icons go on one row at y+98; requirement chips follow 12 pixels lower and the
        // status line below them.
        int typeY = y + requirementsY;
        int typeX = x + padding + 3;
        if (requiredTypes != null && !requiredTypes.isEmpty()) {
            for(String type : requiredTypes) {
                // Stops before an icon would pass x+135. Icons start at x+15 and step 12, so at
                // most 11 fit, at x+15 through x+135.
                if (typeX > x + innerWidth - 14) {
                    break;
                }

                // Looks up the matching "Type: " requirement; a type without one counts as unmet.
                boolean met = this.isTypeRequirementMet(data, type);
                TypeIcon icon = SafariExpeditionScreen.typeIconFor(typeX, typeY + 1, type, true);
                // Types with no icon are skipped and take no space, so later icons close up.
                if (icon != null) {
                    icon.render(graphics);
                    // A bar 9 wide and 1 tall under the icon shows met or unmet.
                    graphics.method_25294(typeX, typeY + 11, typeX + 9, typeY + 12, met ? okColor : badColor);
                    typeX += 12;
                }
            }
        } else {
            // An empty or null type list shows this line instead of icons.
            this.drawScaledText(graphics, "Any species welcome", typeX, typeY + 3, grayColor, innerWidth - 18);
        }

        // A null list is treated as empty, which leaves only the status line.
        List<RequirementStatusData> requirements = data.requirements() == null ? List.of() : data.requirements();
        List<RequirementStatusData> chips = new ArrayList<>();

        for(RequirementStatusData requirement : requirements) {
            // Type requirements are left out because the icon row already shows them; entries with
            // null labels are kept and draw as empty text.
            if (requirement.label() == null || !requirement.label().startsWith("Type: ")) {
                chips.add(requirement);
            }
        }

        String status = data.statusText() == null ? "" : data.statusText();
        // Status text appears only when launch is blocked and the text says more than the two
        // generic messages.
        boolean showStatus = !data.canLaunch() && !status.isBlank() && !"Ready".equals(status) && !"Launch requirements not met.".equals(status);
        class_327 textRenderer = class_310.method_1551().field_1772;
        int chipY = typeY + 12;
        int rowH = 6;
        int maxRows = 2;
        // Up to 10 chips in two rows, with at least two columns. For 7 chips, ceil(7/2) = 4
        // columns and cellW = 131/4 = 32; for 1 chip, 2 columns of 65.
        int maxItems = Math.min(chips.size(), 10);
        int cols = Math.max(2, (int)Math.ceil((double)maxItems / maxRows));
        int cellW = 131 / cols;

        for(int i = 0; i < maxItems; ++i) {
            RequirementStatusData requirement = chips.get(i);
            // Chips fill row by row: with 4 columns, chip 5 lands in column 1 of row 1.
            int cx = x + padding + 3 + i % cols * cellW;
            int cy = chipY + i / cols * rowH;
            String label = this.shortenLabel(requirement.label());
            this.drawScaledText(graphics, label, cx, cy, requirement.met() ? okColor : badColor, cellW - 7);
            int labelW = (int)Math.ceil(textRenderer.method_1727(label) * halfScale);
            // The dot sits 3 pixels after the half-scale label but is clamped to cellW-6. With
            // cellW 32 and a 40-pixel label (20 at half scale), min(26, 23) = 23.
            int dotX = cx + Math.min(cellW - 6, labelW + 3);
            graphics.method_25294(dotX, cy, dotX + 3, cy + 3, requirement.met() ? okColor : badColor);
        }

        if (showStatus) {
            // Always placed below both chip rows, at chipY+13, even when only one row is filled.
            this.drawScaledText(graphics, status, x + padding + 3, chipY + maxRows * rowH + 1, badColor, innerWidth - 18);
        }

    }

    /**
     * Null labels become "" so chips never draw null. Labels matching none of the patterns pass
     * through unchanged.
     */
    private @NotNull String shortenLabel(@Nullable String label) {
        if (label == null) {
            return "";
        } else {
            String shortened = label.replace(" Pokémon committed", " mons");
            shortened = shortened.replace("Average level ", "Lv ");
            shortened = shortened.replace("Average IV ", "IV ");
            // Order matters: "× Shiny Legendary" and "× Legendary or Mythical" must be replaced
            // before "× Shiny" and "× Legendary", or the shorter patterns would consume them
            // first.
            shortened = shortened.replace("× Stage 2 Pokémon", " Stage2");
            shortened = shortened.replace("× Shiny Legendary", " ShinyLeg");
            shortened = shortened.replace("× Shiny", " Shiny");
            shortened = shortened.replace("× Legendary or Mythical", " Leg/Myt");
            shortened = shortened.replace("× Legendary", " Legend");
            shortened = shortened.replace("× Mythical", " Mythic");
            shortened = shortened.replace("× Skin Pokémon", " Skin");
            return shortened.replace("× Pokémon with 510 EVs", " MaxEV");
        }
    }

    /**
     * The first requirement labelled "Type: " plus the type, compared case-insensitively, decides
     * the result. A null list or no match returns false, which draws the unmet colour.
     */
    private boolean isTypeRequirementMet(@NotNull ExpeditionBuilderData data, @NotNull String type) {
        if (data.requirements() == null) {
            return false;
        } else {
            for(RequirementStatusData requirement : data.requirements()) {
                if (requirement.label() != null && requirement.label().startsWith("Type: ") && requirement.label().substring("Type: ".length()).equalsIgnoreCase(type)) {
                    return requirement.met();
                }
            }

            return false;
        }
    }

    private void drawRewards(@NotNull class_332 graphics, int x, int y, @NotNull ExpeditionBuilderData data, int mouseX, int mouseY) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        List<ExpeditionRewardPackage> rewardPackages = data.balloon().expedition().rewardPackages();
        int rowY = y + rewardRowY;
        if (rewardPackages != null && !rewardPackages.isEmpty()) {
            // Clamps the chosen index into range: index 5 with 3 packages shows package 2,
            // labelled "Target 3 of 3".
            int safeSelected = Math.max(0, Math.min(rewardPackages.size() - 1, data.chosenPackageIndex()));
            // Arrow hit boxes at x+14 and x+137, 10x12, the same as in the click handler.
            boolean leftHover = this.isInside(mouseX, mouseY, x + padding + 2, rowY + 1, 10, 12);
            boolean rightHover = this.isInside(mouseX, mouseY, x + innerWidth - rightInset, rowY + 1, 10, 12);
            graphics.method_51433(textRenderer, "◀", x + padding + 4, rowY + 3, leftHover ? whiteColor : dimGrayColor, false);
            graphics.method_51433(textRenderer, "▶", x + innerWidth - 10, rowY + 3, rightHover ? whiteColor : dimGrayColor, false);
            ExpeditionRewardPackage selectedPackage = rewardPackages.get(safeSelected);
            StringBuilder itemSummary = new StringBuilder();

            // Builds a summary such as "2x Berry, Potion"; an amount of 1 or less prints only the
            // name.
            for(ExpeditionRewardItem item : selectedPackage.items()) {
                if (!itemSummary.isEmpty()) {
                    itemSummary.append(", ");
                }

                if (item.amount() > 1) {
                    itemSummary.append(item.amount()).append("x ");
                }

                itemSummary.append(item.displayName());
            }

            // Both lines are centred on x+80, the middle of the 161-pixel background, at half
            // scale.
            this.drawCenteredText(graphics, itemSummary.toString(), x + backgroundWidth / 2, rowY + 2, warnColor, 107);
            this.drawCenteredText(graphics, "Target " + (safeSelected + 1) + " of " + rewardPackages.size(), x + backgroundWidth / 2, rowY + 8, dimGrayColor, 107);
        } else {
            this.drawScaledText(graphics, "No reward manifest", x + padding + 4, rowY + 4, grayColor, innerWidth - 20);
        }
    }

    private void drawBoosterSlots(@NotNull class_332 graphics, int x, int y, @NotNull ExpeditionBuilderData data, int mouseX, int mouseY) {
        List<BuilderBoosterSlotData> slots = data.boosterSlots();
        if (slots != null) {
            // At most three rows are drawn, even if more slots are supplied.
            for(int i = 0; i < Math.min(3, slots.size()); ++i) {
                BuilderBoosterSlotData slot = slots.get(i);
                int rowX = x + padding + 2;
                int rowY = y + boosterRowY + i * 10;
                // Same 133x9 hit box as the click handler. Rows are 10 pixels apart and hit tests
                // include both edges, so neighbouring rows do not overlap.
                boolean hover = this.isInside(mouseX, mouseY, rowX, rowY, boosterWidth, slotSize);
                boolean selected = slot.selectedItem() != null;
                // Empty slots get the dim grey bar; filled slots use their slot kind's colour.
                int color = selected ? this.slotColor(slot) : dimGrayColor;
                if (hover) {
                    graphics.method_25294(rowX, rowY, rowX + boosterRowWidth - 4, rowY + slotSize, 587202559);
                }

                graphics.method_25294(rowX, rowY, rowX + 2, rowY + slotSize, color);
                // A three-letter upper-case tag taken from the slot kind's display name, or "?"
                // when the slot kind is null.
                this.drawScaledText(graphics, slot.slot() == null ? "?" : slot.slot().displayName().toUpperCase(Locale.ROOT).substring(0, 3), rowX + 5, rowY + 2, dimGrayColor, 18);
                int ownedCount = this.countOwnedBoosters(slot);
                // Shows the slotted item, otherwise a click hint with the total owned across all
                // listed boosters, otherwise "None owned".
                String name = selected ? slot.selectedItem().displayName() : (ownedCount > 0 ? "Click to slot (" + ownedCount + " owned)" : "None owned");
                this.drawScaledText(graphics, name, rowX + 22, rowY + 2, selected ? color : grayColor, 107);
                if (hover) {
                    this.setTooltip(this.buildBoosterTooltip(slot), mouseX, mouseY);
                }
            }

        }
    }

    /**
     * Tooltip with three forms: a slotted item with its description and cycle hint; an empty slot
     * listing the owned boosters; or an empty slot with nothing owned.
     */
    private @NotNull List<class_2561> buildBoosterTooltip(@NotNull BuilderBoosterSlotData slot) {
        List<class_2561> lines = new ArrayList<>();
        String slotName = slot.slot() == null ? "Booster" : slot.slot().displayName();
        if (slot.selectedItem() != null) {
            // The slot colour is masked to its low 24 bits so only RGB goes into the text style.
            lines.add(class_2561.method_43470(slot.selectedItem().displayName()).method_27694((style) -> style.method_36139(this.slotColor(slot) & 16777215).method_10982(true)));
            lines.add(class_2561.method_43470("§7" + slot.selectedItem().description()));
            lines.add(class_2561.method_43470("§8Consumed at launch · click to cycle"));
            return lines;
        } else {
            lines.add(class_2561.method_43470(slotName + " Slot").method_27694((style) -> style.method_36139(this.slotColor(slot) & 16777215).method_10982(true)));
            if (slot.availableItems() != null && !slot.availableItems().isEmpty()) {
                lines.add(class_2561.method_43470("§7Click to slot one of:"));

                for(BoosterCountData entry : slot.availableItems()) {
                    // Null entries or entries without an item are skipped rather than drawn.
                    if (entry != null && entry.item() != null) {
                        lines.add(class_2561.method_43470("§f" + entry.count() + "x " + entry.item().displayName() + " §8- §7" + entry.item().description()));
                    }
                }

                return lines;
            } else {
                lines.add(class_2561.method_43470("§7You own no " + slotName.toLowerCase(Locale.ROOT) + " boosters."));
                lines.add(class_2561.method_43470("§8Found in expedition rewards."));
                return lines;
            }
        }
    }

    /**
     * Sums counts over non-null entries; a null list gives 0. Two entries with counts 2 and 3
     * report 5 owned.
     */
    private int countOwnedBoosters(@NotNull BuilderBoosterSlotData slot) {
        if (slot.availableItems() == null) {
            return 0;
        } else {
            int count = 0;

            for(BoosterCountData entry : slot.availableItems()) {
                if (entry != null) {
                    count += entry.count();
                }
            }

            return count;
        }
    }

    private void drawButtons(@NotNull class_332 graphics, int x, int y, @NotNull ExpeditionBuilderData data, int mouseX, int mouseY) {
        boolean clearHover = this.isInside(mouseX, mouseY, x + padding, y + buttonY, clearButtonWidth, buttonHeight);
        boolean launchHover = this.isInside(mouseX, mouseY, x + launchButtonX, y + buttonY, launchButtonWidth, buttonHeight);
        // Clear shows its hover texture only when something is selected, and is drawn at half
        // alpha otherwise.
        class_2960 clearButtonTexture = clearHover && data.selectedCount() > 0 ? clearHoverTexture : clearTexture;
        float alpha = data.selectedCount() > 0 ? 1.0F : 0.5F;
        blitTexture(graphics, clearButtonTexture, x + padding, y + buttonY, clearButtonWidth, buttonHeight, alpha);
        class_2960 launchButtonTexture = launchHover && data.canLaunch() ? launchHoverTexture : launchTexture;
        // Launch is dimmed to 0.45 alpha and never shows hover while launch is blocked.
        float launchAlpha = data.canLaunch() ? 1.0F : 0.45F;
        blitTexture(graphics, launchButtonTexture, x + launchButtonX, y + buttonY, launchButtonWidth, buttonHeight, launchAlpha);
    }

    /**
     * Handles clicks in priority order: balloon panel, stars, reward arrows, booster rows, clear,
     * launch, then the superclass. The first hit returns true.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The panel only gets the click when the mouse is over it; if it does not consume the
        // click, the checks below still run.
        if (this.balloonPanel.isMouseOver(mouseX, mouseY) && this.balloonPanel.method_25402(mouseX, mouseY, button)) {
            return true;
        } else {
            ExpeditionBuilderData data = this.configuration.getBuilderData().get();
            int x = this.method_46426();
            int y = this.getContentY();

            // Star clicks are checked before the null-data check, so they send requests even while
            // loading. Star i requests level i+1, giving 1 to 5.
            for(int i = 0; i < 5; ++i) {
                // Hit boxes of neighbouring stars share a pixel column; the lower star wins there
                // because the loop returns on the first hit.
                if (this.isInside(mouseX, mouseY, x + padding + i * starWidth - 1, y + subtitleY - 1, starWidth, starHitHeight)) {
                    SafariExpeditionNetwork.requestBuilderSetStar(i + 1);
                    return true;
                }
            }

            if (data != null) {
                List<ExpeditionRewardPackage> rewardPackages = data.balloon().expedition().rewardPackages();
                if (rewardPackages != null && !rewardPackages.isEmpty()) {
                    int packageCount = rewardPackages.size();
                    int selected = Math.max(0, Math.min(packageCount - 1, data.chosenPackageIndex()));
                    if (this.isInside(mouseX, mouseY, x + padding + 2, y + rewardRowY + 1, 10, 12)) {
                        // Steps back with wrap-around: selected 0 of 3 gives (0-1+3)%3 = 2.
                        SafariExpeditionNetwork.requestBuilderChoosePackage((selected - 1 + packageCount) % packageCount);
                        return true;
                    }

                    if (this.isInside(mouseX, mouseY, x + innerWidth - rightInset, y + rewardRowY + 1, 10, 12)) {
                        // Steps forward with wrap-around: selected 2 of 3 gives (2+1)%3 = 0.
                        SafariExpeditionNetwork.requestBuilderChoosePackage((selected + 1) % packageCount);
                        return true;
                    }
                }
            }

            if (data != null && data.boosterSlots() != null) {
                for(int i = 0; i < Math.min(3, data.boosterSlots().size()); ++i) {
                    if (this.isInside(mouseX, mouseY, x + padding + 2, y + boosterRowY + i * 10, boosterWidth, slotSize)) {
                        BuilderBoosterSlotData slot = data.boosterSlots().get(i);
                        ExpeditionBoosterItem nextItem = this.cycleBoosterItem(slot);
                        // The slot's next item is sent by name, or an empty name when cycling past
                        // the last item.
                        SafariExpeditionNetwork.requestBuilderSetBooster(i, nextItem == null ? "" : nextItem.name());
                        return true;
                    }
                }
            }

            // Clear sends its request whenever the button area is clicked, even when nothing is
            // selected.
            if (this.isInside(mouseX, mouseY, x + padding, y + buttonY, clearButtonWidth, buttonHeight)) {
                SafariExpeditionNetwork.requestBuilderClear();
                return true;
            } else if (this.isInside(mouseX, mouseY, x + launchButtonX, y + buttonY, launchButtonWidth, buttonHeight)) {
                // A click on launch is consumed even when launch is blocked, so it never reaches
                // the superclass.
                if (data != null && data.canLaunch()) {
                    SafariExpeditionNetwork.requestBuilderLaunch();
                }

                return true;
            } else {
                return super.method_25402(mouseX, mouseY, button);
            }
        }
    }

    // Returns the owned booster after the selected one; null past the last one empties the slot.
    private @Nullable ExpeditionBoosterItem cycleBoosterItem(@NotNull BuilderBoosterSlotData slot) {
        // With [A, B]: empty slot gives A, A gives B, B gives null (slot cleared). A selected item
        // not in the list restarts at A. No items always gives null.
        List<BoosterCountData> items = slot.availableItems();
        if (items != null && !items.isEmpty()) {
            if (slot.selectedItem() == null) {
                return items.get(0).item();
            } else {
                for(int i = 0; i < items.size(); ++i) {
                    if (items.get(i).item() == slot.selectedItem()) {
                        return i + 1 < items.size() ? items.get(i + 1).item() : null;
                    }
                }

                return items.get(0).item();
            }
        } else {
            return null;
        }
    }

    public ExpeditionPCGUIConfiguration getConfiguration() {
        return this.configuration;
    }

    public BalloonPanel getBalloonPanel() {
        return this.balloonPanel;
    }

    /**
     * Both edges are inclusive, so a box of width w covers w+1 pixel columns.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private int slotColor(@NotNull BuilderBoosterSlotData slot) {
        // Each slot kind has a fixed colour, used for the row bar, the item name and the tooltip
        // title. A slot without a kind gets the dim grey.
        if (slot.slot() == null) return dimGrayColor;
        return switch (slot.slot()) {
            case SUCCESS -> -10235137;
            case SPEED -> -29092;
            case REWARD -> -2049195;
        };
    }

    /**
     * 120 gives "2h", 90 gives "1h30m", 45 gives "45m" and 0 gives "0h".
     */
    private @NotNull String formatDuration(int minutes) {
        if (minutes % 60 == 0) {
            return minutes / 60 + "h";
        } else {
            return minutes > 60 ? minutes / 60 + "h" + minutes % 60 + "m" : minutes + "m";
        }
    }

    /**
     * Drops characters from the end until the prefix plus "…" fits. Measured widths include the
     * "§l" code, and if nothing fits only the ellipsis remains.
     */
    private String truncateText(@NotNull String text, int maxWidth) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        if (textRenderer.method_1727(text) <= maxWidth) {
            return text;
        } else {
            String ellipsis = "…";
            int ellipsisWidth = textRenderer.method_1727(ellipsis);
            int end = text.length();

            while(end > 0 && textRenderer.method_1727(text.substring(0, end)) + ellipsisWidth > maxWidth) {
                --end;
            }

            return text.substring(0, end) + ellipsis;
        }
    }

    private void drawScaledText(@NotNull class_332 graphics, @NotNull String text, float x, float y, int color, int wrapWidth) {
        // The wrap width is given in on-screen pixels and doubled to match text drawn at half
        // scale, so 81 becomes 162.
        int scaledWrapWidth = (int)(wrapWidth / halfScale);
        RenderHelperKt.drawScaledText(graphics, null, class_2561.method_43470(text), x, y, halfScale, 1.0F, scaledWrapWidth, color, false, true, null, null);
    }

    private void drawCenteredText(@NotNull class_332 graphics, @NotNull String text, int centerX, int y, int color, int maxWidth) {
        // Offsets by half the half-scale width: a 60-pixel string becomes 30 wide and starts at
        // centerX-15.
        float scaledWidth = class_310.method_1551().field_1772.method_1727(text) * halfScale;
        this.drawScaledText(graphics, text, centerX - scaledWidth / 2.0F, y, color, maxWidth);
    }

    /**
     * 75 and above is ok, 50 to 74 is warn, and below 50 is bad.
     */
    private int successChanceColor(int chance) {
        if (chance >= 75) {
            return okColor;
        } else {
            return chance >= 50 ? warnColor : badColor;
        }
    }

    private void blitTexture(@NotNull class_332 graphics, @NotNull class_2960 texture, int x, int y, int width, int height, float alpha) {
        // Draws the whole texture at the given size with white tint, using alpha only to dim
        // disabled buttons.
        GuiUtilsKt.blitk(graphics.method_51448(), texture, x, y, height, width, 0, 0, width, height, 0, 1, 1, 1, alpha, true, 1.0F);
    }
}
