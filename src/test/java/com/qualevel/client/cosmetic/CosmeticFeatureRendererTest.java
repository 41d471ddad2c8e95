/*
 * Checks which cosmetic models the player renderer draws and where. Cosmetics are equipped through
 * EquippedCosmeticsRepository, and the test reads back the lines client.renderPlayer records for
 * the wide or slim model. Bedrock models appear as "model <id>" and custom-model-data items as
 * "item <stack> <field>", each followed by " at x,y,z". The cases cover part transforms, filtering
 * by PlayerModelType, variant replacement and an empty wardrobe. They also cover a screen
 * implementing CosmeticPreviewProvider that overrides the equipment of the player set as
 * field_1724.
 */
package com.qualevel.client.cosmetic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualevel.common.fabric.cosmetic.BedrockCosmeticModel;
import com.qualevel.common.fabric.cosmetic.Cosmetic;
import com.qualevel.common.fabric.cosmetic.CosmeticCategory;
import com.qualevel.common.fabric.cosmetic.CosmeticPreviewProvider;
import com.qualevel.common.fabric.cosmetic.CosmeticType;
import com.qualevel.common.fabric.cosmetic.CustomModelDataCosmeticModel;
import com.qualevel.common.fabric.cosmetic.EquippedCosmetic;
import com.qualevel.common.fabric.cosmetic.EquippedCosmeticsRepository;
import com.qualevel.common.fabric.cosmetic.PlayerModelType;
import com.qualevel.common.fabric.utility.Either;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CosmeticFeatureRendererTest {
    private static class_310 client;

    @BeforeAll
    static void startGame() {
        client = class_310.start();
    }

    /**
     * Builds the left side of Either, with model id atlas:name, texture atlas:name.png and a null
     * final argument.
     */
    private static Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> bedrock(String name, CosmeticType type, PlayerModelType playerModel) {
        return Either.left(new BedrockCosmeticModel(type, playerModel, class_2960.method_60655("atlas", name),
                class_2960.method_60655("atlas", name + ".png"), null));
    }

    @SafeVarargs
    private static EquippedCosmetic cosmetic(Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>... models) {
        // The second constructor argument holds the variant. It is null here;
        // aVariantsModelsReplaceTheCosmetics passes a Cosmetic there instead.
        return new EquippedCosmetic(new Cosmetic(List.of(models)), null);
    }

    private static class_746 playerWearing(Map<CosmeticCategory, EquippedCosmetic> cosmetics) {
        // A random UUID per player keys its entry in EquippedCosmeticsRepository, so players built
        // in other tests never share equipment.
        class_746 player = new class_746(UUID.randomUUID(), "Alex");
        EquippedCosmeticsRepository.setEquipped(player.method_5667(), cosmetics);
        return player;
    }

    private static double[] position(String drawn) {
        // Takes the text after the first " at ", up to the next space, and parses its
        // comma-separated numbers: "model atlas:halo at 0.0,0.0,0.0" gives {0, 0, 0}.
        return Arrays.stream(drawn.substring(drawn.indexOf(" at ") + 4).split(" ")[0].split(","))
                .mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    void headAndArmCosmeticsAreDrawnOnceAfterTheirPartTransform() {
        class_746 player = playerWearing(Map.of(
                CosmeticCategory.HAT, cosmetic(bedrock("halo", CosmeticType.HEAD, PlayerModelType.BOTH)),
                CosmeticCategory.HAND, cosmetic(Either.right(new CustomModelDataCosmeticModel(CosmeticType.LEFT_ARM,
                        new class_1799("wand-steve"), new class_1799("wand-alex"))))));

        // Both arm widths run the same checks. Only the item stack changes: wand-alex for slim
        // arms, wand-steve otherwise.
        for (boolean slim : new boolean[]{false, true}) {
            List<String> drawn = client.renderPlayer(player, slim);
            // Exactly two lines, so each cosmetic is drawn once and not repeated per model part.
            assertEquals(2, drawn.size(), drawn.toString());
            String model = drawn.stream().filter(line -> line.startsWith("model atlas:halo")).findFirst().orElseThrow();
            assertArrayEquals(new double[]{0, 0, 0}, position(model), 1e-3);
            String item = drawn.stream().filter(line -> line.startsWith("item")).findFirst().orElseThrow();
            // The item line names the stack chosen for the arm width, followed by field_4323.
            assertTrue(item.startsWith(slim ? "item wand-alex field_4323" : "item wand-steve field_4323"), item);
            // The left arm's pivot, then the item's turn and offset.
            assertArrayEquals(new double[]{0.3125, 0.75, -0.125}, position(item), 1e-3);
        }
    }

    @Test
    void aHeadItemIsPlacedAsAHeadFeature() {
        class_746 player = playerWearing(Map.of(CosmeticCategory.HAT, cosmetic(Either.right(
                new CustomModelDataCosmeticModel(CosmeticType.HEAD, new class_1799("crown"), new class_1799("crown"))))));

        String item = client.renderPlayer(player, false).get(0);

        assertTrue(item.startsWith("item crown field_4316"), item);
        // A head item sits at y=-0.25, unlike the Bedrock halo at the origin.
        assertArrayEquals(new double[]{0, -0.25, 0}, position(item), 1e-3);
    }

    @Test
    void bedrockModelsForTheOtherPlayerModelAreSkipped() {
        class_746 player = playerWearing(Map.of(CosmeticCategory.BACK, cosmetic(
                bedrock("cape_slim", CosmeticType.BODY, PlayerModelType.ALEX),
                bedrock("wings", CosmeticType.BODY, PlayerModelType.BOTH))));

        List<String> wide = client.renderPlayer(player, false);
        List<String> slim = client.renderPlayer(player, true);

        // With wide arms the ALEX-only cape is skipped and only the BOTH wings remain. Slim draws
        // both, with the cape first, as listed in the cosmetic.
        assertEquals(1, wide.size());
        assertTrue(wide.get(0).startsWith("model atlas:wings"));
        assertEquals(2, slim.size());
        assertTrue(slim.get(0).startsWith("model atlas:cape_slim"));
    }

    @Test
    void aVariantsModelsReplaceTheCosmetics() {
        class_746 player = playerWearing(Map.of(CosmeticCategory.HAT, new EquippedCosmetic(
                new Cosmetic(List.of(bedrock("hat", CosmeticType.HEAD, PlayerModelType.BOTH))),
                new Cosmetic(List.of(bedrock("hat_red", CosmeticType.HEAD, PlayerModelType.BOTH))))));

        List<String> drawn = client.renderPlayer(player, false);

        // The variant's models are drawn instead of the base ones, not in addition to them.
        assertEquals(1, drawn.size());
        assertTrue(drawn.get(0).startsWith("model atlas:hat_red "));
    }

    @Test
    void aPlayerWithNothingEquippedDrawsNothing() {
        // A player with no repository entry draws nothing rather than failing.
        assertTrue(client.renderPlayer(new class_746(UUID.randomUUID(), "Steve"), false).isEmpty());
    }

    @Test
    void aPreviewScreenShowsItsChoicesOnTheLocalPlayerOnly() {
        class_746 local = playerWearing(Map.of(
                CosmeticCategory.HAT, cosmetic(bedrock("hat", CosmeticType.HEAD, PlayerModelType.BOTH)),
                CosmeticCategory.BACK, cosmetic(bedrock("wings", CosmeticType.BODY, PlayerModelType.BOTH))));
        class_746 other = playerWearing(Map.of(CosmeticCategory.HAT, cosmetic(bedrock("hat", CosmeticType.HEAD, PlayerModelType.BOTH))));
        // The preview applies only to this player, while other remains unaffected.
        client.field_1724 = local;
        client.method_1507(new PreviewScreen(Map.of(CosmeticCategory.HAT, cosmetic(bedrock("crown", CosmeticType.HEAD, PlayerModelType.BOTH)))));

        List<String> drawn = client.renderPlayer(local, false);

        // The preview's HAT entry replaces the equipped hat. BACK, absent from the preview, keeps
        // the equipped wings.
        assertEquals(2, drawn.size());
        assertTrue(drawn.get(0).startsWith("model atlas:crown "), drawn.toString());
        assertTrue(drawn.get(1).startsWith("model atlas:wings "), drawn.toString());
        // The other player still shows its own equipped hat.
        assertTrue(client.renderPlayer(other, false).get(0).startsWith("model atlas:hat "));
        // Removes the preview screen so that later tests render without it.
        client.method_1507(null);
    }

    /**
     * Minimal screen that returns its constructor map from getPreviewedCosmetics.
     */
    private static final class PreviewScreen extends class_437 implements CosmeticPreviewProvider {
        private final Map<CosmeticCategory, EquippedCosmetic> previewed;

        PreviewScreen(Map<CosmeticCategory, EquippedCosmetic> previewed) {
            super(class_2561.method_43470("Wardrobe"));
            this.previewed = previewed;
        }

        @Override
        public Map<CosmeticCategory, EquippedCosmetic> getPreviewedCosmetics() {
            return previewed;
        }
    }
}
