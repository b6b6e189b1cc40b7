package com.example.morenoe.msdviewmobile.variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class gives access to the Text variables coming from
 * StoreVariables.guiTxtUnits.
 */
public class TextVar extends Variable {
    /**
     * This takes the list StoreVariables held when this class was loaded. A later reassignment
     * there is not seen here.
     */
    public static ArrayList<List<String>> guiTxtUnits = StoreVariables.guiTxtUnits;
    /**
     * Shared by all instances. Rows with a repeated ID overwrite the earlier value.
     */
    public static Map<String, String> detailsTxt = new HashMap<String, String>();
    public static SettingsVar sv = new SettingsVar();

    /**
     * txtText belongs to the instance and grows with every getTxtText call. It is never reset
     * here.
     */
    public String txtText, txtAtText;

    public TextVar() {
        txtText = "";
        txtAtText = "";

        if (guiTxtUnits != null) {
            setTxtText();
        }
    }

    /**
     * Put all the Text variables of guiTxtUnits into the detailsTxt MAP,
     * keyed by their ID
     */
    public void setTxtText() {
        for (int i = 0; i < guiTxtUnits.size(); i++) {
            // Every row needs at least three entries, or this throws. Column 1 is the key and
            // column 2 the text.
            detailsTxt.put(guiTxtUnits.get(i).get(1).toString(), guiTxtUnits.get(i).get(2).toString());
        }
    }

    /**
     * Get the Text section label from the detailsTxt MAP and add it to
     * txtText variable
     *
     * @param txt
     * @return text label
     */
    public String getTxtText(String txt) {
        // All "@" characters are removed, not only a leading one. txt must be non-null, and its
        // key must exist in detailsTxt, or the lookup below throws NullPointerException.
        if (txt.contains("@")) {
            txt = txt.replace("@", "");
        }
        System.out.println("Getting txt " + txt);
        //Comma separated values are appended one by one
        if (detailsTxt.get(txt).contains(",")) {
            if (detailsTxt.get(txt).contains(",")) {
                // Every piece gets a trailing comma, so "a,b" appends "a,b," to txtText.
                String[] commas = detailsTxt.get(txt).split(",");
                for (String c : commas) {
                    txtText = txtText + c + ",";
                }
            } else {
                txtText = detailsTxt.get(txt);
            }

        } else {
            txtText = (txtText + detailsTxt.get(txt));
        }

        return txtText;
    }

    /**
     * Get the Text of the variable, without its "@"
     *
     * @param txt
     * @return Text
     */
    public String getTxtAtText(String txt) {
        // Returns null for an unknown key.
        String key = txt.contains("@") ? txt.replace("@", "") : txt;
        txtAtText = detailsTxt.get(key);
        return txtAtText;
    }

    /*
    create MAP with the Text variables
     */
    public static void createTextVar() {
        for (int i = 0; i < guiTxtUnits.size(); i++) {
            // Unlike setTxtText, rows shorter than three entries are skipped.
            if (guiTxtUnits.get(i).size() > 2) {
                detailsTxt.put(guiTxtUnits.get(i).get(1).toString(), guiTxtUnits.get(i).get(2).toString());
            }
        }
    }


    /**
     * Get the Text of textVar, resolving "@" references
     *
     * @param textVar
     * @return text label
     */
    public static ArrayList<String> getText(String textVar) {
        ArrayList<String> varReturn = new ArrayList<String>();
        String varNoAt;

        try {
            // Each comma piece is taken to start with "@" and loses its first character unchecked.
            // A cycle of references recurses until StackOverflowError, which the catch below does
            // not handle.
            if (detailsTxt.get(textVar).contains("@") && detailsTxt.get(textVar).contains(",")) {
                String[] commas = detailsTxt.get(textVar).split(",");
                for (String c : commas) {
                    String newC = c.substring(1, c.length());
                    // Each nested result is added as its plain text, so a reference resolving to
                    // Hello adds "Hello".
                    varReturn.add(String.join(",", getText(newC)));
                }
            } else if (detailsTxt.get(textVar).contains("@")) {
                varNoAt = detailsTxt.get(textVar).substring(1, detailsTxt.get(textVar).length());
                varReturn.add(String.join(",", getText(varNoAt)));

            } else if ((detailsTxt.get(textVar).contains("\"") && detailsTxt.get(textVar).contains("+"))) {

                int plusPosition = detailsTxt.get(textVar).toString().indexOf('+') + 1;
                String varToLook = detailsTxt.get(textVar).toString().substring(plusPosition, detailsTxt.get(textVar).toString().length());
                String varType = FindVariables.getVarType(varToLook);
                String varValue = getFinalValue(varToLook, varType);
                String unquotedText = detailsTxt.get(textVar).toString().replace("\"", "");
                // The minus 3 assumes exactly two quotes before the '+'. For "\"Ch \"+S5" the '+'
                // is at 5, so plusPosition is 6, varToLook is "S5", and the prefix kept is "Ch ".
                // A setting's hex value is added in decimal; any other value is added as it is.
                String resolvedText = unquotedText.substring(0, plusPosition - 3) + ("S".equals(varType) ? StoreValues.transformToDec(varValue) : varValue);
                varReturn.add(resolvedText);

            } else if (detailsTxt.get(textVar).contains("\"")) {
                varReturn.add(detailsTxt.get(textVar).toString().replace("\"", ""));
            } else if (detailsTxt.get(textVar).contains("+")) {
                int plusPosition = detailsTxt.get(textVar).toString().indexOf('+') + 1;
                String varToLook = detailsTxt.get(textVar).toString().substring(plusPosition, detailsTxt.get(textVar).toString().length());
                String varType = FindVariables.getVarType(varToLook);
                String varValue = getFinalValue(varToLook, varType);
                String unquotedText = detailsTxt.get(textVar).toString().replace("\"", "");
                String resolvedText = unquotedText.substring(0, plusPosition - 1) + ("S".equals(varType) ? StoreValues.transformToDec(varValue) : varValue);
                varReturn.add(resolvedText);

            } else varReturn.add(detailsTxt.get(textVar).toString());

        } catch (Exception e) {
            // A missing key (null from the map) or any failure returns only the entries added
            // before it, often an empty list.
            System.out.println("Exception on getText (TextVar) "+e );
        }
        return varReturn;
    }


    /* Value of the variable after the "+", by its type */
    public static String getFinalValue(String varToLook, String varType) {

        // "00" is returned for types not listed. A null varType throws NullPointerException in the
        // switch.
        String finalValue = "00";
        switch (varType) {

            case "T":
                finalValue = detailsTxt.get(varToLook).toString();
                break;

            case "M":
                finalValue = "M";
                break;
            case "S":
                finalValue = sv.getSettingsValue(varToLook);
                break;

            case "U":
                finalValue = "U";
                break;

            case "L":
                finalValue = "L";
                break;

            case "P":
                finalValue = "P";
                break;

            default:
                break;
        }
        return finalValue;
    }

    public static String getPlotVarsText(String textVar) {
        // A key missing from detailsTxt throws NullPointerException in the check below.
        String key = textVar.replace("@", "");
        String newVal = detailsTxt.get(key);
        if (newVal.contains("T")) {
            newVal.contains(",");
        }
        return detailsTxt.get(key);
    }

}
