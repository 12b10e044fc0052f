package net.minecraft;

/** Stand-in for Minecraft's Climate (class_6544). */
public final class class_6544 {
    private class_6544() {}

    /** Stand-in for the climate sampler (class_6552): a climate value per position, counting its samples. */
    public static class class_6552 {
        public int samples;

        public long sample(int x, int y, int z) {
            samples++;
            return (x * 31L + y) * 31L + z;
        }
    }
}
