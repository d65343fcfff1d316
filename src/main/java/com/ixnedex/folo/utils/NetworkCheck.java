/*
 * Holds a context and, on each call, asks the ConnectivityManager for the active network. It
 * reports true only when a network exists and is connected.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkCheck {

    private Context context;

    public NetworkCheck(Context context) {
        this.context = context;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no connection.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no network at all, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
