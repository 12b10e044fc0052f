/*
 * Wraps the futures returned by class_3227's method_17310 and method_51285 so each resolves to the
 * chunk argument instead of the original result value. Each still waits for the original future to
 * complete.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2791;
import net.minecraft.class_3227;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3227.class)
public abstract class ThreadedLevelLightEngineMixin {

    // Replaces the returned future with one that completes with the same chunk after the light work
    @Inject(method = "method_17310", at = @At("RETURN"), cancellable = true)
    private void nmlcl$asyncLightChunk(class_2791 chunk, boolean isLighted, CallbackInfoReturnable<CompletableFuture<class_2791>> cir) {
        // thenApply keeps the timing and failures of the original future: if it completes
        // exceptionally, so does the replacement, and no chunk is returned.
        cir.setReturnValue(cir.getReturnValue().thenApply(lit -> chunk));
    }

    @Inject(method = "method_51285", at = @At("RETURN"), cancellable = true)
    private void nmlcl$asyncInitializeLight(class_2791 chunk, boolean isLighted, CallbackInfoReturnable<CompletableFuture<class_2791>> cir) {
        cir.setReturnValue(cir.getReturnValue().thenApply(lit -> chunk));
    }
}
