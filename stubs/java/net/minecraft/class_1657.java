package net.minecraft;

/** Stand-in for Minecraft's Player (class_1657). */
public class class_1657 extends class_1297 {
    public class_1657(double x, double y, double z) {
        super(x, y, z);
    }
}
