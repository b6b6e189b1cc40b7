/*
 * Drives Google Drive sign-in, sign-out and uploads through the app's menus, then checks what
 * lands in the local folder filesDir/drive. In that folder each entry is a file or directory with
 * a sibling .meta properties file that carries its title. entries and driveText walk the folder by
 * titles, and menuAndDrive clicks a menu item and waits for the DriveConnection screen to finish.
 * driveEntry and driveActionFails build broken folders to force query errors. Several tests turn
 * the shadowed network off or on and rely on static flags such as
 * DeviceControlActivity.googleDrive and NetworkStateReceiver.uploadWhenConnected.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.gui.GetGuiSub;
import com.example.morenoe.msdviewmobile.interfaces.DriveConnection;
import com.example.morenoe.msdviewmobile.network.NetworkStateReceiver;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/** Google Drive backup (issue 9): sign in and out, uploads of settings, trace names and recordings. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest extends AppTest {

    /** The entries titled title in a folder of the Drive stand-in (<filesDir>/drive). */
    private static List<File> entries(File folder, String title) throws IOException {
        List<File> found = new ArrayList<>();
        // Only .meta files are listed; each one holds the title and type of the data entry whose
        // name is the same without ".meta".
        File[] metas = folder.listFiles((dir, name) -> name.endsWith(".meta"));
        // listFiles returns null when the folder is missing or is a plain file, so that case gives
        // no matches instead of a NullPointerException.
        for (File meta : metas == null ? new File[0] : metas) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(meta)) {
                p.load(in);
            }
            if (title.equals(p.getProperty("title"))) {
                // Maps the metadata name back to its entry, for example MSDView-id.meta to the
                // folder MSDView-id.
                found.add(new File(folder, meta.getName().replace(".meta", "")));
            }
        }
        return found;
    }

    /** The text of the one file at this path of titles from the Drive's root. */
    static String driveText(String... titles) throws IOException {
        // Starts at the Drive root and descends one title per argument, so ("MSDView", "8771",
        // "x.mff") reaches the file x.mff inside folder 8771.
        File entry = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive");
        for (String title : titles) {
            List<File> found = entries(entry, title);
            // Exactly one entry per title must exist, so an upload that adds a second copy instead
            // of replacing the first fails here with the title as the message.
            assertEquals(title, 1, found.size());
            entry = found.get(0);
        }
        // ISO-8859-1 maps each byte to one char, so the text compares byte for byte with strings
        // that were written in that charset.
        return new String(Files.readAllBytes(entry.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Picks a menu item on the screen and lets the Drive action it starts run to its end. */
    private static void menuAndDrive(Activity screen, int itemId) {
        shadowOf(screen).clickMenuItem(itemId);
        // The flag is set as soon as the item is picked, before the Drive screen has run.
        assertTrue(DeviceControlActivity.googleDrive);
        assertTrue(Host.follow() instanceof DriveConnection);
        // Waits up to 10 s for the calling screen to be on top again, which is the sign that the
        // DriveConnection screen has ended.
        Host.waitFor(() -> Host.current() == screen, 10000);
        // The flag must be cleared once the action ends, or the next Drive action would start with
        // it still set.
        assertFalse(DeviceControlActivity.googleDrive);
    }

    @Test
    public void firstLaunchSignsInThenTheMenuSignsOutStopsUploadsAndSignsInAgain() {
        GetGui gui = connectToUnit();
        // Connecting on a first launch signs in on its own, with no menu action.
        assertNotNull(DeviceControlActivity.signInAccount);

        menuAndDrive(gui, R.id.sign_out);
        assertNull(DeviceControlActivity.signInAccount);
        // With no account, Save must start no screen at all and must not create the Drive folder.
        shadowOf(gui).clickMenuItem(R.id.save);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive").exists());

        menuAndDrive(gui, R.id.sign_in);
        assertNotNull(DeviceControlActivity.signInAccount);
    }

    @Test
    public void saveUploadsTheSettingsAsTheyAreNowAndASecondSaveOverwritesThem() throws IOException {
        GetGui gui = connectToUnit();
        menuAndDrive(gui, R.id.save);
        // 1B58 is the unit's starting value for this row.
        assertTrue(driveText("MSDView", "8771", UNIT + ".mff").contains("HF92B0203;S1;;1B58;"));

        FilesTest.changeRevLimit(gui, "5000");
        // Waits until the unit holds 1388, the hex form of the 5000 just entered, so the next save
        // uploads the new value.
        Host.waitFor(() -> Host.current() == gui && "1388".equals(SimulatedUnit.get(ADDRESS).value("S1;")), 10000);
        menuAndDrive(gui, R.id.save);
        // driveText's single-match check shows that the second save replaced the file instead of
        // adding another one.
        String saved = driveText("MSDView", "8771", UNIT + ".mff");
        assertTrue(saved.contains("HF92B0203;S1;;1388;"));
        assertFalse(saved.contains("HF92B0203;S1;;1B58;"));
    }

    @Test
    public void saveOfAnOpenedFileUploadsEachOfItsLinesOnce() throws IOException {
        File file = FilesTest.sampleFile("8771_sample.mff");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        GetGui gui = FilesTest.openOffline(Uri.fromFile(file));
        menuAndDrive(gui, R.id.save);
        // Full equality with the source text fails if any line is uploaded twice or dropped. For
        // an opened file the upload sits under MSDView in a folder whose title is empty.
        assertEquals(text, driveText("MSDView", "", "8771_sample.mff"));
    }

    @Test
    public void saveOnThePlotScreenUploadsTheTraceNamesAndASecondSaveKeepsTheirCharset() throws IOException {
        RetrieveFile.directoryPath = null; // set again from this test's storage on connecting
        File ini = new File(Environment.getExternalStorageDirectory(), "MSD/MSDView/8771/8771_Sn123456.ini");
        ini.getParentFile().mkdirs();
        // Writes é as UTF-8, which is two bytes on disk.
        Files.write(ini.toPath(), "TextName=T3,Caf\u00e9\n".getBytes(StandardCharsets.UTF_8));
        GetGui gui = connectToUnit();
        // Tab 1 opens the sub-list; item 0 of that list opens the plot screen.
        tap(gui.findViewById(R.id.expandableListViewTabs), 1);
        GetGuiSub tuning = (GetGuiSub) Host.followUntil(GetGuiSub.class, 5000);
        tap((ListView) tuning.findViewById(R.id.expandableListViewTabsSub), 0);
        PlotsActivity plots = (PlotsActivity) Host.followUntil(PlotsActivity.class, 5000);

        menuAndDrive(plots, R.id.save);
        // Reading back as ISO-8859-1 matches only if é was uploaded as one byte, so the upload
        // re-encodes the UTF-8 file.
        assertEquals("TextName=T3,Caf\u00e9\n", driveText("MSDView", "8771", "8771_Sn123456.ini"));
        // The second check shows that a rewrite does not encode the text a second time.
        menuAndDrive(plots, R.id.save); // rewrites the file, in the same charset
        assertEquals("TextName=T3,Caf\u00e9\n", driveText("MSDView", "8771", "8771_Sn123456.ini"));
    }

    @Test
    public void withNoNetworkSaveOffersTheNotNetworkAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        GetGui gui = connectToUnit();
        shadowOf(gui).clickMenuItem(R.id.save);
        Alert alert = (Alert) Host.follow();
        // The alert is told why it opened through its "info" extra.
        assertEquals("notNetwork", alert.getIntent().getStringExtra("info"));
        // No Drive action started, so the flag stays false.
        assertFalse(DeviceControlActivity.googleDrive);
    }

    @Test
    public void aSaveLeftForWhenOnlineIsUploadedOnceTheNetworkIsBack() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        GetGui gui = connectToUnit();
        shadowOf(gui).clickMenuItem(R.id.save);
        // Picks the Drive option on the offline alert, which leaves the upload pending instead of
        // running it.
        Host.follow().findViewById(R.id.dialog_save_google_drive).performClick();
        Host.waitFor(() -> Host.current() == gui, 2000);

        // Brings back a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what makes the pending upload start; changing the network
        // state alone does not.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleFor(100);
        assertTrue(Host.follow() instanceof DriveConnection);
        Host.waitFor(() -> Host.current() == gui, 10000);
        // The uploaded file is exactly the settings text held in RetrieveFile.fileString.
        assertEquals(RetrieveFile.fileString.toString(), driveText("MSDView", "8771", UNIT + ".mff"));
        // The pending flag is cleared so that a later reconnect does not upload again.
        assertFalse(NetworkStateReceiver.uploadWhenConnected);
    }

    /** Adds to a Drive stand-in folder an entry titled title: a folder, or a file that is not text. */
    private static File driveEntry(File folder, String title, boolean isFolder) throws IOException {
        // Names the entry title + "-id" and writes its metadata to that path + ".meta", the
        // pairing that entries() reads back.
        File entry = new File(folder, title + "-id");
        // Fails if the entry already exists, since mkdirs and createNewFile then return false.
        assertTrue(isFolder ? entry.mkdirs() : entry.createNewFile());
        Properties p = new Properties();
        p.setProperty("title", title);
        // Only the folder MIME type marks an entry as a folder; any other entry is a plain file.
        p.setProperty("mimeType", isFolder ? "application/vnd.google-apps.folder" : "application/octet-stream");
        p.setProperty("trashed", "false");
        try (OutputStream out = new FileOutputStream(entry.getPath() + ".meta")) {
            p.store(out, null);
        }
        return entry;
    }

    /** Runs one Drive action and checks that a failed query ends it with the error shown. */
    private static void driveActionFails(String action) {
        // The action type is a static field that the screen reads when it starts, so it must be
        // set before Host.start.
        DriveConnection.typeOfAction = action;
        // Clears earlier toasts so that the check below sees only this run's message.
        ShadowToast.reset();
        DriveConnection drive = Host.start(DriveConnection.class);
        Host.idleFor(100);
        // The screen must finish itself after the failure instead of waiting.
        assertTrue(action, drive.isFinishing());
        assertTrue(action, ShadowToast.showedToast("Error On Google Drive, try again later"));
    }

    @Test
    public void aDriveQueryThatFailsEndsTheUploadWithAnError() throws IOException {
        // Signs in first so that each action gets as far as querying the Drive.
        GoogleSignIn.signIn(RuntimeEnvironment.getApplication());
        // Sets the names that the "S" and "R" actions look up.
        DriveConnection.product = "8771";
        DriveConnection.productName = UNIT + ".mff";
        DriveConnection.datedFolder = "2026-01-02";
        DriveConnection.recordingName = "8771_0001.dqi";
        File drive = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive");
        // A plain file where the root folder should be makes every listing fail.
        assertTrue(drive.createNewFile()); // the Drive cannot be reached
        driveActionFails("S");
        driveActionFails("R");

        // a file, not a folder, titled 8771: looking inside it fails
        assertTrue(drive.delete());
        // Both MSDView and MSDReview get a plain-file entry titled 8771, so whichever root an
        // action uses, its lookup inside 8771 fails.
        driveEntry(driveEntry(drive, "MSDView", true), "8771", false);
        driveEntry(driveEntry(drive, "MSDReview", true), "8771", false);
        driveActionFails("S");
        driveActionFails("R");
    }
}
