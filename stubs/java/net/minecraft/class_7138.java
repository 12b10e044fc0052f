package net.minecraft;

/** Stand-in for Minecraft's RandomState (class_7138). */
public class class_7138 {
}
