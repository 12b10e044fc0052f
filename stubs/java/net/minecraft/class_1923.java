package net.minecraft;

/** Stand-in for Minecraft's ChunkPos (class_1923): a chunk's x and z. */
public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1923 pos && pos.field_9181 == field_9181 && pos.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        // The game's ChunkPos hashes with a different mixing formula.
        return 31 * field_9181 + field_9180;
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
