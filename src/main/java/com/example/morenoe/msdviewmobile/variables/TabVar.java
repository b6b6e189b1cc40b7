/*
 * Builds static lookup maps of tab captions and tab locations from the tab row lists held in
 * StoreVariables. The constructor fills textMFF3, locationMFFTab and locationMFFsubTab, but only
 * when both reference lists exist. The static createTabVar fills detailsTab separately from the
 * plain tab rows. Every instance shares the maps, and only detailsTab is ever cleared, so building
 * again overwrites repeated keys and keeps the rest. The getters return null for any key that was
 * never stored.
 */
package com.example.morenoe.msdviewmobile.variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabVar extends Variable {
    private static String tabTextMFF3 = "";
    private static String tabText = "";
    private static String strLocationMFF3 = "";

    public static ArrayList<List<String>> guiTabsArray = StoreVariables.guiTabsScreen;
    public static ArrayList<List<String>> guiTabsArrayMFF3 = StoreVariables.guiTabsReferenceScreen;
    public static ArrayList<List<String>> guiTabsArrayLocationMFF3 = StoreVariables.guiTabsUserLevelReferenceScreen;
    public static Map<String, String> detailsTab = new HashMap<String, String>();
    public static Map<String, String> locationMFFTab = new HashMap<String, String>();
    public static Map<String, String> locationMFFsubTab = new HashMap<String, String>();
    public static Map<String, String> textMFF3 = new HashMap<String, String>();
    public String tabs = "";
    public String text = "";

    public TabVar() {
        if(guiTabsArrayMFF3 != null && guiTabsArrayLocationMFF3 != null) {
            setTabTextMFF3();              //Tab name
            setTabLocationMFF3();
            setUserLevel();
            setSubTabContentsMFF3();
        }
    }

    public void setTabTextMFF3(){
        String initialVar, c[];
        int tabsCounter = 1;

        // tabsCounter carries over between rows, so a row whose column 1 has no "R" reuses the
        // last number, which is 1 before any is read. Example: column 1 "R5" with column 2 "A,B,C"
        // stores R5=A, R6=B and R7=C.
        for(int i = 0; i < guiTabsArrayMFF3.size(); i++){
            initialVar = guiTabsArrayMFF3.get(i).get(1);
            if(initialVar.contains("R")){
                // Everything after the first character is parsed, so the "R" must come first;
                // "R12" gives 12.
                tabsCounter = Integer.parseInt(initialVar.substring(1,initialVar.length()));
            }
            if(guiTabsArrayMFF3.get(i).get(2).contains(",")) {
                c = guiTabsArrayMFF3.get(i).get(2).split(",");
                int counter = tabsCounter;
                for (String d : c) {
                    textMFF3.put("R" + counter, d);
                    counter++;
                }
            } else{
                textMFF3.put("R" + Integer.toString(tabsCounter), guiTabsArrayMFF3.get(i).get(2));
            }
        }
    }

    public void setTabLocationMFF3(){
        String c[],subTabs = "";

        for(int i = 0; i < guiTabsArrayLocationMFF3.size(); i++){
            subTabs = "";
            if(guiTabsArrayLocationMFF3.get(i).get(2).contains(",")){
                c = guiTabsArrayLocationMFF3.get(i).get(2).split(",");
                // c[0] becomes the key and is skipped here, and every remaining part keeps a
                // trailing comma. Example: "Tab2,S1,S3" stores Tab2 -> "S1,S3,".
                for(int j = 1; j < c.length; j++) {
                    subTabs += c[j];
                    subTabs += ",";
                }
                locationMFFTab.put(c[0],subTabs);
            } else if(guiTabsArrayLocationMFF3.get(i).get(2).equals("1")){
                locationMFFTab.put("Main", guiTabsArrayLocationMFF3.get(i).get(2));
            }
        }
    }

    public void setSubTabContentsMFF3(){
        for(int i = 0; i < guiTabsArrayLocationMFF3.size(); i++) {
            // The key is the full column 2 text, including any comma list, so a repeated key keeps
            // the last row's column 3.
            locationMFFsubTab.put(guiTabsArrayLocationMFF3.get(i).get(2), guiTabsArrayLocationMFF3.get(i).get(3));
        }
    }

    public void setUserLevel(){
        for(int i = 0; i < guiTabsArrayLocationMFF3.size(); i++){
        }
    }

    public String getTextMFF3(String tabVar){
        text = textMFF3.get(tabVar);
        return text;
    }

    public String getTabsMFF3(String tab){
        tabs = locationMFFsubTab.get(tab);
        return tabs;
    }

    public static String getTabText(String tabVar){
        tabText = detailsTab.get(tabVar);
        return tabText;
    }

    public static void createTabVar(){
        // Cleared first, so detailsTab holds only the current guiTabsArray rows; when column 1
        // repeats, the last row's text wins.
        detailsTab.clear();

        for(int i = 0; i < guiTabsArray.size(); i++){
            detailsTab.put(guiTabsArray.get(i).get(1).toString(), guiTabsArray.get(i).get(2).toString());
        }
    }

    /**
     * Prints each textMFF3 key whose text equals value. keyTrue is a local count that each match
     * lowers. A match also prints the "Real" line when the count is already at or below zero. With
     * keyTrue 1, the first match prints one line and the second prints two. HashMap iteration
     * order decides which match comes first.
     */
    public static void getTabReference(String value, int keyTrue) {
        for (Map.Entry<String, String> e : textMFF3.entrySet()) {
            Object key = e.getKey();
            Object v = e.getValue();
            if(keyTrue <= 0) {
                if (v.equals(value)) {
                    System.out.println("Key by Value Real " + key);
                }
            }

            if (v.equals(value)) {
                System.out.println("Key by Value " + key);
                keyTrue--;
            }
        }
    }
}
