package com.example.morenoe.msdviewmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.network.NetworkStateReceiver;

/**
 * Launch screen. It marks the launch, listens for network changes for the whole run and opens the
 * device list.
 */
public class Splash extends Activity {

    /**
     * True from launch until the first connection has been handled, so that the first connection
     * is not treated as a reconnect needing a screen refresh (RetreiveData.openProductData).
     */
    public static boolean comingFromSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        comingFromSplash = true;
        setContentView(R.layout.splash);
        getApplicationContext().registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        startActivity(new Intent(this, DeviceListActivity.class));
        finish();
    }
}
