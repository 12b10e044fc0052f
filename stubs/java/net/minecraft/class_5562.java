package net.minecraft;

/** Stand-in for Minecraft's TickingBlockEntity (class_5562). */
public interface class_5562 {
    void method_31703();

    class_2338 method_31705();
}
