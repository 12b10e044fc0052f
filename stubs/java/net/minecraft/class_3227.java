package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Stand-in for Minecraft's ThreadedLevelLightEngine (class_3227): lighting queued behind other work. */
public class class_3227 {
    public CompletableFuture<class_2791> method_17310(class_2791 chunk, boolean isLighted) {
        return light(chunk);
    }

    public CompletableFuture<class_2791> method_51285(class_2791 chunk, boolean isLighted) {
        return light(chunk);
    }

    private static CompletableFuture<class_2791> light(class_2791 chunk) {
        return CompletableFuture.supplyAsync(() -> chunk, CompletableFuture.delayedExecutor(10, TimeUnit.MILLISECONDS));
    }
}
