package galvizo.galvizo.galvizo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Returns false when the system has no NetworkInfo for this type.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // network type 17 (VPN)
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(17);
        return (mWifi == null ? false : mWifi.isConnected());
    }
}
