/*
 * Memoises the most recent biome lookup per thread. The HEAD hook returns the stored biome when
 * the entry matches the requested coordinates, and the RETURN hook records every computed result.
 * A ThreadLocal keeps each worker thread's entry separate from the others.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.util.ClimateCacheEntry;

import net.minecraft.class_1959;
import net.minecraft.class_4766;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches the last biome sample per thread.
 *
 * <p>When {@code method_38109} is called again with the same coordinates,
 * the cached biome is returned instead of sampling again.</p>
 */
@Mixin(value = class_4766.class)
public abstract class ClimateSamplerMixin {

    /**
     * Each sampler instance holds its own ThreadLocal, and a thread's entry is created on its
     * first get().
     */
    @Unique
    private final ThreadLocal<ClimateCacheEntry> nmlcl$cache = ThreadLocal.withInitial(ClimateCacheEntry::new);

    @Inject(method = "method_38109", at = @At("HEAD"), cancellable = true)
    private void nmlcl$getCachedBiome(int x, int y, int z, class_6544.class_6552 sampler, CallbackInfoReturnable<class_6880<class_1959>> cir) {
        ClimateCacheEntry entry = nmlcl$cache.get();
        if (entry.isValid(x, y, z)) {
            // Setting a return value in this cancellable hook ends the method here, so neither the
            // sampling nor the RETURN hook runs, and the entry stays as it was.
            cir.setReturnValue(entry.getBiome());
        }
    }

    @Inject(method = "method_38109", at = @At("RETURN"))
    private void nmlcl$setCachedBiome(int x, int y, int z, class_6544.class_6552 sampler, CallbackInfoReturnable<class_6880<class_1959>> cir) {
        ClimateCacheEntry entry = nmlcl$cache.get();
        // Stores the coordinates together with whatever biome the real lookup returned, replacing
        // the thread's previous entry.
        entry.update(x, y, z, cir.getReturnValue());
    }
}
