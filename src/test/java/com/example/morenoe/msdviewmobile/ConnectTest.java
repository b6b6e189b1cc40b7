/*
 * Robolectric tests that drive the app end to end against a simulated unit. Each test pairs or
 * scans, taps through DeviceListActivity into GetGui and its sub screens, and checks the visible
 * lists, texts and action bar subtitles. Host moves between activities and runs the main looper,
 * while SimulatedUnit.get(ADDRESS) exposes the lines the app sent. AppTest resets the statics
 * around every test.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.GetGuiSub;
import com.example.morenoe.msdviewmobile.gui.GetGuiSub2;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric runs the activities, the Bluetooth adapter and the main looper inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends AppTest {

    /** The texts of the text views directly in a layout, in order. */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only direct TextView children count, so nested layouts are skipped; a Button extends
            // TextView and would be included.
            if (child instanceof TextView) texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    /**
     * Collects each adapter item's toString in adapter order; for the device lists that is name
     * and address joined by a newline.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    @Test
    public void tappingTheUnitConnectsAndListsItsMainTabs() {
        GetGui gui = connectToUnit();
        assertEquals("Connected to: " + UNIT, gui.getActionBar().getSubtitle().toString());
        // The three main tabs come back in this order; later tests tap them by index 0, 1 and 2.
        assertEquals(Arrays.asList("Settings", "Tuning", "Advanced"), items(gui.findViewById(R.id.expandableListViewTabs)));
    }

    @Test
    public void theSettingsTabShowsEachSettingWithItsValueAndUnitAndBackReturnsToTheTabs() {
        GetGui gui = connectToUnit();
        ListView tabs = gui.findViewById(R.id.expandableListViewTabs);
        // Settings, at index 0, opens in place inside GetGui: the tab list is hidden and homeTabs
        // shows the settings.
        tap(tabs, 0);
        ViewGroup settings = gui.findViewById(R.id.homeTabs);
        // Labels and values alternate, and each value carries its unit, as in 7000 RPM or 240.0 F.
        assertEquals(Arrays.asList("Rev Limit", "7000 RPM", "Temp Limit", "240.0 F", "Ignition", "On Select"),
                texts(settings));
        assertEquals(View.GONE, tabs.getVisibility());

        Host.back(); // the first Back closes the unit's alerts panel
        // The second Back leaves the settings but stays in GetGui, as the last assertion checks.
        Host.back();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.GONE, settings.getVisibility());
        assertTrue(Host.current() instanceof GetGui);
    }

    @Test
    public void aSubTabAndASubSubTabListTheirSettingsAndHomeReturnsToTheTabs() {
        GetGui gui = connectToUnit();
        // Tuning, at index 1, opens GetGuiSub with its own sub tabs.
        tap(gui.findViewById(R.id.expandableListViewTabs), 1);
        GetGuiSub sub = (GetGuiSub) Host.followUntil(GetGuiSub.class, 2000);
        ListView subTabs = sub.findViewById(R.id.expandableListViewTabsSub);
        assertEquals(Arrays.asList("Curve", "More", "Table"), items(subTabs));

        // More, at index 1, has sub-sub tabs and so opens GetGuiSub2, where Deep A lists one
        // setting.
        tap(subTabs, 1);
        GetGuiSub2 sub2 = (GetGuiSub2) Host.followUntil(GetGuiSub2.class, 2000);
        ListView subSubTabs = sub2.findViewById(R.id.expandableListViewTabsSub2);
        assertEquals(Arrays.asList("Deep A", "Deep B"), items(subSubTabs));
        tap(subSubTabs, 0);
        assertEquals(Arrays.asList("Launch RPM", "4000 RPM"), texts(sub2.findViewById(R.id.homeSubTabs2)));

        // The breadcrumb buttons sit in the first child of gridViewTabs2, with HOME first; its
        // text only starts with HOME, hence startsWith.
        ViewGroup crumbs = (ViewGroup) ((ViewGroup) sub2.findViewById(R.id.gridViewTabs2)).getChildAt(0);
        assertTrue(((Button) crumbs.getChildAt(0)).getText().toString().startsWith("HOME"));
        // HOME leaves GetGuiSub2 for GetGui, with the tab list visible again.
        crumbs.getChildAt(0).performClick();
        assertTrue(Host.followUntil(GetGui.class, 2000) instanceof GetGui);
        assertEquals(View.VISIBLE, Host.current().findViewById(R.id.expandableListViewTabs).getVisibility());
    }

    @Test
    public void aMainTabWithoutSubTabsListsItsSettingsInGetGuiSub() {
        GetGui gui = connectToUnit();
        // Advanced, at index 2, has no sub tabs, yet unlike Settings it opens GetGuiSub and lists
        // its settings in homeSubTabs.
        tap(gui.findViewById(R.id.expandableListViewTabs), 2);
        GetGuiSub sub = (GetGuiSub) Host.followUntil(GetGuiSub.class, 2000);
        assertEquals(Arrays.asList("Idle Target", "900 RPM", "Active Trace", "Trace A"),
                texts(sub.findViewById(R.id.homeSubTabs)));
    }

    @Test
    public void aBreadcrumbTappedOnTheSubSubTabListStepsBackOneEntry() {
        GetGui gui = connectToUnit();
        tap(gui.findViewById(R.id.expandableListViewTabs), 1);
        GetGuiSub sub = (GetGuiSub) Host.followUntil(GetGuiSub.class, 2000);
        tap(sub.findViewById(R.id.expandableListViewTabsSub), 1);
        GetGuiSub2 sub2 = (GetGuiSub2) Host.followUntil(GetGuiSub2.class, 2000);
        // The size is read before the click, so the drop by exactly one can be checked after it.
        int entries = GetGui.tabsClickedVariables.size();
        ViewGroup crumbs = (ViewGroup) ((ViewGroup) sub2.findViewById(R.id.gridViewTabs2)).getChildAt(0);
        // Crumb 1, the one after HOME, steps back a single level to GetGuiSub.
        crumbs.getChildAt(1).performClick();
        assertTrue(Host.current() instanceof GetGuiSub);
        assertEquals(entries - 1, GetGui.tabsClickedVariables.size());
    }

    @Test
    public void aUnitNamedWithoutUnderscoreOpensItsTabs() {
        // A name with no underscore still connects and yields the same three tabs.
        Host.pairUnit("8771", ADDRESS);
        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        tap(list.findViewById(R.id.paired_devices), 0);
        GetGui gui = (GetGui) Host.followUntil(GetGui.class, 15000);
        assertEquals(3, ((ListView) gui.findViewById(R.id.expandableListViewTabs)).getAdapter().getCount());
    }

    @Test
    public void aLinkThatDroppedWhileHiddenStaysUpWhenTheAppComesBackBeforeTheTimer() {
        connectToUnit();
        // Opening the units menu entry puts an Alert over the tabs before the app is sent home.
        SharedData.sharedMenu.performIdentifierAction(R.id.units, 0);
        Host.followUntil(Alert.class, 2000);
        Host.home();
        // The link is stopped while the app is hidden, and the app returns before the disconnect
        // timer. The link must then be back within 5000 ms and still up after the timer's window.
        DeviceControlActivity.connector.stop();
        Host.waitFor(() -> !DeviceControlActivity.isConnected(), 2000);
        Host.comeBack();
        Host.waitFor(DeviceControlActivity::isConnected, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // past the disconnect timer
        assertTrue(DeviceControlActivity.isConnected());
    }

    @Test
    public void aRecreatedScreenKeepsTheLink() {
        // GetGui is rebuilt by recreate, and the 100 ms idle lets the new instance start before
        // the disconnect timer window is run.
        connectToUnit().recreate();
        Host.idleFor(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // past the disconnect timer
        assertTrue(DeviceControlActivity.isConnected());
    }

    @Test
    public void backFromTheTabsOpensTheDeviceListAndTappingTheSameUnitReturns() {
        connectToUnit();
        Host.back(); // the first Back closes the unit's alerts panel
        Host.back();
        // Backing out of GetGui opens DeviceListActivity with the link still up, as its subtitle
        // shows.
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        assertEquals("Connected to: " + UNIT, list.getActionBar().getSubtitle().toString());
        // Recent units are listed in available_devices; tapping that row must connect again and
        // reach a GetGui with all three tabs.
        ListView recent = list.findViewById(R.id.available_devices);
        assertEquals(UNIT + "\n" + ADDRESS, recent.getAdapter().getItem(0));

        tap(recent, 0);
        GetGui gui = (GetGui) Host.followUntil(GetGui.class, 15000);
        assertTrue(DeviceControlActivity.isConnected());
        assertEquals(3, ((ListView) gui.findViewById(R.id.expandableListViewTabs)).getAdapter().getCount());
    }

    @Test
    public void theConnectorConnectsAgainAfterStopAndTheUnitIsReadAgain() {
        GetGui gui = connectToUnit();
        DeviceControlActivity.connector.stop();
        // The subtitle turning to MSG_NOT_CONNECTED shows that GetGui saw the stop.
        Host.waitFor(() -> DeviceControlActivity.MSG_NOT_CONNECTED.equals(gui.getActionBar().getSubtitle().toString()), 2000);
        assertFalse(DeviceControlActivity.isConnected());

        // Lines the unit has received so far are counted, so only traffic after the reconnect is
        // checked.
        int sent = SimulatedUnit.get(ADDRESS).received().size();
        DeviceControlActivity.connector.connect();
        Host.waitFor(() -> DeviceControlActivity.isConnected()
                && SimulatedUnit.get(ADDRESS).received().size() > sent, 5000);
        // follow runs on every check, so Host moves to the screens the app opens. The wait ends
        // only on a new GetGui, not the one from the first connection.
        Host.waitFor(() -> {
            Host.follow();
            return Host.current() instanceof GetGui && Host.current() != gui;
        }, 15000);
        // After the reconnect the unit must have been sent a line starting with HF92B0101;0;01;,
        // which shows the read began again.
        assertTrue(SimulatedUnit.get(ADDRESS).received().subList(sent, SimulatedUnit.get(ADDRESS).received().size())
                .stream().anyMatch(l -> l.startsWith("HF92B0101;0;01;")));
    }

    @Test
    public void theRecentUnitIsListedAfterARestart() {
        connectToUnit();
        DeviceControlActivity.connector.stop();
        // Resetting Host and clearing both recent collections stands in for a restart; on the
        // fresh start the unit must still appear in available_devices.
        Host.reset();
        DeviceControlActivity.recentDevicesList.clear();
        DeviceControlActivity.setOfRecentConnected.clear();

        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        assertEquals(Arrays.asList(UNIT + "\n" + ADDRESS), items(list.findViewById(R.id.available_devices)));
    }

    @Test
    public void theLogFileHoldsTheTraffic() throws Exception {
        connectToUnit();
        // The log folder is MSD/MSDView/Log under external storage; the wait needs exactly one
        // file there, and it must not be empty.
        File log = new File(Environment.getExternalStorageDirectory(), "MSD/MSDView/Log");
        Host.waitFor(() -> log.listFiles() != null && log.listFiles().length == 1 && log.listFiles()[0].length() > 0, 5000);
        String traffic = new String(Files.readAllBytes(log.listFiles()[0].toPath()));
        // The log must hold a sent line tagged Send_BT and a received one tagged Rcv__BT, each
        // with its payload.
        assertTrue(traffic.contains("Send_BT") && traffic.contains("HF92B0101;0;02;C0"));
        assertTrue(traffic.contains("Rcv__BT") && traffic.contains("HF92B0203;S1;;1B58;"));
    }

    @Test
    public void scanShowsTheDiscoverableAlertAndListsFoundDevicesOrNoneFound() {
        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        // Scan must start discovery and open an Alert whose info extra is "discoverable".
        list.findViewById(R.id.button_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        Activity alert = Host.followUntil(Alert.class, 2000);
        assertEquals("discoverable", alert.getIntent().getStringExtra("info"));

        // A found device is faked by naming a remote device and broadcasting ACTION_FOUND, then
        // ACTION_DISCOVERY_FINISHED. The 100 ms idle lets the receivers run before new_devices is
        // read.
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(found).setName("8772_999");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Host.idleFor(100);
        ListView found0 = list.findViewById(R.id.new_devices);
        assertEquals(Arrays.asList("8772_999\n00:11:22:33:44:77"), items(found0));

        // A second scan that finds nothing must drop the earlier result, leaving only the
        // none_found text in a disabled list.
        list.findViewById(R.id.button_scan).performClick();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Host.idleFor(100);
        assertEquals(Arrays.asList(list.getString(R.string.none_found)), items(found0));
        assertFalse(found0.isEnabled());
    }

    @Test
    public void aUnitThatNeverAnswersLeavesTheAppOnTheDeviceList() {
        Host.pairUnit(UNIT, ADDRESS);
        // With silent set, the unit is expected to receive the app's lines without answering.
        SimulatedUnit.get(ADDRESS).silent = true;
        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        tap(list.findViewById(R.id.paired_devices), 0);
        // The first wait proves the app did send to the unit; the 6000 ms idle then lets the app
        // give up before follow moves Host to the screen it left open.
        Host.waitFor(() -> !SimulatedUnit.get(ADDRESS).received().isEmpty(), 5000);
        Host.idleFor(6000);
        Host.follow();
        // The app must end on the device list, still open, and not on GetGui.
        assertTrue(Host.current() instanceof DeviceListActivity);
        assertFalse(Host.current().isFinishing());
    }
}
