/*
 * The example: starts the stand-in game, which loads the mod through its fabric.mod.json and ClientEntrypoint, then
 * plays each of the mod's jobs once as a player and a server would, and prints what comes back. It supplies only
 * input: the server's messages, the equipped cosmetics and the expedition builder data.
 */
package com.qualevel.example;

import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.qualevel.client.anticheat.AntiCheatPayloads.ChallengePayload;
import com.qualevel.client.anticheat.AntiCheatPayloads.HwidPayload;
import com.qualevel.client.anticheat.AntiCheatPayloads.RequestPayload;
import com.qualevel.client.npc.NpcDetector;
import com.qualevel.common.fabric.cosmetic.BedrockCosmeticModel;
import com.qualevel.common.fabric.cosmetic.Cosmetic;
import com.qualevel.common.fabric.cosmetic.CosmeticCategory;
import com.qualevel.common.fabric.cosmetic.CosmeticType;
import com.qualevel.common.fabric.cosmetic.CustomModelDataCosmeticModel;
import com.qualevel.common.fabric.cosmetic.EquippedCosmetic;
import com.qualevel.common.fabric.cosmetic.EquippedCosmeticsRepository;
import com.qualevel.common.fabric.cosmetic.PlayerModelType;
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
import com.qualevel.common.fabric.utility.Either;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_8710;

import org.lwjgl.glfw.GLFW;

/**
 * Runs every scenario in sequence against one client, so later sections see the state earlier ones
 * left behind, such as the player stored on the client and the screen currently open.
 */
public final class Example {

    /**
     * Each section feeds input to the client and then drains the outgoing queue with
     * takeSentToServer, so a printed list holds only the payloads queued since the previous drain.
     */
    public static void main(String[] args) {
        class_310 client = class_310.start();

        System.out.println("== Handshake: the server sends a challenge, the player clicks \"I Agree\"");
        // The receiver in ClientEntrypoint returns early when isEnabled is false, so the true
        // third argument is what makes the notice screen open here.
        ClientPlayNetworking.deliverFromServer(new ChallengePayload("nonce-42", new byte[]{7, 1, 9}, true, 1767225600L, 3, 2, 1000));
        System.out.println("screen: " + client.field_1755.getClass().getSimpleName());
        // Clicking at this position is expected to run the notice's accept callback, which queues
        // a RequestPayload and then a HwidPayload, in that order, before passing null to
        // method_1507.
        client.click(320, 335);
        // Both payloads from the accept callback come back in one drain, so each is matched by its
        // type and printed with its own fields.
        for (class_8710 payload : ClientPlayNetworking.takeSentToServer()) {
            if (payload instanceof RequestPayload request) {
                System.out.println("server got request: nonce=" + request.getChallenge() + " client=" + request.getClientId()
                        + " version=" + request.getModpackVersion() + " device=" + request.getHwidHash());
                System.out.println("  report: " + request.getModList());
            } else if (payload instanceof HwidPayload hwid) {
                System.out.println("server got device id: " + hwid.getHwid());
            }
        }
        // This shows the effect of the accept callback's method_1507(null) call.
        System.out.println("screen after agreeing: " + client.field_1755);

        System.out.println("\n== NPC detection");
        // The three players differ in one way each: a random-looking name, a team named NPC, or
        // neither, so the output shows how the detector treats each case.
        class_742 generated = new class_742(UUID.randomUUID(), "Xk4mP9qLr2Tz8WbN");
        class_742 teamed = new class_742(UUID.randomUUID(), "Guide");
        teamed.setTeam(new class_268("NPC"));
        for (class_742 player : List.of(generated, teamed, new class_742(UUID.randomUUID(), "Steve"))) {
            System.out.println(player.method_5477().getString() + " is an NPC player: " + NpcDetector.isNpcPlayer(player));
        }

        System.out.println("\n== Cosmetics: a halo and a wand, on the wide and the slim player model");
        // The cosmetics below are keyed by this player's UUID from method_5667, and both
        // renderPlayer calls draw this same player.
        class_746 player = new class_746(UUID.randomUUID(), "Alex");
        client.field_1724 = player;
        // Fits PlayerModelType.BOTH, so the same halo applies to the wide and the slim render.
        BedrockCosmeticModel halo = new BedrockCosmeticModel(CosmeticType.HEAD, PlayerModelType.BOTH,
                class_2960.method_60655("atlas-common-fabric", "geo/halo"),
                class_2960.method_60655("atlas-common-fabric", "textures/cosmetic/halo.png"), "animation.halo.spin");
        // The stacks follow the record's field order, steveStack then alexStack, so #1001 belongs
        // to the wide model and #1002 to the slim one.
        CustomModelDataCosmeticModel wand = new CustomModelDataCosmeticModel(CosmeticType.RIGHT_ARM,
                new class_1799("stick#1001"), new class_1799("stick#1002"));
        // setEquipped stores a Map.copyOf of this map and replaces anything held before.
        // Cosmetic's list type puts Bedrock models on the left and custom model data models on the
        // right, and the null second argument means no variant is chosen.
        EquippedCosmeticsRepository.setEquipped(player.method_5667(), Map.of(
                CosmeticCategory.HAT, new EquippedCosmetic(new Cosmetic(List.of(Either.left(halo))), null),
                CosmeticCategory.HAND, new EquippedCosmetic(new Cosmetic(List.of(Either.right(wand))), null)));
        client.renderPlayer(player, false).forEach(line -> System.out.println("wide: " + line));
        client.renderPlayer(player, true).forEach(line -> System.out.println("slim: " + line));

        System.out.println("\n== Emoji suggestions: type \"hi :fi\" in chat, then Tab twice");
        client.method_1507(new class_408(""));
        // With the cursor after "hi :fi", the chat hook takes lastIndexOf(':', 5) = 3 as the start
        // index, so the query is the text after that colon.
        client.type("hi :fi");
        client.render(0, 0).stream().filter(line -> line.contains(":fi")).forEach(line -> System.out.println("popup: " + line));
        // handleKey reports Tab as consumed, so allowKeyPress returns false and the chat field
        // does not handle the key itself.
        client.pressKey(GLFW.GLFW_KEY_TAB);
        // Between Tabs the hook sees the cursor and text it recorded after the completion, so it
        // does not reset, and the next Tab keeps cycling.
        client.render(0, 0);
        // After a completion the field reads "hi :" plus the shortcode and a closing colon, with
        // the cursor at its end.
        System.out.println("after Tab: " + ((class_408) client.field_1755).field_2382.method_1882());
        client.pressKey(GLFW.GLFW_KEY_TAB);
        client.render(0, 0).stream().filter(line -> line.contains("font=")).forEach(line -> System.out.println("preview: " + line));
        System.out.println("after Tab: " + ((class_408) client.field_1755).field_2382.method_1882());

        System.out.println("\n== Expedition builder in the PC");
        ExpeditionPCGUIConfiguration configuration = new ExpeditionPCGUIConfiguration();
        // AFTER_INIT adds an ExpeditionBuilderWidget beside each StorageWidget, because the
        // configuration is an ExpeditionPCGUIConfiguration.
        client.method_1507(new PCGUI(configuration));
        // builderData is still null here, so the builder panels have nothing to draw from yet.
        client.render(0, 0).forEach(line -> System.out.println("loading: " + line));
        // Here starLevel is 2, success chance 80, duration 90 against a base of 120, selectedCount
        // 1 and requiredTeamSize 3, so the balloon team shows three slots with only the first
        // filled. The single success slot has no booster selected and offers 2 Lucky Charms.
        configuration.getBuilderData().set(new ExpeditionBuilderData(
                new BalloonData(new ExpeditionDefinitionData("Ember Crater", false, null, null,
                        new ExpeditionTier("Tier II", 0xE07A2E), "ember_crater", List.of("fire", "rock"),
                        List.of(new ExpeditionRewardPackage(List.of(new ExpeditionRewardItem("Fire Stone", 2),
                                new ExpeditionRewardItem("Charcoal", 1))))), "Volcanic Ridge"),
                2, 80, 90, 120, 1, 3,
                List.of(new RequirementStatusData("Type: Fire", true), new RequirementStatusData("Average level 30", false)),
                "Commit 2 more Pokémon", false, 0,
                List.of(new BuilderBoosterSlotData(BoosterSlotType.SUCCESS, null,
                        List.of(new BoosterCountData(ExpeditionBoosterItem.LUCKY_CHARM, 2))))));
        client.render(0, 0).forEach(line -> System.out.println("builder: " + line));
        client.click(444, 140);
        client.click(480, 355);
        client.click(440, 395);
        // Prints the BuilderRequestPayload records these clicks queued, each showing its action,
        // index and item.
        ClientPlayNetworking.takeSentToServer().forEach(request -> System.out.println("server got: " + request));

        System.out.println("\n== A second challenge, declined");
        // Still enabled, so the notice opens again for the new nonce.
        ClientPlayNetworking.deliverFromServer(new ChallengePayload("nonce-43", new byte[0], true, 1767225600L, 3, 2, 1000));
        client.click(320, 365);
        // The accept callback never ran for this challenge, so no handshake payload is queued, and
        // isRunning shows the effect of the decline path.
        System.out.println("game running: " + client.isRunning() + ", sent: " + ClientPlayNetworking.takeSentToServer());
    }
}
