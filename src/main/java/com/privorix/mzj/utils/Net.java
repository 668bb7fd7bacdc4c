/*
 * Reports the active network as the int 1 when it is connected, else 0; a missing
 * ConnectivityManager or no active network both give 0.
 */
package com.privorix.mzj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Net {
    /**
     * 0 means no network, 1 connected.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }
}
