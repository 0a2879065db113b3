/*
 * Contract for running a command after a delay in milliseconds, plus stop.
 */
package app.util;

public interface Scheduler {
    public void schedule(final long delayMs, final Runnable command);

    public void stop();
}
