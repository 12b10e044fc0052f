package net.minecraft;

/** Stand-in for Minecraft's ChunkHolder (class_3193): a chunk's position and ticket level. */
public class class_3193 {
    private final class_1923 pos;
    private final int ticketLevel;

    public class_3193(class_1923 pos, int ticketLevel) {
        this.pos = pos;
        this.ticketLevel = ticketLevel;
    }

    public class_1923 method_13994() {
        return pos;
    }

    public int method_17208() {
        return ticketLevel;
    }
}
