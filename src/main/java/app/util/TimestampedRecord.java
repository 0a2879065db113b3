/*
 * RecordBase subtype that adds a single mutable long timestamp.
 */
package app.util;

public final class TimestampedRecord extends RecordBase {

    public long timestamp;
}
