/*
 * Cuts per-tick work in class_3218 through two hooks. One cancels some method_18762 entity ticks
 * based on the distance to the nearest player. The other zeroes the random-tick speed passed to
 * method_18203 when method_658 is within 10 of method_3826.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class ServerLevelMixin {

    // Skips every other tick of non-player entities farther than the throttle range from all players
    @Inject(method = "method_18762", at = @At("HEAD"), cancellable = true)
    private void nmlcl$throttleFarEntities(class_1297 entity, CallbackInfo ci) {
        if (entity instanceof class_1657) return;

        class_3218 level = (class_3218) (Object) this;
        long gameTime = level.method_8510();

        // Adding method_5628 staggers entities so they are not all throttled on the same tick. An
        // even sum always ticks, so a far entity runs every other game tick.
        if ((gameTime + entity.method_5628()) % 2 == 0) return;

        List<? extends class_1657> players = level.method_18456();
        // With no players there is no distance to compare, so nothing is throttled.
        if (players.isEmpty()) return;

        double closestDistSq = Double.MAX_VALUE;
        double x = entity.method_23317();
        double y = entity.method_23318();
        double z = entity.method_23321();

        for (class_1657 player : players) {
            double distSq = player.method_5649(x, y, z);
            if (distSq < closestDistSq) closestDistSq = distSq;
        }

        double throttleDist = ModConfig.entityThrottleChunkRange * 16.0;
        // Distances are compared squared to avoid a square root. A range of 8 gives 128, so 16384:
        // an entity 130 away (16900) is skipped, while one at exactly 128 is not.
        double throttleDistSq = throttleDist * throttleDist;

        if (closestDistSq > throttleDistSq) {
            ci.cancel();
        }
    }

    // Drops random ticks when the server is close to its next scheduled tick time
    @ModifyVariable(method = "method_18203", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int nmlcl$throttleRandomTicks(int randomTickSpeed) {
        if (randomTickSpeed == 0) return 0;

        class_3218 level = (class_3218)(Object) this;
        if (level.method_8503().method_3816()) return randomTickSpeed;

        long now = class_156.method_658();
        long nextTick = level.method_8503().method_3826();

        // With nextTick 1000, a now of 991 drops random ticks for this call, while 990 keeps them.
        if (now > nextTick - 10) return 0;

        return randomTickSpeed;
    }
}
