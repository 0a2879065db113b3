package app.util;

/**
 * An in-memory database, chosen by id.
 */
public final class MemoryConfig implements DbOwner {
    public final int id;

    public MemoryConfig(int id) {
        this.id = id;
    }

    @Override
    public final String getName() {
        return "memory_" + id;
    }
}
