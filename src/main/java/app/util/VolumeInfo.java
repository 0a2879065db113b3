package app.util;

/**
 * The storage volume a file lies on, where a file class knows it.
 */
public class VolumeInfo {
}
