/*
 * Wraps StorageManager.openProxyFileDescriptor with the mode fixed to read-only. The callback
 * serves size and data, and the handler sets the thread on which its calls run.
 */
package util;

import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.ProxyFileDescriptorCallback;
import android.os.storage.StorageManager;

import java.io.IOException;

/**
 * Opens a read-only file descriptor served by a callback (API 26+).
 */
public final class ProxyFileHelper {
    public static ParcelFileDescriptor open(StorageManager manager, ProxyFileDescriptorCallback callback, Handler handler) throws IOException {
        return manager.openProxyFileDescriptor(ParcelFileDescriptor.MODE_READ_ONLY, callback, handler);
    }
}
