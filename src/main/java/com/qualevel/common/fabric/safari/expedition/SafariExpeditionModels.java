/*
 * The expedition data the server sends for the builder in the PC screen: the chosen balloon and its expedition,
 * the stats the current team and boosters give, the requirements and the booster slots.
 */
package com.qualevel.common.fabric.safari.expedition;

import java.util.List;

/**
 * Holds only nested records and enums. The private constructor keeps the holder itself from being
 * instantiated.
 */
public final class SafariExpeditionModels {

    private SafariExpeditionModels() {
    }

    /**
     * BalloonPanel draws requiredTeamSize slots and fills those with an index below selectedCount.
     * With 1 and 3, the first slot is filled and two are empty. A selectedCount above
     * requiredTeamSize draws no extra slots.
     */
    public record ExpeditionBuilderData(BalloonData balloon, int starLevel, int finalSuccessChance,
                                        int finalDurationMinutes, int baseDurationMinutes, int selectedCount,
                                        int requiredTeamSize, List<RequirementStatusData> requirements,
                                        String statusText, boolean canLaunch, int chosenPackageIndex,
                                        List<BuilderBoosterSlotData> boosterSlots) {
    }

    public record BalloonData(ExpeditionDefinitionData expedition, String areaName) {
    }

    /**
     * rewardPackages is ordered, and chosenPackageIndex in the builder data refers to a position
     * in this list.
     */
    public record ExpeditionDefinitionData(String displayName, boolean hasDestination, String destinationName,
                                           String destinationRegion, ExpeditionTier tier, String portraitId,
                                           List<String> requiredTypes, List<ExpeditionRewardPackage> rewardPackages) {
    }

    /**
     * The colour is held as a single int, for example 0xE07A2E.
     */
    public record ExpeditionTier(String displayName, int color) {
    }

    public record RequirementStatusData(String label, boolean met) {
    }

    public record ExpeditionRewardPackage(List<ExpeditionRewardItem> items) {
    }

    public record ExpeditionRewardItem(String displayName, int amount) {
    }

    /**
     * availableItems pairs each booster with the count the player has, for example two Lucky
     * Charms. The example passes null as selectedItem for an empty slot.
     */
    public record BuilderBoosterSlotData(BoosterSlotType slot, ExpeditionBoosterItem selectedItem,
                                         List<BoosterCountData> availableItems) {
    }

    public record BoosterCountData(ExpeditionBoosterItem item, int count) {
    }

    /**
     * displayName is the label text; the constant itself is the slot's identity.
     */
    public enum BoosterSlotType {
        SUCCESS("Success"),
        SPEED("Speed"),
        REWARD("Reward");

        private final String displayName;

        BoosterSlotType(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }
    }

    /**
     * Each booster carries a display name and a one-line description as plain strings.
     */
    public enum ExpeditionBoosterItem {
        LUCKY_CHARM("Lucky Charm", "Raises the success chance."),
        GUIDE_MAP("Guide Map", "Raises the success chance a little more."),
        TAILWIND_FEATHER("Tailwind Feather", "Shortens the expedition."),
        TREASURE_COMPASS("Treasure Compass", "Adds to the rewards.");

        private final String displayName;
        private final String description;

        ExpeditionBoosterItem(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }

        public String displayName() {
            return displayName;
        }

        public String description() {
            return description;
        }
    }
}
