/*
 * Stand-in for OkHttp internals (route planner, connect plans and results, task runner and queue,
 * HTTP/2 stream listener) and for the CertificateChainCleaner / TrustRootIndex pair, that the
 * copies bundled in app/util name.
 */
package app.util;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;

interface ExchangeLocator {
    RoutePlanner getTransmitter();
    okhttp3.internal.connection.RealConnection findExchange();
}

final class RoutePlanner {
    final ArrayDeque<ConnectPlan> deferredPlans = new ArrayDeque<>();
    RouteAddress address;
    PlannerCall call;
    /**
     * Only deferred plans count here: hasNext ignores failedConnection and plan() just pops the
     * queue, throwing NoSuchElementException when it is empty, while OkHttp's planner also builds
     * plans from its remaining routes.
     */
    boolean hasNext(Object failedConnection) {
        return !deferredPlans.isEmpty();
    }
    ConnectPlan plan() throws IOException {
        return deferredPlans.removeFirst();
    }
}

final class RouteAddress {
    RouteUrl url;
}

final class RouteUrl {
    String redact() {
        // Empty here; OkHttp's HttpUrl.redact keeps the scheme and host and drops credentials and
        // path.
        return "";
    }
}

final class PlannerCall {
    volatile boolean canceled;
}

interface ConnectPlan {
    boolean isReady();
    ConnectResult connect();
    ConnectResult finishConnect();
    okhttp3.internal.connection.RealConnection handleSuccess();
    void cancel();
    ConnectPlan retry();
}

final class ConnectResult {
    final ConnectPlan plan;
    final ConnectPlan nextPlan;
    final Throwable throwable;
    ConnectResult(ConnectPlan plan, ConnectPlan nextPlan, Throwable throwable, int mask) {
        this.plan = plan;
        this.nextPlan = nextPlan;
        this.throwable = throwable;
    }
}

final class FailedPlan implements ConnectPlan {
    final ConnectResult result;
    FailedPlan(Throwable e) {
        result = new ConnectResult(this, null, e, 6);
    }
    public boolean isReady() {
        return false;
    }
    public ConnectResult connect() {
        return result;
    }
    public ConnectResult finishConnect() {
        return result;
    }
    public okhttp3.internal.connection.RealConnection handleSuccess() {
        throw new IllegalStateException();
    }
    public void cancel() {
    }
    public ConnectPlan retry() {
        return null;
    }
}

final class TaskRunner {
    TaskBackend backend;
    TaskQueue newQueue() {
        return new TaskQueue();
    }
}

final class TaskBackend {
}

final class TaskQueue {
    /**
     * Drops the task here; OkHttp's TaskQueue runs it after delayNanos.
     */
    void schedule(QueuedTask task, long delayNanos) {
    }
}

abstract class QueuedTask {
    final String name;
    QueuedTask(String name) {
        this.name = name;
    }
    abstract long execute();
}

final class HttpNames {
    static final String clientName = "OkHttp";
}

abstract class ConnectionListener {
    abstract void onIncomingStream(StreamChannel stream) throws IOException;
}

abstract class StreamChannel {
    abstract void closeWith(StreamErrorCode code, IOException cause);
}

enum StreamErrorCode {
    REFUSED_STREAM
}

interface IssuerLookup {
    java.security.cert.X509Certificate findIssuer(java.security.cert.X509Certificate cert);
}

abstract class KeyInfoEncoder {
    abstract List buildCertPath(String hostname, List chain);
    static EncodedKeyInfo encode(Object key) throws IOException {
        throw new IOException("unsupported");
    }
}

interface EncodedKeyInfo {
    byte[] getEncoded() throws IOException;
}
