package com.talrenia.nomorelazychunkloader.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public class ChunkPredictor {
    /**
     * Concurrent so getPriorityBoost can iterate while the tick handler puts and removes entries.
     */
    private static final Map<class_3222, class_243> playerVelocities = new ConcurrentHashMap<>();

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Players who left or respawned as a new object are no longer tracked.
            playerVelocities.keySet().retainAll(server.method_3760().method_14571());
            for (class_3222 player : server.method_3760().method_14571()) {
                class_243 vel = player.method_18798();
                // Only track players whose squared speed exceeds the threshold
                if (vel.method_1027() > 0.1) {
                    playerVelocities.put(player, vel.method_1029());
                } else {
                    // Removing slow players keeps their old directions from affecting priority.
                    playerVelocities.remove(player);
                }
            }
        });
    }

    // Raises priority for chunks ahead of a moving player and lowers it for chunks behind
    public static int getPriorityBoost(class_1923 pos) {
        if (playerVelocities.isEmpty())
            return 0;

        int maxBoost = 0;

        int cx = pos.field_9181;
        int cz = pos.field_9180;

        for (Map.Entry<class_3222, class_243> entry : playerVelocities.entrySet()) {
            class_3222 player = entry.getKey();
            class_243 dir = entry.getValue();

            int px = player.method_31476().field_9181;
            int pz = player.method_31476().field_9180;

            int dx = cx - px;
            int dz = cz - pz;

            // Limit range: squared distance < 400 (20 chunks)
            double distSq = dx * dx + dz * dz;
            // Excluding zero skips the player's own chunk and keeps len non-zero.
            if (distSq > 0 && distSq < 400) {
                // Dot product
                double len = Math.sqrt(distSq);
                // E.g. dx=3, dz=4 gives len 5; with field_1352=1 and field_1350=0, dot is 0.6, so
                // the boost is 5.
                double dot = (dx * dir.field_1352 + dz * dir.field_1350) / len;

                if (dot > 0.8) {
                    maxBoost = Math.max(maxBoost, 10);
                } else if (dot > 0.5) {
                    maxBoost = Math.max(maxBoost, 5);
                } else if (dot < -0.2 && maxBoost <= 0) {
                    // A chunk behind one player but ahead of another keeps its raised priority.
                    maxBoost = Math.min(maxBoost, -5);
                }
            }
        }

        return maxBoost;
    }
}
