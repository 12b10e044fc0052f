package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5562;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Block Entity Tick Throttling
 *
 * <p>Redirects the {@code TickingBlockEntity.tick()} call inside the level's
 * block entity tick loop to skip some block entities far from all players.</p>
 */
@Mixin(class_1937.class)
public abstract class BlockEntityThrottlingMixin {

    @Redirect(
        method = "method_18471",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_5562;method_31703()V"
        )
    )
    private void nmlcl$throttleBlockEntities(class_5562 ticker) {
        class_1937 level = (class_1937)(Object)this;

        // Don't throttle client-side ticks — we only optimize server-side work.
        if (level.method_8608()) {
            ticker.method_31703();
            return;
        }

        // 1. Alternating gate: on each tick, half of all BEs always run.
        class_2338 pos = ticker.method_31705();
        long gameTime  = level.method_8510();
        // The parity of gameTime + x + z makes each block entity run on every other tick, with
        // neighbours along x or z alternating. Negative sums give -1 rather than 1 under %, but
        // only == 0 is tested, so the split still holds.
        if (((gameTime + pos.method_10263() + pos.method_10260()) % 2) == 0) {
            ticker.method_31703();
            return;
        }

        // 2. Distance gate: the other half only run when a player is within range.
        List<? extends class_1657> players = level.method_18456();
        // With no players there is nothing to measure against, so every block entity ticks.
        if (players.isEmpty()) {
            ticker.method_31703();
            return;
        }

        double closestDistSq = Double.MAX_VALUE;
        double x = pos.method_10263();
        double y = pos.method_10264();
        double z = pos.method_10260();

        for (class_1657 player : players) {
            double distSq = player.method_5649(x, y, z);
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
            }
        }

        // Range in blocks is entityThrottleChunkRange chunks.
        double throttleDist = ModConfig.entityThrottleChunkRange * 16.0;
        // The check compares squared values: range 4 is 64 blocks, which is 4096 squared. y is
        // passed to the distance call as well.
        double throttleDistSq = throttleDist * throttleDist;

        if (closestDistSq > throttleDistSq) {
            // A skipped block entity simply gets no tick call during this game tick.
            return;
        }

        ticker.method_31703();
    }
}
