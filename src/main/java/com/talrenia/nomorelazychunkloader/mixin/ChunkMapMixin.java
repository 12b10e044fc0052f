package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;
import com.talrenia.nomorelazychunkloader.manager.ChunkLoadManager;

import net.minecraft.class_2791;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rate-limits {@code ChunkMap.save(ChunkAccess)} ({@code method_17228}):
 * once {@link ModConfig#maxSavesPerTick} saves have run within a ~50 ms window,
 * further saves in that window are cancelled, report {@code false} and are retried from the
 * main-thread queue.
 */
@Mixin(class_3898.class)
public abstract class ChunkMapMixin {

    /**
     * Each ChunkMap instance has its own window and count; they are not shared.
     */
    @Unique private int nmlcl$savesThisTick = 0;
    @Unique private long nmlcl$lastWindowMs = 0;
    @Unique private boolean nmlcl$retrying = false;

    @Shadow protected abstract boolean method_17228(class_2791 chunk);

    @Inject(method = "method_17228", at = @At("HEAD"), cancellable = true)
    private void nmlcl$rateLimitSave(class_2791 chunk, CallbackInfoReturnable<Boolean> cir) {
        if (!ModConfig.asyncChunkSaving || nmlcl$retrying) return;

        // Reset per-tick counter on a ~50 ms window (each window ≈ 1 tick).
        long now = System.currentTimeMillis();
        // lastWindowMs starts at 0, so the first call always opens a window. With maxSavesPerTick
        // 12, the 13th save within 50 ms returns false.
        if (now - nmlcl$lastWindowMs > 50) {
            nmlcl$savesThisTick = 0;
            nmlcl$lastWindowMs  = now;
        }

        if (nmlcl$savesThisTick >= ModConfig.maxSavesPerTick) {
            // Skip the save in this window; the chunk is reported as not saved and saved again
            // when the main-thread queue is drained, where the drain's budget paces the retries.
            ChunkLoadManager.enqueueMainThread(() -> {
                nmlcl$retrying = true;
                method_17228(chunk);
                nmlcl$retrying = false;
            });
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }

        nmlcl$savesThisTick++;
    }
}
