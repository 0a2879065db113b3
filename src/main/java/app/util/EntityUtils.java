package app.util;

/**
 * Entity helpers of the bundled HTTP copy.
 */
public final class EntityUtils {
    // Drains what is left of an entity's content.
    public static void consume(HttpContent entity) throws java.io.IOException {
        java.io.InputStream in = entity == null ? null : entity.getContent();
        if (in != null) {
            in.close();
        }
    }
}
