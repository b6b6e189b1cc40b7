/*
 * Turns three row lists into per-table lookups. guiTables rows give each table's sizes, axis texts
 * and math selections, guiTableScreen rows give the enable flags, and table value rows are sorted
 * into X-axis, Y-axis and inner cells by their "i,j" position. The constructor first creates the
 * MonitorVar that the axis-text getters use to replace a monitor code with its text and label. It
 * then runs every parse step, provided all three lists exist. A range row such as "T[3 2 6]"
 * expands into one entry for each table it names.
 */
package com.example.morenoe.msdviewmobile.variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the table rows into static maps keyed by table name, e.g. "T3". Every instance shares
 * them. Only a new unit's read (StoreValues.changeUnit) clears the value maps, so constructing
 * again overwrites keys that repeat and keeps all others.
 */
public class TablesVar {
    /**
     * Shared by all instances and replaced by each construction that passes the null check.
     */
    public static MonitorVar mv;
    /**
     * These fields take the list objects that StoreVariables and StoreValues hold when this class
     * is initialized. A later reassignment of those fields is not seen here, but changes made
     * inside the same list objects are.
     */
    public static ArrayList<List<String>> guiTables = StoreVariables.guiTables;
    public static ArrayList<List<String>> guiTableScreen = StoreVariables.guiTableScreen;
    public static ArrayList<List<String>> guiTableValues = StoreValues.valTablesValues;
    public static Map<String, Integer> tablesSizeX = new HashMap<String, Integer>();
    public static Map<String, Integer> tablesSizeY = new HashMap<String, Integer>();
    public static Map<String, String> tablesTextX = new HashMap<String, String>();
    public static Map<String, String> tablesTextY = new HashMap<String, String>();
    public static Map<String, String> tablesXMonitorSel = new HashMap<String, String>();
    public static Map<String, String> tablesYMonitorSel = new HashMap<String, String>();
    public static Map<String, String> tablesXMathSel = new HashMap<String, String>();
    public static Map<String, String> tablesYMathSel = new HashMap<String, String>();
    public static Map<String, String> tablesDataMathSel = new HashMap<String, String>();
    public static Map<String, String> tablesBallEnable = new HashMap<String, String>();
    public static Map<String, String> tablesEnable = new HashMap<String, String>();
    public static Map<String, String> tablesXAxis = new HashMap<String, String>();
    public static Map<String, String> tablesXAxisPosition = new HashMap<String, String>();
    public static Map<String, String> tablesYAxis = new HashMap<String, String>();
    public static Map<String, String> tablesYAxisPosition = new HashMap<String, String>();
    public static Map<String, String> tablesAxisValues = new HashMap<String, String>();
    public static Map<String, String> contentValues = new HashMap<String, String>();
    public static ArrayList<List<String>> tablesXAxisList = new ArrayList<List<String>>();
    /**
     * The instance fields below only hold the last value returned by the matching getter.
     */
    public int tableTxtSizeX = 0;
    public int tableTxtSizeY = 0;
    public String tableTxtX = "";
    public String tableTxtY = "";
    public String tableMonX = "";
    public String tableMonY = "";
    public String tableMathX = "";
    public String tableMathY = "";
    public String tableData = "";
    public String tableBall = "";
    public String tableEnable = "";


    public TablesVar() {
        // If any list is null, nothing is parsed and the maps keep what earlier constructions
        // stored. mv must be set before getTableTextX or getTableTextY is called, because both use
        // it for monitor codes.
        if (guiTables != null && guiTableScreen != null && guiTableValues != null){
            mv = new MonitorVar();
            // Each setter writes only its own map and only reads the row lists, so their order
            // among themselves does not change the result.
            setTableTextYSize();
            setTableTextXSize();
            setTableTextY();
            setTableTextX();
            setTableXMonitorSel();
            setTableYMonitorSel();
            setTableXMathSel();
            setTableYMathSel();
            setTableDataMathSel();
            setTableBallEnable();
            setTableEnable();
            setXAxis();
            setYAxis();
            setAxisValue();
        }
    }

    private void setTableTextXSize() {
        for(int i = 0; i < guiTables.size(); i++) {
            if (guiTables.get(i).get(1).toString().contains("[")) {
                // A range in column 1 reads "T[start step span]", split on spaces. Example: "T[3 2
                // 6]" gives start 3, step 2 and span 6, so iC takes 3, 5 and 7, stops before 9,
                // and fills T3, T5 and T7. The step must be positive for the loop to end.
                String[] rangeParts = guiTables.get(i).get(1).toString().split(" ");
                int initialTable = Integer.parseInt(rangeParts[0].replace("T[", ""));
                int stepsTable = Integer.parseInt(rangeParts[1]);
                int tableSpan = Integer.parseInt(rangeParts[2].replace("]", ""));

                for(int iC = initialTable; iC < (initialTable + tableSpan); iC += stepsTable) {
                    String tableName = "T" + iC;
                    if(guiTables.get(i).get(2).toString().contains(",")){
                        String[] c = guiTables.get(i).get(2).toString().split(",");
                        // A comma list in column 2 holds, by index, X size (0), Y size (1), X text
                        // (2), Y text (3), X math (4), Y math (5) and data math (6). Index 2 also
                        // feeds the X monitor selection, and index 3 feeds the Y monitor
                        // selection.
                        tablesSizeX.put(tableName, Integer.parseInt(c[0]));
                    } else {
                        // With no comma, the single number becomes the size of every table in the
                        // range.
                        tablesSizeX.put(tableName, Integer.parseInt(guiTables.get(i).get(2).toString()));
                    }
                }
            } else {
                // A plain name in column 1 is stored as it is. Column 2 must then be a bare
                // integer, or parseInt throws NumberFormatException.
                tablesSizeX.put(guiTables.get(i).get(1).toString(), Integer.parseInt(guiTables.get(i).get(2).toString()));
            }
        }
    }

    private void setTableTextYSize() {
        for(int i = 0; i < guiTables.size(); i++) {
            if (guiTables.get(i).get(1).toString().contains("[")) {
                String[] rangeParts = guiTables.get(i).get(1).toString().split(" ");
                int initialTable = Integer.parseInt(rangeParts[0].replace("T[", ""));
                int stepsTable = Integer.parseInt(rangeParts[1]);
                int tableSpan = Integer.parseInt(rangeParts[2].replace("]", ""));
                for(int iC = initialTable; iC < (initialTable + tableSpan); iC += stepsTable) {
                    String tableName = "T" + iC;
                    if(guiTables.get(i).get(2).toString().contains(",")){
                        String[] c = guiTables.get(i).get(2).toString().split(",");
                        // A comma list here needs at least two parts, otherwise
                        // ArrayIndexOutOfBoundsException is thrown.
                        tablesSizeY.put(tableName, Integer.parseInt(c[1]));
                    } else {
                        tablesSizeY.put(tableName, Integer.parseInt(guiTables.get(i).get(2).toString()));
                    }
                }
            } else {
                tablesSizeY.put(guiTables.get(i).get(1).toString(), Integer.parseInt(guiTables.get(i).get(2).toString()));
            }
        }
    }

    private void setTableEnable() {
        for(int i = 0; i < guiTableScreen.size(); i++){
            // Keyed by column 2, not column 1; a later row with the same key replaces the flag.
            tablesEnable.put(guiTableScreen.get(i).get(2).toString(), guiTableScreen.get(i).get(3).toString());
        }
    }

    private void setTableBallEnable() {
        for(int i = 0; i < guiTableScreen.size(); i++){
            // Rows with four or fewer columns carry no ball flag, so getTableBallEnable returns
            // null for them.
            if(guiTableScreen.get(i).size() > 4) {
                tablesBallEnable.put(guiTableScreen.get(i).get(2).toString(), guiTableScreen.get(i).get(4).toString());
            }
        }
    }

    private void setTableTextY() {
        for(int i = 0; i < guiTables.size(); i++) {
            if (guiTables.get(i).get(1).toString().contains("[")) {
                String[] rangeParts = guiTables.get(i).get(1).toString().split(" ");
                int initialTable = Integer.parseInt(rangeParts[0].replace("T[", ""));
                int stepsTable = Integer.parseInt(rangeParts[1]);
                int tableSpan = Integer.parseInt(rangeParts[2].replace("]", ""));
                for(int iC = initialTable; iC < (initialTable + tableSpan); iC += stepsTable) {
                    String tableName = "T" + iC;
                    if(guiTables.get(i).get(2).toString().contains(",")){
                        String[] c = guiTables.get(i).get(2).toString().split(",");
                        tablesTextY.put(tableName, c[3]);
                    } else {
                        // With no comma, the whole column 2 text becomes the axis text; it is the
                        // same text the size setters parse as an integer.
                        tablesTextY.put(tableName, guiTables.get(i).get(2).toString());
                    }
                }
            } else {
                tablesTextY.put(guiTables.get(i).get(1).toString(), guiTables.get(i).get(2).toString());
            }
        }
    }

    private void setTableTextX() {
        for(int i = 0; i < guiTables.size(); i++) {
            if (guiTables.get(i).get(1).toString().contains("[")) {
                String[] rangeParts = guiTables.get(i).get(1).toString().split(" ");
                int initialTable = Integer.parseInt(rangeParts[0].replace("T[", ""));
                int stepsTable = Integer.parseInt(rangeParts[1]);
                int tableSpan = Integer.parseInt(rangeParts[2].replace("]", ""));
                for(int iC = initialTable; iC < (initialTable + tableSpan); iC += stepsTable) {
                    String tableName = "T" + iC;
                    if(guiTables.get(i).get(2).toString().contains(",")){
                        String[] c = guiTables.get(i).get(2).toString().split(",");
                        tablesTextX.put(tableName, c[2]);
                    } else {
                        tablesTextX.put(tableName, guiTables.get(i).get(2).toString());
                    }
                }
            } else {
                tablesTextX.put(guiTables.get(i).get(1).toString(), guiTables.get(i).get(2).toString());
            }
        }
    }

    private void setTableXMonitorSel() {
        for(int i = 0; i < guiTables.size(); i++){
            if(guiTables.get(i).get(2).toString().contains(",")) {
                String[] c = guiTables.get(i).get(2).toString().split(",");
                // Unlike the text and math setters, this one does not expand ranges. A range row
                // is stored under its raw column-1 text, such as "T[3 2 6]", and rows without a
                // comma add nothing.
                tablesXMonitorSel.put(guiTables.get(i).get(1).toString(), c[2]);
            }
        }
    }

    private void setTableYMonitorSel() {
        for(int i = 0; i < guiTables.size(); i++){
            if(guiTables.get(i).get(2).toString().contains(",")) {
                String[] c = guiTables.get(i).get(2).toString().split(",");
                tablesYMonitorSel.put(guiTables.get(i).get(1).toString(), c[3]);
            }
        }
    }

    private void setTableXMathSel() {
        for(int i = 0; i < guiTables.size(); i++){
            if (guiTables.get(i).get(1).toString().contains("[")) {
                String[] rangeParts = guiTables.get(i).get(1).toString().split(" ");
                int initialTable = Integer.parseInt(rangeParts[0].replace("T[", ""));
                int stepsTable = Integer.parseInt(rangeParts[1]);
                int tableSpan = Integer.parseInt(rangeParts[2].replace("]", ""));
                for(int iC = initialTable; iC < (initialTable + tableSpan); iC += stepsTable) {
                    String tableName = "T" + iC;
                    if(guiTables.get(i).get(2).toString().contains(",")){
                        String[] c = guiTables.get(i).get(2).toString().split(",");
                        tablesXMathSel.put(tableName, c[4]);
                    } else {
                        tablesXMathSel.put(tableName, guiTables.get(i).get(2).toString());
                    }
                }
            } else if(guiTables.get(i).get(2).toString().contains(",")) {
                String[] c = guiTables.get(i).get(2).toString().split(",");
                tablesXMathSel.put(guiTables.get(i).get(1).toString(), c[4]);
            }
        }
    }

    private void setTableYMathSel() {
        for(int i = 0; i < guiTables.size(); i++){
            if (guiTables.get(i).get(1).toString().contains("[")) {
                String[] rangeParts = guiTables.get(i).get(1).toString().split(" ");
                int initialTable = Integer.parseInt(rangeParts[0].replace("T[", ""));
                int stepsTable = Integer.parseInt(rangeParts[1]);
                int tableSpan = Integer.parseInt(rangeParts[2].replace("]", ""));
                for(int iC = initialTable; iC < (initialTable + tableSpan); iC += stepsTable) {
                    String tableName = "T" + iC;
                    if(guiTables.get(i).get(2).toString().contains(",")){
                        String[] c = guiTables.get(i).get(2).toString().split(",");
                        tablesYMathSel.put(tableName, c[5]);
                    } else {
                        tablesYMathSel.put(tableName, guiTables.get(i).get(2).toString());
                    }
                }
            } else if(guiTables.get(i).get(2).toString().contains(",")) {
                String[] c = guiTables.get(i).get(2).toString().split(",");
                tablesYMathSel.put(guiTables.get(i).get(1).toString(), c[5]);
            }
        }
    }

    private void setTableDataMathSel() {
        for(int i = 0; i < guiTables.size(); i++){
            if (guiTables.get(i).get(1).toString().contains("[")) {
                String[] rangeParts = guiTables.get(i).get(1).toString().split(" ");
                int initialTable = Integer.parseInt(rangeParts[0].replace("T[", ""));
                int stepsTable = Integer.parseInt(rangeParts[1]);
                int tableSpan = Integer.parseInt(rangeParts[2].replace("]", ""));
                for(int iC = initialTable; iC < (initialTable + tableSpan); iC += stepsTable) {
                    String tableName = "T" + iC;
                    if(guiTables.get(i).get(2).toString().contains(",")){
                        String[] c = guiTables.get(i).get(2).toString().split(",");
                        tablesDataMathSel.put(tableName, c[6]);
                    } else {
                        tablesDataMathSel.put(tableName, guiTables.get(i).get(2).toString());
                    }
                }
            } else if(guiTables.get(i).get(2).toString().contains(",")) {
                String[] c = guiTables.get(i).get(2).toString().split(",");
                tablesDataMathSel.put(guiTables.get(i).get(1).toString(), c[6]);
            }
        }
    }

    private void setXAxis() {
        for(int i = 0; i < guiTableValues.size(); i++){
            // Column 2 holds a cell position "i,j", and a "-" in its first part marks an X-axis
            // cell. Example: a row with T3, "-,2" and "15" stores tablesXAxis["T3 -,2"]="15" and
            // tablesXAxisPosition["T3"]="-,2". The position map keeps only the last such row for
            // each table.
            if(guiTableValues.get(i).get(2).toString().split(",")[0].contains("-")) {
                tablesXAxis.put(guiTableValues.get(i).get(1).toString() + " " + guiTableValues.get(i).get(2).toString(), guiTableValues.get(i).get(3).toString());
                tablesXAxisPosition.put(guiTableValues.get(i).get(1).toString(), guiTableValues.get(i).get(2).toString());
            }
        }
    }

    private void setYAxis() {
        for(int i = 0; i < guiTableValues.size(); i++){
            // Index 1 is read, so every position must contain a comma, or
            // ArrayIndexOutOfBoundsException is thrown. A "-,-" position lands in both the X and
            // the Y maps.
            if(guiTableValues.get(i).get(2).toString().split(",")[1].contains("-")) {
                tablesYAxis.put(guiTableValues.get(i).get(1).toString() + " " + guiTableValues.get(i).get(2).toString(), guiTableValues.get(i).get(3).toString());
                tablesYAxisPosition.put(guiTableValues.get(i).get(1).toString(), guiTableValues.get(i).get(2).toString());
            }
        }
    }

    private void setAxisValue() {
        for(int i = 0; i < guiTableValues.size(); i++){
            String[] commas = guiTableValues.get(i).get(2).toString().split(",");

            //All axis values that are not TN[i,j]
            if(!commas[0].contains("-") && !commas[1].contains("-")){
                // Each inner cell adds two entries: "T3 2,4" -> value, and the bare name "T3" ->
                // its position. Each later cell of the same table overwrites the bare-name entry.
                tablesAxisValues.put(guiTableValues.get(i).get(1).toString() + " " + guiTableValues.get(i).get(2).toString(), guiTableValues.get(i).get(3).toString());
                tablesAxisValues.put(guiTableValues.get(i).get(1).toString(), guiTableValues.get(i).get(2).toString());
            }
        }
    }

    public String getTableTextY(String text_var) {
        String monitorTextY = "";
        tableTxtY = tablesTextY.get(text_var);
        // text_var must have a non-empty entry, since a missing key gives null and charAt then
        // throws. Only texts starting with 'M' are resolved through mv, into the monitor text, a
        // space and the label.
        if(tableTxtY.charAt(0) == 'M'){
            monitorTextY = mv.getMonitorText(tableTxtY) + " " + mv.getMonitorLabel(tableTxtY);
            if(!monitorTextY.equals("")) {
                tableTxtY = monitorTextY;
            }
        }
        return tableTxtY;
    }

    public String getTableTextX(String text_var) {
        String monitorTextX = "";
        tableTxtX = tablesTextX.get(text_var);
        // Same lookup as getTableTextY, applied to the X text map.
        if(tableTxtX.charAt(0) == 'M'){
            monitorTextX = mv.getMonitorText(tableTxtX) + " " + mv.getMonitorLabel(tableTxtX);
            if(!monitorTextX.equals("")) {
                tableTxtX = monitorTextX;
            }
        }
        return tableTxtX;
    }

    /**
     * Like the other single-value getters, this returns null for a name with no entry and keeps
     * the result in an instance field.
     */
    public String getTableXMonitorSel(String text_var) {
        tableMonX = tablesXMonitorSel.get(text_var);
        return tableMonX;
    }

    public String getTableYMonitorSel(String text_var) {
        tableMonY = tablesYMonitorSel.get(text_var);
        return tableMonY;
    }

    public String getTableXMathSel(String text_var) {
        tableMathX = tablesXMathSel.get(text_var);
        return tableMathX;
    }

    public String getTableYMathSel(String text_var) {
        tableMathY = tablesYMathSel.get(text_var);
        return tableMathY;
    }

    public String getTableDataMathSel(String text_var) {
        tableData = tablesDataMathSel.get(text_var);
        return tableData;
    }

    public String getTableBallEnable(String text_var) {
        tableBall = tablesBallEnable.get(text_var);
        return tableBall;
    }

    public String getTableEnable(String text_var) {
        tableEnable = tablesEnable.get(text_var);
        return tableEnable;
    }

    /**
     * The argument is not read. Each axis getter returns the whole shared map, holding entries for
     * every table, keyed like "T3 -,2" in the axis maps and "T3" in the position maps.
     */
    public Map<String, String> getXAxisPositions(String tableText) {
        return tablesXAxisPosition;
    }

    public Map<String, String> getXAxis(String tableText) {
        return tablesXAxis;
    }

    public Map<String, String> getYAxis(String tableText) {
        return tablesYAxis;
    }

    public Map<String, String> getYAxisPositions(String tableText) {
        return tablesYAxisPosition;
    }

    /**
     * Keys are split on spaces. Example: "T3 2,4" matches key_name "T3" and stores "2,4" -> value.
     * contentValues is static and emptied on each call, so the result holds key_name's cells only.
     */
    public Map<String, String> getAxisValue(String key_name) {
        List<String> keyList = new ArrayList<String>(tablesAxisValues.keySet());
        contentValues.clear();

        for(int i=0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = tablesAxisValues.get(key);
            String[] keyParts = key.split(" ");

            // Bare table-name keys have no space, so they fail this test and are skipped.
            if(keyParts.length > 1) {
                if (keyParts[0].equals(key_name)) {
                    contentValues.put(keyParts[1], value);
                }
            }
        }
        // The same map object is returned on every call, so a map kept from an earlier call is
        // emptied and refilled by the next one.
        return contentValues;
    }

    /**
     * Unboxing a missing entry throws NullPointerException, so axis_position must be a name that
     * setTableTextXSize stored, such as "T5" from a range row.
     */
    public int getTableTextXSize(String axis_position) {
        tableTxtSizeX = tablesSizeX.get(axis_position);
        return tableTxtSizeX;
    }

    /**
     * Same rule as getTableTextXSize, applied to the Y size map filled by setTableTextYSize.
     */
    public int getTableTextYSize(String axis_position) {
        tableTxtSizeY = tablesSizeY.get(axis_position);
        return tableTxtSizeY;
    }
}
