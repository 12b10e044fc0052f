package net.minecraft;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

/** Stand-in for Minecraft's ChunkMap (class_3898): loaded chunks, their saves and unloads. */
public class class_3898 {
    public final class_4698 worker;
    public final Map<class_1923, class_2791> loaded = new LinkedHashMap<>();
    public final Queue<class_1923> toUnload = new ArrayDeque<>();

    public class_3898(class_4698 worker) {
        this.worker = worker;
    }

    /** Saves a chunk through the IO worker. */
    public boolean method_17228(class_2791 chunk) {
        class_2487 tag = new class_2487();
        tag.put("status", chunk.status);
        worker.store(chunk.pos, tag);
        return true;
    }

    /** Unloads the chunks queued for unloading. */
    public void method_20605(BooleanSupplier hasTimeLeft) {
        while (!toUnload.isEmpty()) {
            loaded.remove(toUnload.poll());
        }
    }
}
