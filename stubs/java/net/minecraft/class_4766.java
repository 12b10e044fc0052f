package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's MultiNoiseBiomeSource (class_4766): picks a biome from the sampled climate. */
public class class_4766 {
    private final List<class_6880<class_1959>> biomes;

    public class_4766(List<class_6880<class_1959>> biomes) {
        this.biomes = biomes;
    }

    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
        return biomes.get((int) Math.floorMod(sampler.sample(x, y, z), (long) biomes.size()));
    }
}
