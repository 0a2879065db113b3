package app.util;

import com.google.android.gms.common.ConnectionResult;

import java.util.Objects;

public final class ServiceBindingListener2 implements ServiceBindingListener {
    public final RemoteServiceClient client;

    public ServiceBindingListener2(RemoteServiceClient serviceClient) {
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
