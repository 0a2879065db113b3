/*
 * Stand-in for jcifs-ng's CIFSContext, which the bundled SMB copies and AndroidVersion's NTLM code
 * name; only the members they use.
 */
package app.util;

public interface ClientContext {
    // The client configuration
    SmbConfig getConfig();
}
