/*
 * Builds shared static lookup tables from the rows of `StoreVariables.guiUnits`. The constructor
 * runs `setUnits` first, then `setGageDial`. `setUnits` maps each row's ID (column 1) to its
 * column 2 text in `detailUnits` and to a type string in `detailUnitsType`. `setGageDial` then
 * splits each type string into seven gage dial numbers, one map per parameter. The getters read
 * these maps and keep the last result in static fields. `getUnitTypeText` follows "@" references
 * between entries, and `getMultiplyby` pulls a unit name and numeric factor from a row cell
 * containing "*". All maps are static, so every instance reads and refills the same data.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.gui.GetGui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will store a Map with the Unit Variables
 */
public class UnitVar {
    /**
     * This copies the list reference once, at class initialisation, so a later reassignment of
     * `StoreVariables.guiUnits` is not seen here.
     */
    public static ArrayList<List<String>> guiUnits = StoreVariables.guiUnits;

    /**
     * Keys are the IDs from column 1 of each `guiUnits` row.
     */
    public static Map<String, String> detailUnits = new HashMap<String, String>();
    public static Map<String, String> detailUnitsType = new HashMap<String, String>();

    //GageDial Details
    public static Map<String, String> detailGageunitGageTotalSteps = new HashMap<String, String>();
    /**
     * Each gage map is keyed by unit ID and holds one space-separated token from the fourth comma
     * field of that unit's type string.
     */
    public static Map<String, String> detailGageunitGageStepSize = new HashMap<String, String>();
    public static Map<String, String> detailGageunitGageStepStart = new HashMap<String, String>();
    public static Map<String, String> detailGageunitGageDecPts = new HashMap<String, String>();
    public static Map<String, String> detailGageunitGageMinorTics = new HashMap<String, String>();
    public static Map<String, String> detailGageunitGageDataMin = new HashMap<String, String>();
    public static Map<String, String> detailGageunitGageDataMax = new HashMap<String, String>();

    public static boolean numberOfdecimalX = false;
    public static boolean numberOfdecimalY = false;

    public static String unitMain = "";
    public static String unitSelect = "";
    public static String unitConvert = "";
    public static String unitBytes = "";
    public static String numberOfDecimals = "";

    public static String unitGageTotalSteps = "";
    public static String unitGageStepSize = "";
    public static String unitGageStepStart = "";
    public static String unitGageDecPts = "";
    public static String unitGageMinorTics = "";
    public static String unitGageDataMin = "";
    public static String unitGageDataMax = "";

    /**
     * Column index of the type string: 3 by default, 4 when the units dialog flag is set.
     */
    public static int unitsIndex = 3;


    public UnitVar() {

        // `setGageDial` reads `detailUnitsType`, so it must run after `setUnits` has filled it.
        if (guiUnits != null) {
            setUnits();
            setGageDial();
        }
    }

    /**
     * Sets Units from guiUnits 2d arr
     */
    public void setUnits() {

        // This is static, so the choice made here also affects every later `UnitVar` instance.
        if (DeviceControlActivity.unitsDialog.isBoo()) {
            unitsIndex = 4;
        } else {
            unitsIndex = 3;
        }
        for (int i = 0; i < guiUnits.size(); i++) {
            detailUnits.put(guiUnits.get(i).get(1).toString(), guiUnits.get(i).get(2).toString());

            // When the chosen column is empty, column 3 is used. Rows must still have at least
            // `unitsIndex` + 1 cells, or `get` throws here uncaught.
            if (!guiUnits.get(i).get(unitsIndex).toString().equals("")) {

                detailUnitsType.put(guiUnits.get(i).get(1).toString(), guiUnits.get(i).get(unitsIndex).toString());
            } else {
                detailUnitsType.put(guiUnits.get(i).get(1).toString(), guiUnits.get(i).get(3).toString());
            }
        }
    }


    /**
     * Get GageDial details
     */
    private void setGageDial() {
        for (Map.Entry<String, String> entry : detailUnitsType.entrySet()) {
            String key = entry.getKey();
            String[] gageDial = entry.getValue().split(",");

            try {
                // For type "rpm,0,*1,10 5 0 1 4 0 50", field 3 gives total steps 10, step size 5,
                // start 0, decimal points 1, minor tics 4, min 0 and max 50.
                if (!gageDial[3].isEmpty() || !gageDial[3].equals("")) {
                    String[] gageValues = gageDial[3].split(" ");
                    for (int i = 0; i < gageValues.length; i++) {
                        detailGageunitGageTotalSteps.put(key, gageValues[0]);
                        detailGageunitGageStepSize.put(key, gageValues[1]);
                        detailGageunitGageStepStart.put(key, gageValues[2]);
                        detailGageunitGageDecPts.put(key, gageValues[3]);
                        // With fewer than seven tokens, the exception is thrown partway through,
                        // so the earlier maps already hold entries for this key.
                        detailGageunitGageMinorTics.put(key, gageValues[4]);
                        detailGageunitGageDataMin.put(key, gageValues[5]);
                        detailGageunitGageDataMax.put(key, gageValues[6]);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                //fewer gage dial fields than expected
            }
        }
    }

    /**
     * Returns null for an unknown unit, and stores the result in `unitSelect`.
     */
    public String getUnitsSelect(String unit) {
        unitSelect = detailUnits.get(unit);
        return unitSelect;
    }

    /**
     * This also writes to `unitSelect`, not `unitConvert`.
     */
    public String getUnitsConvert(String unit) {
        unitSelect = detailUnitsType.get(unit);
        return unitSelect;
    }

    //GageTotalSteps
    public String getGageTotalSteps(String unit) {
        unitGageTotalSteps = detailGageunitGageTotalSteps.get(unit);
        return unitGageTotalSteps;
    }

    //GageStepSize
    public String getGageStepSize(String unit) {
        unitGageStepSize = detailGageunitGageStepSize.get(unit);
        return unitGageStepSize;
    }

    //GageStepStart
    public String getGageStepStart(String unit) {
        unitGageStepStart = detailGageunitGageStepStart.get(unit);
        return unitGageStepStart;
    }

    //GageDecPts
    public String getGageDecPts(String unit) {
        unitGageDecPts = detailGageunitGageDecPts.get(unit);
        return unitGageDecPts;
    }

    //GageMinorTics
    public String getGageMinorTics(String unit) {
        unitGageMinorTics = detailGageunitGageMinorTics.get(unit);
        return unitGageMinorTics;
    }

    //GageDataMin
    public String getGageDataMin(String unit) {
        unitGageDataMin = detailGageunitGageDataMin.get(unit);
        return unitGageDataMin;
    }

    //GageDataMax
    public String getGageDataMax(String unit) {
        unitGageDataMax = detailGageunitGageDataMax.get(unit);
        return unitGageDataMax;
    }

    /**
     * Get the unit type text of textVar, resolving "@" references
     *
     * @param textVar
     * @return unit type texts
     */
    public static ArrayList<String> getUnitTypeText(String textVar) {
        ArrayList<String> varReturn = new ArrayList<String>();
        String varNoAt;
        try {

            // For "@U2,@U3", each part loses its first character and is resolved recursively. Each
            // nested list is added through its `toString`, so it appears in brackets, such as
            // "[mm]".
            if (detailUnitsType.get(textVar).contains("@") && detailUnitsType.get(textVar).contains(",")) {
                String[] commas = detailUnitsType.get(textVar).split(",");
                for (String c : commas) {
                    String newC = c.substring(1, c.length());
                    varReturn.add(getUnitTypeText(newC).toString());
                }
            } else if (detailUnitsType.get(textVar).contains("@")) {
                varNoAt = detailUnitsType.get(textVar).substring(1, detailUnitsType.get(textVar).length());
                varReturn.add(getUnitTypeText(varNoAt).toString());
            } else {
                varReturn.add(detailUnitsType.get(textVar).toString());
            }
        } catch (Exception e){
            System.out.println("Exception on unit type " + e);
        }
        return varReturn;
    }

    /* find the last row of guiUnits that contains textVar
     */
    public static List<String> getUnitTypeContentText(String textVar) {
        List<String> varReturn = new ArrayList<String>();

        for (int i = 0; i < guiUnits.size(); i++) {
            for (int j = 0; j < guiUnits.get(i).size(); j++) {
                if (guiUnits.get(i).get(j).toString().equals(textVar)) {
                    // Later matches overwrite earlier ones, so the last matching row wins. The row
                    // list itself is returned, not a copy.
                    varReturn = guiUnits.get(i);
                }
            }
        }
        return varReturn;
    }

    /**
     * Get multiplyby String to get the value.
     *
     * @param unit
     * @return "Select", the multiplyby value, or null
     */
    public static Object getMultiplyby(String unit) {

        List<String> listOfValue = getUnitTypeContentText(unit);
        String factor;

        for (int i = 0; i < listOfValue.size(); i++) {
            // Cells are checked in order, so a "Select" cell before the "*" cell makes the result
            // "Select".
            if (listOfValue.get(i).toString().contains("Select")) {
                return "Select";
            } else if (listOfValue.get(i).toString().contains("*")) {
                // The cell needs at least three comma fields, or the index throws uncaught.
                String[] commas = listOfValue.get(i).toString().split(",");

                unitMain = GetGui.removeChars(commas[0]);
                factor = GetGui.removeChars(commas[2]).replace("*", "");

                // The "." test applies to the whole cell. "mm,2,*25.4" gives the double 25.4, and
                // "in.,0,*3" gives 3.0.
                if (listOfValue.get(i).toString().contains(".")) {
                    return Double.parseDouble(factor);
                } else {
                    return Integer.parseInt(factor);
                }

            }
        }
        // This fallback runs only when no cell of a matching row has "Select" or "*". It then
        // parses the unit text itself.
        if (unit.contains("*")) {
            String[] commas = unit.split(",");

            unitMain = GetGui.removeChars(commas[0]);
            factor = GetGui.removeChars(commas[2]).replace("*", "");

            if (unit.toString().contains(".")) {
                return Double.parseDouble(factor);
            } else {
                return Integer.parseInt(factor);
            }

        }
        // The result is null when neither the row nor the unit text contains "*".
        return null;

    }


    /**
     * Works like the String overload on a row passed in, but also sets `numberOfDecimals` from
     * field 1. It has no fallback and returns null when nothing matches.
     */
    public static Object getMultiplyby(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).toString().contains("Select")) {
                return "Select";
            } else if (list.get(i).toString().contains("*")) {
                String[] commas = list.get(i).toString().split(",");

                unitMain = GetGui.removeChars(commas[0]);
                numberOfDecimals = GetGui.removeChars(commas[1]);
                String factor = GetGui.removeChars(commas[2]).replace("*", "");
                if (list.get(i).toString().contains(".")) {
                    return Double.parseDouble(factor);
                } else {
                    return Integer.parseInt(factor);
                }
            }
        }
        return null;
    }
}
