/*
 * Callback that receives the ConnectionResult of a service binding.
 */
package app.util;

import com.google.android.gms.common.ConnectionResult;

public interface ServiceBindingListener {

    void onReportServiceBinding(ConnectionResult connectionResult);
}
