package net.minecraft;

/** Stand-in for Minecraft's Holder (class_6880): a registered value. */
public record class_6880<T>(T value) {
}
