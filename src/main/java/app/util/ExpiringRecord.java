/*
 * Pairs a key and expiry, passed to ExpiringKey, with an owner and a start and end time, all fixed
 * at construction.
 */
package app.util;

public final class ExpiringRecord extends ExpiringKey {

  /** Time-spans of record. */
  public final long startTime;

  /** Time-spans of record. */
  public final long endTime;

  public final Owner owner;

  public ExpiringRecord(
      final long expires, final String key, final Owner ownerObject, final long beginTime, final long endTime) {
    super(key, expires);
    this.owner = ownerObject;
    this.startTime = beginTime;
    this.endTime = endTime;
  }
}
