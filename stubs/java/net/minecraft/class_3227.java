package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's ThreadedLevelLightEngine (class_3227): light work waits in a queue until the engine runs it. */
public class class_3227 {
    public final Queue<Runnable> queued = new ArrayDeque<>();

    public CompletableFuture<class_2791> method_17310(class_2791 chunk, boolean isLighted) {
        return light(chunk);
    }

    public CompletableFuture<class_2791> method_51285(class_2791 chunk, boolean isLighted) {
        return light(chunk);
    }

    private CompletableFuture<class_2791> light(class_2791 chunk) {
        CompletableFuture<class_2791> lit = new CompletableFuture<>();
        queued.add(() -> lit.complete(chunk));
        return lit;
    }
}
