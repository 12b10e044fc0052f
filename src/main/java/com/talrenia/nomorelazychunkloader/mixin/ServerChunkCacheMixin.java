/*
 * Drains ChunkLoadManager's main-thread queue around each method_12127 call. The time budget is
 * sized from how long the previous call took and from ModConfig.mainThreadBudgetMs, which
 * MinecraftServerMixin rewrites every server tick.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;
import com.talrenia.nomorelazychunkloader.manager.ChunkLoadManager;

import java.util.function.BooleanSupplier;

import net.minecraft.class_3215;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3215.class)
public abstract class ServerChunkCacheMixin {
    @Unique private long nmlcl$lastTickDuration = 0;
    @Unique private long nmlcl$tickStart = 0;

    @Inject(method = "method_12127", at = @At("HEAD"))
    private void nmlcl$onTickHead(BooleanSupplier hasTimeLeft, boolean spawnEnemies, CallbackInfo ci) {
        this.nmlcl$tickStart = System.currentTimeMillis();

        // Smaller drain budget the longer the previous chunk tick took
        long budget;
        // lastTickDuration starts at 0, so the first call uses the full configured budget. A later
        // 18 ms tick with budget 15 gives 7, by integer division.
        if (nmlcl$lastTickDuration < 10) {
            budget = ModConfig.mainThreadBudgetMs;
        } else if (nmlcl$lastTickDuration < 25) {
            budget = ModConfig.mainThreadBudgetMs / 2;
        } else if (nmlcl$lastTickDuration < 40) {
            budget = 5;
        } else {
            budget = 2;
        }

        ChunkLoadManager.drainMainThreadQueue(budget);
    }

    @Inject(method = "method_12127", at = @At("RETURN"))
    private void nmlcl$onTickReturn(BooleanSupplier hasTimeLeft, boolean spawnEnemies, CallbackInfo ci) {
        this.nmlcl$lastTickDuration = System.currentTimeMillis() - this.nmlcl$tickStart;

        if (ChunkLoadManager.hasPendingWork() && this.nmlcl$lastTickDuration < 20) {
            // Runs after the duration is taken, so, unlike the head drain, its time is not counted
            // next tick. The budget is a third of the config value capped at 5: 15 gives 5, and 2
            // gives 0.
            ChunkLoadManager.drainMainThreadQueue(Math.min(5, ModConfig.mainThreadBudgetMs / 3));
        }
    }
}
