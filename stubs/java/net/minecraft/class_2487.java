package net.minecraft;

import java.util.HashMap;

/** Stand-in for Minecraft's CompoundTag (class_2487): named string values. */
public class class_2487 extends HashMap<String, String> {
}
