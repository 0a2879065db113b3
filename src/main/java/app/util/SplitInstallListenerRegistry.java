/*
 * Process-wide registry, created lazily by getInstance, that holds install-state listener sets and
 * at most one broadcast receiver on the application context. updateReceiverRegistration registers
 * a receiver when one is wanted and missing, and unregisters it when it is no longer wanted.
 * Callers must invoke it after changing registrationRequested or the listener set.
 * notifyStateUpdate works on copies of both sets taken under the instance lock, so changes made
 * during dispatch are not seen by it.
 */
package app.util;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Registry of split install state listeners, backed by a broadcast receiver.
 */
public final class SplitInstallListenerRegistry {
    public final HashSet listeners;
    public RegistryReceiver receiver;
    /**
     * volatile so updateReceiverRegistration sees the latest value when it is changed from another
     * thread.
     */
    public volatile boolean registrationRequested;
    public final PlayLogger logger;
    public final IntentFilter intentFilter;
    public final Context context;
    public final Handler handler;
    public final LinkedHashSet pendingListeners;
    public final InstallDispatcher dispatcher;

    public SplitInstallListenerRegistry(Context context) {
        InstallDispatcher defaultDispatcher = InstallDispatcher.INSTANCE;
        PlayLogger registryLogger = new PlayLogger("SplitInstallListenerRegistry");
        IntentFilter intentFilter = new IntentFilter("com.google.android.play.core.splitinstall.receiver.SplitInstallUpdateIntentService");
        this.listeners = new HashSet();
        this.receiver = null;
        this.registrationRequested = false;
        this.logger = registryLogger;
        this.intentFilter = intentFilter;
        Context applicationContext = context.getApplicationContext();
        // The application context is preferred; the given context is used only when
        // getApplicationContext returns null.
        this.context = applicationContext != null ? applicationContext : context;
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingListeners = new LinkedHashSet();
        this.dispatcher = defaultDispatcher;
    }

    public static SplitInstallListenerRegistry instance;

    /**
     * Synchronized on the class so only one instance is ever built; the context passed in on later
     * calls is ignored.
     */
    public static synchronized SplitInstallListenerRegistry getInstance(Context context) {
        if (instance == null) {
            InstallDispatcher defaultDispatcher = InstallDispatcher.INSTANCE;
            instance = new SplitInstallListenerRegistry(context);
        }
        return instance;
    }

    public final void updateReceiverRegistration() {
        // A receiver is wanted when registration was requested or any listener exists. For
        // example, with no request, an empty listener set and a live receiver, only the second
        // block runs and unregisters it.
        if ((this.registrationRequested || !this.listeners.isEmpty()) && this.receiver == null) {
            RegistryReceiver newReceiver = new RegistryReceiver(2, this);
            this.receiver = newReceiver;
            // On Android 13 (API 33) and later, registration goes through ReceiverCompat; older
            // versions call registerReceiver directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.register(this.context, newReceiver, this.intentFilter);
            } else {
                this.context.registerReceiver(this.receiver, this.intentFilter);
            }
        }
        if (!this.registrationRequested && this.listeners.isEmpty() && this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    public final void notifyStateUpdate(final InstallStateUpdate update) {
        synchronized (this) {
            // Any pending or registered listener ends in an exception
            Iterator it = new LinkedHashSet(this.pendingListeners).iterator();
            if (it.hasNext()) {
                if (it.next() == null) {
                    throw null;
                }
                throw new ClassCastException();
            }
            synchronized (this) {
                Iterator listenerIt = new HashSet(this.listeners).iterator();
                if (listenerIt.hasNext()) {
                    ((InstallStateListener) listenerIt.next()).onStateUpdate(update);
                    throw null;
                }
            }
        }
    }
}
