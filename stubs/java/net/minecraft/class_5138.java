package net.minecraft;

/** Stand-in for Minecraft's StructureManager (class_5138). */
public class class_5138 {
}
