/*
 * Edits settings of the simulated unit through the settings screen and checks both the shown
 * labels and what the unit holds or received. The setup connects, keeps the SimulatedUnit and
 * opens tab 0, where each setting shows as a label and a Button sharing its tag. type and choose
 * open the ModifyGui editor through that Button, set its static edit field or spinner, and press
 * OK; menu fires options items through SharedData.sharedMenu. Values on the unit are hex text, so
 * 7000 RPM is held as 1B58 and 5000 as 1388. Several tests write to the connector directly to
 * change the unit behind the app, then check that refresh, defaults or undo show the unit's new
 * value.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.GetGuiSub;
import com.example.morenoe.msdviewmobile.gui.ModifyGui;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;
import com.example.morenoe.msdviewmobile.variables.TextVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 4: editing settings on the unit, undo and redo, refresh, units and defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private GetGui gui;
    private SimulatedUnit unit;

    @Before
    public void openSettings() {
        DeviceControlActivity.unitsDialog.setBoo(false);
        gui = connectToUnit();
        unit = SimulatedUnit.get(ADDRESS);
        // Tab 0 is the settings screen whose labels the helpers look up.
        tap(gui.findViewById(R.id.expandableListViewTabs), 0);
    }

    private TextView label(String tag) {
        LinearLayout screen = gui.findViewById(R.id.homeTabs);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            // A setting has a label and a Button with the same tag; Buttons are skipped so the
            // text read is the label's.
            if (!(child instanceof Button) && tag.equals(child.getTag())) return (TextView) child;
        }
        // Failing with the tag names the missing setting instead of leaving a later null pointer.
        throw new AssertionError("no label " + tag);
    }

    private ModifyGui edit(String tag) {
        LinearLayout screen = gui.findViewById(R.id.homeTabs);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            // Clicks every Button with the tag, then waits up to 2 s for the editor.
            if (child instanceof Button && tag.equals(child.getTag())) child.performClick();
        }
        return (ModifyGui) Host.followUntil(ModifyGui.class, 2000);
    }

    private static Button button(View view, String text) {
        // Returns the first match in tree order, or null, so press on a missing text ends in a
        // NullPointerException.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void press(Activity activity, String text) {
        button(activity.getWindow().getDecorView(), text).performClick();
    }

    /** Types the text in the editor of the setting and presses OK. */
    private void type(String tag, String text) {
        ModifyGui modify = edit(tag);
        ModifyGui.edittext.setText(text);
        press(modify, "OK");
    }

    /** Picks the choice at index in the editor of the setting and presses OK. */
    private void choose(String tag, int index) {
        ModifyGui modify = edit(tag);
        Host.idleFor(100);
        ModifyGui.spinner.setSelection(index);
        press(modify, "OK");
    }

    private void menu(int id) {
        // Runs the item's handler as a menu press would, with no menu shown.
        SharedData.sharedMenu.performIdentifierAction(id, 0);
    }

    private boolean wrote(String tag) {
        // The trailing ";" after the tag keeps S1 from matching a line for a longer tag such as
        // S10.
        return unit.received().stream().anyMatch(l -> l.startsWith("HF92B0203;" + tag + ";"));
    }

    private void waitForLabel(String tag, String text) {
        // gui must be current again, with the editor or alert closed, and the label must show the
        // text; waits up to 10 s.
        Host.waitFor(() -> Host.current() == gui && text.equals(label(tag).getText().toString()), 10000);
    }

    @Test
    public void aValueInsideTheLimitsIsWrittenAndShown() {
        assertEquals("7000 RPM", label("S1").getText().toString());
        type("S1", "5000");
        waitForLabel("S1", "5000 RPM");
        // 5000 is held as hex 1388.
        assertEquals("1388", unit.value("S1;"));
        Host.idleFor(3500); // past the disconnect timer of a closing screen
        assertTrue(DeviceControlActivity.isConnected());
    }

    @Test
    public void aValueOutsideTheLimitsOpensOutOfRangeAndWritesNothing() {
        type("S1", "9001");
        Alert alert = (Alert) Host.followUntil(Alert.class, 2000);
        // The Alert names the value that was refused.
        assertTrue(((TextView) alert.findViewById(R.id.errorLabel)).getText().toString().startsWith("Out of Range, Data: 9001"));
        // Idling 500 ms gives a write time to arrive, so its absence means something; the unit
        // keeps 1B58, which is 7000.
        Host.idleFor(500);
        assertFalse(wrote("S1"));
        assertEquals("1B58", unit.value("S1;"));
    }

    @Test
    public void anEmptyFieldChangesNothing() {
        type("S1", "");
        // An empty field still closes the editor and returns to the settings screen.
        Host.waitFor(() -> Host.current() == gui, 2000);
        Host.idleFor(500);
        assertFalse(wrote("S1"));
        assertEquals("7000 RPM", label("S1").getText().toString());
    }

    @Test
    public void aChoiceIsChangedThroughItsSpinner() {
        assertEquals("On Select", label("S3").getText().toString());
        choose("S3", 0);
        Host.waitFor(() -> "00".equals(unit.value("S3;")) && Host.current() == gui, 10000);
        // The label of a choice ends in a space, as in "Off ".
        waitForLabel("S3", "Off ");
    }

    @Test
    public void undoPutsBackThePreviousValueAndRedoAppliesItAgain() {
        type("S1", "5000");
        waitForLabel("S1", "5000 RPM");
        menu(R.id.undoing);
        waitForLabel("S1", "7000 RPM");
        // Undo writes the old hex back to the unit, not just to the label.
        assertEquals("1B58", unit.value("S1;"));
        menu(R.id.redoing);
        waitForLabel("S1", "5000 RPM");
        assertEquals("1388", unit.value("S1;"));
    }

    @Test
    public void unitsSwitchesTheShownUnits() {
        assertEquals("240.0 F", label("S2").getText().toString());
        menu(R.id.units);
        Alert alert = (Alert) Host.followUntil(Alert.class, 2000);
        Alert.units.performClick();
        press(alert, "OK");
        // Only the unit letter changes: 240.0 F is shown as 240.0 C, with the same number.
        waitForLabel("S2", "240.0 C");
    }

    @Test
    public void defaultsSendsItsRequestAndTheScreensShowWhatTheUnitSends() {
        // the unit's value changes behind the app's back
        DeviceControlActivity.connector.write("HF92B0203;S1;;1388;BC\n".getBytes());
        // The app never learned of this write, so its label still says 7000 RPM until defaults or
        // refresh reads the unit.
        Host.waitFor(() -> "1388".equals(unit.value("S1;")), 2000);
        menu(R.id.defaults);
        Host.followUntil(Alert.class, 2000).findViewById(R.id.dialog_defaults).performClick();
        waitForLabel("S1", "5000 RPM");
        // The defaults request must reach the unit exactly as this line, checksum included.
        assertTrue(unit.received().contains("HF92B0201;0;04;BD"));
    }

    @Test
    public void refreshShowsTheValuesTheUnitHoldsNow() {
        DeviceControlActivity.connector.write("HF92B0203;S1;;1388;BC\n".getBytes());
        Host.waitFor(() -> "1388".equals(unit.value("S1;")), 2000);
        menu(R.id.item5);
        waitForLabel("S1", "5000 RPM");
    }

    @Test
    public void refreshShowsAValueThatIsNotHexAsZeroNotAsTheSettingBefore() {
        // The value field is empty, so the unit holds ""; refresh must then show 0.0 F rather than
        // keep 240.0 F.
        String line = "HF92B0203;S2;;;";
        DeviceControlActivity.connector.write((line + SimulatedUnit.checksum(line) + "\n").getBytes());
        Host.waitFor(() -> "".equals(unit.value("S2;")), 2000);
        menu(R.id.item5);
        waitForLabel("S2", "0.0 F");
    }

    @Test
    public void aWriteTheUnitDoesNotTakeIsShownRedAndOffersUndo() {
        // With writes refused the unit keeps 1B58, while the app marks the label red and its Alert
        // offers undo.
        unit.rejectWrites = true;
        type("S1", "5000");
        Host.waitFor(() -> Host.current() == gui && label("S1").getCurrentTextColor() == Color.RED, 10000);
        Alert alert = (Alert) Host.followUntil(Alert.class, 10000);
        assertEquals(View.VISIBLE, alert.findViewById(R.id.undo_changes).getVisibility());
        assertEquals("1B58", unit.value("S1;"));
    }

    @Test
    public void tappingTheValueLabelOpensTheEditorAtTheSettingsValue() {
        label("S1").performClick();
        Host.followUntil(ModifyGui.class, 2000);
        // The editor starts from the shown value 7000, not from the hex 1B58.
        assertEquals("7000", ModifyGui.edittext.getText().toString());
    }

    @Test
    public void aChoiceIsRedoneInTheFormItWasWritten() {
        choose("S3", 0);
        waitForLabel("S3", "Off ");
        menu(R.id.undoing);
        // Undo puts 01 back; redo must then write 00 again, the same form as the first write.
        Host.waitFor(() -> "01".equals(unit.value("S3;")), 5000);
        menu(R.id.redoing);
        Host.waitFor(() -> !"01".equals(unit.value("S3;")), 5000);
        assertEquals("00", unit.value("S3;"));
    }

    @Test
    public void aChoiceTheUnitDoesNotTakeShowsTheChoiceItHolds() {
        unit.rejectWrites = true;
        choose("S3", 0);
        // After a refused choice, the label falls back to the choice the unit holds, "On ".
        waitForLabel("S3", "On ");
    }

    @Test
    public void undoOnTheSettingAlertShowsTheValuesTheUnitHolds() {
        unit.rejectWrites = true;
        type("S1", "5000");
        Alert alert = (Alert) Host.followUntil(Alert.class, 10000);
        // Writes are accepted again and the unit is set to 1388 behind the app, so undo from the
        // alert must show 5000 RPM, the unit's value, not the 7000 shown before.
        unit.rejectWrites = false;
        DeviceControlActivity.connector.write("HF92B0203;S1;;1388;BC\n".getBytes());
        Host.waitFor(() -> "1388".equals(unit.value("S1;")), 2000);
        alert.findViewById(R.id.undo_changes).performClick();
        waitForLabel("S1", "5000 RPM");
    }

    /** Sets one column of a parsed definition row, as if the unit had sent it so. */
    private static void define(ArrayList<List<String>> rows, String id, int column, String text) {
        // Changes every row whose column 1 equals id; other rows are left alone.
        for (List<String> row : rows) if (row.get(1).equals(id)) row.set(column, text);
    }

    @Test
    public void aThreeDecimalSettingIsShownWholeAndTypedValuesAreSentExactly() {
        String set = "HF92B0203;S2;;04D2;";
        DeviceControlActivity.connector.write((set + SimulatedUnit.checksum(set) + "\n").getBytes());
        // 04D2 is 1234, shown as 123.4 F under the setting's current definition.
        Host.waitFor(() -> "04D2".equals(unit.value("S2;")), 2000);
        menu(R.id.item5);
        waitForLabel("S2", "123.4 F");
        define(StoreVariables.guiUnits, "U2", 2, "4,S,-2500,2500");
        // With columns 2 and 3 of the U2 row replaced, the editor shows 1234 as 1.234.
        define(StoreVariables.guiUnits, "U2", 3, "F,3,*0.001");
        ModifyGui modify = edit("S2");
        assertEquals("1.234", ModifyGui.edittext.getText().toString());
        ModifyGui.edittext.setText("2.01");
        press(modify, "OK");
        Host.waitFor(() -> Host.current() == gui && !"04D2".equals(unit.value("S2;")), 10000);
        // With three decimals, 2.01 becomes 2010, sent as 07DA.
        assertEquals("07DA", unit.value("S2;"));
        type("S2", "-0.005");
        Host.waitFor(() -> Host.current() == gui && !"07DA".equals(unit.value("S2;")), 10000);
        // -0.005 becomes -5, sent as the 16-bit two's complement FFFB.
        assertEquals("FFFB", unit.value("S2;"));
    }

    @Test
    public void aNumberTooLongForTheSettingWritesNothing() {
        type("S2", "9999999999.9");
        Host.waitFor(() -> Host.current() == gui, 2000);
        Host.idleFor(500);
        // A value with more digits than the setting takes sends nothing.
        assertFalse(wrote("S2"));
    }

    @Test
    public void aChoiceOfSeveralTextIdsListsEachItemOnce() {
        // @T5 gives Trace A and Trace B through T3 and T4, and @T1 gives Off and On; each must
        // appear once.
        TextVar.detailsTxt.put("T5", "@T3,@T4");
        define(StoreVariables.guiSettings, "S3", 5, "@T5,@T1");
        define(StoreVariables.guiSettings, "S6", 5, "@T5,@T1");
        ModifyGui modify = edit("S3");
        List<String> items = new ArrayList<>();
        for (int i = 0; i < ModifyGui.spinner.getCount(); i++) items.add(ModifyGui.spinner.getItemAtPosition(i).toString());
        assertEquals("[Trace A, Trace B, Off, On]", items.toString());
        press(modify, "Cancel");
        tap(gui.findViewById(R.id.expandableListViewTabs), 2);
        ViewGroup advanced = Host.followUntil(GetGuiSub.class, 2000).findViewById(R.id.homeSubTabs);
        // On tab 2 the last row of the sub screen shows Trace A, the first item of the redefined
        // list.
        assertEquals("Trace A", ((TextView) advanced.getChildAt(advanced.getChildCount() - 1)).getText().toString());
    }
}
