/*
 * Exposes class_2867's method_12440 as callGetRegionFile, so IOWorkerMixin can get the class_2861
 * for a position; the call may throw IOException.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import java.io.IOException;

import net.minecraft.class_1923;
import net.minecraft.class_2861;
import net.minecraft.class_2867;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_2867.class)
public interface RegionFileStorageAccessor {
    @Invoker("method_12440")
    class_2861 callGetRegionFile(class_1923 pos) throws IOException;
}
