/*
 * Checks the smaller rules that the JobsTest features rest on: tier edges and the profile matrix,
 * drain budgets, ticket level limits, the cases exempt from throttling, the checks made when a
 * tick runs late, save limits, failed loads and the two caches. Like JobsTest, it writes ModConfig
 * and HardwareProfile fields directly and relies on HostTest to restore them after each test.
 */
package com.talrenia.nomorelazychunkloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrenia.nomorelazychunkloader.config.ModConfig;
import com.talrenia.nomorelazychunkloader.hardware.AdaptiveConfig;
import com.talrenia.nomorelazychunkloader.hardware.CpuTier;
import com.talrenia.nomorelazychunkloader.hardware.GpuTier;
import com.talrenia.nomorelazychunkloader.hardware.HardwareProfile;
import com.talrenia.nomorelazychunkloader.manager.ChunkLoadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2867;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3756;
import net.minecraft.class_3898;
import net.minecraft.class_4698;
import net.minecraft.class_4766;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends HostTest {

    @Test
    void cpuAndGpuTiersAndTheProfileMatrix() {
        // 4 threads is POTATO, 5 and 8 are MID, and 9 is HIGH, so the edges lie between 4 and 5
        // and between 8 and 9.
        assertEquals(List.of(CpuTier.POTATO, CpuTier.MID, CpuTier.MID, CpuTier.HIGH),
                IntStream.of(4, 5, 8, 9).mapToObj(CpuTier::fromThreadCount).toList());
        for (int threads : new int[] {4, 8, 16}) {
            HardwareProfile.logicalThreads = threads;
            HardwareProfile.cpuTier = CpuTier.fromThreadCount(threads);
            AdaptiveConfig.apply();
            // Each row must match HostTest.profile exactly; for 16 threads that is max(2, 16 - 2)
            // = 14 workers, 8 ms, 12 saves, 32768 entries and a range of 6.
            assertEquals(profile(threads), List.of((long) ModConfig.asyncWorkerThreads, ModConfig.mainThreadBudgetMs,
                    (long) ModConfig.maxSavesPerTick, (long) ModConfig.noiseCacheMaxSize, (long) ModConfig.entityThrottleChunkRange));
        }
        // The tier is still the loop's last row, HIGH at 16 threads, so an integrated GPU is
        // expected to take the noise cache from 32768 to 16384.
        HardwareProfile.gpuTier = GpuTier.INTEGRATED;
        AdaptiveConfig.apply();
        assertEquals(16384, ModConfig.noiseCacheMaxSize);

        // The first two renderer strings must count as INTEGRATED and the third as DEDICATED; a
        // blank or null string gives UNKNOWN rather than an error.
        assertEquals(GpuTier.INTEGRATED, GpuTier.fromRendererString("Mesa Intel(R) UHD Graphics 620"));
        assertEquals(GpuTier.INTEGRATED, GpuTier.fromRendererString("llvmpipe (LLVM 15.0.6, 256 bits)"));
        assertEquals(GpuTier.DEDICATED, GpuTier.fromRendererString("NVIDIA GeForce RTX 3060"));
        assertEquals(GpuTier.UNKNOWN, GpuTier.fromRendererString("  "));
        assertEquals(GpuTier.UNKNOWN, GpuTier.fromRendererString(null));
    }

    @Test
    void drainBudgetsAndThePendingWorkReport() {
        List<String> ran = new ArrayList<>();
        ChunkLoadManager.enqueueMainThread(() -> ran.add("budget 0"));
        // A budget of 0 runs nothing, not even one task, and the task stays queued for the next
        // drain.
        ChunkLoadManager.drainMainThreadQueue(0);
        assertEquals(List.of(), ran);
        ChunkLoadManager.drainMainThreadQueue(50);
        assertEquals(List.of("budget 0"), ran);
        ran.clear();

        class_3215 cache = new MinecraftServer().level.chunkSource;
        cache.distanceManager.pendingUpdates = true;
        // With pendingUpdates set, method_15892 must make hasPendingWork true once; the first read
        // clears it, so the second read is false.
        cache.distanceManager.method_15892();
        assertTrue(ChunkLoadManager.hasPendingWork());
        assertFalse(ChunkLoadManager.hasPendingWork());

        // An 8 ms task spends the 6 ms head budget; what is left runs at the end of a short tick
        // only when the distance manager had ticket work.
        ModConfig.mainThreadBudgetMs = 6;
        for (boolean pending : new boolean[] {false, true}) {
            ChunkLoadManager.enqueueMainThread(() -> sleep(8));
            // The task left queued in the false round is still waiting at the next round's head,
            // where it runs before the 8 ms task; the check uses contains, so that leftover does
            // not change the result.
            ChunkLoadManager.enqueueMainThread(() -> ran.add("pending " + pending));
            cache.distanceManager.pendingUpdates = pending;
            cache.method_12127(() -> true, false);
            assertEquals(pending, ran.contains("pending " + pending));
        }
    }

    @Test
    void chunkHolderLevelsOutsideTheRangeAndTheClamp() {
        MinecraftServer server = serverWithPlayer(1);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        // Against the job07 shifts of -10 ahead and +5 behind: levels 0 and 46 stay as they are, 5
        // - 10 is raised to 1, and 43 + 5 is held at 45.
        assertEquals(0, ticketLevel(5, 0, 0));
        assertEquals(46, ticketLevel(5, 0, 46));
        assertEquals(1, ticketLevel(5, 0, 5));
        assertEquals(45, ticketLevel(-5, 0, 43));
    }

    @Test
    void clientLevelsEmptyLevelsAndPlayersAreNotThrottled() {
        class_1937 client = new class_1937(true);
        client.players.add(new class_1657(8, 64, 8));
        class_3218 empty = new MinecraftServer().level;
        class_2338 far = new class_2338(500, 64, 500);
        // A level built with class_1937(true), even with a player nearby, a server level with no
        // players, and a far player entity all tick in both game ticks.
        assertEquals(2, blockEntityTicks(client, far));
        assertEquals(2, blockEntityTicks(empty, far));
        assertEquals(2, entityTicks(empty, new class_1297(500, 64, 500)));
        assertEquals(2, entityTicks(serverWithPlayer(0).level, new class_3222(500, 64, 500)));
    }

    @Test
    void lateTickThrottlesKeepFalseAndYieldToTheServerFlag() {
        MinecraftServer server = new MinecraftServer();
        class_3218 level = server.level;
        class_2791 chunk = new class_2791(new class_1923(0, 0));
        server.nextTickTime = class_156.method_658() + 10_000;
        // With time to spare, passing false and 0 must still give 0 spawns and 0 random ticks, so
        // the mod's code never turns a false or a zero into work.
        level.chunkSource.method_12127(() -> true, false);
        level.method_18203(chunk, 0);
        assertEquals(0, level.chunkSource.enemiesSpawned);
        assertEquals(0, level.randomTicks);

        server.nextTickTime = class_156.method_658();
        // With nextTickTime equal to method_658() but serverFlag set, both calls go through: one
        // spawn and 3 random ticks.
        server.serverFlag = true;
        level.chunkSource.method_12127(() -> true, true);
        level.method_18203(chunk, 3);
        assertEquals(1, level.chunkSource.enemiesSpawned);
        assertEquals(3, level.randomTicks);
    }

    @Test
    void savesAreUnlimitedWithoutAsyncChunkSaving() {
        ModConfig.asyncChunkSaving = false;
        ModConfig.maxSavesPerTick = 1;
        class_3898 chunkMap = new class_3898(new class_4698(new class_2867(), Runnable::run));
        // With asyncChunkSaving off, the limit of 1 is ignored and all three saves in one tick
        // succeed.
        assertTrue(IntStream.range(0, 3).allMatch(x -> chunkMap.method_17228(new class_2791(new class_1923(x, 0)))));
    }

    @Test
    void loadingAnAbsentOrUnreadableChunk() {
        class_2867 storage = new class_2867();
        class_4698 worker = new class_4698(storage, Runnable::run);
        // An absent chunk completes with an empty Optional rather than failing; orTimeout keeps
        // join from hanging.
        assertEquals(Optional.empty(), worker.method_31738(new class_1923(3, 3)).orTimeout(5, TimeUnit.SECONDS).join());
        class_1923 broken = new class_1923(4, 4);
        // The raw bytes written for broken must make the load fail, and get reports the
        // IOException wrapped in an ExecutionException.
        storage.method_12440(broken).write(broken, new byte[] {1, 2, 3});
        ExecutionException failure = assertThrows(ExecutionException.class,
                () -> worker.method_31738(broken).get(5, TimeUnit.SECONDS));
        assertInstanceOf(IOException.class, failure.getCause());
    }

    @Test
    void noiseCacheEmptiesAtItsMaximumSize() {
        ModConfig.noiseCacheMaxSize = 2;
        class_3756 noise = new class_3756();
        // With a limit of 2, 2000 and 2001 fill the cache and 2002 arrives with it full; computed
        // reaching 4 shows the repeat of 2000 is computed again.
        for (double x : new double[] {2000, 2001, 2002, 2000}) {
            noise.method_33658(x, 5, 7);
        }
        assertEquals(4, noise.computed);
    }

    @Test
    void biomeCacheIsPerThread() throws InterruptedException {
        class_4766 source = new class_4766(List.of(new class_6880<>(new class_1959())));
        class_6544.class_6552 sampler = new class_6544.class_6552();
        // The other thread samples the same coordinates and adds one; the third call, back on this
        // thread, adds none, giving 2, so each thread keeps its own entry and another thread's
        // sample does not replace it.
        source.method_38109(1, 2, 3, sampler);
        Thread other = new Thread(() -> source.method_38109(1, 2, 3, sampler));
        other.start();
        other.join();
        source.method_38109(1, 2, 3, sampler);
        assertEquals(2, sampler.samples);
    }
}
