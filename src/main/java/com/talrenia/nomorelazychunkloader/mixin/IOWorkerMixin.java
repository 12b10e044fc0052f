/*
 * Replaces class_4698's method_31738 chunk read. A head injection builds its own future, queues
 * the work through the shadowed method_23709 and returns that future at once. In the task, an
 * entry in field_21500 for the position is served before the region file is used. Otherwise the
 * stream comes through RegionFileStorageAccessor and ChunkLoadManager parses it. The future
 * completes on whichever thread finishes the work.
 */
package com.talrenia.nomorelazychunkloader.mixin;

import com.mojang.datafixers.util.Either;
import com.talrenia.nomorelazychunkloader.manager.ChunkLoadManager;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2861;
import net.minecraft.class_2867;
import net.minecraft.class_4698;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4698.class)
public abstract class IOWorkerMixin {

    @Unique
    private static final Logger NMLCL_LOGGER = LogManager.getLogger();

    @Shadow @Final private Map<class_1923, ?> field_21500;
    @Shadow @Final private class_2867 field_21499;

    @Shadow protected abstract <T> CompletableFuture<T> method_23709(Supplier<Either<T, Exception>> task);

    @Inject(method = "method_31738", at = @At("HEAD"), cancellable = true)
    private void nmlcl$parallelLoadAsync(class_1923 chunkPos, CallbackInfoReturnable<CompletableFuture<Optional<class_2487>>> cir) {
        // Every path below completes this future by hand; the future that method_23709 returns is
        // not used.
        CompletableFuture<Optional<class_2487>> future = new CompletableFuture<>();

        method_23709(() -> {
            Object pendingStore = this.field_21500.get(chunkPos);
            if (pendingStore != null) {
                // A write is still pending: take its NBT from the first compound-typed field
                try {
                    class_2487 data = null;
                    // Takes the first declared field whose type is exactly class_2487. Fields of
                    // superclasses and of subclass types are not checked. If none matches, data
                    // stays null and callers get Optional.empty().
                    for (Field field : pendingStore.getClass().getDeclaredFields()) {
                        if (field.getType() == class_2487.class) {
                            field.setAccessible(true);
                            data = (class_2487) field.get(pendingStore);
                            break;
                        }
                    }
                    future.complete(Optional.ofNullable(data));
                } catch (Exception e) {
                    future.completeExceptionally(e);
                }
                return Either.left(null);
            }

            try {
                // The double cast is needed because Mixin applies RegionFileStorageAccessor to
                // class_2867 at runtime, so the compiler cannot see that interface on the field's
                // type.
                class_2861 regionFile = ((RegionFileStorageAccessor) (Object) this.field_21499).callGetRegionFile(chunkPos);
                DataInputStream inputStream = regionFile.method_21873(chunkPos);

                if (inputStream != null) {
                    // NBT parsing is moved off the IO worker onto the mod's own executor
                    ChunkLoadManager.submitAsync(() -> {
                        // The parse task owns the stream and closes it with try-with-resources, so
                        // the IO task must not close it after submitting.
                        try (inputStream) {
                            class_2487 tag = class_2507.method_10627(inputStream);
                            future.complete(Optional.ofNullable(tag));
                        } catch (Exception e) {
                            NMLCL_LOGGER.warn("Failed to parallel read chunk NBT {}", chunkPos, e);
                            future.completeExceptionally(e);
                        }
                    });
                } else {
                    future.complete(Optional.empty());
                }
            } catch (Exception e) {
                NMLCL_LOGGER.warn("Failed to read chunk from disk {}", chunkPos, e);
                // Any exception thrown while getting the region file or opening the stream,
                // including IOException from callGetRegionFile, reaches callers as an
                // exceptionally completed future.
                future.completeExceptionally(e);
            }

            return Either.left(null);
        });

        cir.setReturnValue(future);
    }
}
