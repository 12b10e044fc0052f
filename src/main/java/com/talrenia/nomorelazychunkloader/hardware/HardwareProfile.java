package com.talrenia.nomorelazychunkloader.hardware;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static container for the runtime hardware analysis results.
 *
 * <p>Call {@link #analyze()} during mod initialisation, before the
 * configuration is applied. Other classes may read the public fields afterwards.</p>
 */
public final class HardwareProfile {
    private static final Logger LOGGER = LogManager.getLogger();

    // -----------------------------------------------------------------------
    // Raw hardware properties
    // -----------------------------------------------------------------------

    /** Total logical processors available to the JVM. */
    public static int logicalThreads;

    /** Maximum memory the JVM may consume, in megabytes. */
    public static long totalRamMb;

    /** Renderer string of the GPU. */
    public static String gpuRenderer  = "Unknown";

    /** Vendor string of the GPU. */
    public static String gpuVendor    = "Unknown";

    // -----------------------------------------------------------------------
    // Derived tiers
    // -----------------------------------------------------------------------

    public static CpuTier cpuTier;
    public static GpuTier gpuTier;

    private HardwareProfile() {}

    // -----------------------------------------------------------------------
    // Analysis entry point
    // -----------------------------------------------------------------------

    /**
     * Reads available hardware information without requiring a running OpenGL
     * context. GPU details are left as "Unknown".
     */
    public static void analyze() {
        // AdaptiveConfig.apply() reads these fields, so this must run first; cpuTier and gpuTier
        // stay null until then.
        logicalThreads = Runtime.getRuntime().availableProcessors();
        cpuTier        = CpuTier.fromThreadCount(logicalThreads);

        // Max heap, used as the RAM figure
        totalRamMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);

        // GPU strings are not available here.
        gpuRenderer = "Unknown";
        // Fixed to "Unknown", so the gpuTier below is always UNKNOWN and the INTEGRATED cells of
        // AdaptiveConfig's matrix are never chosen.
        gpuVendor   = "Unknown";

        // Without renderer info the tier is UNKNOWN; the "Unknown" placeholder is not a renderer.
        gpuTier = GpuTier.UNKNOWN;

        LOGGER.info("[NMLCL] ===== Hardware Analysis =====");
        LOGGER.info("[NMLCL]   CPU Threads : {} -> Tier: {}", logicalThreads, cpuTier);
        LOGGER.info("[NMLCL]   GPU Renderer: {} -> Tier: {}", gpuRenderer, gpuTier);
        // Whole megabytes, rounded down: a 4 GiB max heap logs 4096.
        LOGGER.info("[NMLCL]   RAM (max JVM): {} MB", totalRamMb);
    }
}
