package app.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

/**
 * Runs requests on the calling thread, at most maxParallel of them at a time.
 */
public class RequestQueue {
    private final Semaphore slots;

    public RequestQueue(int maxParallel) {
        slots = new Semaphore(maxParallel, true);
    }

    public Object execute(Callable<?> task) throws Exception {
        slots.acquire();
        try {
            return task.call();
        } finally {
            slots.release();
        }
    }
}
