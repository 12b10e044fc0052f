package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's Level (class_1937): its side, game time, players and block entity loop. */
public class class_1937 {
    private final boolean clientSide;
    public long gameTime;
    public final List<class_1657> players = new ArrayList<>();
    public final List<class_5562> blockEntityTickers = new ArrayList<>();

    public class_1937(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean method_8608() {
        return clientSide;
    }

    public long method_8510() {
        return gameTime;
    }

    public List<? extends class_1657> method_18456() {
        return players;
    }

    /** Ticks every block entity. */
    public void method_18471() {
        for (class_5562 ticker : blockEntityTickers) {
            ticker.method_31703();
        }
    }
}
