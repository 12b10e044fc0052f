package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.manager.ChunkLoadManager;

import net.minecraft.class_3204;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Taps into {@code DistanceManager.runAllUpdates()} ({@code method_15892})
 * to detect whether chunk-generation work was present this tick.
 *
 * <p>The return value of {@code runAllUpdates()} is {@code true} when there
 * were outstanding ticket updates to process; it is reported to
 * {@link ChunkLoadManager}.</p>
 */
@Mixin(class_3204.class)
public abstract class DistanceManagerMixin {

    /**
     * After {@code runAllUpdates()} finishes, record whether it did any real
     * work, as indicated by its {@code Boolean} return value.
     */
    @Inject(method = "method_15892", at = @At("RETURN"))
    private void nmlcl$reportPendingWork(CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals treats a null return value as false. Each call overwrites the flag,
        // so hasPendingWork() sees only the latest runAllUpdates() result.
        ChunkLoadManager.setHasPendingWork(Boolean.TRUE.equals(cir.getReturnValue()));
    }
}
