package com.talrenia.nomorelazychunkloader.util;

import net.minecraft.class_1959;
import net.minecraft.class_6880;

/**
 * The last biome sampled on one thread and the coordinates it was sampled at.
 */
public class ClimateCacheEntry {
    private boolean valid = false;
    private int x;
    private int y;
    private int z;
    private class_6880<class_1959> biome;

    // A new entry holds no sample, so it matches no coordinates.
    public boolean isValid(int x, int y, int z) {
        return valid && this.x == x && this.y == y && this.z == z;
    }

    public class_6880<class_1959> getBiome() {
        return biome;
    }

    public void update(int x, int y, int z, class_6880<class_1959> biome) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.biome = biome;
        this.valid = true;
    }
}
