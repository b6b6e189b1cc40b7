/*
 * Checks the app's variable tables by calling their lookups directly: id and hex formatting on a
 * Variable, resolving references in the text, settings and button tables, and how the NotesVar
 * constructor splits the rows of StoreVariables.guiNotes. The tables are static, so the entries
 * put here stay in them for later tests.
 */
package com.example.morenoe.msdviewmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.morenoe.msdviewmobile.variables.ButtonVar;
import com.example.morenoe.msdviewmobile.variables.NotesVar;
import com.example.morenoe.msdviewmobile.variables.SettingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;
import com.example.morenoe.msdviewmobile.variables.TextVar;
import com.example.morenoe.msdviewmobile.variables.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The variable tables' lookups, called directly. */
@RunWith(RobolectricTestRunner.class)
public class VariablesTest {

    @Test
    public void idsAndHexKeepTheirDigits() {
        Variable v = new Variable();
        assertEquals("S12", v.NormalizeId("S012"));
        // 3000 is 0x0BB8; a width of 4 keeps all four digits, and a width of 2 keeps only the low
        // two, B8.
        assertEquals("0BB8", v.FormatHex(3000, 4));
        assertEquals("B8", v.FormatHex(3000, 2));
    }

    @Test
    public void referencesGiveThePlainTextAndAPlusEntryKeepsItsPrefix() {
        TextVar.detailsTxt.put("T90", "Hello");
        // T91 points at T90 with @. T92 lists two references separated by a comma, so it gives two
        // entries, and @T91 resolves through T90 to Hello.
        TextVar.detailsTxt.put("T91", "@T90");
        TextVar.detailsTxt.put("T92", "@T90,@T91");
        TextVar.detailsTxt.put("T93", "Ch +S90");
        TextVar.detailsTxt.put("T94", "Ch +T90");
        // S90's value 0010 is read as hex, so +S90 in T93 becomes 16 while the text before it, Ch,
        // stays.
        SettingsVar.detailsSettingsValue.put("S90", "0010");
        assertEquals(Collections.singletonList("Hello"), TextVar.getText("T91"));
        assertEquals(Arrays.asList("Hello", "Hello"), TextVar.getText("T92"));
        assertEquals(Collections.singletonList("Ch 16"), TextVar.getText("T93"));
        assertEquals(Collections.singletonList("Ch Hello"), TextVar.getText("T94"));

        // The same @ reference resolves in the settings and button tables.
        SettingsVar.detailsSettings.put("S91", "@S92");
        SettingsVar.detailsSettings.put("S92", "Rev");
        assertEquals(Collections.singletonList("Rev"), SettingsVar.getText("S91"));
        ButtonVar.detailsButton.put("K90", "@K91");
        ButtonVar.detailsButton.put("K91", "Off");
        assertEquals(Collections.singletonList("Off"), ButtonVar.getText("K90"));

        SettingsVar.detailsSettingsUnit.put("S93", "U93");
        SettingsVar sv = new SettingsVar();
        assertNull(sv.getSettingsUnit(null));
        assertNull(sv.getSettingsUnit("S93"));
    }

    @Test
    public void aNoteKeepsItsLimitTabAndEnableApart() {
        // Columns are read by position: the id N90 at index 1 keys the maps, and indexes 2, 3 and
        // 4 go to notesBytes, notesTab and notesDisEna.
        List<String> note = Arrays.asList("HF92B010C", "N90", "40", "2,1", "1", "Help", "00");
        StoreVariables.guiNotes.add(note);
        // Removing the row in finally leaves guiNotes as it was even if the constructor throws,
        // and the maps NotesVar filled keep the values checked below.
        try {
            new NotesVar();
        } finally {
            StoreVariables.guiNotes.remove(note);
        }
        assertEquals("40", NotesVar.notesBytes.get("N90"));
        assertEquals("2,1", NotesVar.notesTab.get("N90"));
        assertEquals("1", NotesVar.notesDisEna.get("N90"));
    }
}
