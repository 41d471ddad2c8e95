/*
 * Sends the expedition builder's requests to the server. Every request travels as one client-to-server payload:
 * the action, the star level, package or booster slot it concerns, and the booster item's name (empty for none).
 */
package com.qualevel.common.fabric.safari.expedition.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * Every builder action is funnelled through the one BuilderRequestPayload. Each request method
 * fixes the action string and what the index field means for it.
 */
public final class SafariExpeditionNetwork {

    private SafariExpeditionNetwork() {
    }

    /** Call once during initialisation, before any request is sent. */
    public static void registerPayloads() {
        // Registers the type with its codec for client-to-server play. A send needs the type
        // registered first.
        PayloadTypeRegistry.playC2S().register(BuilderRequestPayload.type, BuilderRequestPayload.codec);
    }

    public static void requestBuilderSetStar(int starLevel) {
        ClientPlayNetworking.send(new BuilderRequestPayload("set_star", starLevel, ""));
    }

    /**
     * The index is a position in the expedition's rewardPackages.
     */
    public static void requestBuilderChoosePackage(int packageIndex) {
        ClientPlayNetworking.send(new BuilderRequestPayload("choose_package", packageIndex, ""));
    }

    /**
     * The index names the booster slot, and itemName the booster chosen for it.
     */
    public static void requestBuilderSetBooster(int slotIndex, @NotNull String itemName) {
        ClientPlayNetworking.send(new BuilderRequestPayload("set_booster", slotIndex, itemName));
    }

    /**
     * Clear and launch need no operand, so they send index 0 and an empty item.
     */
    public static void requestBuilderClear() {
        ClientPlayNetworking.send(new BuilderRequestPayload("clear", 0, ""));
    }

    public static void requestBuilderLaunch() {
        ClientPlayNetworking.send(new BuilderRequestPayload("launch", 0, ""));
    }

    /** Client -> server: one builder request. */
    public record BuilderRequestPayload(@NotNull String action, int index, @NotNull String item) implements class_8710 {

        public static final class_8710.class_9154<BuilderRequestPayload> type =
                new class_8710.class_9154<>(class_2960.method_60655("atlas-common-fabric", "expedition_builder_request"));

        /**
         * Builds the codec from write and read, so the two must handle the same fields in the same
         * order: action, index, item.
         */
        public static final class_9139<class_2540, BuilderRequestPayload> codec =
                class_9139.method_56438(BuilderRequestPayload::write, BuilderRequestPayload::read);

        private static BuilderRequestPayload read(class_2540 buf) {
            // The index travels as a string, so it is parsed back here. For example, 2 is written
            // as "2" and read back as 2. A non-numeric string makes Integer.parseInt throw
            // NumberFormatException.
            return new BuilderRequestPayload(buf.method_19772(), Integer.parseInt(buf.method_19772()), buf.method_19772());
        }

        private void write(class_2540 buf) {
            buf.method_10814(action);
            buf.method_10814(Integer.toString(index));
            buf.method_10814(item);
        }

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return type;
        }
    }
}
