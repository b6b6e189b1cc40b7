/*
 * Drives the Monitors screen end to end against the simulated unit. Each test connects, opens
 * Monitors from GetGui's menu, and reads values back from two trees found by the same monitor tag:
 * the text rows under R.id.monitors and the grid boxes under R.id.gaugesLayout. Expected values
 * are worked out from DeviceControlActivity.monitorValues, so the asserts follow whatever packet
 * the unit last sent. restart() clears static selections and positions that would otherwise
 * outlive an activity in the one test JVM. The last tests call the MonitorVar tables directly.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.GetGuiMonitors;
import com.example.morenoe.msdviewmobile.interfaces.GaugeView;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;
import com.example.morenoe.msdviewmobile.variables.LimitVar;
import com.example.morenoe.msdviewmobile.variables.MonitorVar;
import com.example.morenoe.msdviewmobile.variables.SettingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.UnitVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorsTest extends AppTest {

    /**
     * M1's box holds a GaugeView; the tests read the other three boxes as text.
     */
    private static final String[] GRID = {"M1", "M2", "M3", "M4"};
    /**
     * Prefix of the monitor request line the app sends while Monitors is open;
     * theMenuItemReturnsToGetGuiAndTheRequestsStop counts received lines starting with it.
     */
    private static final String REQUEST = "HF92B0201;0;01;";

    private GetGuiMonitors openMonitors() {
        return openMonitors(connectToUnit());
    }

    /** Opens Monitors from GetGui's menu and waits for the first values to be shown. */
    private GetGuiMonitors openMonitors(GetGui gui) {
        // The same menu item opens Monitors from GetGui and, pressed on Monitors, returns to
        // GetGui, as theMenuItemReturnsToGetGuiAndTheRequestsStop relies on.
        shadowOf(gui).clickMenuItem(R.id.toggle_monitors);
        GetGuiMonitors monitors = (GetGuiMonitors) Host.followUntil(GetGuiMonitors.class, 5000);
        // The M1 row reads " 0 ", spaces included, until a packet has been shown, so any other
        // text means real values arrived; without this wait the asserts could run on placeholder
        // text.
        Host.waitFor(() -> !rowValue(monitors, "M1").equals(" 0 "), 10000);
        return monitors;
    }

    private static View box(GetGuiMonitors m, String tag) {
        return m.findViewById(R.id.gaugesLayout).findViewWithTag(tag);
    }

    private static String rowValue(GetGuiMonitors m, String tag) {
        ViewGroup row = m.findViewById(R.id.monitors).findViewWithTag(tag);
        // Child 1 of a row is its value; a tag that is not there gives a NullPointerException here
        // rather than a failed assert.
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    private static String boxValue(GetGuiMonitors m, String tag) {
        // Child 1 of a box is its value text; M1's child 0 is the GaugeView, so tests compare box
        // and row only for M2 to M4.
        return ((TextView) ((ViewGroup) box(m, tag)).getChildAt(1)).getText().toString();
    }

    /** Each grid box's tag and margins, as "M1 0,0 M2 400,0 ...". */
    private static String places(GetGuiMonitors m) {
        StringBuilder places = new StringBuilder();
        for (String tag : GRID) {
            // Margins are what a drag changes and what a restart must bring back, so they alone
            // describe a box's place.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) box(m, tag).getLayoutParams();
            places.append(tag).append(' ').append(p.leftMargin).append(',').append(p.topMargin).append(' ');
        }
        return places.toString();
    }

    /**
     * Starts the app anew, the static state as a new process has it and the preferences kept, and
     * taps the unit, now in the recent list, to reach GetGui.
     */
    private GetGui restart() {
        stopLink();
        freshApp();
        // These statics survive freshApp in the one JVM; clearing them matches a new process, so
        // anything shown after the restart must come from the kept preferences.
        GetGuiMonitors.checkedMonitors.clear();
        GetGuiMonitors.monVar = null;
        MonitorVar.monitorPositionsToStart.clear();
        MonitorVar.xMonPos.clear();
        MonitorVar.yMonPos.clear();
        Host.start(Splash.class);
        DeviceListActivity list = (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
        // Index 0 of the available list is the unit, put in the recent list by the earlier
        // connectToUnit.
        tap(list.findViewById(R.id.available_devices), 0);
        return (GetGui) Host.followUntil(GetGui.class, 15000);
    }

    private static int fill(View box) {
        // The fill comes back as one ARGB int, the form the colour asserts compare against.
        return ((GradientDrawable) box.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Walks the whole tree depth first and clicks every Button whose text matches, not just the
     * first; a matching Button's own children are not searched.
     */
    private static void click(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * The tag is the assert message so a failure names the monitor; hidden means GONE, not
     * INVISIBLE.
     */
    private static void assertShown(GetGuiMonitors m, String tag, boolean shown) {
        assertEquals(tag, shown ? View.VISIBLE : View.GONE, box(m, tag).getVisibility());
    }

    /** True when the gauge, drawn as it is now, has red needle pixels at this angle. */
    private static boolean needleAt(GaugeView gauge, double degrees) {
        // A fixed 300 by 300 layout keeps the pixel maths below the same whatever size the screen
        // gave the gauge.
        gauge.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        gauge.layout(0, 0, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        // Samples one pixel 75 px from the centre (150,150) along the angle; 0 degrees points
        // right and positive angles turn clockwise since screen y grows downward, so -90 degrees
        // gives (150,75), straight above the centre.
        double rad = Math.toRadians(degrees);
        int pixel = bitmap.getPixel(150 + (int) Math.round(75 * Math.cos(rad)), 150 + (int) Math.round(75 * Math.sin(rad)));
        // Only strong red with little green or blue counts, so the face and background do not pass
        // as the needle.
        return Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    /**
     * Parsing example for the asserts below: if the "01" value began "0BB800FA", M1 would show
     * 3000 and M2 25.0, as 0x00FA is 250 divided by 10; hex digits 8 to 10 being zero make M3
     * "Off".
     */
    @Test
    public void eachGridMonitorShowsAsGaugeGreenOrBlueBoxWithTheUnitsValue() {
        GetGuiMonitors m = openMonitors();
        String hex = DeviceControlActivity.monitorValues.get("01");
        for (String tag : GRID) {
            assertShown(m, tag, true);
        }
        assertTrue(((ViewGroup) box(m, "M1")).getChildAt(0) instanceof GaugeView);
        // M3, the on/off monitor, is filled green; the numeric M2 and M4 are blue.
        assertEquals(0xFF1B3A1F, fill(box(m, "M3")));
        assertEquals(0xFF0D2A4A, fill(box(m, "M2")));
        assertEquals(0xFF0D2A4A, fill(box(m, "M4")));

        assertEquals(Integer.toString(Integer.parseInt(hex.substring(0, 4), 16)), rowValue(m, "M1"));
        assertEquals(Integer.parseInt(hex.substring(4, 8), 16) / 10.0, Double.parseDouble(rowValue(m, "M2")), 1e-9);
        assertEquals(Integer.parseInt(hex.substring(8, 10), 16) == 0 ? "Off" : "On", rowValue(m, "M3"));
        assertEquals(Integer.parseInt(hex.substring(10, 14), 16) / 10.0, Double.parseDouble(rowValue(m, "M4")), 1e-9);
        for (String tag : new String[] {"M2", "M3", "M4"}) {
            assertEquals(rowValue(m, tag), boxValue(m, tag));
        }
    }

    @Test
    public void aLaterPacketUpdatesTheValuesAndTurnsTheNeedle() {
        GetGuiMonitors m = openMonitors();
        GaugeView gauge = (GaugeView) ((ViewGroup) box(m, "M1")).getChildAt(0);
        String first = rowValue(m, "M1");
        String firstTemp = boxValue(m, "M2");
        // Readings map onto a 270 degree sweep: 0 gives -225 degrees and 9000 gives 45; a reading
        // of 4500 gives 135 - 225 = -90, needle straight up.
        double firstAngle = Integer.parseInt(first) * 270.0 / 9000 - 225;
        assertTrue(needleAt(gauge, firstAngle));

        Host.waitFor(() -> !rowValue(m, "M1").equals(first), 10000);
        double angle = Integer.parseInt(rowValue(m, "M1")) * 270.0 / 9000 - 225;
        assertTrue(needleAt(gauge, angle));
        // After the redraw the old angle must show no red, so the needle moved rather than a
        // second one being drawn.
        assertFalse(needleAt(gauge, firstAngle));
        assertNotEquals(firstTemp, boxValue(m, "M2"));
        assertEquals(rowValue(m, "M2"), boxValue(m, "M2"));
    }

    @Test
    public void theSelectionPanelHidesAnUncheckedMonitorAndSelectAllBringsAllBack() {
        GetGuiMonitors m = openMonitors();
        ViewGroup selection = m.findViewById(R.id.mainMonitorsSelectionDialog);
        click(m.getWindow().getDecorView(), "Select Monitors");
        assertEquals(View.VISIBLE, selection.getVisibility());

        // Tapping one checkbox both applies the choice and closes the panel.
        m.findViewById(R.id.monitorsSelectionCheckBoxes).findViewWithTag("M2").performClick();
        assertEquals(View.GONE, selection.getVisibility());
        assertShown(m, "M2", false);
        assertShown(m, "M1", true);

        click(m.getWindow().getDecorView(), "Select Monitors");
        // The select-all box is the first child of the first row of the checkbox list; its label
        // is checked before clicking so the wrong box is not pressed.
        CheckBox all = (CheckBox) ((ViewGroup) ((ViewGroup) m.findViewById(R.id.monitorsSelectionCheckBoxes)).getChildAt(0)).getChildAt(0);
        assertEquals("Select all/ Unselect All", all.getText().toString());
        all.performClick();
        for (String tag : GRID) {
            assertShown(m, tag, true);
        }
    }

    @Test
    public void holdingAGaugeOpensTheOptionsPanelWhoseHideHidesIt() {
        GetGuiMonitors m = openMonitors();
        View gauge = box(m, "M1");
        long down = SystemClock.uptimeMillis();
        // Long press by hand: down, then idle past the long-press timeout with 300 ms to spare so
        // the pending callback fires, then up with the same down time.
        gauge.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 300, 0));
        Host.idleFor(ViewConfiguration.getLongPressTimeout() + 300);
        gauge.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 400, 300, 0));
        assertEquals(View.VISIBLE, m.findViewById(R.id.monitorOptions).getVisibility());

        // Hide acts on the monitor whose options were opened, so only M1 goes while M2 stays.
        click(m.findViewById(R.id.monitorOptions), "Hide");
        assertShown(m, "M1", false);
        assertShown(m, "M2", true);
        assertEquals(View.GONE, m.findViewById(R.id.monitorOptions).getVisibility());
    }

    @Test
    public void theGaugesButtonTogglesTheTextList() {
        GetGuiMonitors m = openMonitors();
        Button button = m.findViewById(R.id.buttonGauges);
        View list = m.findViewById(R.id.monitors);
        // Gauges show first with the list hidden; each press flips the list and the label names
        // the view the next press switches to.
        assertEquals(View.GONE, list.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("View Gauges", button.getText().toString());
        button.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("View Monitors", button.getText().toString());
    }

    @Test
    public void theMenuItemReturnsToGetGuiAndTheRequestsStop() {
        GetGuiMonitors m = openMonitors();
        shadowOf(m).clickMenuItem(R.id.toggle_monitors);
        Host.followUntil(GetGui.class, 5000);
        SimulatedUnit unit = SimulatedUnit.get(ADDRESS);
        // The first idle lets requests already in flight land before counting; equal counts after
        // a further 2.5 s mean none were sent once GetGui was back.
        Host.idleFor(1500);
        long sent = unit.received().stream().filter(l -> l.startsWith(REQUEST)).count();
        Host.idleFor(2500);
        assertEquals(sent, unit.received().stream().filter(l -> l.startsWith(REQUEST)).count());
    }

    @Test
    public void cancelInTheSelectionKeepsTheMonitorsShownAndUpdating() {
        GetGuiMonitors m = openMonitors();
        click(m.getWindow().getDecorView(), "Select Monitors");
        // Cancel closes the panel without changing the selection; a later change in M1 shows
        // polling still runs.
        click(m.getWindow().getDecorView(), "Cancel");
        assertEquals(View.GONE, m.findViewById(R.id.mainMonitorsSelectionDialog).getVisibility());
        String first = rowValue(m, "M1");
        Host.waitFor(() -> !rowValue(m, "M1").equals(first), 10000);
        assertShown(m, "M1", true);
    }

    @Test
    public void theValuesUpdateAgainWhenTheAppComesBackFromHome() {
        GetGuiMonitors m = openMonitors();
        // first is read only after coming back, so the wait proves updates resumed after Home.
        Host.home();
        Host.idleFor(1500);
        Host.comeBack();
        String first = rowValue(m, "M1");
        Host.waitFor(() -> !rowValue(m, "M1").equals(first), 10000);
    }

    @Test
    public void theChosenMonitorsAndAMovedBoxComeBackAfterARestart() {
        GetGuiMonitors m = openMonitors();
        click(m.getWindow().getDecorView(), "Select Monitors");
        m.findViewById(R.id.monitorsSelectionCheckBoxes).findViewWithTag("M2").performClick();
        View blue = box(m, "M4");
        long down = SystemClock.uptimeMillis();
        // Drags M4 by 50 right and 70 down; down, move and up share one time, so no long press can
        // fire.
        blue.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        blue.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 150, 170, 0));
        blue.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 150, 170, 0));
        String places = places(m);

        GetGuiMonitors again = openMonitors(restart());
        assertShown(again, "M2", false);
        assertShown(again, "M1", true);
        assertEquals(places, places(again));
    }

    @Test
    public void monitorTablesKeepConstantsUnitsAndLaterRows() {
        MonitorVar mv = new MonitorVar();
        // Setting S90 holds hex 000C, substituted as decimal 12 on either side of the operator.
        SettingsVar.detailsSettingsValue.put("S90", "000C");
        assertEquals("12+5", mv.getRightEquation("S90+5"));
        assertEquals("5*12", mv.getRightEquation("5*S90"));

        // M90 reaches its label through limit L90, which points at unit U90; M91 names U90
        // directly.
        UnitVar.detailUnitsType.put("U90", "km,1,*0.1");
        UnitVar.detailUnits.put("U90", "4,0,0,9000");
        LimitVar.detailsUnitLimit.put("L90", "U90");
        MonitorVar.unitMonitors.put("M90", "L90");
        MonitorVar.unitMonitors.put("M91", "U90");
        assertEquals("km", mv.getMonitorLabel("M90"));
        mv.setMonitorByteSize("M91");
        // The expected 4 is the first field of U90's units entry.
        assertEquals(4, mv.monitorByteSize);

        List<String> noUnit = Arrays.asList("HF92B0110", "M92", "Status", "00");
        // The row goes into shared static data and is removed in finally so later tests never see
        // it, even if setUnit throws.
        MonitorVar.guiMonitors.add(noUnit);
        try {
            mv.setUnit();
        } finally {
            MonitorVar.guiMonitors.remove(noUnit);
        }
        // A monitor whose row names no unit gets no entry in unitMonitors.
        assertEquals(null, MonitorVar.unitMonitors.get("M92"));

        // Three lines, two sharing key 01 and one with 05; two entries mean a repeated key counts
        // once.
        MonitorVar.storeMonitors(new StringBuilder("HF92B0205;01;1111;C0\nHF92B0205;01;2222;C0\nHF92B0205;05;3333;C0"));
        assertEquals(2, MonitorVar.monitorArrayValues.size());
    }

    @Test
    public void aRangeInTheGridShowsEachOfItsMonitorsWithItsValue() {
        GetGui gui = connectToUnit();
        // Rewrites every grid row so the plain M2,M3,M4 list becomes the bracket range form before
        // Monitors reads it.
        for (List<String> row : StoreValues.valGridArray) row.set(1, row.get(1).replace("M2,M3,M4", "M[2 1 3]"));
        GetGuiMonitors m = openMonitors(gui);
        for (String tag : GRID) {
            assertShown(m, tag, true);
        }
        for (String tag : new String[] {"M2", "M3", "M4"}) {
            assertEquals(rowValue(m, tag), boxValue(m, tag));
        }
    }

    @Test
    public void aDecimalValueKeepsItsDotInACommaLocale() {
        GetGui gui = connectToUnit();
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma; the default locale is JVM-wide, so it is restored
        // in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            GetGuiMonitors m = openMonitors(gui);
            // At most one decimal digit after a dot, never a comma; the shown value doubles as the
            // failure message.
            assertTrue(boxValue(m, "M2"), boxValue(m, "M2").matches("\\d+(\\.\\d)?"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
