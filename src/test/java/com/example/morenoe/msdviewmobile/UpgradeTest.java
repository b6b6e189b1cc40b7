/*
 * Runs firmware upgrades against the simulated unit from .ehe files placed in MSD/MSDView/upgrade
 * and checks the bootloader frames the unit received, the toasts and the unit's version. The setup
 * clears static flags of UpgradeSeq, DeviceControlActivity and RetrieveFile and empties the
 * upgrade folder, so no file and no sequence carry over. writeEhe builds a small file whose
 * checksum the test knows, and upgradeFromMenu answers Yes and waits for Close. bootFrames reduces
 * the unit's received lines to ordered, distinct frame codes. Other tests cover a wrong part
 * number, a wrong checksum, a short bootloader reply, the feed parser, and when an upgrade is
 * offered at all.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Xml;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.interfaces.ParseXMLContent;
import com.example.morenoe.msdviewmobile.interfaces.UpgradeSeq;
import com.example.morenoe.msdviewmobile.unit.Host;
import com.example.morenoe.msdviewmobile.unit.SimulatedUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** J20: firmware upgrade from a .ehe file, started from the menu's upgrade item. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTest {

    private static File upgradeDir;

    @Before
    public void noUpgradeYet() {
        // These fields are static and keep their values between tests.
        UpgradeSeq.CheckForUpgradeDone = false;
        UpgradeSeq.endResult = false;
        DeviceControlActivity.upgradeSequence = false;
        RetrieveFile.directoryPath = null;
        upgradeDir = new File(Environment.getExternalStorageDirectory(), "MSD/MSDView/upgrade");
        File[] old = upgradeDir.listFiles();
        // listFiles gives null when the folder does not exist yet, hence the empty array.
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        upgradeDir.mkdirs();
    }

    /** Writes a .ehe with 4 data lines from 0x4000; checkSum null means the sum of its bytes. */
    private static String writeEhe(String pn, String version, String checkSum) throws IOException {
        StringBuilder data = new StringBuilder();
        int sum = 0;
        for (int line = 0; line < 4; line++) {
            // Each line starts with T: and its 8-digit hex address: 00004000, 00004010, 00004020,
            // 00004030.
            data.append(String.format("T:%08X", 0x4000 + line * 16));
            for (int i = 0; i < 16; i++) {
                // Byte n of the 64 is (n × 13) & 0xFF, for example n 1 is 0D, n 16 is D0 (208) and
                // n 20 is 04 (260 & 0xFF).
                int b = (line * 16 + i) * 13 & 0xFF;
                sum += b;
                data.append(String.format("%02X", b));
            }
            data.append("\n");
        }
        // Keeps only the low 16 bits, printed as four hex digits.
        String sumText = String.format("%04X", sum & 0xFFFF);
        // The file name stays 8771v1.3.0.ehe whatever pn and version are written inside.
        try (FileWriter out = new FileWriter(new File(upgradeDir, "8771v1.3.0.ehe"))) {
            out.write("PN=" + pn + "\nVersion=" + version + "\nCheckSum=" + (checkSum == null ? sumText : checkSum) + "\n" + data);
        }
        // Returns the computed sum even when another CheckSum was written, so a test can name the
        // value the app should detect.
        return sumText;
    }

    /** Connects, picks the menu's upgrade item, answers Yes and waits until Close is enabled. */
    private static void upgradeFromMenu() {
        GetGui gui = connectToUnit();
        shadowOf(gui).clickMenuItem(R.id.upgrade);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt shows the unit's version 1.2.0 and the file's 1.3.0.
        assertEquals("Upgrade product\nfrom version 1.2.0\nto version 1.3.0?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.followUntil(UpgradeSeq.class, 5000);
        // Close, the neutral button, becomes enabled when the sequence has ended, whether it
        // succeeded or stopped; waits up to 30 s.
        Host.waitFor(() -> UpgradeSeq.dialogUpgrade.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled(), 30000);
    }

    /** The bootloader frames (07xx) the unit got, each once, in order. */
    private static List<String> bootFrames() {
        List<String> frames = new ArrayList<>();
        for (String line : SimulatedUnit.get(ADDRESS).received()) {
            // The four chars after H2BF9 are the frame code; a repeated code is kept once, at its
            // first place.
            if (line.startsWith("H2BF9") && !frames.contains(line.substring(5, 9))) {
                frames.add(line.substring(5, 9));
            }
        }
        return frames;
    }

    @Test
    public void aNewerEheRunsEveryStateAndTheUnitThenReportsTheNewVersion() throws IOException {
        String sum = writeEhe("8771", "1.3.0", null);
        upgradeFromMenu();

        // A full upgrade sends every frame in this order.
        assertEquals(List.of("0704", "0705", "0706", "070C", "0707", "0709", "070A", "0702"), bootFrames());
        List<String> got = SimulatedUnit.get(ADDRESS).received(); // the range of the 0705 reply, in hex
        // The 0709 frame carries the range from the 0705 reply; the exact length leaves room for
        // only two more characters.
        assertTrue(got.stream().anyMatch(l -> l.startsWith("H2BF907090000400000001000") && l.length() == 27));
        // The 070A frame carries the file's checksum ahead of the same range, so it is four
        // characters longer.
        assertTrue(got.stream().anyMatch(l -> l.startsWith("H2BF9070A" + sum + "0000400000001000") && l.length() == 31));
        assertTrue(ShadowToast.showedToast("DONE=CheckSum = " + sum));
        assertEquals("Upgrade ready to close", shadowOf(UpgradeSeq.dialogUpgrade).getMessage().toString());
        assertFalse(DeviceControlActivity.upgradeSequence);
        assertEquals("1.3.0", SimulatedUnit.get(ADDRESS).version());

        // Close reconnects; the app reads the unit again and gets the new version from its header
        UpgradeSeq.dialogUpgrade.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.followUntil(GetGui.class, 15000);
        // After reconnecting, the app reads the version from the unit again and gets 1.3.0.
        assertEquals("1.3.0", DeviceControlActivity.PartAppVersion);
    }

    @Test
    public void anEheForAnotherPartNumberStopsBeforeTheErase() throws IOException {
        writeEhe("8771-01", "1.3.0", null);
        upgradeFromMenu();

        assertTrue(ShadowToast.showedToast("Upgrade is for PN=8771-01.   This product is PN=8771"));
        // Only 0704 and 0702 are sent, and the unit stays at 1.2.0.
        assertEquals(List.of("0704", "0702"), bootFrames());
        assertEquals("1.2.0", SimulatedUnit.get(ADDRESS).version());

        // Close reconnects; asked again, the upgrade waits for the answer
        UpgradeSeq.dialogUpgrade.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        GetGui gui = (GetGui) Host.followUntil(GetGui.class, 15000);
        shadowOf(gui).clickMenuItem(R.id.upgrade);
        assertEquals("Upgrade product\nfrom version 1.2.0\nto version 1.3.0?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stopped upgrade left the sequence flag cleared, so the new prompt waits for an
        // answer.
        assertFalse(DeviceControlActivity.upgradeSequence);
    }

    @Test
    public void aCheckSumThatDiffersFromTheWrittenDataStopsBeforeItIsWritten() throws IOException {
        String sum = writeEhe("8771", "1.3.0", "1234");
        upgradeFromMenu();

        assertTrue(ShadowToast.showedToast("CheckSum Error. Expected \"1234\" Detected \"" + sum + "\""));
        // 070A never goes out, and the unit keeps 1.2.0.
        assertFalse(bootFrames().contains("070A"));
        assertEquals("1.2.0", SimulatedUnit.get(ADDRESS).version());
    }

    @Test
    public void aBootloaderThatGivesNoAddressRangeEndsTheUpgradeBeforeTheErase() throws IOException {
        writeEhe("8771", "1.3.0", null);
        GetGui gui = connectToUnit();
        SimulatedUnit unit = SimulatedUnit.get(ADDRESS);
        // With silent set, the test supplies the reply to 0705 itself.
        unit.silent = true;
        shadowOf(gui).clickMenuItem(R.id.upgrade);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.followUntil(UpgradeSeq.class, 5000);
        Host.waitFor(() -> unit.received().stream().anyMatch(l -> l.startsWith("H2BF90705")), 10000);
        // Appended to the receive buffer with its checksum and CRLF, as a reply too short to hold
        // an address range.
        UpgradeSeq.RcvFragment += "HF92B87060000" + SimulatedUnit.checksum("HF92B87060000") + "\r\n"; // a short reply
        Host.waitFor(() -> UpgradeSeq.dialogUpgrade.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled(), 30000);

        assertTrue(ShadowToast.showedToast("Cannot Read Address Range From Bootloader"));
        // No 0706 follows, so the upgrade ends before the erase.
        assertFalse(bootFrames().contains("0706"));
    }

    /** An upgrade feed with one firmware item; its url is a local .ehe. */
    private static boolean readFeed(String pn) throws Exception {
        File source = new File(upgradeDir.getParentFile(), "feed.ehe");
        // The url points at this empty local file, so the download needs no network.
        new FileWriter(source).close();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<firmware><name>" + pn + "</name><version>1.3.0</version><url>"
                + source.toURI() + "</url></firmware>"));
        return new ParseXMLContent().readFeed(parser);
    }

    @Test
    public void aFeedWithoutThisProductDownloadsNothingAfterOneThatDid() throws Exception {
        DeviceControlActivity.deviceName = UNIT;
        // Two levels above the upgrade folder is MSD; the file is saved under MSDView/upgrade
        // there, as the check below shows.
        RetrieveFile.directoryPath = upgradeDir.getParentFile().getParentFile();
        assertTrue(readFeed("8771"));
        assertTrue(new File(upgradeDir, "8771v1.3.0.ehe").exists());
        // A feed naming another product returns false even after an earlier call returned true.
        assertFalse(readFeed("8772"));
    }

    @Test
    public void anEheThatIsNotNewerIsNotOffered() throws IOException {
        writeEhe("8771", "1.2.0", null);
        GetGui gui = connectToUnit();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(gui).clickMenuItem(R.id.upgrade);
        Host.idleFor(300);

        // With no new dialog, no new activity and the unit not in boot, an .ehe at the unit's own
        // version was not offered.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Host.follow());
        assertFalse(SimulatedUnit.get(ADDRESS).inBoot());
    }

    @Test
    public void eachPressOfTheMenuLooksForANewerEheAgain() throws IOException {
        GetGui gui = connectToUnit();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(gui).clickMenuItem(R.id.upgrade);
        // With no .ehe there is no prompt; the next press, after one is written, looks again and
        // asks.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        writeEhe("8771", "1.3.0", null);
        shadowOf(gui).clickMenuItem(R.id.upgrade);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade product\nfrom version 1.2.0\nto version 1.3.0?", shadowOf(ask).getMessage().toString());
    }
}
