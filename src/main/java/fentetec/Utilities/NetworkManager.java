package fentetec.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @hide
 * Static class that tells whether the device may send requests: its active network must be connected and, while
 * WiFi is required, be a WiFi network.
 */
public class NetworkManager {

    private static ConnectivityManager connectivityManager;

    // true if requests may only be sent over WiFi
    private static boolean wifiOnly = false;

    /**
     * @param context The app <code>Context</code>, used to reach the <code>ConnectivityManager</code>.
     */
    public static synchronized void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns <code>true</code> if the active network is connected and, while WiFi is required, is WiFi.
     *
     * @return <code>true</code> if requests may be sent
     */
    public static synchronized boolean isNetworkAvailable() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        return !wifiOnly || network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @param value <code>true</code> if requests may only be sent over WiFi.
     */
    public static synchronized void setWiFi(boolean value) {
        wifiOnly = value;
    }
}
