/*
 * Races connection attempts for one call and returns the first one that succeeds. findExchange
 * keeps looping while plans are in flight or the RoutePlanner has more. It launches at most one
 * new plan every 250 ms through connectNext, and otherwise waits on connectResults.
 * connectingPlans holds the attempts in flight; cancelAll stops them and gives their retries back
 * to the planner. If every route fails, the first IOException is thrown, with later ones attached
 * as suppressed.
 */
package app.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.connection.RealConnection;

public final class ExchangeFinder implements ExchangeLocator {
    public final RoutePlanner transmitter;
    public final TaskRunner taskRunner;
    /**
     * On the first pass no plan is in flight, so connectNext runs whatever this holds. After that
     * it marks when the next launch is due.
     */
    public long nextRouteAtNanos = Long.MIN_VALUE;
    public final CopyOnWriteArrayList connectingPlans = new CopyOnWriteArrayList();
    public final LinkedBlockingDeque connectResults = new LinkedBlockingDeque();

    public ExchangeFinder(RoutePlanner transmitter, TaskRunner taskRunner) {
        this.transmitter = transmitter;
        this.taskRunner = taskRunner;
    }

    /**
     * Iterates a snapshot of the copy-on-write list. Each retry is added to the tail of the
     * deferred plans, and then the list is emptied.
     */
    public final void cancelAll() {
        Iterator it = this.connectingPlans.iterator();
        while (it.hasNext()) {
            ConnectPlan plan = (ConnectPlan) it.next();
            plan.cancel();
            ConnectPlan retry = plan.retry();
            if (retry != null) {
                this.transmitter.deferredPlans.addLast(retry);
            }
        }
        this.connectingPlans.clear();
    }

    @Override
    public final RoutePlanner getTransmitter() {
        return this.transmitter;
    }

    @Override
    public final RealConnection findExchange() {
        try {
            IOException firstException = null;
            try {
                while (!this.connectingPlans.isEmpty() || this.transmitter.hasNext(null)) {
                    if (this.transmitter.call.canceled) {
                        throw new IOException("Canceled");
                    }
                    TaskBackend backend = this.taskRunner.backend;
                    long nanoTime = System.nanoTime();
                    // Example: a plan launched at t=0 sets the next launch to 250 ms. At t=100 ms
                    // this is 150 ms, so the poll waits up to 150 ms before another plan may
                    // start.
                    long awaitTimeout = this.nextRouteAtNanos - nanoTime;
                    ConnectResult result;
                    if (!this.connectingPlans.isEmpty() && awaitTimeout > 0L) {
                        result = null;
                    } else {
                        result = connectNext();
                        awaitTimeout = 250000000L;
                        this.nextRouteAtNanos = nanoTime + 250000000L;
                    }
                    // A timed poll takes a finished attempt and drops its plan from the in-flight
                    // list. A timeout, or no plan in flight, restarts the loop.
                    if (result == null) {
                        if (!this.connectingPlans.isEmpty()
                                && (result = (ConnectResult) this.connectResults.poll(awaitTimeout, TimeUnit.NANOSECONDS)) != null) {
                            this.connectingPlans.remove(result.plan);
                        } else {
                            result = null;
                        }
                        if (result == null) {
                            continue;
                        }
                    }
                    // A result with no follow-up plan and no error wins. The other attempts are
                    // cancelled, and a plan that is not yet ready runs finishConnect. Only a
                    // result that is still clean returns handleSuccess.
                    if (result.nextPlan == null && result.throwable == null) {
                        cancelAll();
                        if (!result.plan.isReady()) {
                            result = result.plan.finishConnect();
                        }
                        if (result.nextPlan == null && result.throwable == null) {
                            return result.plan.handleSuccess();
                        }
                    }
                    Throwable throwable = result.throwable;
                    if (throwable != null) {
                        // Any other throwable ends the search at once. I/O failures are kept so
                        // that further routes can be tried.
                        if (!(throwable instanceof IOException)) {
                            throw throwable;
                        }
                        if (firstException == null) {
                            firstException = (IOException) throwable;
                        } else {
                            Args.addSuppressed(firstException, throwable);
                        }
                    }
                    ConnectPlan nextPlan = result.nextPlan;
                    if (nextPlan != null) {
                        // Goes to the head of the deferred plans, ahead of the retries that
                        // cancelAll adds at the tail.
                        this.transmitter.deferredPlans.addFirst(nextPlan);
                    }
                }
            } finally {
                // Runs on every exit, including a successful return, so no attempt is left
                // connecting.
                cancelAll();
            }
            throw firstException;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a result only when it is known at once: either a plan that is already ready, or the
     * stored result of a plan whose creation threw. Otherwise the plan joins connectingPlans and a
     * ConnectTask, named with the redacted URL, is scheduled without delay on a new queue. In that
     * case null is returned, as it also is when the planner has nothing left.
     */
    public final ConnectResult connectNext() {
        RoutePlanner planner = this.transmitter;
        if (planner.hasNext(null)) {
            ConnectPlan plan;
            try {
                plan = planner.plan();
            } catch (Throwable e) {
                plan = new FailedPlan(e);
            }
            if (plan.isReady()) {
                return new ConnectResult(plan, null, null, 6);
            }
            if (plan instanceof FailedPlan) {
                return ((FailedPlan) plan).result;
            }
            this.connectingPlans.add(plan);
            String name = HttpNames.clientName + " connect " + planner.address.url.redact();
            this.taskRunner.newQueue().schedule(new ConnectTask(name, plan, this), 0L);
        }
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
