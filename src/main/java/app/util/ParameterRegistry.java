/*
 * Process-wide registry from name to NamedParameters; both methods lock the instance. A name is
 * stored once. Registering it again with an equal value does nothing. Registering it with a
 * different value throws GeneralSecurityException and keeps the stored value.
 */
package app.util;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ParameterRegistry {

    public static final ParameterRegistry INSTANCE = new ParameterRegistry();

    public final HashMap parameters = new HashMap();

    public final synchronized void register(String name, NamedParameters params) throws GeneralSecurityException {
        HashMap params2 = parameters;
        if (params2.containsKey(name)) {
            // Equality is decided by NamedParameters.equals on the stored value.
            if (!((NamedParameters) parameters.get(name)).equals(params)) {
                throw new GeneralSecurityException("Parameters object with name " + name + " already exists (" + parameters.get(name) + "), cannot insert " + String.valueOf(params));
            }
            return;
        }
        parameters.put(name, params);
    }

    /**
     * Registers entries in the map's iteration order. If one throws, the entries already
     * registered stay, and the rest are not attempted.
     */
    public final synchronized void registerAll(Map params) throws GeneralSecurityException {
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            register((String) e.getKey(), (NamedParameters) e.getValue());
        }
    }
}
