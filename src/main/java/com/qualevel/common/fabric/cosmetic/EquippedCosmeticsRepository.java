/*
 * What each player has equipped, per category, as the server last synced it.
 */
package com.qualevel.common.fabric.cosmetic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EquippedCosmeticsRepository {
    private static final Map<UUID, Map<CosmeticCategory, EquippedCosmetic>> EQUIPPED = new ConcurrentHashMap<>();

    private EquippedCosmeticsRepository() {
    }

    /** Replaces everything the player has equipped with the synced set. */
    public static void setEquipped(@NotNull UUID player, @NotNull Map<CosmeticCategory, EquippedCosmetic> cosmetics) {
        EQUIPPED.put(player, Map.copyOf(cosmetics));
    }

    @Nullable
    public static EquippedCosmetic getCosmetic(@NotNull UUID player, @NotNull CosmeticCategory category) {
        return EQUIPPED.getOrDefault(player, Map.of()).get(category);
    }
}
