package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.BlockEntityTicker;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3898;

/**
 * Stand-in for the dedicated server's main: loads the mods as the host does, runs a small world for
 * the number of ticks given on the command line, saves a few chunks, loads one back and stops.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        // The game's Main takes option flags and runs until stopped; here the first argument, 20
        // by default, is the number of ticks run.
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);

        MinecraftServer server = new MinecraftServer();
        class_3218 level = server.level;
        class_3222 player = new class_3222(0, 64, 0);
        player.deltaMovement = new class_243(0.5, 0, 0);
        level.addEntity(player);
        class_1297 nearMob = new class_1297(8, 64, 8);
        class_1297 farMob = new class_1297(600, 64, 600);
        level.addEntity(nearMob);
        level.addEntity(farMob);
        BlockEntityTicker nearBlock = new BlockEntityTicker(new class_2338(4, 64, 4));
        BlockEntityTicker farBlock = new BlockEntityTicker(new class_2338(600, 64, 600));
        level.blockEntityTickers.add(nearBlock);
        level.blockEntityTickers.add(farBlock);

        server.method_3774();
        System.out.println("Spawn area ready after " + level.chunkSource.method_17301() + " of 441 chunks");
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        for (int i = 0; i < ticks; i++) {
            server.method_3748(() -> class_156.method_658() < server.nextTickTime);
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            Thread.sleep(Math.max(0, server.nextTickTime - class_156.method_658()));
        }

        class_3898 chunkMap = level.chunkSource.chunkMap;
        List<class_2791> chunks = new ArrayList<>(chunkMap.loaded.values()).subList(0, 8);
        int saved = 0;
        for (class_2791 chunk : chunks) {
            if (chunkMap.method_17228(chunk)) {
                saved++;
            }
        }
        chunkMap.worker.flush().join();
        Optional<class_2487> loadedBack = chunkMap.worker.method_31738(chunks.get(0).pos).join();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);

        System.out.printf("%d ticks run; the player moved to chunk %s%n", level.method_8510(), player.method_31476());
        System.out.printf("Entity ticks: near %d, far %d; block entity ticks: near %d, far %d%n",
                nearMob.tickCount, farMob.tickCount, nearBlock.ticks, farBlock.ticks);
        System.out.printf("Random ticks %d; enemy spawns %d; spawn radius rule reads %d%n", level.randomTicks,
                level.chunkSource.enemiesSpawned, level.gameRules.method_8356(class_1928.field_19403));
        System.out.printf("Saved %d of %d chunks; chunk %s loaded back: %s%n", saved, chunks.size(), chunks.get(0).pos, loadedBack);
    }
}
