package net.minecraft;

/** Stand-in for Minecraft's ServerPlayer (class_3222). */
public class class_3222 extends class_1657 {
    public class_3222(double x, double y, double z) {
        super(x, y, z);
    }
}
