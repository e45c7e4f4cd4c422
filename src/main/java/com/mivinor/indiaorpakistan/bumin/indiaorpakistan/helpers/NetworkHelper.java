/*
 * Answers whether the device is online by asking the system ConnectivityManager for its active
 * network; the Context kept from construction is used only to reach that service.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    private Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * True when the system reports an active network that is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline
        // here.
        return networkInfo != null && networkInfo.isConnected();
    }
}
