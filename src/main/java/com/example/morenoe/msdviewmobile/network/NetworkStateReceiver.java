package com.example.morenoe.msdviewmobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static boolean uploadWhenConnected = false;
    public static boolean plotUploadWhenConnected = false;
    public static  DeviceControlActivity dv = new DeviceControlActivity();

    /**
     * Receiving a broadcast changes no state here; the static flags are not touched.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
