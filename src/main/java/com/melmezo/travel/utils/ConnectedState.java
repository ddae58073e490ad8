/*
 * Reports on the device's active network through the system ConnectivityManager. One method
 * returns the detailed state name and another the type name; isWifi and isConnected both build on
 * the type name. Each result is written to a static field before it is returned, so the value is
 * shared by all callers.
 */
package com.melmezo.travel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取当前网络连接信息
 */
public class ConnectedState {

    /**
     * These fields are static and shared. When getSystemService gives null, no branch runs, and
     * the value left by the previous call is returned unchanged.
     */
    private static String connected = null;
    private static String connectedtype = null;

    public static String getNetworkIfConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                connected = info.getDetailedState().toString();
            } else {
                // With no active network, the state reported is the DISCONNECTED name rather than
                // null.
                connected = NetworkInfo.State.DISCONNECTED.toString();
            }
        }

        return connected;
    }

    public static String getNetworkConnectedType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                connectedtype = info.getTypeName();
            } else {
                connectedtype = null;
            }
        }

        return connectedtype;
    }

    /** 是否是wifi */
    public static boolean isWifi(Context context) {

        String state = getNetworkConnectedType(context);

        // A null type means there is no active network, so this is false when offline; only the
        // exact string WIFI counts.
        return state != null && state.equals("WIFI") ? true : false;
    }

    /** 是否联网 */
    public static boolean isConnected(Context context) {

        String state = getNetworkConnectedType(context);

        // Connected means an active network exists, judged by a non-null type name rather than by
        // the detailed state.
        return state != null ? true : false;
    }

}
