/*
 * Registers a head injection into class_3754's method_12110 at Mixin priority 900. The handler
 * body is empty, so the hooked method runs as before and nothing is read or changed.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import net.minecraft.class_2791;
import net.minecraft.class_3233;
import net.minecraft.class_3754;
import net.minecraft.class_5138;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_3754.class, priority = 900)
public class NoiseChunkGeneratorMixin {
    @Inject(method = "method_12110", at = @At("HEAD"))
    private void nmlcl$buildSurfaceCompat(class_3233 region, class_5138 structureManager, class_7138 randomState, class_2791 chunk, CallbackInfo ci) {
    }
}
