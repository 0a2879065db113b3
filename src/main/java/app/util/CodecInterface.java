/*
 * Marker interface that adds nothing to BaseCodecInterface.
 */
package app.util;

public interface CodecInterface extends BaseCodecInterface {
}
