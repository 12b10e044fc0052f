package net.minecraft;

/** Stand-in for Minecraft's WorldGenRegion (class_3233). */
public class class_3233 {
}
