package app.util;

import java.util.concurrent.CountDownLatch;

/**
 * Runs when a load finishes; mode 0 releases a thread waiting on the latch.
 */
public final class LatchCallback implements Runnable {
    public final int mode;
    public final CountDownLatch latch;

    public LatchCallback(int mode, CountDownLatch latch) {
        this.mode = mode;
        this.latch = latch;
    }

    @Override
    public void run() {
        if (mode == 0) {
            latch.countDown();
        }
    }
}
