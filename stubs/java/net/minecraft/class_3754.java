package net.minecraft;

/** Stand-in for Minecraft's NoiseBasedChunkGenerator (class_3754): its surface build. */
public class class_3754 {
    public void method_12110(class_3233 region, class_5138 structureManager, class_7138 randomState, class_2791 chunk) {
        chunk.status = "surface";
    }
}
