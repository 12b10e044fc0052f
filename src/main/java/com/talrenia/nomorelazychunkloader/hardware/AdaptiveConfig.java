package com.talrenia.nomorelazychunkloader.hardware;

import com.talrenia.nomorelazychunkloader.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generates the effective NMLCL configuration from the detected
 * {@link CpuTier} and {@link GpuTier}, overriding the static
 * defaults in {@link ModConfig}.
 *
 * <h3>CPU × GPU Matrix</h3>
 * <pre>
 * | CPU    | GPU             | Workers       | Saves/tick | Budget ms | NoiseCache | Entity range |
 * |--------|-----------------|---------------|------------|-----------|------------|--------------|
 * | POTATO | INTEGRATED      |   1           |    3       |   15ms    |   4 096    |   3 chunks   |
 * | POTATO | other           |   1           |    3       |   15ms    |   6 144    |   3 chunks   |
 * | MID    | INTEGRATED      |   2           |    6       |   10ms    |   8 192    |   4 chunks   |
 * | MID    | other           |   2           |    6       |   10ms    |  16 384    |   4 chunks   |
 * | HIGH   | INTEGRATED      |   max(2, N-2) |   12       |    8ms    |  16 384    |   6 chunks   |
 * | HIGH   | other           |   max(2, N-2) |   12       |    8ms    |  32 768    |   6 chunks   |
 * </pre>
 */
public final class AdaptiveConfig {
    private static final Logger LOGGER = LogManager.getLogger();

    private AdaptiveConfig() {}

    /**
     * Applies the CPU×GPU profile matrix to {@link ModConfig}.
     * Must be called after {@link HardwareProfile#analyze()}.
     */
    public static void apply() {
        // HardwareProfile.analyze() must have run, because a null tier makes the switch throw
        // NullPointerException.
        CpuTier cpu = HardwareProfile.cpuTier;
        GpuTier gpu = HardwareProfile.gpuTier;

        // Every CpuTier value has a branch, so each field logged below is overwritten on every
        // call.
        switch (cpu) {
            // ------------------------------------------------------------------
            // POTATO tier — 1-4 threads
            // ------------------------------------------------------------------
            case POTATO -> applyPotato(gpu);

            // ------------------------------------------------------------------
            // MID tier — 5-8 threads
            // ------------------------------------------------------------------
            case MID -> applyMid(gpu);

            // ------------------------------------------------------------------
            // HIGH tier — 9+ threads
            // ------------------------------------------------------------------
            case HIGH -> applyHigh(gpu);
        }

        LOGGER.info("[NMLCL] ===== Applied Profile: {}_{} =====", cpu, gpu);
        LOGGER.info("[NMLCL]   asyncWorkerThreads  = {}", ModConfig.asyncWorkerThreads);
        LOGGER.info("[NMLCL]   mainThreadBudgetMs  = {}", ModConfig.mainThreadBudgetMs);
        LOGGER.info("[NMLCL]   maxSavesPerTick     = {}", ModConfig.maxSavesPerTick);
        LOGGER.info("[NMLCL]   noiseCacheMaxSize   = {}", ModConfig.noiseCacheMaxSize);
        LOGGER.info("[NMLCL]   entityThrottleRange = {}", ModConfig.entityThrottleChunkRange);
    }

    // -----------------------------------------------------------------------
    // POTATO tier: strict budgets — protect the main thread at all costs
    // -----------------------------------------------------------------------
    private static void applyPotato(GpuTier gpu) {
        ModConfig.asyncWorkerThreads   = 1;
        // POTATO's 15 ms budget is above 10, which is what GameRulesMixin checks before overriding
        // the spawn radius.
        ModConfig.mainThreadBudgetMs   = 15;
        ModConfig.maxSavesPerTick      = 3;
        // HardwareProfile.analyze() always sets gpuTier to UNKNOWN, so the non-INTEGRATED value is
        // the one used: 6144 here, 16384 for MID and 32768 for HIGH.
        ModConfig.noiseCacheMaxSize    = gpu == GpuTier.INTEGRATED ? 4096 : 6144;
        ModConfig.entityThrottleChunkRange = 3;
    }

    // -----------------------------------------------------------------------
    // MID tier: balanced — good throughput without starving the main thread
    // -----------------------------------------------------------------------
    private static void applyMid(GpuTier gpu) {
        ModConfig.asyncWorkerThreads   = 2;
        // This is exactly 10 ms, so the strict "> 10" check in GameRulesMixin does not fire for
        // MID.
        ModConfig.mainThreadBudgetMs   = 10;
        ModConfig.maxSavesPerTick      = 6;
        ModConfig.noiseCacheMaxSize    = gpu == GpuTier.INTEGRATED ? 8192 : 16384;
        ModConfig.entityThrottleChunkRange = 4;
    }

    // -----------------------------------------------------------------------
    // HIGH tier: generous budgets for systems with many threads
    // -----------------------------------------------------------------------
    private static void applyHigh(GpuTier gpu) {
        // HIGH means at least 9 logical threads, so this gives at least 7 workers; 16 threads give
        // 14.
        int threads = HardwareProfile.logicalThreads;
        // Use all but 2 logical threads for async work, with at least 2 workers.
        ModConfig.asyncWorkerThreads   = Math.max(2, threads - 2);
        ModConfig.mainThreadBudgetMs   = 8;
        ModConfig.maxSavesPerTick      = 12;
        ModConfig.noiseCacheMaxSize    = gpu == GpuTier.INTEGRATED ? 16384 : 32768;
        ModConfig.entityThrottleChunkRange = 6;
    }
}
