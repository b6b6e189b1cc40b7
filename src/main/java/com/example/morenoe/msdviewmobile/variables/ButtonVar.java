/*
 * Keeps button definitions and states in static maps keyed by field 1 of each row, shared by every
 * instance. Construction fills the label map from definition rows and the value and color maps
 * from value rows, and storeButtons later updates state and color from a semicolon-separated
 * buffer. The text getters turn a numeric state into a label by indexing the button's
 * comma-separated label list.
 */
package com.example.morenoe.msdviewmobile.variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonVar extends Variable {

    //read in the guiButtons
    public static ArrayList<List<String>> guiButtons = StoreVariables.guiButtonsArray;
    public static ArrayList<List<String>> guiButtonsValues = StoreValues.valButtonArray;
    public static Map<String, String> detailsButton = new HashMap<>();
    public static Map<String, String> colorButton = new HashMap<>();
    public static Map<String, String> valueButton = new HashMap<>();
    public static Map<String, String> textButton = new HashMap<>();

    public static Map<String, String> colorButtonRefresh = new HashMap<>();

    public String buttonTxt;
    public String buttonValue;
    public String buttonColor;
    public String buttonColorRefresh;


    public ButtonVar() {
        // The left side calls isEmpty, so both lists must already be non-null. Given that, the
        // right side is always true, so the setters also run on empty lists, where their loops add
        // nothing.
        if ((!guiButtonsValues.isEmpty() && !guiButtons.isEmpty()) || (guiButtonsValues != null && guiButtons != null)){
            setButtonTxt();   // return comma separated text messages
            setButtonValue();  // return value of byte array position
            setButtonColor();
        }
    }

    /**
     * Null rows are skipped, each other row needs three fields, and a later row with the same key
     * overwrites an earlier one.
     */
    public void setButtonValue() {
        for (int i = 0; i < guiButtonsValues.size(); i++) {
            if (guiButtonsValues.get(i) != null) {
                valueButton.put(guiButtonsValues.get(i).get(1), guiButtonsValues.get(i).get(2));
            }
        }
    }

    /**
     * Maps field 1 to field 3, so every value row needs at least four fields. Null rows are skipped.
     */
    public void setButtonColor() {
        for (int i = 0; i < guiButtonsValues.size(); i++) {
            if (guiButtonsValues.get(i) != null) {
                colorButton.put(guiButtonsValues.get(i).get(1).toString(), guiButtonsValues.get(i).get(3).toString());
            }
        }
    }


    /**
     * There is no null check here, so each definition row must be non-null with at least three
     * fields. Field 2 holds the comma-separated labels used by the text getters.
     */
    public void setButtonTxt() {
        for (int i = 0; i < guiButtons.size(); i++) {
            detailsButton.put(guiButtons.get(i).get(1).toString(), guiButtons.get(i).get(2).toString());
        }
    }

    /**
     * Picks one label by position, so labels Off,On with buttonTxt 1 give On. With no definitions
     * loaded the input comes back unchanged; an unknown kValue, non-numeric input or out-of-range
     * index throws.
     */
    public String getButtonTxt(String kValue, String buttonTxt) {
        if (!detailsButton.isEmpty()) {
            String[] commas = detailsButton.get(kValue).toString().split(",");
            int val = Integer.parseInt(buttonTxt);  // convert the value string to int
            buttonTxt = commas[val];  // set text to the corresponding button value
        }
        return buttonTxt;
    }

    public String getButtonColor(String kValue) {
        buttonColor = colorButton.get(kValue);
        return buttonColor;
    }

    public String getButtonValue(String kValue) {
        buttonValue = valueButton.get(kValue);
        return buttonValue;
    }

    /**
     * Resolves '@' references recursively. Each comma entry loses its first character and is
     * looked up again, and each nested result is stored as its plain text, such as "Off". Any
     * exception is printed, and what was collected so far is returned.
     */
    public static ArrayList<String> getText(String textVar) {
        ArrayList<String> varReturn = new ArrayList<>();

        try {
            if (detailsButton.get(textVar).contains("@") && detailsButton.get(textVar).contains(",")) {  // button text contains @, and commas
                String[] commas = detailsButton.get(textVar).split(",");
                for (String c : commas) {
                    String newC = c.substring(1, c.length());  //  remove '@' character
                    // The nested list is joined with commas into one string, so each entry here
                    // adds exactly one element even when it expands to several.
                    varReturn.add(String.join(",", getText(newC)));
                }
            } else if (detailsButton.get(textVar).contains("@")) { // does not contain  commas but contains @ Store the data after removing his first character which is @

                String varNoAt = detailsButton.get(textVar).substring(1, detailsButton.get(textVar).length());
                varReturn.add(String.join(",", getText(varNoAt)));
            } else {  //  store the data as is
                varReturn.add(detailsButton.get(textVar).toString());
            }
        } catch (Exception e) {
            System.out.println("Exception on ButtonVar getText " + e);
        }

        return varReturn;
    }

    public static String getButtonText(StringBuilder buttonArrayString, String buttonTag, int buttonBoxId, String fCommandVal) {

        String resultButtonText = "";

        String result = "";

        System.out.println("Result " + result + " - " + detailsButton.get(buttonTag).toString() + " **  " + buttonArrayString + " -*- " + detailsButton);
        System.out.println("Result2 " + guiButtons + " **--*- " + guiButtonsValues);

        String lines[] = buttonArrayString.toString().split("\n");

        for (String line : lines) {

            List<String> row = new ArrayList<String>();

            System.out.println("Store Values Content = " + line);
            String fields[] = line.toString().split(";");

            // For each matching line textButton maps field 1 to field 2. The put repeats once per
            // field with the same pair, so matching lines need at least three fields.
            if (line.contains(StoreValues.kSubstring)) {

                for (String field : fields) {

                    row.add(field);
                    textButton.put(fields[1], fields[2]);

                }

            }
        }

        String[] linesColors = detailsButton.get(buttonTag).toString().split(",");
        System.out.println("linesColors: " + detailsButton.get(buttonTag) + " textButton " + textButton);

        return "2";
    }

    public  String getButtonColorRefresh(String kValue) {
        buttonColorRefresh = colorButtonRefresh.get(kValue);
        return buttonColorRefresh;
    }

    public static void setButtonColorRefresh (String buttonVar, String buttonValue) {
        colorButtonRefresh.put(buttonVar, buttonValue);
    }
    public static void setButtonStateRefresh (String buttonVar, String buttonValue) {
        valueButton.put(buttonVar, buttonValue);
    }
    /**
     * Uses the state stored in valueButton as the label index, so state 0 with labels Off,On gives
     * Off. With no definitions loaded it returns the buttonTxt field as it was.
     */
    public  String getButtonTxtRefresh(String buttonVar) {

        String kValue = valueButton.get(buttonVar);
        if (!detailsButton.isEmpty()) {
            String[] commas = detailsButton.get(buttonVar).toString().split(",");
            int val = Integer.parseInt(kValue);
            buttonTxt = commas[val];
        }
        return buttonTxt;
    }
    /**
     * Only lines with at least four fields whose field 0 contains StoreValues.kSubstring count:
     * field 2 is the new state and field 3 the new color. Call this before the refresh getters so
     * they see the latest values.
     */
    public static void storeButtons(String buffer) {
        String lines[] = buffer.split("\n");
        for (String line : lines) {
            String fields[] = line.split(";");
            if (fields.length > 3 && fields[0].contains(StoreValues.kSubstring)) {
                setButtonColorRefresh(fields[1], fields[3]);
                setButtonStateRefresh(fields[1], fields[2]);
            }
        }
    }
}
