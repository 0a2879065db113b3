/* Stand-in for datatransport's CctBackendFactory (not served here); only the member BackendRegistry calls. */
package com.google.android.datatransport.cct;

public class CctBackendFactory {
    public <T> T create(Object creationContext) {
        throw new UnsupportedOperationException();
    }
}
