/*
 * Reports whether the wifi or mobile network is connected, through a static check that needs no
 * instance.
 */
package com.garrirel.lapsurg.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkConnection {

    private Context _context;


    public CheckNetworkConnection(Context context) {
        this._context = context;

    }

    /**
     * Returns true if either network is CONNECTED, and false when the connectivity service is
     * unavailable or both networks are in any other state, such as CONNECTING.
     */
    public static Boolean NetworkConnection(Context context) {
        Boolean connected = false;

        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {

                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Devices without wifi or mobile radio return null for that type
                connected = (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) ||
                        (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED);

            }
        } else {
            // Without a context the connection is assumed to be available
            connected = true;
        }
        return connected;
    }
}
