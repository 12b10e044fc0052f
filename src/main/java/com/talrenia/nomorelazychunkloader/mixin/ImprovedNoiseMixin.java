package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3756;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3756.class)
public class ImprovedNoiseMixin {
    /**
     * One static cache is shared by every class_3756 instance and keyed by the instance and the
     * coordinates.
     */
    private static final ConcurrentHashMap<List<Object>, Double> NOISE_CACHE = new ConcurrentHashMap<>(4096);

    @Inject(method = "method_33658", at = @At("HEAD"), cancellable = true)
    private void nmlcl$noiseLookupCache(double x, double y, double z, CallbackInfoReturnable<Double> cir) {
        List<Object> key = nmlcl$cacheKey(this, x, y, z);
        Double cached = NOISE_CACHE.get(key);
        if (cached != null) {
            cir.setReturnValue(cached);
            cir.cancel();
        }
    }

    @Inject(method = "method_33658", at = @At("RETURN"))
    private void nmlcl$noiseStoreCache(double x, double y, double z, CallbackInfoReturnable<Double> cir) {
        // When the cache reaches ModConfig.noiseCacheMaxSize, it is emptied completely rather than
        // having single entries evicted.
        if (NOISE_CACHE.size() >= ModConfig.noiseCacheMaxSize) {
            NOISE_CACHE.clear();
        }
        NOISE_CACHE.put(nmlcl$cacheKey(this, x, y, z), cir.getReturnValue());
    }

    // Keys a value by its noise instance and its exact coordinates, as each gives its own value
    private static List<Object> nmlcl$cacheKey(Object noise, double x, double y, double z) {
        return List.of(noise, x, y, z);
    }
}
