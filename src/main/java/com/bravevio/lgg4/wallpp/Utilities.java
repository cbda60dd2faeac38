/*
 * Holds a network check and a shared static MyDB slot.
 */
package com.bravevio.lgg4.wallpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravevio.lgg4.sqlite.MyDB;

public class Utilities {

    public static MyDB sMyDb;

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so that case counts as
        // offline.
        return info != null && info.isConnected();
    }
}
