/*
 * Creates backends on demand from named factories and caches one per name. On a cache miss
 * getBackend asks the factory store for the name's factory, builds a BackendContext from the
 * settings' context, both clock fields and the name, stores the result and returns it.
 */
package app.util;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {

    public final HashMap providers;
    public final BackendSettings creationContext;
    public final FactoryStore factoryStore;

    public BackendRegistry(Context applicationContext, BackendSettings creationContext) {
        FactoryStore registry = new FactoryStore(14, applicationContext);
        this.providers = new HashMap();
        this.factoryStore = registry;
        this.creationContext = creationContext;
    }

    public final synchronized BackendInstance getBackend(String backendName) {
        if (providers.containsKey(backendName)) {
            return (BackendInstance) providers.get(backendName);
        }
        CctBackendFactory callback = factoryStore.getFactory(backendName);
        // An unknown name returns null and is not cached, so each later call asks the factory
        // store again.
        if (callback == null) {
            return null;
        }
        BackendSettings context = creationContext;
        BackendInstance backend = callback.create(new BackendContext((Context) context.context, (DatabaseConfig) context.wallClock, (DatabaseConfig) context.monotonicClock, backendName));
        this.providers.put(backendName, backend);
        return backend;
    }
}
