package net.minecraft;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Stand-in for Minecraft's ServerChunkCache (class_3215): spawn-area generation and the chunk tick. */
public class class_3215 {
    public final class_3218 field_13945;
    public final class_3204 distanceManager = new class_3204();
    public final class_3898 chunkMap = new class_3898(new class_4698(new class_2867(), Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    })));
    public int enemiesSpawned;

    public class_3215(class_3218 level) {
        this.field_13945 = level;
    }

    /** How many spawn-area chunks are generated. */
    public int method_17301() {
        return chunkMap.loaded.size();
    }

    /** Generates the next chunk of the 21 x 21 spawn area, which adds ticket work. */
    public void generateChunk() {
        int n = chunkMap.loaded.size();
        class_1923 pos = new class_1923(n % 21 - 10, n / 21 - 10);
        chunkMap.loaded.put(pos, new class_2791(pos));
        distanceManager.pendingUpdates = true;
    }

    public void method_12127(BooleanSupplier hasTimeLeft, boolean spawnEnemies) {
        distanceManager.method_15892();
        if (spawnEnemies) {
            enemiesSpawned++;
        }
        int randomTickSpeed = field_13945.gameRules.method_8356(class_1928.RANDOM_TICK_SPEED);
        for (class_2791 chunk : chunkMap.loaded.values()) {
            field_13945.method_18203(chunk, randomTickSpeed);
        }
        chunkMap.method_20605(hasTimeLeft);
    }
}
