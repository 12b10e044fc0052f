package com.talrenia.nomorelazychunkloader.mixin;

import java.util.function.BooleanSupplier;

import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Patches {@code ChunkMap.processUnloads(BooleanSupplier)} ({@code method_20605})
 * to skip unload processing entirely when the supplied time check reports
 * that no time is left, though never twice in a row.
 */
@Mixin(class_3898.class)
public abstract class ChunkMapUnloadMixin {

    @Unique private boolean nmlcl$skippedLast = false;

    @Inject(
        method = "method_20605",
        at = @At("HEAD"),
        cancellable = true
    )
    private void nmlcl$skipUnloadsWhenBusy(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        // The supplier is evaluated at most once, at entry; when it returns true, or the last call
        // was skipped, this hook leaves the method unchanged, so its own minimum of unloads runs.
        nmlcl$skippedLast = !nmlcl$skippedLast && !hasTimeLeft.getAsBoolean();
        if (nmlcl$skippedLast) {
            // No time left — cancel the whole method so we don't waste any cycles.
            ci.cancel();
        }
    }
}
