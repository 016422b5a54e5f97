/*
 * A singleton broadcast receiver. On each broadcast it asks ConnectivityManager for the active
 * network, stores whether it is connected in ConsUtil.IsNetConnected, and calls connectSuccess or
 * connectFailed on the single listener, if one is set. setListener replaces any earlier listener,
 * and cancelListener clears it.
 */
package com.ralsaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsaza.receiver.listener.NetStateListener;
import com.ralsaza.util.ConsUtil;

/**
 * Keeps ConsUtil.IsNetConnected up to date on each connectivity change and tells the one listener
 * (the screen in front).
 */
public class NetStateReceiver extends BroadcastReceiver {
    private static NetStateReceiver instance;
    private NetStateListener mListener;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized NetStateReceiver getInstance() {
        if (instance == null) {
            instance = new NetStateReceiver();
        }
        return instance;
    }

    /**
     * The intent is not read (it may be null): the state comes from ConnectivityManager.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Written before the listener is called, so the listener sees the new value.
        ConsUtil.IsNetConnected = info != null && info.isConnected();
        if (mListener != null) {
            if (ConsUtil.IsNetConnected) {
                mListener.connectSuccess();
            } else {
                mListener.connectFailed();
            }
        }
    }

    public void setListener(NetStateListener listener) {
        mListener = listener;
    }

    public void cancelListener() {
        mListener = null;
    }
}
