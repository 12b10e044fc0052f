package net.minecraft;

/** Stand-in for Minecraft's Entity (class_1297): an id, a position and a movement applied each tick. */
public class class_1297 {
    private static int nextId;

    private final int id = nextId++;
    public double x;
    public double y;
    public double z;
    public class_243 deltaMovement = new class_243(0, 0, 0);
    public int tickCount;

    public class_1297(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_5628() {
        return id;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_18798() {
        return deltaMovement;
    }

    public class_1923 method_31476() {
        return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** Squared distance to a point. */
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Unlike the game's Entity, whose base tick leaves movement to subclasses, this tick adds
     * deltaMovement to the position.
     */
    public void tick() {
        tickCount++;
        x += deltaMovement.field_1352;
        y += deltaMovement.field_1351;
        z += deltaMovement.field_1350;
    }
}
