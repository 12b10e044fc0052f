package com.talrenia.nomorelazychunkloader.mixin;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3756;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3756.class)
public class ImprovedNoiseMixin {
    /**
     * One static cache is shared by every class_3756 instance and keyed only by the coordinates.
     */
    private static final ConcurrentHashMap<Long, Double> NOISE_CACHE = new ConcurrentHashMap<>(4096);

    @Inject(method = "method_33658", at = @At("HEAD"), cancellable = true)
    private void nmlcl$noiseLookupCache(double x, double y, double z, CallbackInfoReturnable<Double> cir) {
        long key = nmlcl$packKey(x, y, z);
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
        NOISE_CACHE.put(nmlcl$packKey(x, y, z), cir.getReturnValue());
    }

    // Quantizes each coordinate to quarter steps and packs the low 20 bits of each into one long
    private static long nmlcl$packKey(double x, double y, double z) {
        // For example, x = 1.3 gives floor(5.2) = 5, and x = -0.1 gives -1, masked to 0xFFFFF.
        // Twenty bits span 262144 blocks, so x and x + 262144 share a key.
        int xi = ((int) Math.floor(x * 4.0)) & 0xFFFFF;
        int yi = ((int) Math.floor(y * 4.0)) & 0xFFFFF;
        int zi = ((int) Math.floor(z * 4.0)) & 0xFFFFF;
        return (long) xi | ((long) yi << 20) | ((long) zi << 40);
    }
}
