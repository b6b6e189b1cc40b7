/*
 * Drives the tuning screens against the simulated unit: a test connects, opens the Tuning tab and
 * a sub-tab, then edits the chart through the ModifyPlot screen that tapPoint or addPoint brings
 * up. Each edit is checked by the unit's stored row for a key and by the lines the unit received,
 * so a write that never went out fails even if the screen looks right. Only openTuning sets the
 * unit field, so waitForRow and unit asserts need a screen opened that way. The last tests call
 * PlotsVar and TablesVar directly and put back the statics they change.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.GetGuiSub;
import com.example.morenoe.msdviewmobile.plots.ModifyPlot;
import com.example.morenoe.msdviewmobile.plots.ModifyPlotActiveTrace;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;
import com.example.morenoe.msdviewmobile.tables.TablesActivity;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;
import com.example.morenoe.msdviewmobile.variables.PlotsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;
import com.example.morenoe.msdviewmobile.variables.TablesVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Plot screen (Tuning → Curve, P1 with Trace A and Trace B) and table screen (Tuning → Table, T1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotsTest extends AppTest {

    /**
     * Set by openTuning; still null in any test that skips it.
     */
    private SimulatedUnit unit;

    /** Connects, opens Tuning and taps sub-tab pos (0 Curve, 2 Table). */
    private Activity openTuning(int pos, Class<?> screen) {
        connectToUnit();
        unit = SimulatedUnit.get(ADDRESS);
        return openSubTab(pos, screen);
    }

    /** Opens Tuning from the tabs in front and taps sub-tab pos. */
    private static Activity openSubTab(int pos, Class<?> screen) {
        // Index 1 of the front screen's tab list is Tuning; the tabs must be on screen when this
        // runs.
        tap(Host.current().findViewById(R.id.expandableListViewTabs), 1);
        GetGuiSub sub = (GetGuiSub) Host.followUntil(GetGuiSub.class, 5000);
        tap((ListView) sub.findViewById(R.id.expandableListViewTabsSub), pos);
        return Host.followUntil(screen, 5000);
    }

    private PlotsActivity openPlot() {
        return (PlotsActivity) openTuning(0, PlotsActivity.class);
    }

    /** Taps point index of the active trace on the chart, as a finger would. */
    private static ModifyPlot tapPoint(PlotsActivity plot, int index) {
        // The position comes from the chart itself, so the tap lands on the point whatever the
        // chart's size or scale.
        float[] p = plot.chart.pointPosition(plot.activeTrace, index);
        long now = SystemClock.uptimeMillis();
        plot.chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Up follows down by 50 ms at the same place: a short tap, not a drag or long press.
        plot.chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        return (ModifyPlot) Host.followUntil(ModifyPlot.class, 5000);
    }

    private static ModifyPlot addPoint(PlotsActivity plot) {
        // The add button is the first child of the first child of the chart's parent; a layout
        // change there breaks these casts.
        Button add = (Button) ((android.view.ViewGroup) ((android.view.ViewGroup) plot.chart.getParent()).getChildAt(0)).getChildAt(0);
        add.performClick();
        return (ModifyPlot) Host.followUntil(ModifyPlot.class, 5000);
    }

    private static void enter(ModifyPlot modify, String x, String y) {
        ((EditText) modify.findViewById(R.id.xVal)).setText(x);
        ((EditText) modify.findViewById(R.id.yVal)).setText(y);
    }

    /** Presses a ModifyPlot button and waits until the plot screen is back in front. */
    private static void press(ModifyPlot modify, int id) {
        modify.findViewById(id).performClick();
        // Coming back to PlotsActivity is the sign the values were taken; an error that keeps
        // ModifyPlot open makes this wait time out.
        Host.waitFor(() -> Host.current() instanceof PlotsActivity, 5000);
    }

    private void waitForRow(String key, String hex) {
        Host.waitFor(() -> hex.equals(unit.value(key)), 5000);
        // A matching row only shows the write arrived; the extra idle lets the app finish handling
        // it before asserts on plot fields.
        Host.idleFor(1200);
    }

    @Test
    public void curveOpensThePlotWithBothTracesAndBackReturnsToTheTabs() {
        PlotsActivity plot = openPlot();
        assertEquals(Arrays.asList("Trace A", "Trace B"), plot.traceNames);
        // Trace A holds three points and trace B two; X is stored in tenths of the shown value.
        assertEquals(Arrays.asList(0, 100, 200), plot.traceX.get(0));
        assertEquals(Arrays.asList(1000, 3000, 5000), plot.traceY.get(0));
        assertEquals(Arrays.asList(2000, 6000), plot.traceY.get(1));
        assertTrue(DeviceControlActivity.comingFromPlot);
        assertEquals("P1", PlotsActivity.plotVarSetting);

        Host.back();
        Host.waitFor(() -> !DeviceControlActivity.comingFromPlot, 5000);
        assertFalse(Host.current() instanceof PlotsActivity);
    }

    @Test
    public void modifyingAPointWritesTheTraceAndRedraws() {
        PlotsActivity plot = openPlot();
        ModifyPlot modify = tapPoint(plot, 1);
        // Point 1's stored X of 100 shows as "10.0"; typing 15.0 stores 150, between the
        // neighbours at 0 and 200, so the point keeps its place.
        assertEquals("10.0", ((EditText) modify.findViewById(R.id.xVal)).getText().toString());
        enter(modify, "15.0", "3500");
        press(modify, R.id.changePlotValues);

        waitForRow("P1;0,0", "000003E800960DAC00C81388");
        assertEquals(Arrays.asList(0, 150, 200), plot.traceX.get(0));
        assertEquals(Arrays.asList(1000, 3500, 5000), plot.traceY.get(0));
        // Besides the row, this exact line must have reached the unit; no Alert means the write
        // went through.
        assertTrue(unit.received().contains("HF92B0204;C4"));
        assertFalse(PlotsActivity.wasModifying);
        assertFalse(Host.current() instanceof Alert);
    }

    @Test
    public void anAddedPointGoesInAtItsXPosition() {
        PlotsActivity plot = openPlot();
        ModifyPlot modify = addPoint(plot);
        // The same screen serves adding, its OK button labelled "Add".
        assertEquals("Add", ((Button) modify.findViewById(R.id.changePlotValues)).getText().toString());
        enter(modify, "15.0", "6000");
        press(modify, R.id.changePlotValues);

        // 15.0 lies between the points at 10.0 and 20.0, so the new point must be stored between
        // them rather than at the end.
        waitForRow("P1;0,0", "000003E800640BB80096177000C81388");
    }

    @Test
    public void anAddedPointPastTheLimitOpensTheLimitsAlertAndWritesNothing() {
        PlotsActivity plot = openPlot();
        // Moves the last point to 100.0 first so the next added point has no room past it.
        ModifyPlot last = tapPoint(plot, 2);
        enter(last, "100.0", "5000");
        press(last, R.id.changePlotValues);
        waitForRow("P1;0,0", "000003E800640BB803E81388");

        ModifyPlot add = addPoint(plot);
        // The proposed X is the last point plus one step of 0.1, here 100.0 + 0.1 = 100.1; the
        // button stays enabled, so the limit is checked on press.
        assertEquals("100.1", ((EditText) add.findViewById(R.id.xVal)).getText().toString());
        assertTrue(add.findViewById(R.id.changePlotValues).isEnabled());
        add.findViewById(R.id.changePlotValues).performClick();
        Alert alert = (Alert) Host.followUntil(Alert.class, 5000);
        assertEquals("100.0", alert.getIntent().getStringExtra("info2"));
        // The idle gives any stray write time to show; the row must still be the one written
        // above.
        Host.idleFor(1000);
        assertEquals("000003E800640BB803E81388", unit.value("P1;0,0"));
    }

    @Test
    public void aCancelledOutOfLimitsXDoesNotBlockTheNextPoint() {
        PlotsActivity plot = openPlot();
        ModifyPlot first = tapPoint(plot, 1);
        ((EditText) first.findViewById(R.id.xVal)).setText("150.0");
        // Cancel is child 2 of the button row; the first press only warns about the bad X and the
        // second leaves, as the wait for PlotsActivity shows.
        android.view.ViewGroup buttons = (android.view.ViewGroup) first.findViewById(R.id.changePlotValues).getParent();
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(2).performClick();
        Host.waitFor(() -> Host.current() instanceof PlotsActivity, 5000);

        ModifyPlot next = tapPoint(plot, 0);
        ((EditText) next.findViewById(R.id.yVal)).setText("1500");
        // The out-of-limits state from the cancelled edit must not carry over into a fresh
        // ModifyPlot.
        assertTrue(next.findViewById(R.id.changePlotValues).isEnabled());
    }

    @Test
    public void removeAfterACancelThatOnlyWarnedDropsThePoint() {
        PlotsActivity plot = openPlot();
        ModifyPlot modify = tapPoint(plot, 1);
        ((EditText) modify.findViewById(R.id.xVal)).setText("150.0");
        // One cancel with the bad X only warns and keeps ModifyPlot open, so remove still acts on
        // point 1.
        modify.cancelPlotValues(null);
        press(modify, R.id.removePlotValues);
        waitForRow("P1;0,0", "000003E800C81388");
    }

    /** Releasing the X bar one step right of centre, in a locale that writes "15,1". */
    @Test
    public void theXBarStepsFromTheTypedValueInACommaLocale() {
        ModifyPlot modify = tapPoint(openPlot(), 1);
        EditText x = modify.findViewById(R.id.xVal);
        x.setText("15.");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SeekBar bar = modify.findViewById(R.id.plotSeekBar);
            bar.setProgress(65);
            // The shadow listener is called by hand because setProgress alone ends no touch; the
            // step must start from the typed "15." and be written with a dot.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals("15.1", x.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void removingDropsThePointButNotTheLastOne() {
        PlotsActivity plot = openPlot();
        // Switches to trace B first; S6 reading 01 confirms the setting was written before any
        // point is removed.
        plot.openActiveTrace();
        pickActiveTrace(1);
        waitForRow("S6;", "01");

        press(tapPoint(plot, 0), R.id.removePlotValues);
        // Trace B keeps only its other point, at stored X 200.
        waitForRow("P1;1,0", "00C81770");
        assertEquals(Arrays.asList(200), plot.traceX.get(1));

        ModifyPlot last = tapPoint(plot, 0);
        // With one point left, remove is disabled and the X error label says why.
        assertFalse(last.findViewById(R.id.removePlotValues).isEnabled());
        assertEquals("Last Point, Cannot delete", ((TextView) last.findViewById(R.id.xErrorslabel)).getText().toString());
    }

    @Test
    public void anEmptyOrOutOfLimitsXShowsTheErrorAndWritesNothing() {
        PlotsActivity plot = openPlot();
        ModifyPlot modify = tapPoint(plot, 1);
        TextView error = modify.findViewById(R.id.xErrorslabel);
        Button ok = modify.findViewById(R.id.changePlotValues);

        EditText x = modify.findViewById(R.id.xVal);
        // The error label and the OK state change as the text is set; no press is needed.
        x.setText("");
        assertEquals("Empty Value", error.getText().toString());
        assertFalse(ok.isEnabled());
        x.setText("150.0");
        assertTrue(error.getText().toString().startsWith("Out Of Limits"));
        assertFalse(ok.isEnabled());

        // Pressing the disabled OK must change nothing: the row keeps its first value and no plot
        // write line reached the unit.
        modify.findViewById(R.id.changePlotValues).performClick();
        Host.idleFor(1000);
        assertEquals("000003E800640BB800C81388", unit.value("P1;0,0"));
        assertEquals(0, unit.received().stream().filter(l -> l.startsWith("HF92B0203;P1")).count());
    }

    @Test
    public void anXThatRoundsOntoAnotherPointShowsDuplicateAndWritesNothing() {
        PlotsActivity plot = openPlot();
        ModifyPlot modify = tapPoint(plot, 2);
        // 10.04 rounds to 10.0, point 1's X, so moving point 2 there is refused with the "DU"
        // alert.
        enter(modify, "10.04", "5000");
        modify.findViewById(R.id.changePlotValues).performClick();
        Alert alert = (Alert) Host.followUntil(Alert.class, 5000);
        assertEquals("DU", alert.getIntent().getStringExtra("info"));
        assertEquals(0, unit.received().stream().filter(l -> l.startsWith("HF92B0203;P1")).count());
    }

    @Test
    public void aPlotWriteTheUnitDoesNotTakeShowsAlertPlot() {
        PlotsActivity plot = openPlot();
        ModifyPlot modify = tapPoint(plot, 1);
        enter(modify, "15.0", "3000");
        // A silent unit answers nothing, so the write gets no reply and the "plot" alert is
        // expected.
        unit.silent = true;
        press(modify, R.id.changePlotValues);
        Alert alert = (Alert) Host.followUntil(Alert.class, 5000);
        assertEquals("plot", alert.getIntent().getStringExtra("info"));
    }

    private static void pickActiveTrace(int index) {
        ModifyPlotActiveTrace choose = (ModifyPlotActiveTrace) Host.followUntil(ModifyPlotActiveTrace.class, 5000);
        NumberPicker picker = choose.findViewById(R.id.activeTraceAdapterNM);
        int old = picker.getValue();
        picker.setValue(index);
        // NumberPicker.setValue does not notify its listener, so the change is passed on by hand
        // before confirming.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, index);
        choose.changeActiveTrace(null);
        Host.waitFor(() -> Host.current() instanceof PlotsActivity, 5000);
    }

    @Test
    public void choosingTheActiveTraceWritesItsSetting() {
        PlotsActivity plot = openPlot();
        assertEquals(0, plot.activeTrace);
        plot.openActiveTrace();
        pickActiveTrace(1);
        waitForRow("S6;", "01");
        assertEquals(1, plot.activeTrace);
        assertEquals("Trace B", ModifyPlotActiveTrace.newValueString[0]);
    }

    @Test
    public void tableShowsTheUnitsAxesAndCellsLive() {
        TablesActivity table = (TablesActivity) openTuning(2, TablesActivity.class);
        // Names and values are read from the TextViews in layout order; the Y axis runs from 4000
        // at the top down.
        assertEquals(Arrays.asList("Load", "Engine RPM RPM"), texts(table, R.id.xName, R.id.yName));
        assertEquals(Arrays.asList("20", "40", "60", "80", "100"), texts(table, R.id.mainXTable));
        assertEquals(Arrays.asList("4000", "3000", "2000", "1000"), texts(table, R.id.mainYTable));
        assertEquals(CELLS, texts(table, R.id.mainTableContent));
    }

    @Test
    public void afterAFileWithOtherCellsTheTableShowsTheUnitsCells() throws java.io.IOException {
        DeviceListActivity list = FilesTest.deviceListFrom(connectToUnit());
        // Stops the live link before picking a file whose T1 cells differ from the unit's; the
        // file opens its own GetGui.
        DeviceControlActivity.connector.stop();
        FilesTest.pick(list, FilesTest.sampleFile("8771_cells.mff", "T1;0,0;0A0C0E1012;", "T1;0,0;1E20222426;"));
        GetGui file = (GetGui) Host.followUntil(GetGui.class, 5000);

        // Reconnecting to the unit must replace the file's cells, so the table matches CELLS
        // again.
        tap(FilesTest.deviceListFrom(file).findViewById(R.id.available_devices), 0);
        Host.followUntil(GetGui.class, 15000);
        assertEquals(CELLS, texts(openSubTab(2, TablesActivity.class), R.id.mainTableContent));
    }

    @Test
    public void plotAndTableLookupsKeepToTheirOwnPlotOrTableAndDecodeBySign() {
        connectToUnit();
        PlotsVar.replaceValueOnPlotVariables("P1", "0,0", "00010002", "AA");
        assertEquals("00010002", PlotsVar.getPlotDotPositions("P1", "0", null));
        assertEquals("000007D000C81770", StoreValues.getValue("P1").get(3));
        // A P10 row shares P1's prefix; the lookups must not take it for P1, so P1 keeps L1,L2 and
        // its own reference line while P2 has none.
        StoreVariables.guiPlotsVariables.add(Arrays.asList("HF92B0113", "P10,0", "Trace C", "L3,L2"));
        assertEquals("L1,L2", PlotsVar.getPlotVariables("P1").get(3));
        StoreVariables.guiPlotsReferenceLine.add(Arrays.asList("HF92B011B", "P10", "1,2", "3"));
        assertEquals(Arrays.asList("200", "800", "5000"), PlotsVar.getPlotReferenceLine("P1"));
        assertTrue(PlotsVar.getPlotReferenceLine("P2").isEmpty());

        PlotsVar.xSign = PlotsVar.ySign = true; // as a signed plot leaves them
        PlotsVar.getPlotByteSize("L1,L2");
        PlotsVar.checkGetPlotTraceGrid();
        PlotsVar.getPlotTraceGrid("FFFF0001", 0);
        // "FFFF" at index 0 comes back as 65535, not -1, though xSign is set.
        assertEquals(Arrays.asList(65535), PlotsVar.xTimingTrace);
        PlotsVar.getPlotTraceGrid("00010002", 13);
        PlotsVar.checkGetPlotTraceGrid();
        // The index 13 read is made both before and after checkGetPlotTraceGrid; its list,
        // xTimingTrace14, must end holding the single value 1.
        PlotsVar.getPlotTraceGrid("00010002", 13);
        assertEquals(Arrays.asList(1), PlotsVar.xTimingTrace14);
        PlotsVar.xSign = PlotsVar.ySign = true;
        PlotsVar.yByteSize = "8";
        // With 8-digit Y the row splits into X 0005 and Y FFFFFFFE; read signed as 32-bit two's
        // complement, Y is -2.
        PlotsVar.getPlotTraceGrid("0005FFFFFFFE", 1);
        assertEquals(Arrays.asList(5), PlotsVar.xTimingTrace2);
        assertEquals(Arrays.asList(-2), PlotsVar.yTimingTrace2);
        // Puts the shared statics back to unsigned and 4-digit Y so later code reads plots as
        // before.
        PlotsVar.xSign = PlotsVar.ySign = false;
        PlotsVar.yByteSize = "4";

        TablesVar tb = new TablesVar();
        TablesVar.tablesAxisValues.put("T2 0,0", "0B0D");
        tb.getAxisValue("T1");
        // Asking for T2 after T1 must return only T2's own entry, keyed by the part after the
        // table name.
        assertEquals(java.util.Collections.singletonMap("0,0", "0B0D"), tb.getAxisValue("T2"));
    }

    /** T1's cells as the unit holds them, top row (row 3) first. */
    private static final List<String> CELLS = Arrays.asList("16", "18", "20", "22", "24",
            "14", "16", "18", "20", "22", "12", "14", "16", "18", "20", "10", "12", "14", "16", "18");

    private static List<String> texts(Activity screen, int... ids) {
        // Collects depth first across all ids in order, each view's text before its children's.
        List<String> shown = new java.util.ArrayList<>();
        for (int id : ids) {
            collectTexts(screen.findViewById(id), shown);
        }
        return shown;
    }

    private static void collectTexts(android.view.View v, List<String> out) {
        // Any TextView subclass, Button included, adds its text.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
