/*
 * Listens for connectivity broadcasts. On each one it asks ConnectivityManager fresh whether
 * Wi-Fi, Ethernet and mobile are connected. It reads the Wi-Fi IP from WifiManager and the
 * Ethernet address from GlobalParam.getLocalInetAddress, then hands all five values to the single
 * listener. Set the listener before initBroadcastRecive, because onReceive does nothing while no
 * listener is set. stop clears the listener and unregisters.
 */
package com.pelmeria.zenneria.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;

/**
 * Watches connectivity changes and reports Wi-Fi, Ethernet and mobile state with the Wi-Fi and
 * Ethernet IPs to its listener.
 */
public class MyBroadcastRecive extends BroadcastReceiver {
    private static final String TAG = "MyBroadcastRecive";
    /**
     * The application context used for system service lookups, so the receiver does not hold on to
     * the caller's context.
     */
    private final Context mContext;
    private OnBDDNetChangeListener mListener;

    public interface OnBDDNetChangeListener {
        /**
         * wifiip and earip arrive as "NAN" when that link is down or, for Ethernet, when no
         * address is found.
         */
        void bddnetchang(boolean wifionline, boolean ethernetonline, boolean gsmonline, String wifiip, String earip);
    }

    public MyBroadcastRecive(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setOnMyNetChangedListener(OnBDDNetChangeListener listener) {
        mListener = listener;
    }

    /** Registers for connectivity changes and reports the current state from the main looper. */
    public void initBroadcastRecive(Context context) {
        // stop needs the same context that registered here, or unregisterReceiver throws.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Posts one report to the main looper, so the listener gets the current state before any
        // broadcast arrives. The intent is null, which onReceive never reads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onReceive(mContext, null);
            }
        });
    }

    public void stop(Context context) {
        // Clearing the listener first makes a posted initial report that has not run yet return
        // early.
        mListener = null;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "not registered");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        boolean ethernet = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET));
        boolean gsm = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        String wifiip = "NAN";
        if (wifi) {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // formatIpAddress turns the packed int address into dotted form.
            wifiip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        }
        String earip = "NAN";
        // Ethernet is looked up only when connected; a null result leaves "NAN".
        InetAddress addr = ethernet ? GlobalParam.getLocalInetAddress() : null;
        if (addr != null) {
            earip = addr.getHostAddress();
        }
        Log.i(TAG, "wifi:" + wifi + " " + wifiip + ", ethernet:" + ethernet + " " + earip + ", gsm:" + gsm);
        mListener.bddnetchang(wifi, ethernet, gsm, wifiip, earip);
    }

    private static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }
}
