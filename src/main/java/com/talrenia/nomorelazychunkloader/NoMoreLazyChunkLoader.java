/*
 * Bootstraps the mod in a fixed order: hardware is profiled first, then AdaptiveConfig overwrites
 * the ModConfig defaults from the detected tiers, then the predictor is set up. The async chunk
 * pool is created only once the server has started and is shut down when it stops, so it always
 * sizes itself from the already-adapted settings.
 */
package com.talrenia.nomorelazychunkloader;

import com.talrenia.nomorelazychunkloader.config.ModConfig;
import com.talrenia.nomorelazychunkloader.hardware.AdaptiveConfig;
import com.talrenia.nomorelazychunkloader.hardware.HardwareProfile;
import com.talrenia.nomorelazychunkloader.manager.ChunkLoadManager;
import com.talrenia.nomorelazychunkloader.util.ChunkPredictor;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoMoreLazyChunkLoader implements ModInitializer {
    public static final Logger LOGGER = LogManager.getLogger();
    public static final String MOD_ID = "shadoweds_no_more_lazy_chunk_loader";

    @Override
    public void onInitialize() {
        LOGGER.info("[NMLCL] No More Lazy Chunk Loader loading...");

        // Must run before apply(), which switches on HardwareProfile.cpuTier; until analyze() sets
        // it, that field is null and the switch would throw a NullPointerException.
        HardwareProfile.analyze();
        AdaptiveConfig.apply();

        LOGGER.info("[NMLCL] Hardware profiling complete. Configuration applied.");

        ChunkPredictor.init();

        // Start async pool once the server is up
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Reads ModConfig.asyncWorkerThreads as adapted at init; for example, 12 logical
            // threads give the HIGH tier and 12 - 2 = 10 workers.
            ChunkLoadManager.init();
            LOGGER.info("[NMLCL] Async chunk pool started ({} workers).", ModConfig.asyncWorkerThreads);
        });

        // Shut the async pool down when the server stops
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Waits up to 3 seconds for queued tasks before forcing the workers to stop.
            ChunkLoadManager.shutdown();
            LOGGER.info("[NMLCL] Async chunk pool stopped cleanly.");
        });
    }
}
