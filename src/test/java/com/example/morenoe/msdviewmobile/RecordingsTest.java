/*
 * Drives the Recordings screen against the simulated unit under Robolectric and checks what it
 * lists, transfers and deletes. Each test connects through openRecordings, which also keeps the
 * SimulatedUnit so assertions can read the unit's own recording bytes and names. The helpers find
 * rows by position and check boxes by tag, press buttons by their text, and answer the latest
 * AlertDialog after idling the main looper. A transfer fills the properties dialog and waits for
 * the transfer thread to end. The test then compares the written .dqi file, or the uploaded copy,
 * with the unit's bytes followed by the expected properties line.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.activity.Recordings;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.interfaces.DriveConnection;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;
import com.example.morenoe.msdviewmobile.variables.RecordingsVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest extends AppTest {

    /**
     * Set by openRecordings; every test that reads it opens the screen first.
     */
    private SimulatedUnit unit;

    /** External storage outlives a test here: start with no .dqi files. */
    @Before
    public void noDqiFiles() throws Exception {
        File review = new File(Environment.getExternalStorageDirectory(), "MSD/MSDReview");
        if (review.exists()) {
            try (Stream<Path> files = Files.walk(review.toPath())) {
                // Deletes in reverse path order so each directory's files go before the directory
                // itself, since a non-empty directory is not deleted; MSD/MSDReview itself is
                // removed last.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Connects and opens Recordings from the options menu. */
    private Recordings openRecordings() {
        Activity gui = connectToUnit();
        unit = SimulatedUnit.get(ADDRESS);
        shadowOf(gui).clickMenuItem(R.id.recordings);
        // Waits up to 5000 ms for the app to open Recordings; the cast fails if another activity
        // comes instead.
        return (Recordings) Host.followUntil(Recordings.class, 5000);
    }

    /** Each row as "name size". */
    private static List<String> rows(Recordings rec) {
        LinearLayout region = rec.findViewById(R.id.filesSectionRegion);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < region.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) region.getChildAt(i);
            // Child 0 of a row holds the name and child 1 the size, so a row reads as
            // "8771_0002.daq 1 KB".
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    private static String freeSpace(Recordings rec) {
        return ((TextView) rec.findViewById(R.id.freeSpaceTxt)).getText().toString();
    }

    private static CheckBox box(Recordings rec, String tag) {
        // A tag joins a column prefix, "Tra" for transfer or "Del" for delete, to the file name,
        // as in "Tra8771_0002.daq".
        return rec.findViewById(R.id.filesSectionRegion).findViewWithTag(tag);
    }

    /**
     * Walks the whole view tree and clicks every Button whose text matches, not only the first; if
     * no button matches, nothing is clicked and no assertion fails here.
     */
    private static void press(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                press(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static AlertDialog answer(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Fails before clicking if the latest dialog is not the expected one, so a wrong dialog is
        // never answered.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work posted by the click before the caller looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Applies with the checked Transfer box, fills Location, presses Ok and waits for the end. */
    private String transfer(Recordings rec, String name) {
        press(rec.getWindow().getDecorView(), "Apply");
        // Once Apply has been pressed, the properties dialog is the latest AlertDialog.
        AlertDialog props = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) props.findViewById(R.id.location)).setText("Track");
        answer("File Properties: " + name, AlertDialog.BUTTON_POSITIVE);
        // Both must hold, the recording flag cleared and the thread finished; waits up to 10 s.
        Host.waitFor(() -> !DeviceControlActivity.recordingFile && !Recordings.transferThread.isAlive(), 10000);
        // Mirrors the properties line the app appends: today's date as MM/dd/yyyy, the Location
        // typed above, then eight empty fields.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date()) + ",Track,,,,,,,,";
    }

    private static File dqi(String name) {
        // The file sits under MSD/MSDReview, the product folder 8771 and today's date as
        // yyyy-MM-dd, named after the recording with .dqi in place of .daq.
        return new File(Environment.getExternalStorageDirectory(), "MSD/MSDReview/8771/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + name + ".dqi");
    }

    private void assertDqiHolds(String name, String properties) throws Exception {
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(unit.recording(name + ".daq"));
        // ISO-8859-1 maps each char to one byte, so the expected content is the unit's recording
        // followed byte for byte by the properties text.
        expected.write(properties.getBytes(StandardCharsets.ISO_8859_1));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(dqi(name).toPath()));
    }

    @Test
    public void theMenuOpensRecordingsWithFreeSpaceAndEachRecordingWithItsSize() {
        Recordings rec = openRecordings();
        // The unit's two recordings take 1 KB and 2 KB, so 4096 − 3 leaves 4093 KB free; the
        // delete tests reach 4095 and 4096 from here.
        assertEquals("Free Space: 4093 KB", freeSpace(rec));
        assertEquals(Arrays.asList("8771_0002.daq 1 KB", "8771_0001.daq 2 KB"), rows(rec));
        // The first row's Transfer box starts checked, so the other tests uncheck it before
        // choosing a different action.
        assertEquals(true, box(rec, "Tra8771_0002.daq").isChecked());
    }

    @Test
    public void aTransferWritesTheUnitsBytesAndThePropertiesToTheDqiFile() throws Exception {
        Recordings rec = openRecordings();
        String properties = transfer(rec, "8771_0002.daq");
        assertDqiHolds("8771_0002", properties);
        // The progress dialog must be closed once the transfer has ended.
        assertFalse(Recordings.dialogPr.isShowing());
    }

    @Test
    public void aTransferredRecordingIsUploadedUnderMSDReviewProductAndDate() throws Exception {
        Recordings rec = openRecordings();
        String properties = transfer(rec, "8771_0002.daq");
        // After the local write the app opens DriveConnection to upload; the test then waits up to
        // 10 s to be back on Recordings.
        assertTrue(Host.follow() instanceof DriveConnection);
        Host.waitFor(() -> Host.current() == rec, 10000);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Decoding as ISO-8859-1 keeps one char per byte, so the Drive text must equal the local
        // .dqi content.
        assertEquals(new String(unit.recording("8771_0002.daq"), StandardCharsets.ISO_8859_1) + properties,
                DriveTest.driveText("MSDReview", "8771", today, "8771_0002.dqi"));
    }

    @Test
    public void aSecondTransferHoldsOnlyItsOwnBytes() throws Exception {
        Recordings rec = openRecordings();
        transfer(rec, "8771_0002.daq");
        // On the same screen after one transfer, the .dqi of 0001 must not also carry the bytes of
        // 0002.
        box(rec, "Tra8771_0002.daq").setChecked(false);
        box(rec, "Tra8771_0001.daq").setChecked(true);
        String properties = transfer(rec, "8771_0001.daq");
        assertDqiHolds("8771_0001", properties);
    }

    @Test
    public void transferringTheSameRecordingAgainShowsTheFileFoundAlertAndKeepsTheFile() throws Exception {
        Recordings rec = openRecordings();
        String properties = transfer(rec, "8771_0002.daq");
        transfer(rec, "8771_0002.daq");
        // A second transfer of the same name opens the Alert with the daqFileFound info, and the
        // first file's content stays as it was.
        Alert alert = (Alert) Host.followUntil(Alert.class, 5000);
        assertEquals("daqFileFound", alert.getIntent().getStringExtra("info"));
        assertDqiHolds("8771_0002", properties);
    }

    @Test
    public void aConfirmedDeleteRemovesTheRecordingFromTheUnitAndTheListRefreshes() {
        Recordings rec = openRecordings();
        box(rec, "Tra8771_0002.daq").setChecked(false);
        // With Transfer of 0002 unchecked, Apply only has to delete 0001 (2 KB), so free space
        // goes from 4093 to 4095 KB.
        box(rec, "Del8771_0001.daq").setChecked(true);
        press(rec.getWindow().getDecorView(), "Apply");
        answer("Question...", AlertDialog.BUTTON_POSITIVE);
        // The new free space shows that the list was read again after the delete.
        Host.waitFor(() -> freeSpace(rec).equals("Free Space: 4095 KB"), 5000);
        assertEquals(Collections.singletonList("8771_0002.daq"), unit.recordingNames());
        assertEquals(Collections.singletonList("8771_0002.daq 1 KB"), rows(rec));
    }

    @Test
    public void deleteAllEmptiesTheUnitAndTheList() {
        Recordings rec = openRecordings();
        press(rec.getWindow().getDecorView(), "Delete All");
        answer("Erase Recordings in Product", AlertDialog.BUTTON_POSITIVE);
        // With both recordings gone, the full 4096 KB is free.
        Host.waitFor(() -> freeSpace(rec).equals("Free Space: 4096 KB"), 5000);
        assertEquals(Collections.emptyList(), unit.recordingNames());
        assertEquals(Collections.emptyList(), rows(rec));
    }

    @Test
    public void aListWithoutItsSizeReplyIsStillRead() {
        // These lists are static, so they are cleared to hold only the line set below.
        RecordingsVar.recordingsArray.clear();
        RecordingsVar.recordingsSizeArray.clear();
        // One list line with no size reply after it; the name must still be found by its number
        // 0009.
        DeviceControlActivity.recordingsArrayString = new StringBuilder("HF92B0513;0009,8771_9.daq,0002;50\n");
        assertEquals("8771_9.daq", new RecordingsVar().getRecordingsFileName("0009"));
        // Reset because the field is static and would carry into later tests.
        DeviceControlActivity.recordingsArrayString = new StringBuilder();
    }
}
