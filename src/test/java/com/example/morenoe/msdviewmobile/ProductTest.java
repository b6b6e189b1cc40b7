/*
 * Checks GetGui's footer button, alert panel and product-info dialog, and how the link behaves
 * when a connect fails or the app goes to the background. Most tests reach GetGui through
 * connectToUnit; the failure test instead pairs the unit, switches the simulated unit off and
 * starts from Splash.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.activity.ConnectActivity;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends AppTest {

    /**
     * Depth-first search for the first view whose text equals text exactly; null when none
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theFooterShowsTheUnitsButtonWithItsStateText() {
        GetGui gui = connectToUnit();
        // The unit's state text "On" must be on a Button, not a plain label.
        assertTrue(findText(gui.getWindow().getDecorView(), "On") instanceof Button);
    }

    @Test
    public void anActiveAlertShowsInThePanelAndBackHidesIt() {
        GetGui gui = connectToUnit();
        LinearLayout panel = gui.findViewById(R.id.alertsLinearLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Over Rev", ((TextView) panel.getChildAt(0)).getText().toString());
        // Back closes the alerts panel without leaving GetGui.
        Host.back();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(Host.current() instanceof GetGui);
    }

    @Test
    public void productInfoShowsPartNumberAndSerial() {
        GetGui gui = connectToUnit();
        shadowOf(gui).clickMenuItem(R.id.product_info);
        // The dialog is the latest one Robolectric recorded; its message must name both numbers.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Part Number: 8771") && message.contains("Serial Number: 123456"));
    }

    @Test
    public void aFailedConnectionShowsNotConnectedWhoseHelpOpensConnectionHelp() {
        Host.pairUnit(UNIT, ADDRESS);
        // With off set the unit does not answer, so tapping the paired device ends in an Alert,
        // not GetGui.
        SimulatedUnit.get(ADDRESS).off = true;
        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        tap(list.findViewById(R.id.paired_devices), 0);
        Alert alert = (Alert) Host.followUntil(Alert.class, 5000);
        // help is called directly, as its button would call it.
        alert.help(null);
        assertTrue(Host.follow() instanceof ConnectActivity);
        assertFalse(DeviceControlActivity.isConnected());
    }

    @Test
    public void backgroundingStopsTheLinkAndComingBackReconnects() {
        connectToUnit();
        Host.home();
        // Going Home must drop the link by itself; coming back must connect again and land on
        // GetGui.
        Host.waitFor(() -> !DeviceControlActivity.isConnected(), 6000);
        Host.comeBack();
        Host.waitFor(DeviceControlActivity::isConnected, 6000);
        assertTrue(Host.followUntil(GetGui.class, 15000) instanceof GetGui);
    }
}
