/*
 * Answers two connectivity questions from the capabilities of the active network: whether it
 * reaches the internet and whether it runs over Wi-Fi. Both public checks go through
 * activeCapabilities and read false whenever that helper yields null.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Connectivity checks through ConnectivityManager.
 */
public abstract class NetworkUtils {

    /** The active network is connected and reaches the internet. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** The active network goes over Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    protected static NetworkCapabilities activeCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        Network network = cm.getActiveNetwork();
        // With no active network, getActiveNetwork returns null, so both checks then answer false
        // instead of failing.
        return network == null ? null : cm.getNetworkCapabilities(network);
    }
}
