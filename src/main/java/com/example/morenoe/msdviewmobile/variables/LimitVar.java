/*
 * Loads limit rows from StoreVariables.guiLimits into static maps keyed by field 1 each time an
 * instance is built. getText resolves a key's field 2 recursively, following '@' references and
 * handing unit values to UnitVar. The remaining methods scan raw rows or chain map lookups into
 * UnitVar to get a multiplier, plot text or byte size.
 */
package com.example.morenoe.msdviewmobile.variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    This class is derived from Variable. It handles Limit Variables.
 */
public class LimitVar extends Variable {

    //read in the guiLimits
    public static ArrayList<List<String>> guiLimits = StoreVariables.guiLimits;
    /**
     * detailsLimit and plotLimit receive the same field 3 value, while detailsUnitLimit holds
     * field 2, which getText and getLimitByteSize resolve.
     */
    public static Map<String, String> detailsLimit = new HashMap<>();  //key value pairs
    public static Map<String, String> detailsUnitLimit = new HashMap<>();  //key value pairs
    public static Map<String, String> plotLimit = new HashMap<>();  //key value pairs

    public static UnitVar uv = new UnitVar();

    public LimitVar() {

        if (guiLimits != null) {
            setLimit();  // return comma separated limits
        }
    }

    public String limitUnitToSize = "";
    public String limitByteSize = "";
    public String limitText = "";



    /**
     * Each row needs at least four fields. The maps are never cleared, so every new instance
     * reloads them, and a repeated key keeps the last row's values.
     */
    public static void setLimit() {

        for (int i = 0; i < guiLimits.size(); i++) {
            detailsUnitLimit.put(guiLimits.get(i).get(1).toString(), guiLimits.get(i).get(2).toString());
            detailsLimit.put(guiLimits.get(i).get(1).toString(), guiLimits.get(i).get(3).toString());
            plotLimit.put(guiLimits.get(i).get(1).toString(), guiLimits.get(i).get(3).toString());

        }
    }

    public static ArrayList<String> getText(String textVar) {

        ArrayList<String> varReturn = new ArrayList<String>();

        // Any key containing U anywhere goes straight to UnitVar.detailUnitsType, adding null when
        // it is absent.
        if (textVar.contains("U")) {
            varReturn.add(UnitVar.detailUnitsType.get(textVar));
        } else if (detailsUnitLimit.get(textVar) != null) {
            if (detailsUnitLimit.get(textVar).contains("@") && detailsUnitLimit.get(textVar).contains(",")) {  // contains @ and commas, multiple units
                String[] commas = detailsUnitLimit.get(textVar).split(",");
                for (String c : commas) {
                    System.out.println("Commas " + c);
                    String newC = c.substring(1, c.length());  //  remove '@' character
                    // Adds the nested list's toString, so a nested result holding mm is stored as
                    // [mm], brackets included.
                    varReturn.add(getText(newC).toString());
                }
            } else if (detailsUnitLimit.get(textVar).contains("@")) {

                String varNoAt = detailsUnitLimit.get(textVar).substring(1, detailsUnitLimit.get(textVar).length());
                varReturn.add(getText(varNoAt).toString());
            } else if (detailsUnitLimit.get(textVar).contains("U")) {  // contains U implies has units to convert.

                // A unit value adds two entries, the UnitVar unit selection first and the
                // conversion second.
                String unitSelect = uv.getUnitsSelect(detailsUnitLimit.get(textVar));
                String varUnitType = uv.getUnitsConvert(detailsUnitLimit.get(textVar));

                System.out.println("variable " + textVar + " varUnitType " + varUnitType + " varNoAt " + unitSelect);

                varReturn.add(unitSelect.toString());  //store units
                varReturn.add(varUnitType.toString());  // store unit Id

            } else {  //  store the data as is
                varReturn.add(detailsUnitLimit.get(textVar).toString());
            }
        } else {
            // An unknown key only prints, so the caller gets an empty list.
            System.out.println("NUUUUULLL" + detailsUnitLimit.get(textVar));
        }


        return varReturn;
    }

    //Returns the last limit entry containing textVar
    public static List<String> getLimitsTypeContentText(String textVar) {

        List<String> varReturn = new ArrayList<>();
        int i, j = 0;
        for (i = 0; i < guiLimits.size(); i++) {    //for each of the limit entries
            for (j = 0; j < guiLimits.get(i).size(); j++) {    //for each field of the entry
                if (guiLimits.get(i).get(j).toString().equals(textVar)) {   //keep the entry when the value provided was found
                    // Keeps the row object itself, not a copy, and later matches overwrite earlier
                    // ones. With no match the empty list is returned.
                    varReturn = guiLimits.get(i);
                }
            }
        }

        return varReturn;
    }

    /**
     * Takes the first field of the matching row that contains U and keeps the part before its
     * first comma, so U3,L1 gives U3. It maps that to a unit type through UnitVar and returns the
     * type's multiplier, or null when no field contains U.
     */
    public static Object getMultiplyby(String s) {

        List<String> listOfValue = getLimitsTypeContentText(s);
        for (int i = 0; i < listOfValue.size(); i++) {
            if (listOfValue.get(i).toString().contains("U")) {

                String[] commas = listOfValue.get(i).toString().split(",");

                if (commas.length > 0) {
                    String unit = commas[0];
                    String unitType = UnitVar.getUnitTypeText(unit).get(0);
                    return UnitVar.getMultiplyby(unitType);
                }
            }
        }
        return null;
    }

    public static ArrayList<String> getTextLimits(String textVar) {

        ArrayList<String> varReturn = new ArrayList<String>();

        // Unit strings keep only their last two comma fields, so A,B,U2 gives B,U2 and at least
        // two fields are required. Other keys must exist in plotLimit or toString throws.
        if (textVar.contains("U")) {
            varReturn = getTextLimitsforUnitPlot(varReturn, textVar);
        } else {
            varReturn.add(plotLimit.get(textVar).toString());  //  store the data as is
        }

        return varReturn;
    }

    private static ArrayList<String> getTextLimitsforUnitPlot(ArrayList<String> varReturn, String textVar) {

        String[] commas = textVar.split(",");

        for (int i = 0; i < commas.length; i++) {
            System.out.println(commas[i]);
        }
        String lastTwoFields = "";
        lastTwoFields += commas[commas.length - 2];    //join the last two fields
        lastTwoFields += ",";
        lastTwoFields += commas[commas.length - 1];
        varReturn.add(lastTwoFields);

        return varReturn;
    }

    /**
     * Two lookups: first the key's detailsUnitLimit value, then UnitVar.getUnitsSelect on that
     * unit. getUnittoSize also stores the unit in limitUnitToSize.
     */
    public String getLimitByteSize(String varToGetType) {
        // return bytes type for e.g UI2
        String unit = getUnittoSize(varToGetType);

        return uv.getUnitsSelect(unit);
    }

    public String getUnittoSize(String varToGetType) {

        limitUnitToSize = detailsUnitLimit.get(varToGetType);

        return limitUnitToSize;
    }

}
