/*
 * Drives each feature of the mod from outside, the way the host would: through the entrypoint that
 * HostTest.boot runs once, through the Fabric lifecycle and tick events fired with invoker(), and
 * through direct calls on the game methods the mod hooks. Each test reads its result from one of
 * three places: ModConfig, the log lines captured in LOG, or counters that the game classes
 * expose, such as enemiesSpawned, randomTicks, samples and computed. Settings a test writes
 * directly, such as mainThreadBudgetMs or maxSavesPerTick, are reset after it by
 * HostTest.restoreSettings, which reruns the hardware analysis and AdaptiveConfig. Several tests
 * measure wall-clock time through sleep against the ChunkLoadManager budget, so their millisecond
 * margins matter.
 */
package com.talrenia.nomorelazychunkloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.talrenia.nomorelazychunkloader.config.ModConfig;
import com.talrenia.nomorelazychunkloader.hardware.CpuTier;
import com.talrenia.nomorelazychunkloader.manager.ChunkLoadManager;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2791;
import net.minecraft.class_2867;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3227;
import net.minecraft.class_3233;
import net.minecraft.class_3754;
import net.minecraft.class_3756;
import net.minecraft.class_3898;
import net.minecraft.class_4698;
import net.minecraft.class_4766;
import net.minecraft.class_5138;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** One test per job of ../shared/JOBS.md, through the entrypoint, the host's events and the hooked methods. */
class JobsTest extends HostTest {

    @Test
    void job01HardwareProfile() {
        // The expected tier comes from the same thread count the JVM reports to the mod, so the
        // check holds on any machine.
        int threads = Runtime.getRuntime().availableProcessors();
        assertTrue(LOG.contains("[NMLCL]   CPU Threads : " + threads + " -> Tier: " + CpuTier.fromThreadCount(threads)));
        // The GPU is expected to be logged as Unknown with tier UNKNOWN, which is why the
        // non-integrated column of HostTest.profile applies below.
        assertTrue(LOG.contains("[NMLCL]   GPU Renderer: Unknown -> Tier: UNKNOWN"));
        // Each name is padded to the width used in the log line, and the i-th name pairs with the
        // i-th value of profile(threads), so both lists must keep the same order.
        List<String> names = List.of("asyncWorkerThreads  = ", "mainThreadBudgetMs  = ", "maxSavesPerTick     = ",
                "noiseCacheMaxSize   = ", "entityThrottleRange = ");
        for (int i = 0; i < names.size(); i++) {
            // The name doubles as the failure message, so a failing run shows which setting line
            // was missing.
            assertTrue(LOG.contains("[NMLCL]   " + names.get(i) + profile(threads).get(i)), names.get(i));
        }
    }

    @Test
    void job02AsyncChunkPool() throws Exception {
        MinecraftServer server = new MinecraftServer();
        // The worker pool is expected to be up once SERVER_STARTED has fired, before anything is
        // submitted.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        Set<Thread> workers = ConcurrentHashMap.newKeySet();
        // A throwing task goes first, so the eight tasks after it show that one failure does not
        // stop the pool.
        ChunkLoadManager.submitAsync(() -> {
            throw new IllegalStateException("task fails");
        });
        for (int i = 0; i < 8; i++) {
            ChunkLoadManager.submitAsync(() -> workers.add(Thread.currentThread()));
        }
        // The assertion right after requires at least one task to have run by the time
        // SERVER_STOPPING returns.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        assertFalse(workers.isEmpty());
        for (Thread worker : workers) {
            assertTrue(worker.isDaemon());
            assertTrue(worker.getName().startsWith("NMLCL-Worker-"));
            // substring(13) drops the 13-character prefix NMLCL-Worker-, leaving a number that may
            // not exceed the configured worker count.
            assertTrue(Integer.parseInt(worker.getName().substring(13)) <= ModConfig.asyncWorkerThreads);
            // Each worker gets one second to end after the stop, and must then be dead.
            worker.join(1000);
            assertFalse(worker.isAlive());
        }
        CompletableFuture<Thread> later = new CompletableFuture<>();
        // A task submitted after the stop must still run, on a thread none of the stopped workers;
        // get waits at most 5 seconds, so a hang fails instead of blocking.
        ChunkLoadManager.submitAsync(() -> later.complete(Thread.currentThread()));
        assertFalse(workers.contains(later.get(5, TimeUnit.SECONDS)));
        // Stops whatever ran the late task, so its threads do not run on into later tests.
        ChunkLoadManager.shutdown();
    }

    @Test
    void job03MainThreadQueueDrainsAtChunkTickHead() {
        // Only the chunk source is needed, because its method_12127 is the call expected to drain
        // the main-thread queue.
        class_3215 cache = new MinecraftServer().level.chunkSource;
        List<String> ran = new ArrayList<>();
        // 50 ms leaves room for all three quick tasks in a single call.
        ModConfig.mainThreadBudgetMs = 50;
        // Records the thread name and enemiesSpawned at the moment the task runs; expecting 0 even
        // though method_12127 is later called with true shows the drain runs on the calling thread
        // before that call spawns anything.
        ChunkLoadManager.enqueueMainThread(() -> ran.add(Thread.currentThread().getName() + " " + cache.enemiesSpawned));
        // The failing task sits between two good ones: the one after it must still run, so an
        // exception ends only its own task.
        ChunkLoadManager.enqueueMainThread(() -> {
            throw new IllegalStateException("task fails");
        });
        ChunkLoadManager.enqueueMainThread(() -> ran.add("after the failure"));
        cache.method_12127(() -> true, true);
        assertEquals(List.of(Thread.currentThread().getName() + " 0", "after the failure"), ran);

        // A chunk tick of 40 ms or more leaves the next one 2 ms: a 5 ms task uses it up.
        ChunkLoadManager.enqueueMainThread(() -> sleep(45));
        // This call runs the 45 ms task, so this call's duration is over 40 ms.
        cache.method_12127(() -> true, false);
        ChunkLoadManager.enqueueMainThread(() -> sleep(5));
        // next is queued behind the 5 ms task, so it is the 5 ms task that exhausts the small
        // budget.
        ChunkLoadManager.enqueueMainThread(() -> ran.add("next"));
        cache.method_12127(() -> true, false);
        assertFalse(ran.contains("next"));
        // A later, short call lets next run, so a task the budget leaves behind waits in the queue
        // and is not dropped.
        cache.method_12127(() -> true, false);
        assertTrue(ran.contains("next"));
    }

    @Test
    void job04AdaptiveMainThreadBudget() {
        MinecraftServer server = new MinecraftServer();
        ModConfig.mainThreadBudgetMs = 16;
        // Two quick calls are expected to raise the budget from 16 ms to 20 ms.
        server.method_3748(() -> true);
        server.method_3748(() -> true);
        assertEquals(20, ModConfig.mainThreadBudgetMs);
        // This call is expected to run the queued 45 ms task, making the tick long, and the budget
        // drops straight to 2 ms.
        ChunkLoadManager.enqueueMainThread(() -> sleep(45));
        server.method_3748(() -> true);
        assertEquals(2, ModConfig.mainThreadBudgetMs);
        // One quick call afterwards restores 20 ms in a single step, not gradually.
        server.method_3748(() -> true);
        assertEquals(20, ModConfig.mainThreadBudgetMs);
    }

    @Test
    void job05EarlySpawnAreaReadiness() {
        // Only mainThreadBudgetMs changes between the two servers: 15 ms, the POTATO budget in
        // HostTest.profile, gives 25, and 10 ms, the MID budget, gives 49.
        ModConfig.mainThreadBudgetMs = 15;
        MinecraftServer server = new MinecraftServer();
        server.method_3774();
        assertEquals(25, server.level.chunkSource.method_17301());
        ModConfig.mainThreadBudgetMs = 10;
        server = new MinecraftServer();
        server.method_3774();
        assertEquals(49, server.level.chunkSource.method_17301());
    }

    @Test
    void job06SpawnRadiusSlimming() {
        // The same rules object is read at two budgets and gives different values, so the value is
        // worked out at each read rather than fixed when the object is built.
        class_1928 rules = new class_1928();
        ModConfig.mainThreadBudgetMs = 15;
        assertEquals(2, rules.method_8356(class_1928.field_19403));
        // Under the same 15 ms budget RANDOM_TICK_SPEED still reads 3, so this rule is not cut
        // along with field_19403.
        assertEquals(3, rules.method_8356(class_1928.RANDOM_TICK_SPEED));
        ModConfig.mainThreadBudgetMs = 10;
        assertEquals(10, rules.method_8356(class_1928.field_19403));
    }

    @Test
    void job07MovementPredictedChunkPriority() {
        MinecraftServer server = serverWithPlayer(1);
        // The shifted levels below are expected only after END_SERVER_TICK has fired with the
        // moving player.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        // From level 33 with the player moving one block per tick along +x: chunk (5, 0) ahead
        // drops to 23, (3, 3) off the line to 28, (-5, 0) behind rises to 38, and (25, 0) far
        // ahead stays 33.
        assertEquals(23, ticketLevel(5, 0, 33));
        assertEquals(28, ticketLevel(3, 3, 33));
        assertEquals(38, ticketLevel(-5, 0, 33));
        assertEquals(33, ticketLevel(25, 0, 33));
        // At 0.3 blocks per tick the movement counts for nothing and (5, 0) is back at 33, so the
        // speed threshold lies between 0.3 and 1.
        server.level.players.get(0).deltaMovement = new class_243(0.3, 0, 0);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertEquals(33, ticketLevel(5, 0, 33));
        server.level.players.get(0).deltaMovement = new class_243(1, 0, 0);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        // Emptying the list returned by method_3760().method_14571() after a moving tick, then
        // ticking again, must undo the earlier shift, so the shifts are recomputed each tick and
        // not kept.
        server.method_3760().method_14571().clear();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertEquals(33, ticketLevel(5, 0, 33));
    }

    @Test
    void job08BlockEntityThrottling() {
        class_3218 level = serverWithPlayer(0).level;
        // With the player at (8, 64, 8), a block entity at (20, 64, 20) ticks in both game ticks,
        // while one at (500, 64, 500) ticks in only one of the two.
        assertEquals(2, blockEntityTicks(level, new class_2338(20, 64, 20)));
        assertEquals(1, blockEntityTicks(level, new class_2338(500, 64, 500)));
    }

    @Test
    void job09FarEntityThrottling() {
        class_3218 level = serverWithPlayer(0).level;
        // Entities follow the same pattern as block entities: both ticks near the player, one of
        // two far away.
        assertEquals(2, entityTicks(level, new class_1297(20, 64, 20)));
        assertEquals(1, entityTicks(level, new class_1297(500, 64, 500)));
    }

    @Test
    void job10RandomTickThrottling() {
        MinecraftServer server = new MinecraftServer();
        class_2791 chunk = new class_2791(new class_1923(0, 0));
        // The two calls differ only in nextTickTime: 10 000 past class_156.method_658() for the
        // first, equal to it for the second.
        server.nextTickTime = class_156.method_658() + 10_000;
        server.level.method_18203(chunk, 3);
        assertEquals(3, server.level.randomTicks);
        server.nextTickTime = class_156.method_658();
        server.level.method_18203(chunk, 3);
        assertEquals(3, server.level.randomTicks);
    }

    @Test
    void job11EnemySpawnThrottling() {
        MinecraftServer server = new MinecraftServer();
        class_3215 cache = server.level.chunkSource;
        server.nextTickTime = class_156.method_658() + 10_000;
        // With time to spare and true passed, one enemy spawn is recorded; the second call, with
        // nextTickTime equal to method_658(), must leave the count at 1.
        cache.method_12127(() -> true, true);
        assertEquals(1, cache.enemiesSpawned);
        server.nextTickTime = class_156.method_658();
        cache.method_12127(() -> true, true);
        assertEquals(1, cache.enemiesSpawned);
    }

    @Test
    void job12ChunkSaveRateLimit() {
        class_2867 storage = new class_2867();
        // Tasks handed to the worker's second argument run at once on this thread through
        // Runnable::run, so writes happen without a separate I/O thread.
        class_3898 chunkMap = new class_3898(new class_4698(storage, Runnable::run));
        ModConfig.maxSavesPerTick = 3;
        List<class_1923> positions = IntStream.range(0, 4).mapToObj(x -> new class_1923(x, 0)).toList();
        List<Boolean> saved = positions.stream().map(pos -> chunkMap.method_17228(new class_2791(pos))).toList();
        // With maxSavesPerTick at 3, four method_17228 calls return true three times and then
        // false.
        assertEquals(List.of(true, true, true, false), saved);
        // flush().join() waits for the worker's writes to finish, so storage can be checked
        // afterwards.
        chunkMap.worker.flush().join();
        for (int i = 0; i < 4; i++) {
            class_1923 pos = positions.get(i);
            // A chunk is in storage exactly when its call returned true, so the refused fourth
            // chunk has not been written yet.
            assertEquals(saved.get(i), storage.method_12440(pos).method_21873(pos) != null);
        }
        // Draining the main-thread queue is expected to write the fourth chunk, so a refused save
        // is put on that queue rather than dropped.
        ChunkLoadManager.drainMainThreadQueue(50);
        chunkMap.worker.flush().join();
        assertNotNull(storage.method_12440(positions.get(3)).method_21873(positions.get(3)));
    }

    @Test
    void job13UnloadSkipping() {
        class_3898 chunkMap = new class_3898(null);
        class_1923 pos = new class_1923(0, 0);
        chunkMap.loaded.put(pos, new class_2791(pos));
        chunkMap.toUnload.add(pos);
        // With a supplier returning false, the first call keeps the chunk loaded and only the
        // second unloads it.
        chunkMap.method_20605(() -> false);
        assertTrue(chunkMap.loaded.containsKey(pos));
        chunkMap.method_20605(() -> false);
        assertFalse(chunkMap.loaded.containsKey(pos));
        chunkMap.loaded.put(pos, new class_2791(pos));
        chunkMap.toUnload.add(pos);
        // With a supplier returning true, the chunk is unloaded in a single call.
        chunkMap.method_20605(() -> true);
        assertFalse(chunkMap.loaded.containsKey(pos));
    }

    /**
     * Builds a tag whose only entry is status, so a test can tell which copy of a chunk it got
     * back.
     */
    static class_2487 tag(String value) {
        class_2487 tag = new class_2487();
        tag.put("status", value);
        return tag;
    }

    @Test
    void job14ParallelChunkLoad() throws Exception {
        ArrayDeque<Runnable> ioTasks = new ArrayDeque<>();
        class_2867 storage = new class_2867();
        // I/O tasks are collected in ioTasks and run by hand below, so the test decides when the
        // disk work happens.
        class_4698 worker = new class_4698(storage, ioTasks::add);
        class_1923 onDisk = new class_1923(1, 1);
        class_1923 pending = new class_1923(2, 2);
        storage.write(onDisk, tag("disk"));
        storage.write(pending, tag("old"));
        // pending holds old in storage and pending in the worker; the load must return the
        // worker's copy.
        worker.store(pending, tag("pending"));
        CompletableFuture<String> fromDisk = worker.method_31738(onDisk)
                .thenApply(data -> data.get().get("status") + " parsed on " + Thread.currentThread().getName());
        CompletableFuture<Optional<class_2487>> fromPending = worker.method_31738(pending);
        // Runs every queued I/O task on this thread, including tasks added while the loop is
        // running.
        while (!ioTasks.isEmpty()) {
            ioTasks.poll().run();
        }
        assertTrue(fromDisk.get(5, TimeUnit.SECONDS).startsWith("disk parsed on NMLCL-Worker-"));
        assertEquals(tag("pending"), fromPending.get(5, TimeUnit.SECONDS).get());
    }

    @Test
    void job15BiomeSampleCache() {
        // Two distinct holders, so a new sample can return a holder different from the first.
        class_4766 source = new class_4766(List.of(new class_6880<>(new class_1959()), new class_6880<>(new class_1959())));
        class_6544.class_6552 sampler = new class_6544.class_6552();
        class_6880<class_1959> first = source.method_38109(1, 2, 3, sampler);
        // The same coordinates on the same thread return the very same holder while samples stays
        // at 1, so the repeat is answered without sampling.
        assertSame(first, source.method_38109(1, 2, 3, sampler));
        assertEquals(1, sampler.samples);
        // Changing z by one misses the cache, and the sampler runs again.
        assertNotEquals(first, source.method_38109(1, 2, 4, sampler));
        assertEquals(2, sampler.samples);
    }

    @Test
    void job16NoiseCache() {
        class_3756 noise = new class_3756();
        double value = noise.method_33658(1000.1, 5, 7);
        assertEquals(value, noise.method_33658(1000.1, 5, 7));
        assertEquals(1, noise.computed);
        // 1000.1 and 1000.2 give different values and two computations, so inputs that differ only
        // in the fraction are not merged.
        assertNotEquals(value, noise.method_33658(1000.2, 5, 7));
        assertEquals(2, noise.computed);
        // A new instance computes again for an input the first one already holds, so the two
        // instances share no cached values.
        class_3756 other = new class_3756();
        other.method_33658(1000.1, 5, 7);
        assertEquals(1, other.computed);
    }

    @Test
    void job17CompletedLightFutures() {
        class_3227 engine = new class_3227();
        class_2791 chunk = new class_2791(new class_1923(0, 0));
        List<CompletableFuture<class_2791>> lit = List.of(engine.method_17310(chunk, false), engine.method_51285(chunk, true));
        // Neither future may be done before the engine's queued tasks run.
        assertTrue(lit.stream().noneMatch(CompletableFuture::isDone));
        engine.queued.forEach(Runnable::run);
        for (CompletableFuture<class_2791> future : lit) {
            // Once the queued tasks have run, each future must hold the same chunk object that was
            // passed in.
            assertSame(chunk, future.getNow(null));
        }
    }

    @Test
    void job18SurfaceBuildHook() {
        class_2791 chunk = new class_2791(new class_1923(0, 0));
        // The call is made with fresh arguments and must leave chunk.status at surface.
        new class_3754().method_12110(new class_3233(), new class_5138(), new class_7138(), chunk);
        assertEquals("surface", chunk.status);
        // Mixin marks each method it merges into a target class with MixinMerged, carrying the
        // mixin's priority; exactly one merged method at priority 900 is expected, below Mixin's
        // default of 1000.
        List<Integer> priorities = Stream.of(class_3754.class.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(MixinMerged.class))
                .map(method -> method.getAnnotation(MixinMerged.class).priority()).toList();
        assertEquals(List.of(900), priorities);
    }

    /** Asks ModConfig, loaded afresh beside the given mods' folders, whether Noisium is present. */
    static boolean noisiumPresent(URL... mods) throws Exception {
        // ModConfig is loaded a second time in a loader whose parent is the platform class loader,
        // so it shares no classes or static state with the copy the tests use and sees only these
        // locations.
        List<URL> path = new ArrayList<>(List.of(mods));
        path.add(ModConfig.class.getProtectionDomain().getCodeSource().getLocation());
        path.add(JsonParser.class.getProtectionDomain().getCodeSource().getLocation());
        try (URLClassLoader loader = new URLClassLoader(path.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            // isNoisiumPresent is static, so it is invoked with a null target and its Object
            // result is cast back to boolean.
            return (boolean) loader.loadClass(ModConfig.class.getName()).getMethod("isNoisiumPresent").invoke(null);
        }
    }

    @Test
    void job19NoisiumDetection(@TempDir Path fork) throws Exception {
        // A folder holding only a fabric.mod.json with id noisium-fabric is enough to count as
        // Noisium.
        Files.writeString(fork.resolve("fabric.mod.json"), "{\"id\": \"noisium-fabric\"}");
        assertTrue(noisiumPresent(fork.toUri().toURL()));
        // With no folder added, Noisium must not be found.
        assertFalse(noisiumPresent());
    }
}
