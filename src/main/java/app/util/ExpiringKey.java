/*
 * Base for cache entries that hold a string key and a fixed expiresAt value.
 */
package app.util;

public abstract class ExpiringKey implements CacheEntry {
    public final long expiresAt;
    public final String key;

    public ExpiringKey(String key, long expiresAt) {
        this.expiresAt = expiresAt;
        this.key = key;
    }
}
