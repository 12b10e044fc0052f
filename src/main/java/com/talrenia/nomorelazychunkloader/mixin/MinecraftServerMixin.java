/*
 * Times each method_3748 call and rewrites the shared ModConfig.mainThreadBudgetMs from that time.
 * ServerChunkCacheMixin reads that value when draining ChunkLoadManager. A redirect also changes
 * the count that method_3774 reads from class_3215, so that check can pass early.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import java.util.function.BooleanSupplier;

import net.minecraft.class_3215;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    @Unique private long nmlcl$tickStartNano;
    @Unique private long nmlcl$baselineBudget = -1;

    @Inject(method = "method_3748", at = @At("HEAD"))
    private void nmlcl$tickStart(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        nmlcl$tickStartNano = System.nanoTime();
        // Captured once, before tickEnd first overwrites the config value, with -1 marking it
        // unset. Later ticks restore this value rather than an already adapted one.
        if (nmlcl$baselineBudget < 0) {
            nmlcl$baselineBudget = ModConfig.mainThreadBudgetMs;
        }
    }

    // Adapts the main-thread chunk budget to how long the last server tick took
    @Inject(method = "method_3748", at = @At("RETURN"))
    private void nmlcl$tickEnd(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        long elapsedMs = (System.nanoTime() - nmlcl$tickStartNano) / 1_000_000L;
        // Elapsed time is truncated to whole milliseconds, so a 9.9 ms tick counts as 9 and raises
        // the budget: baseline 10 gives 15, baseline 18 is capped at 20, and a 30 ms tick gives 5.
        if (elapsedMs < 10) {
            ModConfig.mainThreadBudgetMs = Math.min(20, nmlcl$baselineBudget + 5);
        } else if (elapsedMs < 25) {
            ModConfig.mainThreadBudgetMs = nmlcl$baselineBudget;
        } else if (elapsedMs < 40) {
            ModConfig.mainThreadBudgetMs = 5;
        } else {
            ModConfig.mainThreadBudgetMs = 2;
        }
    }

    // Reports the spawn area as complete (441 chunks) once enough chunks are generated
    @Redirect(method = "method_3774",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3215;method_17301()I"))
    private int nmlcl$safeTickingCheck(class_3215 instance) {
        int generated = instance.method_17301();
        // A budget above 10 ms needs only 25 generated chunks; otherwise 49 are needed.
        int expected = ModConfig.mainThreadBudgetMs > 10 ? 25 : 49;
        if (generated >= expected) {
            return 441;
        }
        return generated;
    }
}
