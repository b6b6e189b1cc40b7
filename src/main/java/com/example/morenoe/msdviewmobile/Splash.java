package com.example.morenoe.msdviewmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;

/**
 * Launch screen. It marks the launch and opens the device list.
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

        startActivity(new Intent(this, DeviceListActivity.class));
        finish();
    }
}
