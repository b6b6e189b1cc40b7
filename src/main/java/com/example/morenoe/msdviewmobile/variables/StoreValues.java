/*
 * Parses text received from a device, or loaded from a file, into shared static tables. Each table
 * holds rows, and a row is the list of ';'-separated tokens of one line; the prefix constant a
 * line contains decides which table gets it. storeValues fills the tables and copies everything
 * after the end-of-grid line into fileData. getValue then finds rows by one of their tokens, and
 * changeUnit empties everything before another unit is read. The remaining helpers convert between
 * decimal and hex strings and check the two-hex-digit checksum that ends each live line.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.gui.GetGuiMonitors;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;

import java.util.ArrayList;
import java.util.List;

public class StoreValues {

    /**
     * Every table holds one row per stored line. Each call to storeValues clears only valSettings
     * and valButtonArray, so the other tables keep growing across calls until changeUnit empties
     * them.
     */
    public static ArrayList<List<String>> valSettings = new ArrayList<>();
    public static ArrayList<List<String>> valTablesAxis = new ArrayList<>();
    public static ArrayList<List<String>> valTablesValues = new ArrayList<>();
    public static ArrayList<List<String>> valPlotsArrayValue = new ArrayList<>();
    public static ArrayList<List<String>> valGridArray = new ArrayList<>();
    public static ArrayList<List<String>> notesArray = new ArrayList<>();
    public static ArrayList<List<String>> valButtonArray = new ArrayList<>();
    public static ArrayList<List<String>> valAlertDisplay = new ArrayList<>();
    public static ArrayList<List<String>> valAlertHistoryDisplay = new ArrayList<>();
    public static ArrayList<List<String>> hardwareVersion = new ArrayList<>();

    /**
     * Prefixes are matched with contains, so they may appear anywhere in a line, not only at its
     * start. The constants with suffix 2 or 3 below are accepted as alternatives that feed the
     * same tables.
     */
    public static final String nSubstring = "HF92B0103";
    public static final String spSubstring =  "HF92B0203;S";
    public static final String pSubstring =  "HF92B0203;P";
    public static final String tSubstring =  "HF92B0203;T";
    public static final String kSubstring = "HF92B0C81";
    public static final String monitorValuesSubstring =  "HF92B0205";
    public static final String activeAlertSubstring =  "HF92B0206";
    public static final String historyAlertSubstring =  "HF92B020A";
    public static final String hardwareVersionSubstring = "HF92B0202;0";
    public static final String notesSubstring =  "HF92B0209";
    public static final String endOfData =  "HF92B0204";
    public static final String aSubstring =  "HF92B0203;A";

    public static final String nSubstring2 =  "HF9800103";
    public static final String nSubstring3 =  "HF9820103";
    public static final String spSubstring2 =  "HF9800203;S";
    public static final String pSubstring2 =  "HF9800203;P";
    public static final String tSubstring2 =  "HF9800203;T";
    public static final String kSubstring2 = "HF9800C81";
    public static final String activeAlertSubstring2 =  "HF9800206";
    public static final String hardwareVersionSubstring2 = "HF9800202;0";
    public static final String notesSubstring2 =  "HF9800209";
    public static final String aSubstring2 =  "HF9800203;A";

    public static final String spSubstring3 =  "HF92B0203;S";
    /**
     * This shorter pattern matches any line containing "0203;P", whatever comes before it. Only
     * the checksum-checked branch of storeValues uses it.
     */
    public static final String pSubstringTEST =  "0203;P";

    /**
     * storeValues appends to this builder and nothing in this class clears it; changeUnit also
     * leaves it as it is. Its content therefore accumulates across calls.
     */
    public static  StringBuilder fileData = new StringBuilder();

    /**
     * Splits the input on '\n' and then each line on ';'. It tests a line against every prefix
     * group in turn, and a row is appended to a table only when no equal row is already there.
     */
    public static void storeValues (StringBuilder valuesArrayString){

        valSettings.clear();
        valButtonArray.clear();

        // With null or empty input no table gets a row. The end-of-grid step below still runs,
        // guarded by its own null check.
        if (valuesArrayString == null || valuesArrayString.toString().equals("")){

        }
        else {

            String[] lines = valuesArrayString.toString().split("\n");

            for (String line: lines){

                // A fresh row is built for every line, so rows in the tables are never shared
                // between lines.
                List<String> row = new ArrayList<>();
                String[] fields = line.toString().split(";");

                try {
                    // File playback stores lines without any checksum test. It also differs from
                    // the live branch: nSubstring3 and spSubstring3 are accepted, and notes are not
                    // stored.
                    if (DeviceControlActivity.isFile() && !DeviceControlActivity.isConnected()){
                        if ( line.contains(StoreValues.kSubstring) || line.contains(StoreValues.kSubstring2) ) {

                            // The whole raw line is appended to totalButtonsColor with no
                            // separator, and only in file playback.
                            StoreVariables.totalButtonsColor = StoreVariables.totalButtonsColor + line;
                            for (String token:fields){ row.add(token);}

                            // contains compares rows with List.equals, token by token, so a line
                            // identical to one already stored is skipped. add(size(), row) appends
                            // at the end.
                            if (!valButtonArray.contains(row)){ valButtonArray.add(valButtonArray.size(), row);}
                        }
                        if ( line.contains(StoreValues.hardwareVersionSubstring) || line.contains(StoreValues.hardwareVersionSubstring2) ) {

                            for (String token : fields) {
                                row.add(token);
                            }

                            if (!hardwareVersion.contains(row)) {
                                hardwareVersion.add(hardwareVersion.size(), row);
                            }
                        }
                        if (line.contains(StoreValues.spSubstring) || line.contains(StoreValues.spSubstring2) || line.contains(StoreValues.spSubstring3)) {
                            for (String token : fields) {
                                row.add(token);
                            }
                            if (!valSettings.contains(row)) {
                                valSettings.add(valSettings.size(), row);
                            }
                        }
                        if (line.contains(StoreValues.nSubstring) || line.contains(StoreValues.nSubstring2) || line.contains(StoreValues.nSubstring3)) {
                            for (String token : fields) {
                                row.add(token);
                            }
                            if (!valGridArray.contains(row)) {
                                valGridArray.add(valGridArray.size(), row);
                            }
                        }
                        if (line.contains(StoreValues.pSubstring) || line.contains(StoreValues.pSubstring2)) {
                            for (String token : fields) {
                                row.add(token);
                            }
                            if (!valPlotsArrayValue.contains(row)) {
                                valPlotsArrayValue.add(valPlotsArrayValue.size(), row);
                            }
                        }
                        if (line.contains(StoreValues.tSubstring) || line.contains(StoreValues.tSubstring2)) {
                            for (String token : fields) {
                                row.add(token);
                            }
                            if (!valTablesValues.contains(row)) {
                                valTablesValues.add(valTablesValues.size(), row);

                            }
                        }
                        if (line.contains(StoreValues.activeAlertSubstring) || line.contains(StoreValues.activeAlertSubstring2)) {
                            for (String token : fields) {
                                row.add(token);
                            }
                            if (!valAlertDisplay.contains(row)) {
                                valAlertDisplay.add(valAlertDisplay.size(), row);
                            }
                        }
                    }
                    else if (line.length() >= 3) {

                        // The last field of each line is its checksum
                        if (verifyMFFCheckSum(line.substring(0,line.length()-3), fields[fields.length-1])){

                            // This point is reached only when the checksum matched. The data
                            // checked is the line without its last three characters. For example,
                            // "X;AB" checks the data "X" against "AB". A line that fails the check
                            // is dropped without any message.
                            if ( line.contains(StoreValues.kSubstring) || line.contains(StoreValues.kSubstring2) ) {

                                for (String token : fields) {
                                    row.add(token);
                                }

                                if (!valButtonArray.contains(row)) {
                                    valButtonArray.add(valButtonArray.size(), row);
                                }
                            }
                            if ( line.contains(StoreValues.hardwareVersionSubstring) || line.contains(StoreValues.hardwareVersionSubstring2) ) {

                                for (String token : fields) {
                                    row.add(token);
                                }

                                if (!hardwareVersion.contains(row)) {
                                    hardwareVersion.add(hardwareVersion.size(), row);
                                }
                            }
                            if (line.contains(StoreValues.spSubstring) || line.contains(StoreValues.spSubstring2)) {
                                for (String token : fields) {
                                    row.add(token);
                                }
                                if (!valSettings.contains(row)) {
                                    valSettings.add(valSettings.size(), row);
                                }
                            }
                            if (line.contains(StoreValues.nSubstring) || line.contains(StoreValues.nSubstring2)) {
                                for (String token : fields) {
                                    row.add(token);
                                }
                                if (!valGridArray.contains(row)) {
                                    valGridArray.add(valGridArray.size(), row);
                                }
                            }
                            // Here the loose pSubstringTEST pattern is also accepted, unlike in
                            // file playback.
                            if (line.contains(StoreValues.pSubstring) || line.contains(StoreValues.pSubstring2) || line.contains(StoreValues.pSubstringTEST)) {
                                for (String token : fields) {
                                    row.add(token);
                                }
                                if (!valPlotsArrayValue.contains(row)) {
                                    valPlotsArrayValue.add(valPlotsArrayValue.size(), row);
                                }
                            }
                            if (line.contains(StoreValues.tSubstring) || line.contains(StoreValues.tSubstring2)) {
                                for (String token : fields) {
                                    row.add(token);
                                }
                                if (!valTablesValues.contains(row)) {
                                    valTablesValues.add(valTablesValues.size(), row);
                                }
                            }

                            if (line.contains(StoreValues.activeAlertSubstring) || line.contains(StoreValues.activeAlertSubstring2)) {
                                for (String token : fields) {
                                    row.add(token);
                                }
                                if (!valAlertDisplay.contains(row)) {
                                    valAlertDisplay.add(valAlertDisplay.size(), row);
                                }
                            }
                            // Notes are stored only in this live branch.
                            if (line.contains(StoreValues.notesSubstring) || line.contains(StoreValues.notesSubstring2)) {
                                for (String token : fields) {
                                    row.add(token);
                                }
                                if (!notesArray.contains(row)) {
                                    notesArray.add(notesArray.size(), row);
                                }
                            }
                        }
                    }
                }
                catch (IndexOutOfBoundsException e){
                    // A line such as ";;;" splits into zero fields, so fields[fields.length-1]
                    // throws. The line is logged and skipped, and the loop goes on with the next
                    // line.
                    System.out.println("Exception Storing values, "+ e + " -- " + line);
                }
            }
        }

        String endOfGrid =   "HF9" + DeviceControlActivity.sa + "010A" + ";00" + ";";
        //Keep everything that follows the end-of-grid line, from its line end ("\r\n" from the unit, "\n" from a file)

        if (valuesArrayString != null && valuesArrayString.indexOf(endOfGrid + DeviceControlActivity.calculateCheckSum(endOfGrid)) > -1){
            // The checksum is appended so that only a complete end-of-grid line with its checksum
            // matches. Only the first occurrence counts, and the tail is added to fileData rather
            // than replacing it.
            endOfGrid = endOfGrid + DeviceControlActivity.calculateCheckSum(endOfGrid);
            fileData.append(valuesArrayString.substring(valuesArrayString.indexOf(endOfGrid) + endOfGrid.length(), valuesArrayString.length()));
        }
    }

    //Method that return the complete array of individual param needed once searched by the index.
    public static List<String> getValue (String textVar){
        // With no match, a new empty list is returned. With a match, the stored row itself is
        // returned, so editing it changes the table.
        List<String> val = new ArrayList<>();
        // textVar must be non-empty, or substring throws. "S" searches valSettings, "P"
        // valPlotsArrayValue and "N" valGridArray. Any other first letter returns an empty list.
        switch(textVar.substring(0,1)) {
            case "S":
                // Every token of every row is compared, not just the first one. The loop does not
                // stop at a hit, so when several rows contain textVar, the last of them is
                // returned.
                for (int i = 0; i < valSettings.size(); i++){
                    for (int j = 0; j < valSettings.get(i).size(); j++){

                        if (valSettings.get(i).get(j).equals(textVar)){

                            val = valSettings.get(i);
                        }
                    }
                }
                break;
            case "P":
                for (int i = 0; i < valPlotsArrayValue.size(); i++){
                    for (int j = 0; j < valPlotsArrayValue.get(i).size(); j++){

                        if (valPlotsArrayValue.get(i).get(j).equals(textVar)){

                            val = valPlotsArrayValue.get(i);
                        }
                    }
                }
                break;
            case "N":
                for (int i = 0; i < valGridArray.size(); i++){
                    for (int j = 0; j < valGridArray.get(i).size(); j++){

                        if (valGridArray.get(i).get(j).equals(textVar)){

                            val = valGridArray.get(i);
                        }
                    }
                }
                break;
        }
        return val;
    }
    //------------------------------ METHOD TRANSFORM TO DEC DISPLAY VALUES-----------------------
    public static int transformToDec(String hex_num) {
        // Builds the value digit by digit as val = 16*val + d. For example, "1F" gives 1, then
        // 16*1+15 = 31. Null input and "" both return 0.
        int result = 0;
        if (hex_num == null) {
            return result;
        }
        String digits = "0123456789ABCDEF";
        hex_num = hex_num.toUpperCase();
        int val = 0;

        for (int i = 0; i <hex_num.length(); i++) {
            char c = hex_num.charAt(i);
            // A character that is not a hex digit gives -1 and is still added, so "1G" yields
            // 16*1-1 = 15. More than eight digits overflow int and wrap.
            int d = digits.indexOf(c);
            val = 16*val + d;
        }

        return val;
    }
    //------------------------------ METHOD CHECK HEX STRING-----------------------
    public static boolean checkIsHex(String cadena)
    {
        // cadena must not be null. One optional leading '-' is allowed, and digits may be upper or
        // lower case. "-1a" and "FF" pass, while "", "-", "1-" and "G1" fail.
        boolean isHex = true;
        int i = 0;

        if (cadena.length() == 0)   // Si la cadena esta vacía, no puede ser hexadecimal
        {
            isHex = false;
        }
        else     // de lo contrario, comprobamos el primer carácter
        {
            if (cadena.charAt(0) == '-' || (Character.digit(cadena.charAt(0), 16) != -1))  // busca el signo '-' o un dígito hexadecimal
            {
                if ((cadena.length() == 1) && (cadena.charAt(0) == '-'))   // Si únicamente hay un signo '-', no es un hexadecimal, ni negativo ni positivo
                {
                    isHex = false;
                }
                else    // De lo contrario, comprobamos el resto de caracteres
                {
                    i = 1;
                    while (i < cadena.length() && (Character.digit(cadena.charAt(i), 16) != -1))
                        i++;
                    if (i < cadena.length())    // Si no es un hexadecimal, salimos.
                    {
                        isHex = false;
                    }
                }
            }
            else    // no es hexadecimal.
            {
                isHex = false;
            }
        }
        return isHex;
    }

    /**
     * Converts a decimal string into an uppercase hex string that is exactly length digits long,
     * with length given as a decimal string.
     */
    public static String transformToHex(String value, String length){

        // Every '.' is removed rather than rounded, so "12.5" becomes 125. With length "4", that
        // gives "007D".
        if (value.indexOf(".") != -1){
            value = value.replace(".","");
        }

        String stringToEdit = "";


        // Zero returns "0000" whatever length asks for.
        if (value.equals("00") || value.equals("0")){
            stringToEdit = "0000";
        }
        else {
            stringToEdit = value;

            // parseInt reads decimal and throws NumberFormatException for anything that is not a
            // whole number. A negative value turns into its 32-bit two's-complement hex, so -1
            // with length "4" gives "FFFF".
            int number = Integer.parseInt(stringToEdit);
            String hex = Integer.toHexString(number);
            while (hex.length() < Integer.parseInt(length)) {
                hex = "0" + hex;
            }
            // Keeps only the last length digits, dropping higher ones. For example, 70000 is
            // 0x11170 and becomes "1170" with length "4".
            stringToEdit = hex.substring(hex.length() - Integer.parseInt(length), hex.length());
        }
        return stringToEdit.toUpperCase();

    }
    //------------------------------ METHOD TO CLEAR ALL DATA TO CHANGE UNIT-----------------------
    public static void changeUnit(){

        // Empties every table in this class and in TablesVar, replaces the DeviceControlActivity
        // builders with fresh ones and sets readingGui. fileData is not touched.
        System.out.println("Changing Unit Store Values ");
        DeviceControlActivity.readingGui = true;
        valSettings.clear();
        valPlotsArrayValue.clear();
        valTablesAxis.clear();
        valTablesValues.clear();
        TablesVar.tablesXAxis.clear();
        TablesVar.tablesYAxis.clear();
        TablesVar.tablesAxisValues.clear();
        TablesVar.contentValues.clear();
        valGridArray.clear();
        notesArray.clear();
        valButtonArray.clear();
        valAlertDisplay.clear();
        valAlertHistoryDisplay.clear();
        hardwareVersion.clear();
        DeviceControlActivity.monitorArrayString = new StringBuilder();
        DeviceControlActivity.plotArrayString = new StringBuilder();
        DeviceControlActivity.settingArrayString = new StringBuilder();
        DeviceControlActivity.buttonArrayString = new StringBuilder();
        DeviceControlActivity.recordingsArrayString = new StringBuilder();
        // Each of these objects is checked for null first, so a call made before they are set does
        // not throw NullPointerException.
        if (GetGuiMonitors.displayItems != null) {
            GetGuiMonitors.displayItems.removeAllViews();
        }
        if (PlotsActivity.checkedTraces != null )PlotsActivity.checkedTraces.clear();
        if (DeviceControlActivity.checkedMonitors != null )DeviceControlActivity.checkedMonitors.clear();
        PlotsActivity.activeTraceInit = "";
        System.gc();
    }

    /**
     * Computes 256 minus the byte sum mod 256 as uppercase hex and compares it with the trimmed
     * checksum, so a lowercase checksum never matches. For example, "A" sums to 65, and 256-65 =
     * 191 gives "BF".
     */
    public static boolean verifyMFFCheckSum(String data, String checksum) {

        // getBytes uses the platform default charset. Java bytes are signed, so any byte above 127
        // subtracts from the sum, and the sum can stay negative after the %.
        byte[] bytes = data.getBytes();
        int sum = 0;
        for (byte b : bytes) {
            sum += b;
        }
        sum %= 256;

        // When sum is 0, checkSum is 256, which formats as "100". A negative sum gives a value
        // between 257 and 511.
        int checkSum = (256 - sum);
        String hex = String.format("%02X", checkSum);

        // Keep only the last two hex digits
        if (hex.length() > 2){
            // Three-digit results lose their leading digit. "100" becomes "00", and a sum of -65
            // gives 321, that is "141", which becomes "41".
            switch (hex.length())
            {
                case 3:
                    hex = hex.substring(1,hex.length());
                    break;
                case 4:
                    hex = hex.substring(2,hex.length());
                    break;
            }
            System.out.println("Bigger CheckSum Modified " + hex);
        }

        // trim also removes a trailing '\r' left on the last field of a "\r\n"-terminated line.
        if (hex.trim().equals(checksum.trim())) {
            return true;
        }


        return false;
    }
}
