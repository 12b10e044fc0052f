package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's RegionFileStorage (class_2867): one region file per 32 x 32 chunks, in memory. */
public class class_2867 {
    private final Map<class_1923, class_2861> regions = new ConcurrentHashMap<>();

    /** The region file that holds a chunk. */
    public class_2861 method_12440(class_1923 pos) {
        return regions.computeIfAbsent(new class_1923(pos.field_9181 >> 5, pos.field_9180 >> 5), region -> new class_2861());
    }

    public void write(class_1923 pos, class_2487 tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        class_2507.write(tag, new DataOutputStream(bytes));
        method_12440(pos).write(pos, bytes.toByteArray());
    }
}
