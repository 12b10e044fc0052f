package com.talrenia.nomorelazychunkloader;

import com.talrenia.nomorelazychunkloader.config.ModConfig;
import com.talrenia.nomorelazychunkloader.hardware.AdaptiveConfig;
import com.talrenia.nomorelazychunkloader.hardware.CpuTier;
import com.talrenia.nomorelazychunkloader.hardware.HardwareProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.BlockEntityTicker;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3193;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Loads the mod once per JVM as the host does, and puts back the settings a test changes. */
abstract class HostTest {
    /** What the mod logged. */
    static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static boolean booted;

    @BeforeAll
    static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        LoggerContext context = LoggerContext.getContext(false);
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getMessage().getFormattedMessage());
            }
        };
        capture.start();
        LoggerConfig mod = new LoggerConfig("com.talrenia.nomorelazychunkloader", Level.INFO, false);
        mod.addAppender(capture, null, null);
        context.getConfiguration().addLogger(mod.getName(), mod);
        context.updateLoggers();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    }

    @AfterEach
    void restoreSettings() {
        HardwareProfile.analyze();
        AdaptiveConfig.apply();
        ModConfig.asyncChunkSaving = true;
    }

    /** AdaptiveConfig's matrix for a thread count and a non-integrated GPU: workers, budget, saves, noise cache, range. */
    static List<Long> profile(int threads) {
        return switch (CpuTier.fromThreadCount(threads)) {
            case POTATO -> List.of(1L, 15L, 3L, 6144L, 3L);
            case MID -> List.of(2L, 10L, 6L, 16384L, 4L);
            case HIGH -> List.of((long) Math.max(2, threads - 2), 8L, 12L, 32768L, 6L);
        };
    }

    /** A server whose one player stands at block (8, 64, 8), in chunk (0, 0), moving by (dx, 0, 0) each tick. */
    static MinecraftServer serverWithPlayer(double dx) {
        MinecraftServer server = new MinecraftServer();
        class_3222 player = new class_3222(8, 64, 8);
        player.deltaMovement = new class_243(dx, 0, 0);
        server.level.addEntity(player);
        return server;
    }

    /** The ticket level that a chunk holder at level {@code level} reports. */
    static int ticketLevel(int chunkX, int chunkZ, int level) {
        return new class_3193(new class_1923(chunkX, chunkZ), level).method_17208();
    }

    /** How often a block entity at {@code pos} ticks in two game ticks of the level's block entity loop. */
    static int blockEntityTicks(class_1937 level, class_2338 pos) {
        BlockEntityTicker ticker = new BlockEntityTicker(pos);
        level.blockEntityTickers.add(ticker);
        level.method_18471();
        level.gameTime++;
        level.method_18471();
        level.blockEntityTickers.remove(ticker);
        return ticker.ticks;
    }

    /** How often an entity ticks in two game ticks of the level's entity tick. */
    static int entityTicks(class_3218 level, class_1297 entity) {
        level.method_18762(entity);
        level.gameTime++;
        level.method_18762(entity);
        return entity.tickCount;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
