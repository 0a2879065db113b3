/*
 * Queued task that runs one connect attempt for a plan and hands its result to the exchange
 * finder. Any Throwable from connect becomes a failed ConnectResult holding the error, so a
 * connect failure travels to connectResults the same way a success does.
 */
package app.util;

public final class ConnectTask extends QueuedTask {

    public final ConnectPlan source;
    public final ExchangeFinder cache;

    public ConnectTask(String name, ConnectPlan source, ExchangeFinder cache) {
        super(name);

        this.source = source;
        this.cache = cache;
    }

    @Override
    public long execute() {
        try {
            ConnectResult result;
            try {
                result = this.source.connect();
            } catch (Throwable e) {
                result = new ConnectResult(this.source, null, e, 2);
            }
            // Results for plans no longer in connectingPlans are dropped.
            if (cache.connectingPlans.contains(this.source)) {
                cache.connectResults.put(result);
            }
            return -1;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
