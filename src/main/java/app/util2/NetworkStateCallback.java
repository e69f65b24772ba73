/*
 * Forwards system network callbacks to one optional listener: onAvailable becomes
 * onConnectionAvailable and onLost becomes onConnectionLost, and nothing happens while listener is
 * null. The request field matches cellular or Wi-Fi networks for use when registering this
 * callback; the class does not register itself.
 */
package app.util2;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public interface NetworkStateListener {
        void onConnectionAvailable();

        void onConnectionLost();
    }

    public final NetworkRequest request = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build();

    public NetworkStateListener listener;

    @Override
    public void onAvailable(Network network) {
        if (listener != null) {
            listener.onConnectionAvailable();
        }
    }

    @Override
    public void onLost(@NonNull Network network) {
        if (listener != null) {
            listener.onConnectionLost();
        }
    }
}
