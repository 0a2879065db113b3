/*
 * Stand-in for the User Messaging Platform (consent) internals that AndroidVersion.requestConsent
 * names: request parameters, the consent information and its provider, the component holding
 * them, the update listeners and the request task. No consent is needed here: a request ends at
 * once in the success listener.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

final class ConsentRequestParameters {
}

final class ConsentComponent {
    private static ConsentComponent instance;
    final Object infoProvider = new ConsentInfoProvider(this);
    /**
     * Tasks run at once on the calling thread here, whereas the consent SDK runs a request in the
     * background.
     */
    final Object executor = (Executor) Runnable::run;

    static synchronized ConsentComponent from(Activity activity) {
        if (instance == null) {
            instance = new ConsentComponent();
        }
        return instance;
    }
}

final class ConsentInfoProvider {
    private final ConsentInfo info;

    ConsentInfoProvider(ConsentComponent component) {
        info = new ConsentInfo(component);
    }

    Object get() {
        return info;
    }
}

final class ConsentInfo {
    static final class Stats {
        final AtomicReference<Queue<Long>> timestamps = new AtomicReference<>(new ArrayDeque<>());
    }

    final Object lock = new Object();
    boolean requestInProgress;
    final Stats stats = new Stats();
    final ConsentComponent component;

    ConsentInfo(ConsentComponent component) {
        this.component = component;
    }
}

final class ConsentSuccessListener {
    ConsentSuccessListener(Activity activity, ConsentCallback callback, boolean force) {
    }

    void onConsentInfoUpdateSuccess() {
    }
}

final class ConsentFailureListener {
    ConsentFailureListener(ConsentCallback callback) {
    }
}

final class ConsentRequestTask implements Runnable {
    private final ConsentComponent component;
    private final ConsentSuccessListener success;

    ConsentRequestTask(ConsentComponent component, Activity activity, ConsentRequestParameters params,
            ConsentSuccessListener success, ConsentFailureListener failure, int kind) {
        this.component = component;
        this.success = success;
    }

    /**
     * Unlike the consent SDK, which fetches the consent status over the network and can report to
     * the failure listener, this run only clears the in-progress flag and calls the success
     * listener; the parameters, activity and failure listener are ignored.
     */
    @Override
    public void run() {
        ConsentInfo info = (ConsentInfo) ((ConsentInfoProvider) component.infoProvider).get();
        synchronized (info.lock) {
            info.requestInProgress = false;
        }
        success.onConsentInfoUpdateSuccess();
    }
}
