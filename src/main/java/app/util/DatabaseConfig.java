package app.util;

/**
 * A database file, chosen by id.
 */
public final class DatabaseConfig implements DbOwner {
    public final int id;

    public DatabaseConfig(int id) {
        this.id = id;
    }

    @Override
    public final String getName() {
        return "explorer_" + id + ".db";
    }
}
