/*
 * Returns the RegistryEntry stored for a ResourceKey, first by an exact map lookup and, when that
 * misses, by scoring every stored key against the requested one and taking the entry of the
 * best-scoring key. Keys are compared on type, label, index and scope. A matching field adds a
 * weight. A null field, or an index of -1, on either side acts as a wildcard that adds nothing.
 * Two differing non-wildcard values rule the key out.
 */
package app.util;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class BestMatchRegistry implements MapResolver {
    /**
     * Maps ResourceKey to RegistryEntry; findBest reads it by exact lookup and by iterating its
     * keys.
     */
    public final ConcurrentHashMap entries = new ConcurrentHashMap();

    @Override
    public final String toString() {
        return entries.toString();
    }

    /**
     * Weights are 1, 2, 4 and 8, so a scope match outweighs all the others together: a key that
     * matches label and scope with a wildcard type and index scores 10, and beats one that matches
     * type, label and index (7). Ruled-out keys score -1, which never beats the starting -1. An
     * empty map, or one where every key is ruled out, therefore returns null. With strict > on
     * ties, the first key met in iteration order wins.
     */
    public final RegistryEntry findBest(ResourceKey key) {
        ConcurrentHashMap all = entries;
        RegistryEntry matcher = (RegistryEntry) all.get(key);
        if (matcher == null) {
            ResourceKey bestKey = null;
            int bestScore = -1;
            Iterator it = ((AbstractMap) all).keySet().iterator();
            while (it.hasNext()) {
                ResourceKey modelMatcher = (ResourceKey) it.next();
                int score;
                // Each matching part raises the score; two differing non-null parts disqualify the key
                scoring: {
                    if (Checks.areEqual(key.type, modelMatcher.type)) {
                        score = 1;
                    } else {
                        if (key.type != null && modelMatcher.type != null) {
                            score = -1;
                            break scoring;
                        }
                        score = 0;
                    }
                    if (Checks.areEqual(key.label, modelMatcher.label)) {
                        score += 2;
                    } else if (key.label != null && modelMatcher.label != null) {
                        score = -1;
                        break scoring;
                    }
                    if (key.index == modelMatcher.index) {
                        score += 4;
                    } else if (key.index != -1 && modelMatcher.index != -1) {
                        score = -1;
                        break scoring;
                    }
                    if (Checks.areEqual(key.scope, modelMatcher.scope)) {
                        score += 8;
                    } else if (key.scope != null && modelMatcher.scope != null) {
                        score = -1;
                    }
                }
                if (score > bestScore) {
                    bestScore = score;
                    bestKey = modelMatcher;
                }
            }
            if (bestKey != null) {
                return (RegistryEntry) all.get(bestKey);
            }
        }
        return matcher;
    }
}
