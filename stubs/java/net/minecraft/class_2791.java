package net.minecraft;

/** Stand-in for Minecraft's ChunkAccess (class_2791): a chunk's position and generation status. */
public class class_2791 {
    public final class_1923 pos;
    public String status = "empty";

    public class_2791(class_1923 pos) {
        this.pos = pos;
    }
}
