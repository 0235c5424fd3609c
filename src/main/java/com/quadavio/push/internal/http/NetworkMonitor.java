/*
 * Listens for internet-capable networks and passes their arrival and loss to the WebSocketManager
 * singleton; unregistering must use the same instance that was registered.
 */
package com.quadavio.push.internal.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 *   描述：网络监听
 */
public class NetworkMonitor extends ConnectivityManager.NetworkCallback {

    private final ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onAvailable(Network network) {

        // Capabilities can be null if the network went away before this query, and that case is
        // treated as having no internet.
        final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

        final boolean hasInternetCapability = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        if (hasInternetCapability) {
            WebSocketManager.getInstance().onNetworkAvailable();
        }
    }

    @Override
    public void onLost(Network network) {
        // Passed on for every lost network, though the manager only logs it.
        WebSocketManager.getInstance().onNetworkDisconnected();
    }

    /**
     * 注册网络监听
     */
    public void registerNetworkMonitor() {
        final NetworkRequest networkRequest = new NetworkRequest
                .Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        // The request limits the callbacks to networks that offer internet capability.
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    /**
     * 注销网络监听
     */
    public void unregisterNetworkMonitor() {
        connectivityManager.unregisterNetworkCallback(this);
    }

}
