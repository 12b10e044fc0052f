package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's RegionFile (class_2861): each chunk's stored bytes, in memory. */
public class class_2861 {
    private final Map<class_1923, byte[]> chunks = new ConcurrentHashMap<>();

    /** A stream over the chunk's data, or null when the chunk was never written. */
    public DataInputStream method_21873(class_1923 pos) {
        byte[] data = chunks.get(pos);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    public void write(class_1923 pos, byte[] data) {
        chunks.put(pos, data);
    }
}
