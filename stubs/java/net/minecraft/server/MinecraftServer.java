package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.class_156;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

/** Stand-in for Minecraft's MinecraftServer: one level, its spawn-area wait and the server tick. */
public class MinecraftServer {
    private final class_3324 playerList = new class_3324();
    public final class_3218 level = new class_3218(this);
    /** A server flag that the host sets; method_3816() reads it. */
    public boolean serverFlag;
    /** When the next tick is due, on class_156.method_658()'s clock. */
    public long nextTickTime = class_156.method_658();

    public class_3324 method_3760() {
        return playerList;
    }

    public boolean method_3816() {
        return serverFlag;
    }

    public long method_3826() {
        return nextTickTime;
    }

    /** Waits for the spawn area: generates chunks until all 441 are reported. */
    public void method_3774() {
        class_3215 chunkSource = level.chunkSource;
        while (chunkSource.method_17301() < 441) {
            chunkSource.generateChunk();
        }
    }

    /** One server tick, due 50 ms after the last. */
    public void method_3748(BooleanSupplier hasTimeLeft) {
        nextTickTime = class_156.method_658() + 50;
        level.tick(hasTimeLeft);
    }
}
