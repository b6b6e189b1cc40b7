/*
 * Tests opening .mff files offline, Save, Save As and loading a file into a simulated unit, all
 * through real screens under Robolectric. sampleFile builds a .mff in the product folder from the
 * unit's resource text and re-checksums every row. line gives the same row form, so assertions can
 * match saved rows exactly. pick feeds a file Uri to the device list's document-picker request,
 * openOffline and deviceListFrom move between the screens, and find searches a screen's view tree
 * by predicate. The last test calls StoreVariables directly to check how a GUI text is cut and how
 * changeUnit resets its lists.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.ModifyGui;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 8: open a .mff and work offline, save, save as, load a file into the unit. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest extends AppTest {

    private static File productFolder() {
        // External-storage folder for product 8771; sampleFile, Save As and the tests all read and
        // write here.
        return new File(Environment.getExternalStorageDirectory(), "MSD/MSDView/8771");
    }

    /** The simulated unit's product (GUI and values) as a .mff file, with texts replaced (from, to, ...). */
    static File sampleFile(String name, String... fromTo) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SimulatedUnit.class.getResourceAsStream("/unit/8771.txt"), StandardCharsets.ISO_8859_1))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Blank lines and # comment lines in the resource are not rows of the file.
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Applies the replacements pairwise and in order on each row, so a later pair sees
                // the result of earlier ones. An odd count makes fromTo[i + 1] throw.
                for (int i = 0; i < fromTo.length; i += 2) line = line.replace(fromTo[i], fromTo[i + 1]);
                // The checksum is taken after replacement, so an edited row such as
                // HF92B0203;S1;;1F40; still carries a matching checksum.
                text.append(line).append(SimulatedUnit.checksum(line)).append("\n");
            }
        }
        // Closes the file with a blank line and an empty Properties block.
        text.append("\n<Properties>\n</Properties>\n");
        File file = new File(productFolder(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private static String line(String body) {
        // Same body-plus-checksum form that sampleFile writes, so expected rows can be built from
        // their bodies alone.
        return body + SimulatedUnit.checksum(body);
    }

    /** Taps "Open File" on the device list and picks the file in the document picker. */
    static void pick(DeviceListActivity list, File file) {
        pick(list, Uri.fromFile(file));
    }

    private static void pick(DeviceListActivity list, Uri file) {
        // The button is found by its text because it is located by searching the view tree rather
        // than by an id.
        find(list, v -> v instanceof TextView && "Open File".contentEquals(((TextView) v).getText())).performClick();
        // Takes the request that the click started, which must be the document picker.
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Returns the file Uri as the picker result, as if the user had chosen it.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    static GetGui openOffline(Uri file) {
        // Starts at the splash screen, which leads to the device list within 2 s.
        Host.start(Splash.class);
        pick((DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000), file);
        // Opening the file should land on the settings screen within 5 s.
        return (GetGui) Host.followUntil(GetGui.class, 5000);
    }

    static DeviceListActivity deviceListFrom(GetGui gui) {
        Host.back(); // the first Back closes the unit's alerts panel
        // The second Back leaves the settings screen for the device list.
        Host.back();
        return (DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000);
    }

    private static View find(Activity screen, java.util.function.Predicate<View> match) {
        List<View> views = new ArrayList<>();
        // Breadth-first walk from the window's root view; the list grows while the index loop
        // runs, so every child is visited once.
        views.add(screen.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // Returns the first match in breadth-first order, which is the shallowest view that
            // matches.
            if (match.test(v)) return v;
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        // An AssertionError makes a missing view fail the test, and shows() relies on catching it.
        throw new AssertionError("no such view on " + screen);
    }

    private static boolean shows(Activity screen, String text) {
        try {
            // Reuses find and turns its failure into false.
            find(screen, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** Taps a setting on the main Settings tab and enters a new value in ModifyGui. */
    static void changeRevLimit(GetGui gui, String value) {
        // Tab 0 is the main Settings tab, which contains Rev Limit.
        tap(gui.findViewById(R.id.expandableListViewTabs), 0);
        find(gui, v -> v instanceof TextView && "Rev Limit".contentEquals(((TextView) v).getText())).performClick();
        ModifyGui modify = (ModifyGui) Host.followUntil(ModifyGui.class, 2000);
        // ModifyGui exposes its edit box as a static field, which is set directly here.
        ModifyGui.edittext.setText(value);
        find(modify, v -> v instanceof TextView && "OK".contentEquals(((TextView) v).getText())).performClick();
    }

    /** Types the name into the open Save As dialog and presses Save. */
    private static void saveAs(String name) {
        // Takes the most recent dialog, which is the Save As prompt the caller just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the file is written before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(File file) throws IOException {
        // Same charset that sampleFile writes in, so the text compares exactly.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void openAFileOfflineAndBrowseItsTabsAndSettings() throws IOException {
        GetGui gui = openOffline(Uri.fromFile(sampleFile("8771_sample.mff")));

        // The subtitle shows the opened file's name.
        assertEquals("8771_sample.mff", gui.getActionBar().getSubtitle().toString());
        ListView tabs = gui.findViewById(R.id.expandableListViewTabs);
        assertEquals("Settings", tabs.getAdapter().getItem(0));
        assertEquals("Advanced", tabs.getAdapter().getItem(2));
        tap(tabs, 0);
        assertTrue(shows(gui, "Rev Limit"));
        // The stored value 1B58 is shown as 7000 RPM.
        assertTrue(shows(gui, "7000 RPM"));
    }

    @Test
    public void anOfflineChangeIsWrittenToTheFileBySave() throws IOException {
        File file = sampleFile("8771_sample.mff");
        GetGui gui = openOffline(Uri.fromFile(file));
        changeRevLimit(gui, "8000");
        Host.waitFor(() -> Host.current() == gui, 2000);

        // Offline Save writes back into the opened file itself, with no dialog.
        shadowOf(gui).clickMenuItem(R.id.save);
        String saved = read(file);
        // The edited row must carry its own checksum and a line ending.
        assertTrue(saved.contains(line("HF92B0203;S1;;1F40;") + "\n"));
        // The old value of the row must be gone.
        assertFalse(saved.contains("HF92B0203;S1;;1B58;"));
        // Rows that were not edited are kept.
        assertTrue(saved.contains(line("HF92B0203;S2;;0960;") + "\n"));
    }

    @Test
    public void offlineSaveAsWritesTheEditedFileAndReopensIt() throws IOException {
        sampleFile("8771_sample.mff");
        // A document Uri whose id is the storage-relative path of the file sampleFile just wrote.
        GetGui gui = openOffline(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                "primary:MSD/MSDView/8771/8771_sample.mff"));
        assertEquals("8771_sample.mff", gui.getActionBar().getSubtitle().toString());
        changeRevLimit(gui, "8000");
        Host.waitFor(() -> Host.current() == gui, 2000);

        shadowOf(gui).clickMenuItem(R.id.save_as);
        // Save As adds the .mff extension and writes into the product folder.
        saveAs("edited");
        assertTrue(read(new File(productFolder(), "edited.mff")).contains(line("HF92B0203;S1;;1F40;") + "\n"));
        // The edited file is then reopened on a new settings screen titled with its name.
        Host.waitFor(() -> Host.follow() instanceof GetGui, 5000);
        assertEquals("edited.mff", Host.current().getActionBar().getSubtitle().toString());
    }

    @Test
    public void aFileWithAnotherExtensionShowsNF() throws IOException {
        Host.start(Splash.class);
        // The file holds valid rows but has a .txt name, so only its extension should cause the
        // rejection.
        pick((DeviceListActivity) Host.followUntil(DeviceListActivity.class, 2000), sampleFile("8771_sample.txt"));

        Alert alert = (Alert) Host.followUntil(Alert.class, 2000);
        assertEquals("Please Open a valid File Extension...", ((TextView) alert.findViewById(R.id.errorLabel)).getText().toString());
        // Waits a full second to show that no settings screen opens after the alert.
        Host.idleFor(1000);
        assertFalse(Host.follow() instanceof GetGui);
    }

    @Test
    public void saveAsWritesTheUnitsValuesToANewFileInTheProductFolder() throws IOException {
        GetGui gui = connectToUnit();

        // Save As while connected writes the unit's current values.
        shadowOf(gui).clickMenuItem(R.id.save_as);
        saveAs("copy");
        String saved = read(new File(productFolder(), "copy.mff"));
        assertTrue(saved.startsWith(line("HF92B0102;0;MFF2,1.2.0,B100,8771,Power Grid Sim;")));
        assertTrue(saved.contains(line("HF92B0203;S1;;1B58;")));
        // The saved file ends right after the Properties block, with no final newline, unlike
        // sampleFile's output.
        assertTrue(saved.endsWith("HF92B0204;C4\n\n<Properties>\n</Properties>"));
        // Saving must not drop the unit connection.
        assertTrue(DeviceControlActivity.isConnected());
    }

    @Test
    public void saveAsAfterAnEditWritesTheEditedRowWithItsOwnChecksum() throws IOException {
        GetGui gui = connectToUnit();
        changeRevLimit(gui, "8000");
        // Waiting for 8000 RPM on screen makes sure the edit has been applied before saving.
        Host.waitFor(() -> Host.current() == gui && shows(gui, "8000 RPM"), 10000);

        shadowOf(gui).clickMenuItem(R.id.save_as);
        saveAs("edited");
        assertTrue(read(new File(productFolder(), "edited.mff")).contains(line("HF92B0203;S1;;1F40;")));
    }

    @Test
    public void aCompatibleFileIsLoadedIntoTheConnectedUnit() throws IOException {
        // Only the S1 row differs from the unit, with 1F40 in place of 1B58.
        File file = sampleFile("8771_fast.mff", "HF92B0203;S1;;1B58;", "HF92B0203;S1;;1F40;");
        SimulatedUnit unit = SimulatedUnit.get(ADDRESS);
        // Connects, goes back to the device list and opens the file there, which loads it into the
        // unit.
        pick(deviceListFrom(connectToUnit()), file);

        // The unit's S1 takes the file's 1F40 within 5 s.
        Host.waitFor(() -> "1F40".equals(unit.value("S1;")), 5000);
        // S2 holds the file's value as well.
        assertEquals("0960", unit.value("S2;"));
    }

    @Test
    public void anIncompatibleFileShowsLoadErrorAndChangesNothing() throws IOException {
        // Renaming Rev Limit to Rev Limiter makes the file's GUI differ from the unit's, which is
        // what marks it incompatible.
        File file = sampleFile("8771_other.mff", "Rev Limit", "Rev Limiter", "HF92B0203;S1;;1B58;", "HF92B0203;S1;;1F40;");
        SimulatedUnit unit = SimulatedUnit.get(ADDRESS);
        pick(deviceListFrom(connectToUnit()), file);

        Alert alert = (Alert) Host.followUntil(Alert.class, 2000);
        assertEquals("Load Error", alert.getTitle().toString());
        // Gives any write that might still be sent 500 ms to reach the unit before checking.
        Host.idleFor(500);
        // Not one HF92B0203 row may reach the unit.
        assertTrue(unit.received().stream().noneMatch(l -> l.startsWith("HF92B0203")));
        // S1 keeps its starting value.
        assertEquals("1B58", unit.value("S1;"));
    }

    @Test
    public void aChangeWhileTheUnitIsDisconnectedOffersSFWhoseSaveWritesAFile() throws IOException {
        GetGui gui = connectToUnit();
        // Stops the connector so that the next change finds the unit disconnected.
        DeviceControlActivity.connector.stop();
        changeRevLimit(gui, "8000");

        Alert alert = (Alert) Host.followUntil(Alert.class, 2000);
        assertEquals(UNIT + " disconnected.\n Save changes to a file?", ((TextView) alert.findViewById(R.id.errorLabel)).getText().toString());
        // The alert's save button opens the same Save As prompt.
        alert.findViewById(R.id.dialog_save).performClick();
        saveAs("unsaved");

        // The file written carries the row with 1B58.
        assertTrue(read(new File(productFolder(), "unsaved.mff")).contains(line("HF92B0203;S1;;1B58;")));
        Host.waitFor(() -> Host.follow() instanceof GetGui, 5000);
        // Then the saved file is reopened under its own name.
        assertEquals("unsaved.mff", Host.current().getActionBar().getSubtitle().toString());
    }

    @Test
    public void aGuiTextIsCutToItsBlockAndAChangeOfUnitEmptiesItsTableLists() throws Exception {
        // Starts from a cleared unit with no stored header.
        StoreVariables.changeUnit();
        StoreVariables.totalMffHeader = "";
        String head = line("HF92B0102;0;MFF2,1.2.0,B100,8771,Power Grid Sim;") + "\n";
        String keys = line("HF92B0C81;K1;1;00FF00;") + "\n" + line("HF92B0C81;K2;0;FF0000;") + "\n";
        String alert = line("HF92B0109;1,Over Rev;") + "\n";
        String tables = line("HF92B0107;2,3;T1;1;B1;") + "\n" + line("HF92B0121;A1;4,M1,U1;RPM axis;") + "\n"
                + line("HF92B0115;B1;M1;1;") + "\n";
        String end = line("HF92B010A;00;");
        // Runs storeVariables on input that has no header row, in a daemon thread with a 10 s
        // limit, so a call that never returns fails the test with a timeout and does not keep the
        // JVM alive.
        java.util.concurrent.FutureTask<Void> store = new java.util.concurrent.FutureTask<>(
                () -> StoreVariables.storeVariables(new StringBuilder(end + "\n")), null);
        Thread noHeader = new Thread(store);
        noHeader.setDaemon(true);
        noHeader.start();
        store.get(10, java.util.concurrent.TimeUnit.SECONDS);
        // A null input leaves fileGui empty.
        StoreVariables.storeVariables(null);
        assertEquals("", StoreVariables.fileGui.toString());

        // Two header rows with key rows between them.
        StoreVariables.storeVariables(new StringBuilder(head + keys + head + tables + end));
        // Everything before the last header row is dropped, so the first header and the K1 and K2
        // rows are cut and head + tables + end remains.
        assertEquals(head + tables + end, StoreVariables.fileGui.toString());
        // cleanFileGui keeps one of the two repeated alert rows and drops the key rows, leaving
        // alert + head + tables + end.
        assertEquals(alert + head + tables + end, StoreVariables.cleanFileGui(new StringBuilder(alert + alert + keys + head + tables + end)).toString());

        // changeUnit must empty the table screen, axis and ball-enable lists.
        StoreVariables.changeUnit();
        assertTrue(StoreVariables.guiTableScreen.isEmpty() && StoreVariables.guiTablesAxis.isEmpty() && StoreVariables.guiBallEnable.isEmpty());
    }
}
