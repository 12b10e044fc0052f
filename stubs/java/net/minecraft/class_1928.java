package net.minecraft;

/** Stand-in for Minecraft's GameRules (class_1928): integer rules read at their values. */
public class class_1928 {
    /** The spawn radius. */
    public static final class_4313<class_4312> field_19403 = new class_4313<>(10);
    public static final class_4313<class_4312> RANDOM_TICK_SPEED = new class_4313<>(3);

    public int method_8356(class_4313<class_4312> key) {
        return key.value;
    }

    /** A rule's key. */
    public static final class class_4313<T> {
        private final int value;

        class_4313(int value) {
            this.value = value;
        }
    }

    /** The integer rule type. */
    public static final class class_4312 {
    }
}
