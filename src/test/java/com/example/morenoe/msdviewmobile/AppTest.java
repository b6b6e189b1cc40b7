package com.example.morenoe.msdviewmobile;

import android.widget.ListView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.data.RetreiveData;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.unit.Host;

import org.junit.After;
import org.junit.Before;

/** Starts every test from a fresh app: the app keeps its state in static fields. */
public abstract class AppTest {
    public static final String UNIT = "8771_123456";
    public static final String ADDRESS = "00:11:22:33:44:55";

    @Before
    public void freshApp() {
        Host.reset();
        DeviceControlActivity.connector = null;
        DeviceControlActivity.deviceName = "";
        DeviceControlActivity.deviceAddress = "";
        DeviceControlActivity.recentDevicesList.clear();
        DeviceControlActivity.setOfRecentConnected.clear();
        SharedData.runningActivities = 0;
        SharedData.runingLogFile = false;
        RetrieveFile.directoryPath = null;
        GetGui.isFile = false;
        GetGui.isFileLoaded = false;
    }

    /** Taps row pos of a list, as a finger would. */
    public static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Starts the app, taps the paired unit and waits for its tab list. */
    public static GetGui connectToUnit() {
        Host.pairUnit(UNIT, ADDRESS);
        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        tap(list.findViewById(R.id.paired_devices), 0);
        return (GetGui) Host.followUntil(GetGui.class, 15000);
    }

    /**
     * Stops the link, then lets the read's timers (RetreiveData) run out, so that none of them
     * sends to the next test's unit or opens its screens.
     */
    @After
    public void stopLink() {
        if (DeviceControlActivity.connector != null) {
            DeviceControlActivity.connector.stop();
            Host.idleFor(3600);
            DeviceControlActivity.userWantsToConnect = false;
            DeviceControlActivity.endOfDataReceived = false;
            RetreiveData.comingFromDisconnection = true;
            Host.idleFor(600);
        }
        Host.reset();
    }
}
