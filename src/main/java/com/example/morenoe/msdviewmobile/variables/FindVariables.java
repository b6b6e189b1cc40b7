package com.example.morenoe.msdviewmobile.variables;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends StoreVariables so guiSettings, guiSettingScreen and guiPlotScreen are its inherited
 * static lists.
 */
public class FindVariables extends StoreVariables {

    public static List<String> settingsTxt = new ArrayList<>();
    public static List<String> settingsList = new ArrayList<>();
    public static UnitVar uv = new UnitVar();
    public int size;

    public static void getSimpleTxtAtPositions(List<String> stringValue) {

        List<String> x = new ArrayList<>();

        for (int g = 0; g < stringValue.size(); g++) {
            if (!stringValue.get(g).isEmpty() && g < stringValue.size() - 1) {
                x.add(stringValue.get(g));
            }
        }
    }


    /**
     * Reads entry field 3. After the first call, settingsList and settingsTxt are the same list,
     * so the clear here also empties settingsTxt. Several comma values then accumulate their
     * matches in that one list.
     */
    public static List<String> findSettingsVariables(List<String> stringsSettings) {
        int settingsPos = 3;

        settingsList.clear();
        if (stringsSettings.get(settingsPos).contains(",")) {  //In the case that the entry has multiple values i.e U1, or U4 etc
            String settingVars[] = stringsSettings.get(settingsPos).toString().split(",");

            for (String settingVar : settingVars) {
                settingsList = findSettingsTxt(settingVar);
                System.out.println("Match Found--. " + settingsList + " settingVar " + settingVar);
            }
        } else {
            settingsList = findSettingsTxt(stringsSettings.get(settingsPos));
        }

        return settingsList;
    }

    /**
     * Appends the field that follows each exact match, starting from field 1. A match in the last
     * field of an entry makes get(j + 1) throw.
     */
    public static List<String> findSettingsTxt (String settingVar){
        int i;
        for (i = 0; i < guiSettings.size(); i++) {
            for (int j = 1; j < guiSettings.get(i).size(); j++) {
                if (guiSettings.get(i).get(j).equals(settingVar)) {
                    settingsTxt.add(guiSettings.get(i).get(j + 1));
                }
            }
        }
        return settingsTxt;
    }
    /**
     * Same as findSettingsVariables, but reads entry field 4.
     */
    public static List<String> findSettingsVariablesMFF3(List<String> stringsSettings) {
        int settingsPos = 4;

        settingsList.clear();
        if (stringsSettings.get(settingsPos).contains(",")) {  //In the case that the entry has multiple values i.e U1, or U4 etc
            String settingVars[] = stringsSettings.get(settingsPos).toString().split(",");

            for (String settingVar : settingVars) {
                settingsList = findSettingsTxt(settingVar);
            }
        } else {
            settingsList = findSettingsTxt(stringsSettings.get(settingsPos));
        }

        return settingsList;
    }

    //Function to search for string in the setting and plot screen entries
    public static List<String> findIndex(String s) {
        System.out.println("finding indexes " + s);
        for (int i = 0; i < guiSettingScreen.size(); i++) {
            if (s.equals(guiSettingScreen.get(i).get(1))) {   //return the entry when the value provided was found
                System.out.println("finding FOUND 1" + guiSettingScreen.get(i));
                return guiSettingScreen.get(i);
            }
        }

        for (int i = 0; i < guiPlotScreen.size(); i++) {
            if (s.equals(guiPlotScreen.get(i).get(1))) {   //return the entry when the value provided was found
                return guiPlotScreen.get(i);
            }
        }

        for (int i = 0; i < guiPlotScreen.size(); i++) {
            if (s.equals(guiPlotScreen.get(i).get(2))) {   //return the entry when the value provided was found
                return guiPlotScreen.get(i);
            }
        }
        return null;
    }

    /**
     * Only the first character counts. An empty string throws, and an unknown prefix gives null.
     */
    public static String getVarType(String varToGetType) {

        // Parse  PNG
        switch (varToGetType.charAt(0)) {
            case 'P':
                return("P");
            case 'L':
                return("L");
            case 'S':
                return("S");
            case 'T':
                return("T");
            case 'U':
                return("U");
            case 'M':
                return("M");
        }
        return  null;
    }

    /**
     * Matches field 2, settings before plot screen. Returns the first hit or null.
     */
    public static List<String> findName(String value){

        int i=0;
        for (i=0; i < guiSettings.size(); i++) {    //for each of the StoreSettings index

                if (value.equals(guiSettings.get(i).get(2))){   //return the entry when the value provided was found
                    return guiSettings.get(i);
                }
        }

        for (i=0; i < guiPlotScreen.size(); i++) {    //for each of the plot screen index

            if (value.equals(guiPlotScreen.get(i).get(2))){   //return the entry when the value provided was found
                return guiPlotScreen.get(i);
            }
        }
        return null;
    }

    /**
     * Any field may match. Returns the first matching settings entry or null.
     */
    public static List<String> findVar(String value){

        int i, j=0;
        for (i=0; i < guiSettings.size(); i++) {    //for each of the StoreSettings index
            for (j=0; j < guiSettings.get(i).size(); j++) {    //for each field of the entry
                if (guiSettings.get(i).get(j).toString().equals(value)){   //return the entry when the value provided was found
                    return guiSettings.get(i);
                }
            }

        }
        return null;
    }

    public static String getVarThruType(String varToGetType) {      // Function used to get the thruType

        return uv.getUnitsConvert(varToGetType);
    }

    /**
     * Only L, S and U prefixes yield a size. P, T, M, other prefixes and null input all give null.
     */
    public static String getVarByteSize(String varToGetType) {

        LimitVar lv = new LimitVar();

        // Parse  PNG by Type

        if (varToGetType != null) {
            switch (varToGetType.charAt(0)) {
                case 'P':

                    break;
                case 'L':
                    return lv.getLimitByteSize(varToGetType);

                case 'S':

                    return SettingsVar.getSettingByteSize(varToGetType);

                case 'T':

                    break;
                case 'U':
                   return uv.getUnitsSelect(varToGetType);

                case 'M':


                    break;
            }
        }
        return null;
    }

    /**
     * Only T ids and '@' references give text. replace strips every '@', not just the leading one.
     */
    public static ArrayList<String> getPlotTimings(String varToGetType) {

        String limitsWOAt;

        // Parse  PNG
        if (varToGetType == null) {
            return null;
        } else
            switch (varToGetType.charAt(0)) {
                case 'P':
                    return null;

                case 'L':

                    return null;

                case 'S':

                    return null;

                case 'T':

                    return TextVar.getText(varToGetType);

                case '@':      //remove '@' and return

                    limitsWOAt = varToGetType.replace("@", "");

                    return TextVar.getText(limitsWOAt);

                case 'U':

                    return null;

                case 'M':


                    break;
            }
        return null;
    }

}
