package com.example.morenoe.msdviewmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.GetGuiSub;
import com.example.morenoe.msdviewmobile.gui.GetGuiMonitors;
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
        Host.idleFor(500);
        Host.screenshot(gui, "04-settings");
        Host.back();
        tap(tabs, 1);
        Host.screenshot(Host.followUntil(GetGuiSub.class, 2000), "05-sub-tab");

        shadowOf(Host.current()).clickMenuItem(R.id.toggle_monitors);
        Activity monitors = Host.followUntil(GetGuiMonitors.class, 5000);
        Host.idleFor(2500);
        Host.screenshot(monitors, "06-monitors");
    }
}
