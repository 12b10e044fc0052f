package com.talrenia.nomorelazychunkloader.mixin;

import net.minecraft.class_156;
import net.minecraft.class_3215;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Dynamic Mob Spawning Adjustments
 *
 * <p>Modifies the {@code spawnEnemies} argument of {@code method_12127} at its head
 * to turn enemy spawning off whenever the tick is short on time.</p>
 */
@Mixin(class_3215.class)
public abstract class DynamicMobSpawningMixin {

    @Shadow @Final public class_3218 field_13945;

    @ModifyVariable(method = "method_12127", at = @At("HEAD"), argsOnly = true)
    private boolean nmlcl$throttleSpawning(boolean spawnEnemies) {
        // An incoming false is never turned into true.
        if (!spawnEnemies) return false; // Let vanilla handle the false

        if (this.field_13945.method_8503().method_3816()) {
            // Keep the original value in this server state
            return true;
        }

        long now = class_156.method_658();
        long nextTick = this.field_13945.method_8503().method_3826();
        
        // If we are within 15ms of the scheduled next tick (or past it),
        // disable enemy spawning for this call.
        if (now > nextTick - 15) {
            // Example: with the next tick due at 1000 ms, spawning stays on at 985 and is off from
            // 986 onward.
            return false;
        }

        return true;
    }
}
