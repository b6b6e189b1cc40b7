/*
 * Tracks product alerts. Construction maps each alert code to its description from the alert
 * screen rows. storeAlerts reads a semicolon-separated buffer into active and history maps keyed
 * by code, with the description as value, then copies both maps' descriptions into the display
 * arrays.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductAlerts {

    //read in the mffAlerts StoreVariable file
    public static ArrayList<List<String>> mffAlerts = StoreVariables.guiAlertsScreen;
    public static Map<String, String> detailsAlert = new HashMap<>();
    public static Map<String, String> activeAlerts = new HashMap<>();
    public static Map<String, String> historyAlerts = new HashMap<>();
    public static boolean popUpDisable = false;
    public static boolean alertHasShown = false;
    public static String[] arrayAlerts;
    public static String[] arrayHistoryAlerts;
    public static String alertDescription;
    static DeviceControlActivity dvAlerts = new DeviceControlActivity();

    public ProductAlerts() {
        setAlertDescription();
    }

    //Function to map the alert code to alert descriptions
    public void setAlertDescription() {
        for (int i = 0; i < mffAlerts.size(); i++) {
            String[] commas = mffAlerts.get(i).get(1).toString().split(",");
            // Field 1 must be code,description with a comma, or commas[1] throws. Only the first
            // row for a code is kept, though the check uses the untrimmed code while the stored
            // key is trimmed.
            if (!detailsAlert.containsKey(commas[0])) {
                detailsAlert.put(commas[0].trim(), commas[1]);
            }
        }
    }

    /**
     * Both arrays are rebuilt at the current map sizes and hold only descriptions, in HashMap
     * iteration order rather than the order the codes arrived in.
     */
    public static void setAlertNumber() {
        Iterator iterator = activeAlerts.entrySet().iterator();
        arrayAlerts = new String[activeAlerts.size()];
        int i = 0;

        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            arrayAlerts[i] = (String) pair.getValue();
            i++;
        }
        Iterator iteratorHistory = historyAlerts.entrySet().iterator();
        arrayHistoryAlerts = new String[historyAlerts.size()];
        int j = 0;

        while (iteratorHistory.hasNext()) {
            Map.Entry pairH = (Map.Entry) iteratorHistory.next();
            arrayHistoryAlerts[j] = (String) pairH.getValue();
            j++;
        }
    }

    public static String getAlertDescription(String alertNumber) {
        alertDescription = detailsAlert.get(alertNumber);
        // Unknown codes give an empty string, so the alert maps never hold null descriptions.
        if (alertDescription == null)
            return "";
        return alertDescription;
    }

    public static void storeAlerts(String buffer) {
        String lines[] = buffer.split("\n");
        for (String line : lines) {
            String fields[] = line.split(";");
            if (fields.length >= 3) {
                // An empty code list clears that map, but a non-empty list only adds codes, so a
                // code missing from a later list stays until a clearing line arrives. Codes are
                // not trimmed before lookup.
                if (fields[0].contains("0206")) {
                    if (fields[1].equals("")) {
                        activeAlerts.clear();
                    } else {
                        if (fields[1].contains(",")) {
                            String codes[] = fields[1].split(",");
                            for (String c : codes) {
                                activeAlerts.put(c, getAlertDescription(c));
                            }
                        } else {
                            activeAlerts.put(fields[1], getAlertDescription(fields[1]));
                        }
                    }
                }
                if (fields[0].contains("020A")) {
                    if (fields[1].equals("")) {
                        historyAlerts.clear();
                    } else {
                        if (fields[1].contains(",")) {
                            String codes[] = fields[1].split(",");
                            for (String c : codes) {
                                historyAlerts.put(c, getAlertDescription(c));
                            }
                        } else {
                            historyAlerts.put(fields[1], getAlertDescription(fields[1]));
                        }
                    }
                }

            }

        }
        // Runs once after all lines, so the arrays reflect the whole buffer.
        setAlertNumber();
    }
}
