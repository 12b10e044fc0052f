package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

/** Stand-in for Minecraft's NbtIo (class_2507): a compound tag as its type byte, entry count and strings. */
public final class class_2507 {
    private static final byte COMPOUND = 10;

    private class_2507() {}

    public static class_2487 method_10627(DataInput in) throws IOException {
        if (in.readByte() != COMPOUND) {
            throw new IOException("Root tag must be a compound tag");
        }
        class_2487 tag = new class_2487();
        for (int n = in.readInt(); n > 0; n--) {
            tag.put(in.readUTF(), in.readUTF());
        }
        return tag;
    }

    public static void write(class_2487 tag, DataOutput out) throws IOException {
        out.writeByte(COMPOUND);
        // Unlike the game's format, which has no count and ends a compound with an end tag.
        out.writeInt(tag.size());
        for (Map.Entry<String, String> entry : tag.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeUTF(entry.getValue());
        }
    }
}
