package app.util;

import com.google.android.gms.common.ConnectionResult;

import java.util.Objects;

/**
 * The binding listener of a RemoteServiceClient: a successful binding fetches the remote service,
 * a failed one goes to the client's connection-failed listener.
 */
public final class RemoteServiceBindingListener implements ServiceBindingListener {
    public final RemoteServiceClient client;

    public RemoteServiceBindingListener(RemoteServiceClient serviceClient) {
        Objects.requireNonNull(serviceClient);
        this.client = serviceClient;
    }

    @Override
    public final void onReportServiceBinding(ConnectionResult connectionResult) {
        RemoteServiceClient serviceClient = this.client;
        if (connectionResult.isSuccess()) {
            serviceClient.getRemoteService(null, serviceClient.getScopes());
            return;
        }
        if (serviceClient.getOnConnectionFailedListener() != null) {
            serviceClient.getOnConnectionFailedListener().onConnectionFailed(connectionResult);
        }
    }
}
