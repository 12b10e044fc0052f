package net.minecraft;

/** Stand-in for Minecraft's DistanceManager (class_3204): outstanding ticket updates. */
public class class_3204 {
    public boolean pendingUpdates;

    /** Runs the ticket updates; true when there were any. */
    public boolean method_15892() {
        boolean had = pendingUpdates;
        pendingUpdates = false;
        return had;
    }
}
