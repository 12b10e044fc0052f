package net.minecraft;

/** Stand-in for Minecraft's Vec3 (class_243). */
public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** Squared length. */
    public double method_1027() {
        return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350;
    }

    /** This vector scaled to length 1. */
    public class_243 method_1029() {
        // A zero vector gives NaN components here, whereas the game's Vec3 returns the zero vector
        // for very short lengths.
        double length = Math.sqrt(method_1027());
        return new class_243(field_1352 / length, field_1351 / length, field_1350 / length);
    }
}
