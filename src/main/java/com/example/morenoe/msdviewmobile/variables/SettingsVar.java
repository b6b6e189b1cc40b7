/*
 * Builds static per-setting lookup tables from the rows in StoreVariables.guiSettings and the
 * value rows in StoreValues.valSettings. In a guiSettings row, column 1 is a name or a range,
 * column 2 a text, column 3 a unit key, column 4 a widget type and column 5 an "@" text; in a
 * value row, column 1 is the name and column 3 the value. The constructor fills the unit table
 * before the limit and label tables because both read it. Getters split the stored comma
 * descriptors. setNewSettingsValue writes edits back into valSettings and recomputes that row's
 * checksum.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsVar {
    /**
     * Both lists are captured once, at class initialisation, so a list assigned to StoreVariables
     * or StoreValues later is not seen here.
     */
    public static ArrayList<List<String>> guiSettings = StoreVariables.guiSettings;
    public static ArrayList<List<String>> guiSettingsValues = StoreValues.valSettings;

    public static Map<String, String> detailsSettings = new HashMap<String, String>();
    public static Map<String, String> detailsSettingsValue = new HashMap<String, String>();
    public static Map<String, String> detailsSettingsUnit = new HashMap<String, String>();
    public static Map<String, String> detailsSettingsLimits = new HashMap<String, String>();
    public static Map<String, String> detailsSettingsLabel = new HashMap<String, String>();
    public static Map<String, String> detailsSettingsWidgetType = new HashMap<String, String>();
    public static Map<String, String> detailsSettingsAtText = new HashMap<String, String>();

    private UnitVar unit = null;
    private LimitVar limit = null;

    public String settingsVar = "";
    public String settingsText = "";
    public String settingsValue = "";
    public String settingsUnit = "";
    public String settingsLimits = "";
    public String settingsLowLimits = "";
    public String settingsHighLimits = "";
    public String settingsLabel = "";
    public Object settingsMultiply = null;
    public int settingsNumberOfDec = 0;
    public String settingsWidgetType = "";
    public String settingsAtTxt = "";
    public String selectorSettingsLabel = "";

    public int settingsHigherLimits = 0;

    public boolean limitRelated = false;


    public SettingsVar() {
        // If either source list is null, construction leaves every static map as it was.
        if((guiSettings != null) && (guiSettingsValues != null)) {
            // Created before the set calls, which look units, limits and labels up in the static
            // maps of UnitVar and LimitVar.
            unit = new UnitVar();
            limit = new LimitVar();

            setSettingsText();
            setSettingsValue();
            // Must run before setSettingsLimits and setSettingsLabel, which read
            // detailsSettingsUnit.
            setSettingsUnit();
            setSettingsLimits();
            setSettingsLabel();
            setSettingsWidgetType();
            setSettingsAtTxt();
        }
    }

    public void setSettingsText() {

        for (int i = 0; i < guiSettings.size(); i++) {

            // A range name "S[start step span]" is expanded to individual names: "S[10 2 6]"
            // splits into "S[10", "2", "6]", giving S10, S12 and S14 (stop before 16). The step
            // must be positive for the loop to end.
            if (guiSettings.get(i).get(1).toString().contains("[")) {

                String[] rangeParts = guiSettings.get(i).get(1).toString().split(" ");
                int initialSetting = Integer.parseInt(rangeParts[0].replace("S[", ""));
                int stepsSetting = Integer.parseInt(rangeParts[1]);
                int settingSpan = Integer.parseInt(rangeParts[2].replace("]", ""));

                for (int iC = initialSetting; iC < (initialSetting + settingSpan) ; iC += stepsSetting) {
                    String settingName = "S" + iC;

                    detailsSettings.put(settingName,guiSettings.get(i).get(2).toString());
                }
            } else {
                detailsSettings.put(guiSettings.get(i).get(1).toString(), guiSettings.get(i).get(2).toString());
            }
        }
    }

    public void setSettingsValue() {
        for (int i = 0; i < guiSettingsValues.size(); i++) {
            // Value rows are not range-expanded; column 1 is used as the key as it stands.
            detailsSettingsValue.put(guiSettingsValues.get(i).get(1).toString(), guiSettingsValues.get(i).get(3).toString());
        }
    }


    private void setSettingsUnit() {

        for (int i = 0; i < guiSettings.size(); i++) {

            if (guiSettings.get(i).get(1).toString().contains("[")) {

                String[] rangeParts = guiSettings.get(i).get(1).toString().split(" ");
                int initialSetting = Integer.parseInt(rangeParts[0].replace("S[", ""));
                int stepsSetting = Integer.parseInt(rangeParts[1]);
                int settingSpan = Integer.parseInt(rangeParts[2].replace("]", ""));

                for (int iC = initialSetting; iC < (initialSetting + settingSpan) ; iC += stepsSetting) {
                    String settingName = "S" + iC;

                    detailsSettingsUnit.put(settingName,guiSettings.get(i).get(3).toString());
                }
            } else {
                detailsSettingsUnit.put(guiSettings.get(i).get(1).toString(), guiSettings.get(i).get(3).toString());
            }
        }
    }


    private void setSettingsWidgetType() {

        for (int i = 0; i < guiSettings.size(); i++) {

            if (guiSettings.get(i).get(1).toString().contains("[")) {

                String[] rangeParts = guiSettings.get(i).get(1).toString().split(" ");
                int initialSetting = Integer.parseInt(rangeParts[0].replace("S[", ""));
                int stepsSetting = Integer.parseInt(rangeParts[1]);
                int settingSpan = Integer.parseInt(rangeParts[2].replace("]", ""));

                for (int iC = initialSetting; iC < (initialSetting + settingSpan) ; iC += stepsSetting) {
                    String settingName = "S" + iC;

                    detailsSettingsWidgetType.put(settingName,guiSettings.get(i).get(4).toString());
                }
            } else {
                detailsSettingsWidgetType.put(guiSettings.get(i).get(1).toString(), guiSettings.get(i).get(4).toString());
            }
        }
    }

    private void setSettingsAtTxt() {

        for (int i = 0; i < guiSettings.size(); i++) {

            if (guiSettings.get(i).get(1).toString().contains("[")) {

                String[] rangeParts = guiSettings.get(i).get(1).toString().split(" ");
                int initialSetting = Integer.parseInt(rangeParts[0].replace("S[", ""));
                int stepsSetting = Integer.parseInt(rangeParts[1]);
                int settingSpan = Integer.parseInt(rangeParts[2].replace("]", ""));

                for (int iC = initialSetting; iC < (initialSetting + settingSpan) ; iC += stepsSetting) {
                    String settingName = "S" + iC;

                    detailsSettingsAtText.put(settingName,guiSettings.get(i).get(5).toString());
                }
            } else {
                detailsSettingsAtText.put(guiSettings.get(i).get(1).toString(), guiSettings.get(i).get(5).toString());
            }
        }
    }


//        Get the limit by the abbreviation of the unit: limit units (containing "L") from
//        LimitVar.detailsLimit, all others from UnitVar.detailUnits
    private void setSettingsLimits() {

        for (int i = 0; i < guiSettings.size(); i++) {

            if (guiSettings.get(i).get(1).toString().contains("[")) {
                String[] rangeParts = guiSettings.get(i).get(1).toString().split(" ");
                int initialSetting = Integer.parseInt(rangeParts[0].replace("S[", ""));
                int stepsSetting = Integer.parseInt(rangeParts[1]);
                int settingSpan = Integer.parseInt(rangeParts[2].replace("]", ""));

                for (int iC = initialSetting; iC < (initialSetting + settingSpan) ; iC += stepsSetting) {
                    String settingName = "S" + iC;
                    String unit = detailsSettingsUnit.get(settingName);

                    // Every expanded name needs a unit entry here, since a null unit cannot be
                    // tested for "L".
                    if (unit.contains("L")) {
                        detailsSettingsLimits.put(settingName, LimitVar.detailsLimit.get(unit));
                    } else {
                        detailsSettingsLimits.put(settingName, UnitVar.detailUnits.get(unit));
                    }
                }
            } else {
                // The raw column value is the key, matching the plain-name entries written by
                // setSettingsUnit.
                String unit = detailsSettingsUnit.get(guiSettings.get(i).get(1));
                if(unit.contains("L")) {
                    detailsSettingsLimits.put(guiSettings.get(i).get(1), LimitVar.detailsLimit.get(unit));
                } else {
                    detailsSettingsLimits.put(guiSettings.get(i).get(1), UnitVar.detailUnits.get(unit));
                }
            }
        }
    }


    private void setSettingsLabel() {

        for (int i = 0; i < guiSettings.size(); i++) {
//            Get Label detailUnitsType by unit
            String unit = detailsSettingsUnit.get(guiSettings.get(i).get(1));


            if (guiSettings.get(i).get(1).toString().contains("[")) {

                String[] rangeParts = guiSettings.get(i).get(1).toString().split(" ");
                int initialSetting = Integer.parseInt(rangeParts[0].replace("S[", ""));
                int stepsSetting = Integer.parseInt(rangeParts[1]);
                int settingSpan = Integer.parseInt(rangeParts[2].replace("]", ""));

                for (int iC = initialSetting; iC < (initialSetting + settingSpan) ; iC += stepsSetting) {
                    String settingName = "S" + iC;

                    if (unit == null) {
                        unit = detailsSettingsUnit.get(settingName);
                    }

                    detailsSettingsLabel.put(settingName, UnitVar.detailUnitsType.get(unit));
                }
            } else {
                detailsSettingsLabel.put(guiSettings.get(i).get(1), UnitVar.detailUnitsType.get(unit));

                // When the unit has no label descriptor (null, or the text "null"), the unit key
                // is mapped through LimitVar.detailsUnitLimit and the label is looked up again.
                if (detailsSettingsLabel.get(guiSettings.get(i).get(1)) == null || detailsSettingsLabel.get(guiSettings.get(i).get(1)).equals(null) || detailsSettingsLabel.get(guiSettings.get(i).get(1)).equals("null")) {
                    unit = LimitVar.detailsUnitLimit.get(unit);
                    detailsSettingsLabel.put(guiSettings.get(i).get(1), UnitVar.detailUnitsType.get(unit));
                }

            }
        }
    }






    /**
     * Updates both the lookup map and the matching valSettings row, so the two stay in step.
     */
    public static void setNewSettingsValue(String txt, String newValue) {
        detailsSettingsValue.put(txt, newValue);
        replaceValueOnVariables(txt, newValue);
    }


    public String getSettingsText(String txt) {
        settingsText = detailsSettings.get(txt);
        return settingsText;
    }

    public String getSettingsValue(String txt) {

        settingsValue = detailsSettingsValue.get(txt);
        return settingsValue;
    }

    public String getSettingsUnit(String txt) {
        // The setting's unit key is resolved through UnitVar.detailUnits first. If that fails for
        // a real name, LimitVar.detailsLimit is used and limitRelated is set;
        // getSettingFinalByteSize reads that flag.
        this.settingsUnit = UnitVar.detailUnits.get(detailsSettingsUnit.get(txt));
        if ((this.settingsUnit == null || this.settingsUnit.equals(null) || this.settingsUnit.equals("null")) && (txt != null && !txt.equals(null) && !txt.equals("null"))) {
            this.settingsUnit = LimitVar.detailsLimit.get(detailsSettingsUnit.get(txt));
            limitRelated = true;
        }

        return this.settingsUnit;
    }

    public String getSettingsLimit(String txt) {
        settingsLimits = detailsSettingsLimits.get(txt);
        return settingsLimits;
    }

    /**
     * A three-field limit string holds low,high at positions 0 and 1, so "0,100,x" gives "0". Any
     * other count uses positions 2 and 3, so "a,b,5,9" gives "5". A name with no limit entry
     * cannot be split.
     */
    public String getSettingsLowLimit(String txt) {
        String limits = detailsSettingsLimits.get(txt);
        String[] limitFields = limits.toString().split(",");

        if (limitFields.length == 3) {
            settingsLowLimits = limitFields[0];
        } else {
            settingsLowLimits = limitFields[2];
        }

        return settingsLowLimits;
    }

    public String getSettingsHighLimit(String txt) {
        String limits = detailsSettingsLimits.get(txt);
        String[] limitFields = limits.toString().split(",");

        if (limitFields.length == 3) {
            settingsHighLimits = limitFields[1];
        } else {
            settingsHighLimits = limitFields[3];
        }

        return settingsHighLimits;
    }

    public String getSettingsLabel(String txt) {
        String s  = detailsSettingsLabel.get(txt);
        settingsLabel = s.toString().split(",")[0];
        return settingsLabel;
    }


    public String getSettingsLabelSelect(String txt) {
        String textValue = getSettingsAtTxt(txt);

        // Only text containing "@" is resolved through TextVar; any other value, including null,
        // is returned as stored.
        if ((!(textValue == null)) && (textValue.contains("@"))) {
            TextVar tv = new TextVar();
            return tv.getTxtText(textValue);
        }

        return getSettingsAtTxt(txt);
    }


    public String getSettingsRightLabelSelect(String txt, int selection) {
        String selects = getSettingsLabelSelect(txt);
        // The selection indexes the comma list, so "Off,On" with selection 1 gives "On"; the
        // selection must be below the field count.
        String[] commasLabel = selects.toString().split(",");
        selectorSettingsLabel = commasLabel[selection];

        return selectorSettingsLabel;
    }

    public Object getSettingsMultiply(String txt) {
        String s  = detailsSettingsLabel.get(txt);
        // With no label entry, the multiplier from this instance's previous call is returned
        // unchanged.
        if (s != null) {
            settingsMultiply = s.toString().split(",")[2];
        }
        return settingsMultiply;
    }

    public int getSettingsNumberOfDec(String txt) {
        String s  = detailsSettingsLabel.get(txt);
        settingsNumberOfDec = Integer.parseInt(s.toString().split(",")[1]);
        return settingsNumberOfDec;
    }


    public String getSettingsWidgetType(String txt) {
        settingsWidgetType = detailsSettingsWidgetType.get(txt);
        return settingsWidgetType;
    }


    public String getSettingsAtTxt(String txt) {
        settingsAtTxt = detailsSettingsAtText.get(txt);
        return settingsAtTxt;
    }


    /**
     * Adds only plain names; range rows are stored under their unexpanded range text.
     */
    public static void createTextVar() {
        for (int i = 0; i < guiSettings.size(); i++) {
            detailsSettings.put(guiSettings.get(i).get(1).toString(), guiSettings.get(i).get(2).toString());
        }

    }

    public static ArrayList<String> getText(String textVar) {
        ArrayList<String> varReturn = new ArrayList<String>();

        // References are resolved recursively, with the first character of each item dropped. If
        // "A" holds "@B,@C", "B" holds "x" and "C" holds "y", the result is ["x", "y"]. Each
        // referenced name must have an entry.
        if((detailsSettings.get(textVar).contains("@")) && (detailsSettings.get(textVar).contains(","))) {
            String[] commas = detailsSettings.get(textVar).split(",");
            for (String c : commas) {
                String newC = c.substring(1, c.length());
                varReturn.add(String.join(",", getText(newC)));
            }

        } else if(detailsSettings.get(textVar).contains("@")) {
            String varNoAt = detailsSettings.get(textVar).substring(1, detailsSettings.get(textVar).length());
            varReturn.add(String.join(",", getText(varNoAt)));

        } else {
            varReturn.add(detailsSettings.get(textVar).toString());

        }

        return varReturn;
    }


    public static String getSettingByteSize(String varToGetType) {

        // Uses the first guiSettings row's unit key for the exact name, so range members such as
        // "S12" find no row and pass null on.
        String unit = getUnittoSize(varToGetType);
        return FindVariables.getVarByteSize(unit);
    }

    public String getSettingFinalByteSize(String varToGetType) {
        // The flag is reset here because getSettingsUnit only ever sets it, and a value left from
        // an earlier call would pick the wrong branch.
        limitRelated = false;
        String unit = getSettingsUnit(varToGetType);

        if (limitRelated) {
            unit = getSettingByteSize(varToGetType);
        }
        // When no unit descriptor is found, "4" is returned.
        if (unit  == null) {
            return "4";
        }
        // The first comma field of the descriptor is the byte size, so "2,u16" gives "2".
        String[] commas = unit.split(",");
        return commas[0];
    }


    public static String getUnittoSize(String varToGetType) {
        // Only exact matches on column 1 count, and the first matching row wins.
        for (int i = 0; i < guiSettings.size(); i++) {
            if((guiSettings.get(i).get(1).toString().equals(varToGetType))) {
                return guiSettings.get(i).get(3);
            }
        }

        return null;
    }

    public static void replaceValueOnVariables(String txt, String newValue) {
        for (int i = 0; i < StoreValues.valSettings.size(); i++) {
            // Every row with this name is updated. Column 4 is recomputed over columns 0–3 joined
            // by ";" with a trailing ";", so the checksum follows the new value.
            if (StoreValues.valSettings.get(i).get(1).equals(txt)) {
                StoreValues.valSettings.get(i).set(3, newValue);
                StoreValues.valSettings.get(i).set(4, DeviceControlActivity.calculateCheckSum(String.join(";", StoreValues.valSettings.get(i).subList(0, 4)) + ";"));
                detailsSettingsValue.put(txt, newValue);
                System.out.println("Refreshed New Value " + String.valueOf(StoreValues.valSettings.get(i)) + " -- " + detailsSettingsValue.get(txt));
            }
        }

    }


    public static boolean isStringInteger(String number)
    {
        // Any failure counts as false, including null, non-digits and values outside int range
        // such as "3000000000".
        try
        {
            Integer.parseInt(number);
        }
        catch(Exception nfe)
        {
            return false;
        }
        return true;
    }
}
