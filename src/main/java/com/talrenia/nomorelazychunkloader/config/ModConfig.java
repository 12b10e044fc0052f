/*
 * Holds the mutable static settings read by the chunk manager and the mixins. The field
 * initialisers are defaults derived from the processor count, and AdaptiveConfig.apply()
 * overwrites most of them during mod initialisation. Noisium detection is evaluated lazily and
 * cached for the rest of the run.
 */
package com.talrenia.nomorelazychunkloader.config;

import net.fabricmc.loader.api.FabricLoader;

public final class ModConfig {
    /**
     * Measured in chunks; the block-entity mixin converts it to blocks and squares it, so 4
     * becomes 64 blocks, or 4096 squared.
     */
    public static int entityThrottleChunkRange = 4;

    /**
     * Wall-clock cap, in milliseconds, for each main-thread queue drain; a value above 10 also
     * turns on the spawn-radius override.
     */
    public static long mainThreadBudgetMs = 15;

    /**
     * Worked values: 4 processors give 4 / 2 = 2, 12 give 12 - 2 = 10, and 1 gives 0, which max
     * raises to 1.
     */
    public static int asyncWorkerThreads = Math.max(1,
            Runtime.getRuntime().availableProcessors() <= 4
                    ? Runtime.getRuntime().availableProcessors() / 2
                    : Runtime.getRuntime().availableProcessors() - 2);

    public static boolean asyncChunkSaving = true;
    public static int maxSavesPerTick = 
            (Runtime.getRuntime().availableProcessors() <= 4) ? 4 : 8;

    public static boolean noisiumCompatibility = true;
    
    public static int noiseCacheMaxSize = 
            (Runtime.getRuntime().availableProcessors() <= 4) ? 8192 : 16384;

    private ModConfig() {}

    // -----------------------------------------------------------------------
    // Lazy detection — only evaluated once per JVM run
    // -----------------------------------------------------------------------

    private static Boolean _noisiumPresent = null;

    /**
     * Returns {@code true} if Noisium or one of the checked forks is loaded.
     */
    public static boolean isNoisiumPresent() {
        // A null value means not yet checked; once set, later calls return the cached answer
        // without asking the loader again.
        if (_noisiumPresent == null) {
            FabricLoader loader = FabricLoader.getInstance();
            // Check the base mod and the listed forks.
            _noisiumPresent = loader.isModLoaded("noisium")
                    || loader.isModLoaded("noisium-forked")
                    || loader.isModLoaded("noisumed")
                    || loader.isModLoaded("noisium-extras")
                    || loader.isModLoaded("noisium-fabric");
        }
        return _noisiumPresent;
    }
}
