/*
 * Parses a newline-separated, semicolon-delimited gui description into static per-category lists
 * and keeps shared text buffers for the gui. storeVariables walks the text line by line and files
 * each line into every list whose marker it contains, stopping at an end marker. When the text
 * also contains "010A", it trims the text with cleanGui, appends the slice from the begin line to
 * the end line to fileGui, and finally calls createTexts. All state is static and shared with
 * DeviceControlActivity, StoreValues, TextVar, MonitorVar and others; most lists keep growing
 * across calls until changeUnit empties them. cleanFileGui removes repeated lines from stored gui
 * text.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.gui.GetGui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class stores all Candata information and separates by category
 */

public class StoreVariables {

    /**
     * Each marker is matched with String.contains anywhere in a line, not only at its start. Most
     * categories accept a primary marker and one or two alternates, and nothing stops a line from
     * matching several categories.
     */
    public final static String headerSubstring = "HF92B0102";
    public final static String headerSubstring2 = "HF9800102";

    /**
     * Any line containing this marker also contains settingsSubstring, because this string extends
     * it. Such lines are therefore picked up by the settings branch of storeVariables.
     */
    public final static String canSubstring = "HF92B01119";
    public final static String unitsSubstring = "HF92B0104";
    public final static String unitsSubstring2 = "HF9800104";
    public final static String unitsSubstring3 = "HF9820104";
    public final static String limitsSubstring = "HF92B0119";
    public final static String limitsSubstring2 = "HF9800119";
    public final static String textSubstring = "HF92B010E";
    public final static String textSubstring2 = "HF980010E";
    public final static String monitorSubstring = "HF92B0110";
    public final static String monitorSubstring2 = "HF9800110";
    public final static String monitorSubstring3 = "HF9820110";
    public final static String settingsSubstring = "HF92B0111";
    public final static String settingsSubstring2 = "HF9800111";
    public final static String settingsSubstring3 = "HF9820111";
    public final static String plotsSubstring2 = "HF9800108";
    public final static String plotsSubstring = "HF92B0108";
    public final static String plotsContentVariables = "HF92B0113";
    public final static String plotsContentVariables2 = "HF9800113";
    public final static String plotsLineReadOnly = "HF92B0116";
    public final static String plotsLineReadOnly2 = "HF9800116";
    public final static String plotsContentReferenceLine = "HF92B011B";
    public final static String plotsContentReferenceLine2 = "HF980011B";
    public final static String plotsTraceGrid = "HF92B011C";
    public final static String plotsTraceGrid2 = "HF980011C";
    public final static String gridsSubstring = "HF92B0114";
    public final static String gridsSubstring2 = "HF9800114";
    public final static String alertsSubstring = "HF92B0109";
    public final static String alertsSubstring2 = "HF9800109";
    public final static String tabsSubstring = "HF92B0105";
    public final static String tabsSubstring2 = "HF9800105";
    public final static String tabsSubstring3 = "HF9820105";
    public final static String tabsSubstringLocationMFF3 = "HF92B0125";
    public final static String tabsSubstringMFF3 = "HF92B0126";
    public final static String settingContentSubstring = "HF92B0106";
    public final static String settingContentSubstring2 = "HF9800106";
    public final static String settingContentSubstring3 = "HF9820106";
    public final static String settingContentSubstringMFF3 = "HF92B0127";
    public final static String tablesSubstringMFF3 = "HF92B0122";
    public final static String plotsSubstringMFF3 = "HF92B0129";
    public final static String buttonSubstring = "HF92B011D";
    public final static String buttonSubstring2 = "HF980011D";
    public final static String tablesSubstring = "HF92B0112";
    public final static String tablesSubstring2 = "HF9800112";
    public final static String tablesScreenSubstring = "HF92B0107";
    public final static String tablesScreenSubstring2 = "HF9800107";
    public final static String tablesScreenSubstringMFF3 = "HF92B0128";
    public final static String tablesAxisSubstring = "HF92B0121";
    public final static String ballEnableSubstring = "HF92B0115";
    public final static String userLevelSubstring  = "HF92B0124";
    public final static String notesSubstring = "HF92B010C";
    public final static String notesSubstring2 = "HF980010C";
    public final static String gageLineSubstring = "HF92B0117";
    /**
     * The trailing "xx" is compared as plain text by contains, not as a wildcard, so only lines
     * holding those exact characters match.
     */
    public final static String monitorContentSubstring = "HF92B0103xx";
    /**
     * Either end marker makes storeVariables stop reading lines; the later fileGui step searches
     * separately for "010A" alone.
     */
    public final static String endOfGui = "HF92B010A";
    public final static String endOfGui2 = "HF980010A";



    /*
    Lists to retrieve and store device variables
     */
    public static ArrayList<List<String>> guiUnits=new ArrayList<>();
    /**
     * Each element is one matched line split on ";", so field positions follow the source line.
     */
    public static ArrayList<List<String>> guiLimits=new ArrayList<>();
    public static ArrayList<List<String>> guiTxtUnits=new ArrayList<>();
    public static ArrayList<List<String>> guiMonitors=new ArrayList<>();
    public static ArrayList<List<String>> guiSettings=new ArrayList<>();
    public static ArrayList<List<String>> guiTables=new ArrayList<>();
    public static ArrayList<List<String>> guiNotes=new ArrayList<>();
    public static ArrayList<List<String>> guiPlotsVariables=new ArrayList<>();
    public static ArrayList<List<String>> guiPlotsVariablesReadOnly=new ArrayList<>();
    public static ArrayList<List<String>> guiPlotsReferenceLine=new ArrayList<>();
    public static ArrayList<List<String>> guiPlotsTraceGrid=new ArrayList<>();
    public static ArrayList<List<String>> guiGridArray=new ArrayList<>();
    public static ArrayList<List<String>> guiButtonsArray=new ArrayList<>();
    public static ArrayList<List<String>> guiAlertsScreen=new ArrayList<>();
    public static ArrayList<List<String>> guiTabsScreen=new ArrayList<>();
    public static ArrayList<List<String>> guiTabsReferenceScreen=new ArrayList<>();
    public static ArrayList<List<String>> guiTabsUserLevelReferenceScreen=new ArrayList<>();
    public static ArrayList<List<String>> guiSettingScreenMFF3=new ArrayList<>();
    public static ArrayList<List<String>> guiTablesScreenMFF3=new ArrayList<>();
    public static ArrayList<List<String>> guiTablesAxis=new ArrayList<>();
    public static ArrayList<List<String>> guiTablesMFF=new ArrayList<>();
    public static ArrayList<List<String>> guiBallEnable=new ArrayList<>();
    public static ArrayList<List<String>> guiUserLevels=new ArrayList<>();
    public static ArrayList<List<String>> guiSettingScreen =new ArrayList<>();
    public static ArrayList<List<String>> guiPlotScreen =new ArrayList<>();
    public static ArrayList<List<String>> guiTableScreen =new ArrayList<>();
    public static ArrayList<List<String>> guiGageLineScreen =new ArrayList<>();
    /**
     * Receives one row per header line, and DeviceControlActivity.DecodeMffId is handed the whole
     * list after every addition.
     */
    public static ArrayList<List<String>> headerMff=new ArrayList<>();

    public static String SA = "";
    public static String DA = "";
    public static String PGN = "";

    /**
     * Holds the last header line parsed by storeVariables; cleanGui searches for this exact text,
     * so it must be set before cleanGui is useful.
     */
    public static String totalMffHeader="";
    public static String totalButtonsColor="";

    /**
     * Collects the begin-to-end gui slices from storeVariables, appended call after call; only
     * changeUnit empties it.
     */
    public static StringBuilder fileGui = new StringBuilder();
    public static StringBuilder fileGuiToLoad = new StringBuilder();

    public static StringBuilder fileDataToLoad = new StringBuilder();

/*
    Populates lists with corresponding substrings from the given gui text
 */
    public static void storeVariables(StringBuilder g) {

        // Only the grid and alert lists restart on each call. Every other list keeps rows from
        // earlier calls, so parsing the same text twice doubles the rows in lists that lack a
        // contains check.
        guiGridArray.clear();
        guiAlertsScreen.clear();

        // Null or empty text skips parsing, but createTexts at the end still runs.
        if(g!=null) {
            if (!g.toString().equals("")) {
                // A line ending in "\r\n" keeps its "\r", which then ends the last field of that
                // line.
                String[] lines = g.toString().split("\n");

                for (String line : lines) {

                    // Splitting "A;B;;C" gives [A, B, , C]: an inner empty field stays, while
                    // trailing empty fields are dropped by split.
                    List<String> row = new ArrayList<String>();
                    String[] fields = line.toString().split(";");
                    // Parsing stops at the first end marker; that line and everything after it are
                    // not stored.
                    if (line.contains(endOfGui) || line.contains(endOfGui2)) {
                        break;
                    }

                    // If two header lines appear, DecodeMffId runs twice, the second time with
                    // both rows in headerMff; totalMffHeader ends up as the later line.
                    if ((line.contains(headerSubstring) || line.contains(headerSubstring2))) {
                        totalMffHeader=line;
                        for (String field : fields) {
                            row.add(field);
                        }
                        headerMff.add(headerMff.size(), row);
                        DeviceControlActivity.DecodeMffId(headerMff);
                    }
                    // The branches are independent ifs, not else-ifs, so one line is tested
                    // against every category in turn.
                    if ((line.contains(unitsSubstring) || line.contains(unitsSubstring2) ||
                            line.contains(unitsSubstring3))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiUnits.add(guiUnits.size(), row);
                    }
                    if ((line.contains(limitsSubstring) || line.contains(limitsSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiLimits.add(guiLimits.size(), row);
                    }
                    if ((line.contains(textSubstring) || line.contains(textSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiTxtUnits.add(guiTxtUnits.size(), row);
                    }
                    // The literal monitorContentSubstring lets those lines join the same monitor
                    // list as the three monitor markers.
                    if ((line.contains(monitorSubstring) || line.contains(monitorSubstring2)
                            || line.contains(monitorSubstring3) ||
                            line.contains(monitorContentSubstring))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiMonitors.add(guiMonitors.size(), row);
                    }
                    // Besides the three settings markers, this also catches every line containing
                    // canSubstring, as that marker extends settingsSubstring.
                    if ((line.contains(settingsSubstring) || line.contains(settingsSubstring3)
                            || line.contains(settingsSubstring2) || line.contains
                            (settingsSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiSettings.add(guiSettings.size(), row);
                    }
                    // Lines with the plots screen markers here and the MFF3 plot marker below all
                    // end up in guiPlotScreen, in source order.
                    if ((line.contains(plotsSubstring) || line.contains(plotsSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiPlotScreen.add(guiPlotScreen.size(), row);
                    }
                    if ((line.contains(tablesScreenSubstring) || line.contains
                            (tablesScreenSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiTableScreen.add(guiTableScreen.size(), row);
                    }
                    if (line.contains(plotsSubstringMFF3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiPlotScreen.add(guiPlotScreen.size(), row);
                        // Prints the whole accumulated plot screen list every time an MFF3 plot
                        // line is found.
                        System.out.println("Screen Plot MFF3 " +guiPlotScreen );
                    }
                    // Plot content, read-only, reference-line and trace-grid lines each feed their
                    // own list, with no duplicate check.
                    if ((line.contains(plotsContentVariables) || line.contains
                            (plotsContentVariables2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiPlotsVariables.add(guiPlotsVariables.size(), row);
                    }
                    if ((line.contains(plotsLineReadOnly) || line.contains(plotsLineReadOnly2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiPlotsVariablesReadOnly.add(guiPlotsVariablesReadOnly.size(), row);
                    }
                    if ((line.contains(plotsContentReferenceLine) || line.contains(plotsContentReferenceLine2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiPlotsReferenceLine.add(guiPlotsReferenceLine.size(), row);
                        System.out.println("guiPlotsReferenceLine= "+ guiPlotsReferenceLine );
                    }
                    if ((line.contains(plotsTraceGrid) || line.contains(plotsTraceGrid2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiPlotsTraceGrid.add(guiPlotsTraceGrid.size(), row);
                    }
                    // Grid rows come only from the current text, since guiGridArray was cleared at
                    // the start of the call.
                    if ((line.contains(gridsSubstring) || line.contains(gridsSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiGridArray.add(guiGridArray.size(), row);
                    }
                    // Because guiAlertsScreen is also cleared per call, the contains check only
                    // drops a line repeated within the same text.
                    if (line.contains(alertsSubstring) || line.contains(alertsSubstring2)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        // List.contains compares rows element by element, so a line whose fields
                        // equal an earlier row's is not added again. The same check guards the
                        // buttons, tables, table-axis, ball-enable, user-level, notes and
                        // gage-line lists, where it works across calls too.
                        if (guiAlertsScreen.contains(row)) {

                        } else {
                            guiAlertsScreen.add(guiAlertsScreen.size(), row);
                        }
                    }
                    // Tabs take three marker forms; the two MFF3 tab markers below feed separate
                    // lists.
                    if (line.contains(tabsSubstring) || line.contains(tabsSubstring2) || line.contains(tabsSubstring3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiTabsScreen.add(guiTabsScreen.size(), row);
                    }
                    if (line.contains(tabsSubstringMFF3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiTabsReferenceScreen.add(guiTabsReferenceScreen.size(), row);
                    }
                    // Lines with the MFF3 tab location marker go into
                    // guiTabsUserLevelReferenceScreen.
                    if (line.contains(tabsSubstringLocationMFF3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiTabsUserLevelReferenceScreen.add(guiTabsUserLevelReferenceScreen.size()
                                , row);
                    }
                    // Setting content lines from the three forms share guiSettingScreen, while the
                    // MFF3 form below is kept apart in guiSettingScreenMFF3.
                    if (line.contains(settingContentSubstring) || line.contains
                            (settingContentSubstring2) || line.contains(settingContentSubstring3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiSettingScreen.add(guiSettingScreen.size(), row);
                    }
                    if (line.contains(settingContentSubstringMFF3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        guiSettingScreenMFF3.add(guiSettingScreenMFF3.size(), row);
                    }
                    // Buttons are deduplicated across calls as well, since guiButtonsArray is not
                    // cleared here.
                    if ((line.contains(buttonSubstring) || line.contains(buttonSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiButtonsArray.contains(row)) {

                        } else {
                            guiButtonsArray.add(guiButtonsArray.size(), row);
                        }
                    }
                    if ((line.contains(tablesSubstring) || line.contains(tablesSubstring2))) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiTables.contains(row)) {

                        } else {
                            guiTables.add(guiTables.size(), row);
                        }
                    }
                    // MFF3 table screen lines go to guiTablesScreenMFF3, separate from
                    // guiTableScreen above.
                    if (line.contains(tablesScreenSubstringMFF3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiTablesScreenMFF3.contains(row)) {

                        } else {
                            guiTablesScreenMFF3.add(guiTablesScreenMFF3.size(), row);
                        }
                    }
                    if (line.contains(tablesAxisSubstring)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiTablesAxis.contains(row)) {

                        } else {
                            guiTablesAxis.add(guiTablesAxis.size(), row);
                        }
                    }
                    // MFF3 table content lines go to guiTablesMFF, separate from guiTables.
                    if (line.contains(tablesSubstringMFF3)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiTablesMFF.contains(row)) {

                        } else {
                            guiTablesMFF.add(guiTablesMFF.size(), row);
                        }
                    }
                    if (line.contains(ballEnableSubstring)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiBallEnable.contains(row)) {

                        } else {
                            guiBallEnable.add(guiBallEnable.size(), row);
                        }
                    }
                    // User level lines are deduplicated across calls, since guiUserLevels is not
                    // cleared here.
                    if (line.contains(userLevelSubstring)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiUserLevels.contains(row)) {

                        } else {
                            guiUserLevels.add(guiUserLevels.size(), row);
                        }
                    }
                    // Notes take either marker form and are deduplicated across calls.
                    if (line.contains(notesSubstring) || line.contains(notesSubstring2)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiNotes.contains(row)) {

                        } else {
                            guiNotes.add(guiNotes.size(), row);
                        }
                    }
                    // Gage lines take a single marker form and are deduplicated across calls.
                    if (line.contains(gageLineSubstring)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (guiGageLineScreen.contains(row)) {

                        } else {
                            guiGageLineScreen.add(guiGageLineScreen.size(), row);
                        }
                    }
                }
            }
        }

        // If the end-of-gui marker is present, extract the gui block from header to end marker
        if(g!=null && g.indexOf("010A")>-1){
            // The end line only matches if the text holds this exact prefix followed by the
            // checksum that DeviceControlActivity.calculateCheckSum returns for it. Both markers
            // depend on DeviceControlActivity.sa at the time of the call.
            String temp = "HF9" + DeviceControlActivity.sa + "010A;00;";
            String endOfGuiLine = temp + DeviceControlActivity.calculateCheckSum(temp);

            String begOfGui = "HF9" + DeviceControlActivity.sa + "0102;0;";

            // The slice is taken from the cleaned copy, so a repeated header or text before the
            // begin line may already be gone.
            StringBuilder guiTemp=cleanGui(g);
            // The slice runs from the begin marker through the end of the end marker, both
            // included. Text that lacks either line adds nothing to fileGui.
            if(guiTemp.indexOf(begOfGui)>-1 && guiTemp.indexOf(endOfGuiLine)>-1) {
                // With the begin line at offset 12 and a 20-character end line at offset 300,
                // substring(12, 320) is appended. If the end line came before the begin line,
                // substring would throw.
                fileGui.append(guiTemp.substring(guiTemp.indexOf(begOfGui),guiTemp.indexOf(endOfGuiLine) + endOfGuiLine.length()));
            }
        }

        // Runs on every call, whatever the input, so TextVar rebuilds from whatever the lists hold
        // now.
        createTexts();
    }

    /**
     * Returns a new builder and leaves g unchanged. It does two passes: first it drops the first
     * copy of a repeated header, then it cuts the text ahead of the begin line when
     * StoreValues.kSubstring repeats.
     */
    public static StringBuilder cleanGui(StringBuilder g){
        int counter=0;
        int y=g.indexOf(totalMffHeader);

        // Counts occurrences of the header. Stepping by one from the last hit means overlapping
        // matches also count. With no header seen yet there is nothing to count.
        while(y>=0 && !totalMffHeader.isEmpty()){
            System.out.println(y);
            y=g.indexOf(totalMffHeader,y+1);
            counter++;
        }

        StringBuilder gTemp=new StringBuilder();
        // With the header found three times, counter is 3, so only the first copy is removed and
        // two remain. With a single copy, the text is copied unchanged.
        if(counter>1){
            gTemp.append(g.toString().replaceFirst(totalMffHeader, ""));
        } else {
            gTemp.append(g);
        }

        counter=0;
        // Counts a second marker the same way; this removal only happens when it occurs more than
        // once, and before the begin marker. Offsets are taken from gTemp, which may be shorter.
        y=g.indexOf(StoreValues.kSubstring);

        // Counting happens on the original g, so a header copy removed above does not change this
        // count.
        while(y>=0){
            System.out.println(y);
            y=g.indexOf(StoreValues.kSubstring,y+1);
            counter++;
        }
        // Example: with kSubstring first at offset 10 in gTemp and the begin line at 50, the
        // condition holds because 50 > 10. If the begin line is missing, its index is -1 and
        // nothing is cut.
        if(counter>1 && gTemp.indexOf("HF9" + DeviceControlActivity.sa + "0102;0;")>gTemp.indexOf(StoreValues.kSubstring)){
            // replace(10, 50, "") deletes characters 10 through 49, leaving the begin line at
            // offset 10.
            gTemp=gTemp.replace(gTemp.indexOf(StoreValues.kSubstring),gTemp.indexOf("HF9" + DeviceControlActivity.sa + "0102;0;"),"");
        }

        return gTemp;
    }

    /**
     * Keeps the first copy of each line in original order, joined by "\n". For example,
     * "A\nB\nA\nC\n" becomes "A\nB\nC", with no trailing newline because split drops trailing
     * empty strings. The comparison is exact, so lines that differ only in a trailing "\r" both
     * stay.
     */
    public static StringBuilder cleanFileGui(StringBuilder g){
        String[] lines = g.toString().split("\n");
        StringBuilder gTemp=new StringBuilder();
        boolean first = true;

        // Holds every line seen so far; it is filled after each check, so the check only sees
        // earlier lines.
        Set<String> noDupes = new HashSet<>();

        for (String line : lines) {
            if (!noDupes.contains(line)) { //check for duplicates
                // The first flag puts "\n" only between kept lines, never before the first one.
                if (!first) {
                    gTemp.append("\n");
                } else {
                    first = false;
                }
                if (!noDupes.contains(line)) {
                    gTemp.append(line);
                }
            }
            noDupes.add(line);
        }


        int counter=0;
        // Counts kSubstring in the input g, not in the deduplicated gTemp, so copies dropped as
        // repeated lines still count toward the "more than one" test.
        int y=g.indexOf(StoreValues.kSubstring);

        while(y>=0){
            System.out.println(y);
            y=g.indexOf(StoreValues.kSubstring,y+1);
            counter++;
        }
        // This trim works the same way as the second pass of cleanGui, but on the deduplicated
        // text.
        if(counter>1 && gTemp.indexOf("HF9" + DeviceControlActivity.sa + "0102;0;")>gTemp.indexOf(StoreValues.kSubstring)){
            gTemp=gTemp.replace(gTemp.indexOf(StoreValues.kSubstring),gTemp.indexOf("HF9" + DeviceControlActivity.sa + "0102;0;"),"");
        }

        return gTemp;
    }

    /**
     * Hands tab building to TabVar.createTabVar, which works from the shared static state.
     */
    private static void createTabs() {
        TabVar.createTabVar();
    }

    /**
     * Public because storeVariables ends by calling it after every parse.
     */
    public static void createTexts() {
        TextVar.createTextVar();
    }

    /**
     * The currentSettings argument is not read; building is delegated to
     * SettingsVar.createTextVar.
     */
    private static void createSettings(String currentSettings) {
        SettingsVar.createTextVar();
    }

    /**
     * The currentStringPlots argument is not read; building is delegated to
     * PlotsVar.createTextVar.
     */
    private static void createPlots(String currentStringPlots) {
        PlotsVar.createTextVar();
    }


    private static void createMonitors(String currentMonitors) {
        // A fresh MonitorVar is created on each call, so only its static members carry state
        // between calls.
        MonitorVar mv = new MonitorVar();
        mv.setMonitorText();
    }

    /**
     * Resets every parsed list, headerMff and fileGui, along with buffers owned by StoreValues,
     * RetrieveFile, GetGui and MonitorVar. totalMffHeader, totalButtonsColor, SA, DA, PGN,
     * fileGuiToLoad and fileDataToLoad are left as they are. As a result, cleanGui keeps looking
     * for the old header until storeVariables parses a new one.
     */
    public static void changeUnit() {
        guiUnits.clear();
        guiLimits.clear();
        guiTxtUnits.clear();
        guiMonitors.clear();
        guiSettings.clear();
        guiPlotsVariables.clear();
        guiPlotsVariablesReadOnly.clear();
        guiPlotsReferenceLine.clear();
        guiPlotsTraceGrid.clear();
        guiGridArray.clear();
        guiButtonsArray.clear();
        guiAlertsScreen.clear();
        guiTabsScreen.clear();
        guiTables.clear();
        guiNotes.clear();
        guiTabsReferenceScreen.clear();
        guiTabsUserLevelReferenceScreen.clear();
        guiSettingScreenMFF3.clear();
        guiSettingScreen.clear();
        guiPlotScreen.clear();
        guiGageLineScreen.clear();
        guiTableScreen.clear();
        guiTablesScreenMFF3.clear();
        guiTablesAxis.clear();
        guiTablesMFF.clear();
        guiBallEnable.clear();
        guiUserLevels.clear();
        headerMff.clear();
        fileGui.setLength(0);
        StoreValues.fileData.setLength(0);
        // A new builder is assigned rather than the old one being emptied, so any code still
        // holding the previous RetrieveFile.fileString reference keeps its contents.
        RetrieveFile.fileString = new StringBuilder();
        RetrieveFile.fileString.setLength(0);
        GetGui.simpleTextSubAr.clear();
        GetGui.tabsClickedVariables.clear();
        MonitorVar.monitorArrayValues.clear();
        MonitorVar.unitMonitors.clear();
    }

}
