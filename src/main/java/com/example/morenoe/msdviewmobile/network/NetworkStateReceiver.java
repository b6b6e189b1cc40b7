package com.example.morenoe.msdviewmobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.interfaces.DriveConnection;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static boolean uploadWhenConnected = false;
    public static boolean plotUploadWhenConnected = false;
    public static  DeviceControlActivity dv = new DeviceControlActivity();

    /**
     * Registered by Splash for connectivity changes. When a network is back, runs the Drive upload
     * the "notNetwork" alert's "Save When Online" put off, as the menu's Save would: the recording
     * named in finalFileNameDAQ or else the settings file, or the trace names for "notNetworkPlot";
     * then clears that flag.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected() || DeviceControlActivity.signInAccount == null
                || !(uploadWhenConnected || plotUploadWhenConnected)) return;
        DriveConnection.product = RetrieveFile.productFolder;
        DriveConnection.iniFile = !uploadWhenConnected;
        if (!uploadWhenConnected) {
            DriveConnection.typeOfAction = "I";
            DriveConnection.productName = RetrieveFile.fileNameIni;
        } else if (DeviceControlActivity.finalFileNameDAQ != null) {
            DriveConnection.typeOfAction = "R";
            DriveConnection.productName = DeviceControlActivity.finalFileNameDAQ[0];
            DeviceControlActivity.finalFileNameDAQ = null;
        } else {
            String name = SharedData.checkConnectedDevice();
            DriveConnection.typeOfAction = "S";
            DriveConnection.productName = name.contains(".mff") ? name : name + ".mff";
        }
        if (uploadWhenConnected) uploadWhenConnected = false; else plotUploadWhenConnected = false;
        DeviceControlActivity.googleDrive = true;
        context.startActivity(new Intent(context, DriveConnection.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
