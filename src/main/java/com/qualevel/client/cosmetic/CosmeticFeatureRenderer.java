/*
 * Draws a player's equipped cosmetics as a feature layer. Each render call walks every
 * CosmeticCategory, takes the cosmetic from the local preview screen or from the repository, and
 * sends each of its models to a body-slot handler. Each model is either a Bedrock model drawn by
 * CosmeticModelRenderer or a custom-model-data item drawn through the client's item renderer. The
 * slot chooses a transform that places the matrix stack against the player model part before
 * drawing. A RenderContext bundles the per-call arguments so that every helper uses the same
 * values.
 */
package com.qualevel.client.cosmetic;

import com.qualevel.client.model.CosmeticModelRenderer;
import com.qualevel.common.fabric.cosmetic.BedrockCosmeticModel;
import com.qualevel.common.fabric.cosmetic.CosmeticCategory;
import com.qualevel.common.fabric.cosmetic.CosmeticPreviewProvider;
import com.qualevel.common.fabric.cosmetic.CosmeticType;
import com.qualevel.common.fabric.cosmetic.CustomModelDataCosmeticModel;
import com.qualevel.common.fabric.cosmetic.EquippedCosmetic;
import com.qualevel.common.fabric.cosmetic.EquippedCosmeticsRepository;
import com.qualevel.common.fabric.cosmetic.PlayerModelType;
import com.qualevel.common.fabric.utility.Either;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.Getter;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_976;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class CosmeticFeatureRenderer extends class_3887<class_742, class_591<class_742>> {
	@Getter
	private static final int layerId = 889742637;
	/**
	 * Selects what gets drawn. Bedrock models whose getPlayerModel is neither BOTH nor this value
	 * are skipped, and custom models pick their Steve or Alex stack from it.
	 */
	@Getter
	@NotNull
	private final PlayerModelType playerModelType;

	public CosmeticFeatureRenderer(@NotNull class_3883<class_742, class_591<class_742>> context, @NotNull PlayerModelType playerModelType) {
		super(context);
		this.playerModelType = playerModelType;
	}

	public void renderCosmetics(@NotNull class_4587 matrices,
								@NotNull class_4597 buffers,
								int light,
								@NotNull class_742 entity,
								float limbSwing,
								float limbSwingAnimationProgress,
								float tickDelta,
								float headYaw,
								float headPitch,
								float scale) {
		var model = this.method_17165();
		// tickDelta is stored in the context's ageInTicks slot. limbSwing,
		// limbSwingAnimationProgress, headPitch and scale are not carried into the context.
		var context = new RenderContext(matrices, buffers, light, entity, headYaw, tickDelta, model);
		// Fetched once per call. It is non-null only when the entity is the client's own
		// field_1724 player and the screen in field_1755 is a CosmeticPreviewProvider.
		var previews = this.getLocalPreviewCosmetics(entity);

		for (CosmeticCategory category : CosmeticCategory.values()) {
			EquippedCosmetic cosmetic;
			// A preview entry overrides the repository for its category only. Categories missing
			// from the map fall back to the equipped cosmetic, and a null from either source skips
			// the category.
			if (previews != null && previews.containsKey(category)) {
				cosmetic = previews.get(category);
			} else {
				cosmetic = EquippedCosmeticsRepository.getCosmetic(
						entity.method_5667(),
						category
				);
			}

			if (cosmetic == null) {
				continue;
			}

			this.renderEquippedCosmetic(
					cosmetic,
					context
			);
		}
	}

	private void renderEquippedCosmetic(EquippedCosmetic cosmetic, RenderContext context) {
		List<Either<BedrockCosmeticModel, CustomModelDataCosmeticModel>> models;

		// The variant's list replaces the base cosmetic's list only when both the variant and its
		// list are non-null. An empty variant list still replaces it, so nothing is drawn.
		if (cosmetic.getVariant() != null && cosmetic.getVariant().getModels() != null) {
			models = cosmetic.getVariant().getModels();
		} else {
			models = cosmetic.getCosmetic().getModels();
		}

		for (var either : models) {
			// The slot type is read from whichever side the Either holds. Types other than the
			// four switch cases draw nothing.
			var type = either.fold(
					BedrockCosmeticModel::getType,
					CustomModelDataCosmeticModel::getType
			);

			switch (type) {
				case HEAD -> this.renderHead(context, either);
				case LEFT_ARM -> this.renderArm(context, either, class_1306.field_6182);
				case RIGHT_ARM -> this.renderArm(context, either, class_1306.field_6183);
				case BODY -> this.renderBody(context, either);
			}
		}
	}

	@Nullable
	private Map<CosmeticCategory, EquippedCosmetic> getLocalPreviewCosmetics(class_1657 entity) {
		var client = class_310.method_1551();

		if (!entity.equals(client.field_1724)) {
			return null;
		}

		if (!(client.field_1755 instanceof CosmeticPreviewProvider provider)) {
			return null;
		}

		return provider.getPreviewedCosmetics();
	}

	private void renderHead(RenderContext context, Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> either) {
		// Both transforms apply the same field_3398 part transform. The custom-model version then
		// also calls class_976.method_32798 with false before the item is drawn.
		Consumer<class_4587> bedrockTransform = matrices -> {
			this.method_17165().field_3398.method_22703(matrices);
		};

		Consumer<class_4587> customModelTransform = matrices -> {
			this.method_17165().field_3398.method_22703(matrices);
			class_976.method_32798(matrices, false);
		};

		either.fold(
				model -> {
					this.renderBedrockModel(context, model, bedrockTransform);
					return null;
				},
				custom -> {
					this.renderCustomModel(context, custom, customModelTransform);
					return null;
				}
		);
	}

	private void renderArm(RenderContext context, Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> either, class_1306 arm) {
		Consumer<class_4587> bedrockTransform = matrices -> {
			this.method_17165().method_2803(arm, matrices);

			// The two arms mirror each other. For field_6182 the Bedrock model turns 90 degrees
			// and shifts 0.45; for the other arm it turns -90 and shifts -0.45. Both arms use the
			// same -0.27 offset.
			var angle = arm == class_1306.field_6182
					? 90.0F
					: -90.0F;
			var offset = arm == class_1306.field_6182
					? 0.45F
					: -0.45F;

			matrices.method_22907(class_7833.field_40718.rotationDegrees(angle));
			matrices.method_46416(offset, -0.27F, 0.0F);
		};

		Consumer<class_4587> customModelTransform = matrices -> {
			this.method_17165().method_2803(arm, matrices);

			// Custom items use different axes and angles from the Bedrock path. For field_6182
			// they get x -90 and y 180, and for the other arm x 90 and y -180, followed by a
			// shared offset of 0, 0.125, -0.625.
			var x = arm == class_1306.field_6182
					? -90.0F
					: 90.0F;
			var y = arm == class_1306.field_6182
					? 180.0F
					: -180.0F;

			matrices.method_22907(class_7833.field_40714.rotationDegrees(x));
			matrices.method_22907(class_7833.field_40716.rotationDegrees(y));
			matrices.method_46416(0.0F, 0.125F, -0.625F);
		};

		either.fold(
				model -> {
					this.renderBedrockModel(context, model, bedrockTransform);
					return null;
				},
				custom -> {
					this.renderCustomModel(context, custom, customModelTransform);
					return null;
				}
		);
	}

	private void renderBody(RenderContext context, Either<BedrockCosmeticModel, CustomModelDataCosmeticModel> either) {
		Consumer<class_4587> bedrockTransform = matrices -> {
			this.method_17165().field_3391.method_22703(matrices);
		};

		Consumer<class_4587> customModelTransform = matrices -> {
			this.method_17165().field_3391.method_22703(matrices);
			class_976.method_32798(matrices, false);
		};

		either.fold(
				model -> {
					this.renderBedrockModel(context, model, bedrockTransform);
					return null;
				},
				custom -> {
					this.renderCustomModel(context, custom, customModelTransform);
					return null;
				}
		);
	}

	private void renderBedrockModel(RenderContext context, BedrockCosmeticModel model, Consumer<class_4587> transformationsSetter) {
		// Models built for the other player model type return before anything touches the matrix
		// stack. As a result, a skipped model never leaves a method_22903 without its matching
		// method_22909.
		if (model.getPlayerModel() != PlayerModelType.BOTH && model.getPlayerModel() != this.getPlayerModelType()) {
			return;
		}

		// The slot transform runs after method_22903 and before the draw, and method_22909 follows
		// the draw. Keep this order so every model starts from the same incoming stack.
		context.matrices.method_22903();
		transformationsSetter.accept(context.matrices);

		CosmeticModelRenderer.INSTANCE.renderModel(
				model.getModel(),
				model,
				model.getTexture(),
				context.matrices,
				context.buffers,
				context.light,
				context.headYaw,
				model.getAnimation(),
				context.player.field_6012
		);

		context.matrices.method_22909();
	}

	private void renderCustomModel(RenderContext context, CustomModelDataCosmeticModel model, Consumer<class_4587> transformationsSetter) {
		// Only LEFT_ARM models use field_4323. Every other slot, including RIGHT_ARM, uses
		// field_4316.
		var transformMode = model.getType() == CosmeticType.LEFT_ARM
				? class_811.field_4323
				: class_811.field_4316;

		context.matrices.method_22903();
		transformationsSetter.accept(context.matrices);

		var itemRenderer = class_310.method_1551().method_1480();

		itemRenderer.method_23177(
				context.player,
				this.getPlayerModelType() == PlayerModelType.STEVE
						? model.getSteveStack()
						: model.getAlexStack(),
				transformMode,
				false,
				context.matrices,
				context.buffers,
				context.player.method_37908(),
				context.light,
				class_4608.field_21444,
				context.player.method_5628() + transformMode.ordinal()
		);

		context.matrices.method_22909();
	}

	@Override
	public void method_4199(
			class_4587 matrices,
			class_4597 vertexConsumers,
			int light,
			class_742 player,
			float limbSwing,
			float limbSwingAnimationProgress,
			float tickDelta,
			float headYaw,
			float headPitch,
			float scale
	) {
		// The overridden layer entry point only forwards its arguments to renderCosmetics, which
		// other code can also call directly.
		this.renderCosmetics(matrices, vertexConsumers, light, player, limbSwing, limbSwingAnimationProgress, tickDelta, headYaw, headPitch, scale);
	}

	/**
	 * A fresh instance is built on every renderCosmetics call, so no context is shared between
	 * calls. All fields are final.
	 */
	public static class RenderContext {
		public final class_4587 matrices;
		public final class_4597 buffers;
		public final int light;
		public final class_1657 player;
		public final float headYaw;
		public final float ageInTicks;
		public final class_591<class_742> model;

		public RenderContext(class_4587 matrices, class_4597 buffers, int light, class_1657 player, float headYaw, float ageInTicks, class_591<class_742> model) {
			this.matrices = matrices;
			this.buffers = buffers;
			this.light = light;
			this.player = player;
			this.headYaw = headYaw;
			this.ageInTicks = ageInTicks;
			this.model = model;
		}
	}
}
