package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

/** Stand-in for Minecraft's player list, which the mod reaches through MinecraftServer.method_3760(). */
public class PlayerList {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }
}
