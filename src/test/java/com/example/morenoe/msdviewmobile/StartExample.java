/*
 * Walks the app from Splash through the device list, the tabs, settings, a sub tab, a plot, a
 * table and the monitors, saving a screenshot at each step. It asserts nothing and fails only if
 * an expected screen does not open within its wait.
 */
package com.example.morenoe.msdviewmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.GetGuiSub;
import com.example.morenoe.msdviewmobile.gui.GetGuiMonitors;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;
import com.example.morenoe.msdviewmobile.tables.TablesActivity;
import com.example.morenoe.msdviewmobile.unit.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): does the host's part only. It pairs the simulated unit, launches
 * Splash, follows the screens the app opens and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() {
        Host.pairUnit(UNIT, ADDRESS);
        Host.screenshot(Host.start(Splash.class), "01-splash");
        Activity list = Host.followUntil(DeviceListActivity.class, 2000);
        Host.screenshot(list, "02-device-list");

        ListView paired = list.findViewById(R.id.paired_devices);
        tap(paired, 0);
        GetGui gui = (GetGui) Host.followUntil(GetGui.class, 15000);
        Host.screenshot(gui, "03-tabs");

        ListView tabs = gui.findViewById(R.id.expandableListViewTabs);
        tap(tabs, 0);
        // Idles 500 ms before the settings screenshot.
        Host.idleFor(500);
        Host.screenshot(gui, "04-settings");
        // Back leaves settings so tab 1 can be tapped on the tab list.
        Host.back();
        tap(tabs, 1);
        ListView sub = Host.followUntil(GetGuiSub.class, 2000).findViewById(R.id.expandableListViewTabsSub);
        Host.screenshot(Host.current(), "05-sub-tab");

        tap(sub, 0);
        Host.screenshot(Host.followUntil(PlotsActivity.class, 5000), "07-plot");
        Host.back();
        // Waits for the plot flag to clear before tapping the sub list again.
        Host.waitFor(() -> !DeviceControlActivity.comingFromPlot, 5000);
        tap(Host.current().findViewById(R.id.expandableListViewTabsSub), 2);
        Host.screenshot(Host.followUntil(TablesActivity.class, 5000), "08-table");

        shadowOf(Host.current()).clickMenuItem(R.id.toggle_monitors);
        Activity monitors = Host.followUntil(GetGuiMonitors.class, 5000);
        // Monitors is captured last, after 2.5 s of idling, though its file is numbered 06.
        Host.idleFor(2500);
        Host.screenshot(monitors, "06-monitors");
    }
}
