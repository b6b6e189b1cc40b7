/*
 * Checks the device list that Splash opens. A bonded unit of this model is listed as its name and
 * address, and the list is enabled. With none bonded a placeholder row shows and the list is
 * disabled, and a bonded device with another name is left out.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.unit.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private ListView startAndListPaired() {
        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        return list.findViewById(R.id.paired_devices);
    }

    @Test
    public void splashOpensTheDeviceListWithThePairedUnit() {
        Host.pairUnit(UNIT, ADDRESS);
        ListView paired = startAndListPaired();
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals(UNIT + "\n" + ADDRESS, paired.getAdapter().getItem(0));
        assertTrue(paired.isEnabled());
    }

    @Test
    public void withNoBondedUnitThePlaceholderShowsAndTheListIsDisabled() {
        ListView paired = startAndListPaired();
        // The single row is the none_paired text, not a device.
        assertEquals(paired.getContext().getString(R.string.none_paired), paired.getAdapter().getItem(0));
        assertFalse(paired.isEnabled());
    }

    @Test
    public void aBondedUnitOfAnotherModelIsNotListed() {
        Host.pairUnit("9000_777", "00:11:22:33:44:66");
        // The count is 0, with no placeholder row, when the only bond is another model.
        assertEquals(0, startAndListPaired().getAdapter().getCount());
    }
}
