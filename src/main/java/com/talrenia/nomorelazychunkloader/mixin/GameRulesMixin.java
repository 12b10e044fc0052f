package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import net.minecraft.class_1928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Player Ticket Slimming
 *
 * <p>Hooks the integer game rule lookup ({@code method_8356}) to return 2 for
 * the spawn radius rule when the main-thread budget is above 10 ms.</p>
 */
@Mixin(class_1928.class)
public class GameRulesMixin {

    @Inject(method = "method_8356", at = @At("HEAD"), cancellable = true)
    private void nmlcl$overrideSpawnRadius(class_1928.class_4313<class_1928.class_4312> key, CallbackInfoReturnable<Integer> cir) {
        // Every other rule, and this one when the budget is 10 ms or less, falls through to the
        // normal lookup. The budget is read on every call, so changes apply immediately.
        if (key == class_1928.field_19403) {
            // Only profiles with a budget above 10 ms (the POTATO tier) get the override.
            if (ModConfig.mainThreadBudgetMs > 10) {
                cir.setReturnValue(2);
            }
        }
    }
}
