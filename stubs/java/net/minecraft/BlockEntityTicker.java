package net.minecraft;

/** Stand-in for the game's block entity tickers: a block entity at a position that counts its ticks. */
public class BlockEntityTicker implements class_5562 {
    private final class_2338 pos;
    public int ticks;

    public BlockEntityTicker(class_2338 pos) {
        this.pos = pos;
    }

    @Override
    public void method_31703() {
        ticks++;
    }

    @Override
    public class_2338 method_31705() {
        return pos;
    }
}
