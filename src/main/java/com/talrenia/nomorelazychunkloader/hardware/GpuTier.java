package com.talrenia.nomorelazychunkloader.hardware;

/**
 * GPU performance tier derived from renderer string keyword heuristics.
 *
 * <p>Integrated / software renderers are recognised by one of these keywords:
 * "intel", "uhd", "hd graphics", "vega", "radeon rx vega", "llvmpipe", "softpipe".
 * Everything else is assumed to be a dedicated GPU.</p>
 *
 * <ul>
 *   <li>{@link #INTEGRATED} — Integrated or software graphics</li>
 *   <li>{@link #DEDICATED}  — Any other non-blank renderer</li>
 *   <li>{@link #UNKNOWN}    — Renderer string was null or blank</li>
 * </ul>
 */
public enum GpuTier {
    INTEGRATED,
    DEDICATED,
    UNKNOWN;

    /**
     * Classifies a raw renderer string into a {@link GpuTier}.
     *
     * @param renderer the renderer description string
     */
    public static GpuTier fromRendererString(String renderer) {
        // Null and blank input return before lowercasing, so neither reaches toLowerCase().
        if (renderer == null || renderer.isBlank()) return UNKNOWN;
        String r = renderer.toLowerCase();
        // These are plain substring tests: a renderer containing any of these words anywhere
        // counts as INTEGRATED, and every other non-blank string is DEDICATED.
        boolean isIntegrated =
                r.contains("intel") || r.contains("uhd") ||
                r.contains("hd graphics") || r.contains("vega") ||
                r.contains("radeon rx vega") || r.contains("llvmpipe") ||
                r.contains("softpipe");
        return isIntegrated ? INTEGRATED : DEDICATED;
    }
}
