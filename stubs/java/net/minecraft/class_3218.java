package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's ServerLevel (class_3218): its entities, chunk cache, rules and tick. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    public final class_1928 gameRules = new class_1928();
    public final class_3215 chunkSource = new class_3215(this);
    public final List<class_1297> entities = new ArrayList<>();
    public int randomTicks;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
        if (entity instanceof class_3222 player) {
            players.add(player);
            server.method_3760().method_14571().add(player);
        }
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        chunkSource.method_12127(hasTimeLeft, true);
        // Every entity is ticked wherever it is, unlike the game's ServerLevel, which skips
        // entities outside entity-ticking chunks.
        for (class_1297 entity : entities) {
            method_18762(entity);
        }
        method_18471();
    }

    /** Ticks one entity. */
    public void method_18762(class_1297 entity) {
        entity.tick();
    }

    /** Ticks one chunk: randomTickSpeed random ticks. */
    public void method_18203(class_2791 chunk, int randomTickSpeed) {
        randomTicks += randomTickSpeed;
    }
}
