/*
 * The mod's client start, called once by the loader (fabric.mod.json names it). It registers the handshake and
 * expedition builder payloads, answers the server's challenge through the consent notice, adds the cosmetic layer
 * to both player renderers, and attaches the emoji suggestions to each chat screen and the expedition builder to
 * each PC screen opened for an expedition.
 */
package com.qualevel.client;

import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.qualevel.client.anticheat.AntiCheatPayloads;
import com.qualevel.client.anticheat.AntiCheatPayloads.ChallengePayload;
import com.qualevel.client.anticheat.AntiCheatPayloads.HwidPayload;
import com.qualevel.client.anticheat.AntiCheatPayloads.RequestPayload;
import com.qualevel.client.anticheat.ClientReport;
import com.qualevel.client.anticheat.DeviceIdentifier;
import com.qualevel.client.anticheat.NoticeScreen;
import com.qualevel.client.cosmetic.CosmeticFeatureRenderer;
import com.qualevel.client.emoji.EmojiSuggestions;
import com.qualevel.client.gui.ExpeditionBuilderWidget;
import com.qualevel.common.fabric.cosmetic.PlayerModelType;
import com.qualevel.common.fabric.safari.expedition.ExpeditionPCGUIConfiguration;
import com.qualevel.common.fabric.safari.expedition.network.SafariExpeditionNetwork;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1007;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_408;

/**
 * Fabric calls onInitializeClient once. Everything in it only registers handlers, so the real work
 * happens later, when payloads arrive, renderers are built and screens initialise.
 */
public final class ClientEntrypoint implements ClientModInitializer {
    /**
     * Serves both to look up this mod's container for the version string and as the client id
     * field of RequestPayload. orElseThrow makes the accept callback fail if no loaded mod has
     * this id.
     */
    private static final String MOD_ID = "atlas";

    @Override
    public void onInitializeClient() {
        // Payload types must be registered before the receiver below can decode a challenge or any
        // builder request is sent.
        AntiCheatPayloads.registerPayloads();
        SafariExpeditionNetwork.registerPayloads();

        ClientPlayNetworking.registerGlobalReceiver(ChallengePayload.type, (challenge, context) -> {
            // A disabled challenge is ignored: no screen opens and nothing is sent back.
            if (!challenge.isEnabled()) {
                return;
            }
            class_310 client = context.client();
            // The device id, the version and the report are gathered only inside the first
            // callback, so nothing is collected unless that callback runs. The second callback is
            // client::method_1592.
            client.method_1507(new NoticeScreen(() -> {
                String deviceId = DeviceIdentifier.getDeviceId();
                String version = FabricLoader.getInstance().getModContainer(MOD_ID).orElseThrow()
                        .getMetadata().getVersion().getFriendlyString();
                // Echoes the challenge's nonce back, so the reply can be matched to the challenge
                // that asked for it.
                ClientPlayNetworking.send(new RequestPayload(challenge.getNonce(), deviceId, MOD_ID, ClientReport.getReport(), version));
                ClientPlayNetworking.send(new HwidPayload(deviceId));
                client.method_1507(null);
            }, client::method_1592));
        });

        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, helper, context) -> {
            // Only renderers of class_1007 get the cosmetic layer. Each such renderer picks the
            // model type from its model's field_3480: true gives ALEX, false gives STEVE.
            if (entityRenderer instanceof class_1007 playerRenderer) {
                helper.register(new CosmeticFeatureRenderer(playerRenderer,
                        playerRenderer.method_4038().field_3480 ? PlayerModelType.ALEX : PlayerModelType.STEVE));
            }
        });

        // AFTER_INIT fires on every screen initialisation, so each chat screen gets fresh
        // suggestions and a fresh followed record.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof class_408 chatScreen) {
                class_342 chatField = chatScreen.field_2382;
                EmojiSuggestions suggestions = new EmojiSuggestions();
                // The field's cursor and text when the suggestions last followed them. A completion records what it
                // leaves, so Tab keeps cycling until the player changes the text.
                String[] followed = {null};
                suggestions.setListener((startIndex, shortcode) -> {
                    String text = chatField.method_1882();
                    String completion = ":" + shortcode + ":";
                    // Replaces the query, from its colon up to the cursor, with the full shortcode
                    // and keeps any text after the cursor. For example, "hi :fi" with the cursor
                    // at 6, startIndex 3 and shortcode s becomes "hi :s:", with the cursor moved
                    // to 3 plus the completion's length.
                    chatField.method_1852(text.substring(0, startIndex) + completion + text.substring(chatField.method_1881()));
                    chatField.method_1883(startIndex + completion.length(), false);
                    followed[0] = chatField.method_1881() + ":" + chatField.method_1882();
                });
                ScreenEvents.afterRender(screen).register((s, graphics, mouseX, mouseY, tickDelta) -> {
                    String text = chatField.method_1882();
                    int cursor = chatField.method_1881();
                    // Rebuilds the query only when the cursor or the text changed. For "hi :fi" at
                    // cursor 6 the start index is 3. At cursor 0, lastIndexOf is given -1 and
                    // returns -1.
                    if (!(cursor + ":" + text).equals(followed[0])) {
                        followed[0] = cursor + ":" + text;
                        suggestions.reset();
                        suggestions.updateQuery(text, cursor);
                        suggestions.setStartIndex(text.lastIndexOf(':', cursor - 1));
                    }
                    suggestions.render(graphics, client.field_1772, scaledHeight - 14);
                    suggestions.renderInline(graphics, client.field_1772, text, scaledHeight - 14);
                });
                // Returning false when handleKey consumed the key stops the chat screen from also
                // acting on it.
                ScreenKeyboardEvents.allowKeyPress(screen).register((s, key, scancode, modifiers) -> !suggestions.handleKey(key));
            } else if (screen instanceof PCGUI pc && pc.getConfiguration() instanceof ExpeditionPCGUIConfiguration configuration) {
                List<class_339> widgets = Screens.getButtons(screen);
                // Iterates over a copy because adding to the live widget list while looping over
                // it would throw ConcurrentModificationException. One builder is added for each
                // storage widget found.
                for (class_339 widget : List.copyOf(widgets)) {
                    if (widget instanceof StorageWidget storage) {
                        // The storage widget's right-hand panel, where Cobblemon puts its pasture for a pasture PC.
                        widgets.add(new ExpeditionBuilderWidget(storage, configuration,
                                storage.method_46426() + 182, storage.method_46427() - 19));
                    }
                }
            }
        });
    }
}
