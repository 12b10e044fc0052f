package com.talrenia.nomorelazychunkloader.hardware;

/**
 * CPU performance tier derived from the number of logical threads.
 *
 * <ul>
 *   <li>{@link #POTATO} — ≤ 4 logical threads</li>
 *   <li>{@link #MID}    — 5–8 logical threads</li>
 *   <li>{@link #HIGH}   — ≥ 9 logical threads</li>
 * </ul>
 */
public enum CpuTier {
    POTATO,
    MID,
    HIGH;

    /**
     * Classifies a logical thread count into a {@link CpuTier}.
     */
    public static CpuTier fromThreadCount(int threads) {
        if (threads <= 4) return POTATO;
        if (threads <= 8) return MID;
        return HIGH;
    }
}
