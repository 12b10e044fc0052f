package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.util.ChunkPredictor;

import net.minecraft.class_1923;
import net.minecraft.class_3193;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Patches {@code ChunkHolder.method_17208()} to boost the effective level
 * for chunks that the Elytra predictor flags as high-priority.
 *
 * <p>A lower level = more important. Boosting by subtracting from the
 * level makes the chunk appear more important.</p>
 */
@Mixin(class_3193.class)
public abstract class ChunkHolderPriorityMixin {

    @Shadow
    public abstract class_1923 method_13994();

    /**
     * After the real result is computed, check
     * {@link ChunkPredictor} and lower the level for any predicted chunks.
     *
     * @param cir the original return value — we can rewrite it with
     *            {@link CallbackInfoReturnable#setReturnValue(Object)}.
     */
    @Inject(method = "method_17208", at = @At("RETURN"), cancellable = true)
    private void nmlcl$boostElytraChunks(CallbackInfoReturnable<Integer> cir) {
        int originalLevel = cir.getReturnValue();

        // Only boost levels in the range 1..45
        if (originalLevel <= 0 || originalLevel > 45) {
            return;
        }

        class_1923 pos = method_13994();
        // Zero means no boost for this chunk, so the original level is kept.
        int boost = ChunkPredictor.getPriorityBoost(pos);
        if (boost == 0) return;

        // Subtract the boost, clamped to the range 1..45
        int newLevel = Math.max(1, Math.min(45, originalLevel - boost));

        // Worked values: level 33 with boost 5 gives 28; level 3 with boost 5 is clamped to 1; a
        // negative boost raises the level, capped at 45. Equal values skip setReturnValue.
        if (newLevel != originalLevel) {
            cir.setReturnValue(newLevel);
        }
    }
}
