/*
 * A process-wide receiver for connectivity broadcasts that registers itself when created. On each
 * broadcast it tells every listener whether the active network is connected Wi-Fi. The other
 * checks ask the connectivity manager at call time and keep no state.
 */
package com.cyrevia.mobile.controller.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the device's connectivity and tells its listeners when the network changes.
 */
public class NetworkMonitor extends BroadcastReceiver {
    public interface Listener {
        void onNetworkChanged(boolean onWiFi);
    }

    private static NetworkMonitor instance;

    private final ConnectivityManager connectivityManager;
    /**
     * Copy-on-write, so a listener can be added while a broadcast is being dispatched.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the registration is not tied to the caller's
            // screen.
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Computed once per broadcast, so every listener gets the same answer.
        boolean onWiFi = isWifi();
        for (Listener listener : listeners) {
            listener.onNetworkChanged(onWiFi);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    private boolean isActive(int type) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as neither type.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public boolean isWifi() {
        return isActive(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isCellular() {
        return isActive(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isWifiAvailable() {
        // Unlike isWifi, this asks about the Wi-Fi network even when it is not the active one.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Stickers are preloaded by themselves only on a connected network that is not metered.
     */
    public boolean isAutoPreloadEnabled() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && !connectivityManager.isActiveNetworkMetered();
    }
}
