package net.minecraft;

/** Stand-in for Minecraft's ImprovedNoise (class_3756): a noise value per position, counting its computations. */
public class class_3756 {
    public int computed;

    public double method_33658(double x, double y, double z) {
        computed++;
        return Math.sin(x * 12.9898 + y * 78.233 + z * 37.719);
    }
}
