package app.util;

/**
 * Names one shared database; helpers with the same name share it.
 */
public interface DbOwner {
    String getName();
}
