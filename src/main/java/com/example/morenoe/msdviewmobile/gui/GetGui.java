/*
 * Builds the device's main menu from parsed tab and setting tables, shows each setting as a button
 * with its scaled value, and opens sub-screens or an editor when an entry is tapped. onCreate
 * fills the tab list through createTabs, which reads tab rows in either of two layouts and also
 * collects index/name pairs into simpleTextSubAr. Tapping the first tab builds the settings list
 * in place through createMainScreen, while other tabs start GetGuiSub. Each setting goes into
 * settingsLayout as a Button followed by a label TextView with the same tag, and onRefreshingData,
 * onColorChange and onResume depend on that order. onStart and onStop count started screens in
 * SharedData and start or cancel a delayed disconnect timer.
 */
package com.example.morenoe.msdviewmobile.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.tables.TablesActivity;
import com.example.morenoe.msdviewmobile.variables.ButtonVar;
import com.example.morenoe.msdviewmobile.variables.FindVariables;
import com.example.morenoe.msdviewmobile.variables.SettingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;
import com.example.morenoe.msdviewmobile.variables.TabVar;
import com.example.morenoe.msdviewmobile.variables.TextVar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Connection state and helpers such as isConnected, connector, mHandler, deviceName, guiCreated
 * and the reading and recording flags are inherited from DeviceControlActivity, not declared here.
 */
public class GetGui extends DeviceControlActivity {

    public static String headerID = "HF92B0101;0;01;00\n";
    public static String guiStart = "HF92B0101;0;02;";
    public static String guiStartSerialNumber = "HF92B0201;0;02;";
    public static String guiStartValues = "HF92B0201;0;03;";
    public static String guiStartMonitors = "HF92B0201;0;01;";

    //Variables
    public static ArrayList<List<String>> tabsAr = StoreVariables.guiTabsScreen;
    /**
     * Each entry is a two-item list of an index column and a names column, taken from tab rows
     * whose index column holds commas. createScreen searches the names for a tapped button's text
     * and builds a lookup key from the index. Equal pairs are added only once.
     */
    public static ArrayList<List<String>> simpleTextSubAr = new ArrayList<List<String>>();
    public static ArrayList<List<String>> settingContentAr = StoreVariables.guiSettingScreen;
    /**
     * Keys are a 1-based running tab count as text, for example "1", "2", "3". Values are the
     * comma-separated pieces they were read from in the second branch of createTabs.
     */
    public static Map<String, String> hashOfTabsMFF3Indexes = new HashMap<String, String>();
    ArrayList<String> tSubVariables = new ArrayList<String>();

    //containing all names of Main Tab
    public static ArrayList<String> tabsClickedVariables = new ArrayList<String>();


    //View
    public LayoutInflater inflater;
    public static RelativeLayout llParent;

    //ListOfTabs
    public ArrayList<String> listOfTabs = new ArrayList<String>();
    public ArrayList<String> listOfTabsMFF3Indexes = new ArrayList<String>();

    public static int tabRow = 1;
    public boolean created = false;
    public String tabName = "Home";
    public static List<String> settingsListMain = new ArrayList<String>();
    public Boolean notSetting = false;
    /**
     * Once getSettings sets this to true, later calls on the same instance keep the second table
     * layout, even if settingContentAr is no longer empty.
     */
    public boolean isMff3 = false; //to detect is MFF3 or MFF2 loop1

    //lister for tabSelected
    ArrayAdapter<String> adapter;
    /**
     * Top-level tab list. Its adapter is built over listOfTabs, so createTabs must fill that list
     * before the adapter is attached.
     */
    public ListView tabsListView;

    //string for Settings
    public static SettingsVar sv;
    /**
     * Static, so createScreen and the static refresh and colour methods all reach the same layout.
     * While a settings page is shown, it holds setting buttons at even positions and their value
     * labels at the following odd positions.
     */
    public static LinearLayout settingsLayout;

    /**
     * Saves the tapped row's text and position into the static refresh fields before dispatching
     * to getSubtask. The cast works because simple_list_item_1 rows are TextViews.
     */
    private final AdapterView.OnItemClickListener tabSelected = new AdapterView.OnItemClickListener() {

        // position is 0-based. getSubtask turns it into a 1-based tab index, so the first row
        // becomes tab 1.
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            CharSequence item = ((TextView) v).getText();
            infoRefresh = item;
            txtRefresh = ((TextView) v).getText().toString();
            positionRefresh = position;
            if (item != null) {getSubtask(item, position);}

        }
    };



    /**
     * Set to true when the tapped view is the setting's Button, and to false when it is the value
     * label next to it.
     */
    public boolean wasClickOnLabel = false;
    //Show Menu Single Page.
    View.OnClickListener modifyValues = new View.OnClickListener() {
        // Resolves the setting's Button from the tapped view, adds its text to the breadcrumb
        // trail, and hands it to createScreen. The view's tag is the setting key. If no Button
        // with a matching tag is found, the placeholder Button is used, which has empty text and
        // the id View.NO_ID.
        public void onClick(View v) {



            String txtOption = "";
            // Placeholder used when a label's matching Button cannot be found. It keeps the later
            // getText and getId calls from failing.
            Button txtBtn = new Button(getApplicationContext());
            String valueLabel = "";

            // The Button test must come first, because Button is a subclass of TextView and would
            // also match the second test.
            if (v instanceof Button) {
                txtBtn = (Button) v;
                wasClickOnLabel = true;

            }else if (v instanceof TextView) {

                //Button to click


                LinearLayout homeTabs = findViewById(R.id.homeTabs);

                for(int i = 0; i < homeTabs.getChildCount();  i++) {

                    try {

                        // A child with no tag makes getTag() return null, which throws. The catch
                        // below logs the error and the loop moves on to the next child.
                        if (homeTabs.getChildAt(i).getTag().toString().equals(v.getTag().toString()) && homeTabs.getChildAt(i) instanceof Button) {

                            txtBtn = (Button) homeTabs.getChildAt(i);
                            break;
                        }

                    } catch (Exception e) {System.out.println("Exception on modifyValues, " + e);}
                }

                wasClickOnLabel = false;
            }

            // The button id is the 1-based place of the setting in its list, as assigned in
            // createMainScreen. createScreen uses it as a position.
            txtOption = txtBtn.getText().toString();
            int numButton = txtBtn.getId();

            tabsClickedVariables.add(txtOption.toString());

            // valueLabel is always empty here, so ModifyGui receives an empty "info3".
            createScreen(txtOption, numButton, valueLabel, v.getTag().toString());

        }
    };

    public static String fileName;
    public static boolean isFileLoaded;
    public static RelativeLayout loadingPanel;
    public static LinearLayout llOpen;
    public static boolean isFile;

    public static Stack<String> guiUndoSettings, guiRedoSettings;

    public static String settingToReplace = "";
    public static String valueToReplace  = "";
    public static String valueTagResume = "";


    /**
     * Rereads every setting value through a new SettingsVar and rewrites each label's text. The
     * text changes are posted to the main looper, so this static method can run off the UI thread.
     * Each child's tag is the key for its value, multiplier, number of decimals and unit.
     */
    public static void onRefreshingData() {
        int labelValueInt = 0;
        // Replaces the shared sv, so later uses in createMainScreen and onResume read from this
        // new instance too.
        sv = new SettingsVar();
        if (settingsLayout != null) {
            for (int j = 0; j < settingsLayout.getChildCount(); j++) {
                try {
                    // Buttons also pass this test, so each button's tag is processed as well. Only
                    // children at odd positions, the labels, are written.
                    if (settingsLayout.getChildAt(j) instanceof TextView) {

                        TextView childTextView = (TextView) settingsLayout.getChildAt(j);
                        String value = childTextView.getTag().toString();
                        int nDecimals = sv.getSettingsNumberOfDec(value);
                        String valueText = "";
                        //get values
                        String newVal = sv.getSettingsValue(value);
                        Object labelMultiply = sv.getSettingsMultiply(value);

                        //set Value in the Label
                        labelMultiply = labelMultiply.toString().replace("*", "");
                        Double multiplyDouble = null;
                        int multiplyInt = 0, scaledInt = 0;

                        //Getting values not in decimals
                        if (StoreValues.checkIsHex(newVal)) {
                            labelValueInt = StoreValues.transformToDec(newVal);
                        } else {
                            labelValueInt = 0;
                        }

                        // A whole-number multiplier keeps the product in int arithmetic. Any other
                        // text goes to Double.parseDouble, which throws NumberFormatException on
                        // non-numeric input, and the catch then skips that child.
                        if (sv.isStringInteger(labelMultiply.toString())) {
                            multiplyInt = Integer.parseInt(labelMultiply.toString());
                        } else {
                            multiplyDouble = Double.parseDouble(labelMultiply.toString());
                        }

                        //If it is a multiplication do this
                        if (multiplyDouble == null) {
                            // Plain int multiplication, which wraps around silently if the product
                            // exceeds the int range.
                            scaledInt = multiplyInt * labelValueInt;
                            valueText = Integer.toString(scaledInt);
                        } else {
                            double scaledDouble;
                            scaledDouble = multiplyDouble * labelValueInt;
                            valueText = Double.toString(scaledDouble);
                        }

                        //Pad or cut the value to the configured number of decimals
                        if (valueText.contains(".")) {
                            // Cuts without rounding, or pads with zeros. For example, "12.345"
                            // with 2 decimals gives "12.34", and "2.5" with 3 decimals gives
                            // "2.500". Text without a "." is left as it is, so integer results
                            // never gain decimals.
                            int decimalPlacesValueToModify = (valueText.length() - (valueText.indexOf(".") + 1)); //10.01 = 5 - 3 = 2;
                            if (decimalPlacesValueToModify > nDecimals) {
                                valueText = valueText.substring(0, valueText.indexOf(".") + 1 + nDecimals);
                            } else if (decimalPlacesValueToModify < nDecimals) {
                                for (int i = decimalPlacesValueToModify; i < nDecimals; i++) {
                                    valueText = valueText + "0";
                                }
                            }

                        }

                        // The Runnable below can only capture final locals, so the loop values are
                        // copied into final variables first.
                        final String finalValueText = valueText;
                        final String finalValue = value;
                        final int finalLabelValueInt = labelValueInt;
                        // Odd positions hold the value labels, because createMainScreen adds each
                        // setting's button before its label.
                        if ((j & 1) != 0) {
                            final TextView labelView = (TextView) settingsLayout.getChildAt(j);
                            // View changes must happen on the main thread, so the update is posted
                            // there instead of being applied directly.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Units of "Select" belong to selector settings. Their label
                                    // shows the option text chosen by the raw integer value, not
                                    // the scaled number.
                                    if (sv.getSettingsLabel(finalValue).equals("Select")) {
                                        // Selector labels look up their text by the raw value.
                                        labelView.setText(sv.getSettingsRightLabelSelect(finalValue, finalLabelValueInt));
                                    }else{
                                        labelView.setText(finalValueText + " " + sv.getSettingsLabel(finalValue));
                                    }
                                }
                            });

                        }
                    }

                } catch (Exception e) {
                    // A failure on one child, such as a missing tag or a bad multiplier, is logged
                    // and the loop continues with the next child.
                    System.out.println("Exception on Refreshing data, " + e);
                }
            }
        }
    }

    /**
     * Colours the odd-position label whose tag equals the inherited variableToChange, and sets the
     * background of every Spinner child. It returns false at the first exception, which ends the
     * loop. It returns true otherwise, including when settingsLayout is null.
     */
    public static boolean onColorChange(int colorInput) {

        if (settingsLayout != null) {
            for (int j = 0; j < settingsLayout.getChildCount(); j++) {
                try {
                    if (settingsLayout.getChildAt(j) instanceof TextView) {
                        TextView childTextView = (TextView) settingsLayout.getChildAt(j);
                        String value = childTextView.getTag().toString();
                        final String finalValue = value;
                        // Only labels are compared, because buttons sit at even positions.
                        if ((j & 1) != 0) {

                            if (childTextView.getTag().toString().equals(variableToChange)) {
                                final TextView labelView = (TextView) settingsLayout.getChildAt(j);
                                // Both branches apply the same text colour. The Spinner background
                                // below is set on the calling thread without posting.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sv.getSettingsLabel(finalValue).equals("Select")) {
                                            labelView.setTextColor(colorInput);
                                        } else {
                                            labelView.setTextColor(colorInput);
                                        }
                                    }
                                });

                            }
                        }
                    } else if (settingsLayout.getChildAt(j) instanceof Spinner) {
                        Spinner spinner = (Spinner) settingsLayout.getChildAt(j);
                        spinner.setBackgroundColor(colorInput);
                    }

                } catch (Exception e) {
                    System.out.println("Exception on Refreshing data, " + e);
                    // Returning here leaves any later children unchanged.
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Posts the text change through runOnUiThread, so callers on other threads can update a
     * TextView.
     */
    public void setText(final TextView text, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(value);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain set to false, the defaults from settings_activity are written only if
        // they have not been applied before.
        PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);

        setContentView(R.layout.gui_main);

        tabsListView = findViewById(R.id.expandableListViewTabs);
        // Reset to "" here, so the check below always rebuilds the folder name from the current
        // deviceName when connected.
        RetrieveFile.productFolder = "";

        System.out.println("GG starts on create");
        if (isConnected()) {
            if (RetrieveFile.directoryPath.exists()) {
                if (RetrieveFile.productFolder.equals("")) {
                    // The folder is the device name up to the first "_", or the whole name
                    // without "_".
                    RetrieveFile.productFolder = deviceName.split("_")[0];
                }
                // Creates the product's subfolder under RetrieveFile's directory, but only when
                // that directory already exists.
                RetrieveFile.createMSDSubfolder(RetrieveFile.productFolder);
            } else {
                System.out.println("Exception , File Directory failed");
            }

            boolean hasNewUpgrade = false;
            if (hasNewUpgrade && isNetworkAvailable) { //DO THE UPDATE

                Intent alert = new Intent(this, Alert.class);
                alert.putExtra("info", "UPG");
                alert.putExtra("info2", "Upgrade Product");
                alert.putExtra("info3", "Upgrade product\n from version 0.1.2\n to version 1.0.0 ?");

                startActivity(alert);
            }


        }


            // guiIsCreated returns false, so the tab list, buttons and adapter are rebuilt on
            // every onCreate.
            if (!guiIsCreated()) {
                // tabsAr was bound to StoreVariables.guiTabsScreen when the class loaded. If
                // StoreVariables has since been given a new list, this points tabsAr at the
                // current one before the tabs are built.
                if (tabsAr != StoreVariables.guiTabsScreen) {tabsAr = StoreVariables.guiTabsScreen;}
                settingContentAr = StoreVariables.guiSettingScreen;
                // Fills listOfTabs and simpleTextSubAr. This has to run before the adapter below
                // is created over listOfTabs.
                createTabs();

                // sv must be non-null before createMainScreen reads values through it.
                if  (sv == null) {
                    sv = new SettingsVar();
                }
                createButtons();



                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listOfTabs);
                tabsListView.setAdapter(adapter);
                tabsListView.setOnItemClickListener(tabSelected);


            }


        RetrieveFile.fillFileString();
        // Empties ModifyGui's undo and redo stacks so this screen starts with no edit history.
        // Either stack may not exist yet, hence the null checks.
        if (ModifyGui.undoSettings != null) {
            ModifyGui.undoSettings.clear();
        }if (ModifyGui.redoSettings != null) {
            ModifyGui.redoSettings.clear();
        }

        // Clears the reading and monitoring flags, so no earlier GUI read or monitor session is
        // treated as still running.
        readingGui = false;
        startedReadingGui = false;
        onMonitors = false;
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        SharedData.freeMemory();
        // Falls back to "defaultStringIfNothingFound" when no device has been stored under
        // "lastConnectedDevice".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
        String recentDevice = prefs.getString("lastConnectedDevice", "defaultStringIfNothingFound");
    System.out.println("Safe Key: \n" + recentDevice + " .");
}

/**
 * Back works in layers. An open alerts panel is closed first. Otherwise the breadcrumb and
 * settings list are cleared, and from the top-level tab list the device list is opened. From a
 * settings page the settings are hidden and the tab list shown again.
 */
@Override
public void onBackPressed() {

    // settingsLayout is null until a settings page has been built, so it is looked up here to
    // allow the calls below.
    if (settingsLayout == null) {
        settingsLayout = findViewById(R.id.homeTabs);
    }
    ListView tabsList = findViewById(R.id.expandableListViewTabs);
    LinearLayout alertsLayout = findViewById(R.id.alertsLinearLayout);

if (alertsLayout.getVisibility() == View.VISIBLE) {
    alertsLayout.setVisibility(View.GONE);
    return;
}
    settingsListMain.clear();

    HorizontalScrollView gridContents = findViewById(R.id.gridViewTabsMain);
    gridContents.setVisibility(View.GONE);
    gridContents.removeAllViews();

    tabsClickedVariables.clear();
    if (tabsList.getVisibility() == View.VISIBLE) {
        startDeviceListActivity();
    } else {

        settingsLayout.setVisibility(View.GONE);
    }
    // Removes every setting button and label. The next tap on the first tab builds them again in
    // createMainScreen.
    settingsLayout.removeAllViews();

    tabsList.setVisibility(View.VISIBLE);

}

    /**
     * Every touch is passed on to the default dispatch, both when llOpen is set and when it is
     * null.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect contentBounds = new Rect();
        LinearLayout openLayout = llOpen;
        if (openLayout == null) {
            return super.dispatchTouchEvent(ev);
        }
        openLayout.getHitRect(contentBounds);
        contentBounds.contains((int) ev.getX(), (int) ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Last tapped tab text and row position, written by tabSelected.
     */
    public static CharSequence infoRefresh = "";
    public static String txtRefresh = "";
    public static int positionRefresh = 0;
    /**
     * When ModifyGui reports a change, recomputes the display text for valueTagResume and writes
     * it into the label next to the child tagged settingToReplace. Plot and table returns call
     * onBackPressed first, to go back to the settings view.
     */
    public void onResume() {
        synchronized (this) {

            super.onResume();

            System.out.println("RESUME GG " + guiUndoSettings + " " + guiRedoSettings);
            // The handler is kept across screens. setTarget points its responses at this activity.
            if (mHandler == null) {
                mHandler = new BluetoothResponseHandler(this);
            }else{mHandler.setTarget(this);}

            monitorON = true;
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);


        String valueText = "";
        int multiplyInt = 0, labelValueInt = 0, scaledInt = 0;
        sv = new SettingsVar();
        Double multiplyDouble = null;
        //GGG NEW VALUES SELECTED
        double scaledDouble;
        // The unit shown after the new value comes from GetGuiSub. For combo widgets it is cleared
        // below.
        String unitType = GetGuiSub.unitToReplace;
        // Pauses the main thread for 200 ms on return from the editor, before the flag is cleared
        // and the values are read.
        if (SharedData.comingFromModify){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SharedData.comingFromModify = false;
        }
        // The label is updated only when values were changed. Otherwise only the plot and table
        // returns are handled.
        if (ModifyGui.wereValuesChanged == true) {

            // Each flag is cleared right after use, so a later resume does not go back again.
            if (comingFromPlot) {onBackPressed(); comingFromPlot = false;}
            if (TablesActivity.comingFromTable) {onBackPressed();  TablesActivity.comingFromTable = false;} //to refresh clean current view back to settings



            try{ //Actualizar sin desconectar


                // valueTagResume is the key createScreen stored before it started ModifyGui.
                String settingsValue = sv.getSettingsValue(valueTagResume);

                Object labelMultiply = sv.getSettingsMultiply(valueTagResume);
                //set Value in the Label
                labelMultiply = labelMultiply.toString().replace("*", "");
                int nDecimals = sv.getSettingsNumberOfDec(valueTagResume);

                //Getting values not in decimals
                if (StoreValues.checkIsHex(settingsValue)) {labelValueInt = StoreValues.transformToDec(settingsValue);}
                else {valueText = settingsValue;}

                System.out.println("settingsValue = " + settingsValue + " =>  labelValueInt " + labelValueInt + " vtp " + valueText + " labelMultiply " + labelMultiply+ " sn " + nDecimals);

                // A hex value leaves valueText empty and is scaled below. Non-hex text is already
                // in valueText, so the scaling is skipped and only the decimal padding applies.
                if (sv.isStringInteger(labelMultiply.toString())) {
                    multiplyInt = Integer.parseInt(labelMultiply.toString());
                } else {
                    multiplyDouble = Double.parseDouble(labelMultiply.toString());
                }
                //If it is a multiplication do this
                if (valueText.equals("")) {
                    if (multiplyDouble == null) {
                        scaledInt = multiplyInt * labelValueInt;
                        valueText = Integer.toString(scaledInt);
                    } else {
                        scaledDouble = multiplyDouble * labelValueInt;
                        valueText = Double.toString(scaledDouble);
                        System.out.println("mul = " + scaledDouble + " => " + valueText + ", " + multiplyDouble );
                    }
                    System.out.println("return = " + valueTagResume + " => " + valueText);
                }

                // Uses the same cut-or-pad rule as onRefreshingData. For example, "3.14159" with 2
                // decimals becomes "3.14".
                if (valueText.contains(".")) {
                    int decimalPlacesValueToModify = (valueText.length() - (valueText.indexOf(".") + 1)); //10.01 = 5 - 3 = 2;
                    if (decimalPlacesValueToModify > nDecimals) {
                        valueText = valueText.substring(0, (valueText.indexOf(".") + 1 + nDecimals));
                    } else if (decimalPlacesValueToModify < nDecimals) {
                        for (int i = decimalPlacesValueToModify; i < nDecimals; i++) {
                            valueText = valueText + "0";
                        }
                    }
                }

                // combo boxes show the replaced value without unit
                if (sv.getSettingsWidgetType(valueTagResume).contains("C")) {
                    valueText = valueToReplace;
                    unitType = "";
                }
            }catch(NullPointerException ne){System.out.println("Exception on resume, first time run. " + ne);}


                // Buttons are TextViews, so the button tagged settingToReplace matches first, and
                // the next child, its value label, gets the text. If the try above failed,
                // valueText can still be empty and only the unit is shown.
                LinearLayout homeTabs = findViewById(R.id.homeTabs);

                for(int i = 0; i < homeTabs.getChildCount();  i++) {

                    try {

                        if (homeTabs.getChildAt(i).getTag().toString().equals(settingToReplace)) {


                            if (homeTabs.getChildAt(i) instanceof TextView) {
                                // For the last child, getChildAt(i + 1) returns null, and the
                                // resulting exception is caught below.
                                TextView labelView = (TextView) homeTabs.getChildAt(i + 1);
                                        labelView.setText(valueText + " " + unitType);
                                break;
                            }else if (homeTabs.getChildAt(i) instanceof Spinner) {
                                Spinner spinner = (Spinner) homeTabs.getChildAt(i);
                            }
                        }

                    } catch (Exception e) {System.out.println("Exception On resume GetGui " + e);}
                }
        } else {

            // Even without changed values, returning from a plot or table still resets the view to
            // the settings page.
            if (comingFromPlot) {onBackPressed(); comingFromPlot = false;}
            if (TablesActivity.comingFromTable) {onBackPressed();  TablesActivity.comingFromTable = false;} //to refresh clean current view back to settings
        }
    }
    }



    /**
     * Binds the shared Bluetooth handler to this screen and counts it as started. The reconnect
     * and cancel steps run only when no other screen was counted as started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mHandler == null) {
            mHandler = new BluetoothResponseHandler(this);
        }
        else{
            mHandler.setTarget(this);
        }
        System.out.println("OnStart GG " + SharedData.runningActivities + " GetGui");

        // runningActivities counts started screens across the app; only the first start cancels a
        // pending disconnect and reconnects a dropped link.
        if (SharedData.runningActivities == 0) {

            // A connector that exists but is not connected is restarted, the pending disconnect is
            // cancelled, and the user is told to wait.
            if (connector!= null && isConnected() == false) {System.out.println("it should reconnect here GetGui");
                connector.connect();
                timerDisconnect.cancel();
                getSupportActionBar().setSubtitle("Searching...");
                Toast.makeText(this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();

            }else if (isConnected()) {System.out.println("disconnection Cancel..");timerDisconnect.cancel();}
        }

        // Incremented after the check, so the test above sees the count from before this start.
        SharedData.runningActivities++;
    }

    /**
     * Counts down SharedData.timeToDisconnect milliseconds, ticking each second, and then stops
     * the connector. Each instance has its own timer, so onStart's cancel affects only a timer
     * started by this instance.
     */
    CountDownTimer timerDisconnect =
            new CountDownTimer(SharedData.timeToDisconnect, 1000) {
                public void onTick(long millisUntilFinished) {
                    System.out.println("Ticking..");
                }

                public void onFinish() {
                    isInBackground = true;
                    if (connector != null) {
                        System.out.println("GG Connector STOP");
                        connector.stop();
                    }
                }
            };


    @Override
    public void onStop() {
        super.onStop();
        System.out.println("STOP GG " + SharedData.runningActivities);
        SharedData.freeMemory();
        // Decremented before the test, so a count of zero means no screen of the app is still
        // started.
        SharedData.runningActivities -- ;

        // When the last screen stops, disconnection is delayed by the timer and skipped while the
        // screen is recreated, recording, upgrading, saving to Google Drive, loading or opening a
        // file.
        if (SharedData.runningActivities == 0 && !isChangingConfigurations() && recordingFile == false && // An User started to record a file or upgrade... please don't DISCONNECT
            upgradeSequence == false && googleDrive == false && loadingFile == false && openingFile == false){ //User Saving to Google Drive
            System.out.println("googleDrive " + googleDrive);
            if (connector != null) {
                System.out.println("it should disconnect here GetGui");

                isInBackground = true;
                // The connector is not stopped at once. It stops when the timer finishes, unless
                // onStart cancels the timer first.
                timerDisconnect.start();

            }
        }

    }

    /**
     * Always returns false, so getSubtask always takes its GetGuiSub branch for tabs after the
     * first.
     */
    public boolean checkTables(int indexX, CharSequence info){
        return false;
    }

    /**
     * Opens the tab as a sub-screen with its text and 1-based index. createMainScreen calls it
     * when no settings were found for the tab.
     */
    private void getSubtaskForSettings(CharSequence info, int position) {
        int index = position + 1;

        System.out.println("getSubtask create screen 2 settings222222 + " + info + "   " + position);

        Intent guiSub = new Intent(this, GetGuiSub.class);
        guiSub.putExtra("info", info);
        guiSub.putExtra("info2", index);
        startActivity(guiSub);


    }

    /**
     * The first tab (index 1) is handled on this screen through createMainScreen, unless its name
     * is neither SETTINGS nor TIMING. Every other tab opens GetGuiSub after "HOME" and the tab
     * name are added to the breadcrumb.
     */
    private void getSubtask(CharSequence info, int position) {

        int index = position + 1;


        if (index == 1) {

            System.out.println("create screen + " + info + "   " + position);

            // When guiCreated is already true, the existing settingsLayout is shown again instead
            // of being rebuilt.
            if (guiCreated == true) {
                System.out.println("GUI Created");

                if (settingsLayout == null) {
                    settingsLayout = findViewById(R.id.homeTabs);
                }

                settingsLayout.setVisibility(View.VISIBLE);
                tabsListView.setVisibility(View.GONE);

                HorizontalScrollView gridContents = findViewById(R.id.gridViewTabsMain);
                gridContents.setVisibility(View.VISIBLE);


            } else {

                createMainScreen(info, position, index);

                // notSetting is true when createMainScreen reached its default case, so the first
                // tab opens as a sub-screen instead.
                if (this.notSetting == true) {

                    Intent guiSub = new Intent(this, GetGuiSub.class);
                    guiSub.putExtra("info", info);
                    guiSub.putExtra("info2", index);

                    tabsClickedVariables.add("HOME");
                    tabsClickedVariables.add(info.toString());

                    // Reset on both paths, so the next tap on the first tab rebuilds the settings
                    // page.
                    guiCreated = false;

                    startActivity(guiSub);

                } else {
                    guiCreated = false;

                }
            }
        }else{
            if (checkTables(position + 1, info)) {
                System.out.println("**********It is a Plot************");

            } else {
                System.out.println("GETGUI create screen 2 + " + info + "   " + position + " index " + index);

                Intent guiSub = new Intent(this, GetGuiSub.class);
                guiSub.putExtra("info", info);
                guiSub.putExtra("info2", index);

                tabsClickedVariables.add("HOME");
                tabsClickedVariables.add(info.toString());
                startActivity(guiSub);
            }
        }


    }

    private boolean guiIsCreated() {
        return false;
    }

    /**
     * For a tab named SETTINGS or TIMING (case ignored), adds one button and one value label per
     * setting to settingsLayout, then builds the breadcrumb row. Any other name only sets
     * notSetting to true and builds nothing.
     */
    private void createMainScreen(CharSequence info, int position, int index) {
        System.out.println("GG createMainScreen - " + info + " arg " + position + " index " + index);
        guiCreated = true;


        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        settingsLayout = findViewById(R.id.homeTabs);
        settingsLayout.setOrientation(LinearLayout.VERTICAL);


        System.out.println("Get Gui If it has more tabs it should have 2 " + info + " " + position + " " + index);


        System.out.println("Setting create main screen " + info + "-------- " + settingsListMain);

        switch (info.toString().toUpperCase()) {

            // There is no break here, so SETTINGS falls through into TIMING. The TIMING guard
            // keeps getSettings from running twice, and both names share the rest of the block up
            // to the break.
            case "SETTINGS":
                notSetting = false;
                settingsListMain = new ArrayList<String>();
                settingsListMain.clear();
                // position + 1 is the 1-based tab number, so the first tab looks for rows marked
                // "1" or "R1".
                settingsListMain = getSettings((String) info, position + 1);
                System.out.println("Setting create main screen " + info + " " + settingsListMain);

            case "TIMING":

                if (info.toString().toUpperCase().equals("TIMING")) {
                    notSetting = false;
                    settingsListMain = new ArrayList<String>();
                    settingsListMain.clear();
                    settingsListMain = getSettings((String) info, position + 1);
                    System.out.println("Setting create main screen3 " + info + " " + settingsListMain);
                }

            //Setting Title of Buttons
            int multiplyInt = 0, scaledInt = 0;

            for (int c = 0; c < settingsListMain.size(); c++) {

                Button txt = new Button(this);
                // Ids start at 1. modifyValues passes the id on as the position that createScreen
                // adds to its lookup key.
                txt.setId(c + 1);
                txt.setText(settingsListMain.get(c));
                txt.setBackgroundColor(Color.TRANSPARENT);
                txt.setTextColor(Color.WHITE);

                // Makes each button as wide as the default display.
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                txt.setWidth(width);
                txt.setGravity(Gravity.BOTTOM);
                txt.setPadding(20, 0, 0, 0);
                txt.setLayoutParams(lp2);

                // The second entry of the result is the setting key. It is used for every value
                // lookup and as the tag of both the button and its label.
                List<String> foundName = FindVariables.findName(settingsListMain.get(c));
                int labelValueInt = 0;
                Double multiplyDouble = null; double scaledDouble;
                String valueText = "";
                //get values
                String settingValue = sv.getSettingsValue(foundName.get(1));
                Object labelMultiply = sv.getSettingsMultiply(foundName.get(1));
                int nDecimals = sv.getSettingsNumberOfDec(foundName.get(1)); //number of decimals to show
                String widget = sv.getSettingsWidgetType(foundName.get(1));


                //set Value in the Label
                labelMultiply = labelMultiply.toString().replace("*", "");

                //Getting values not in decimals
                if (StoreValues.checkIsHex(settingValue)) {labelValueInt = StoreValues.transformToDec(settingValue);}
                else{valueText = settingValue;}

                if (sv.isStringInteger(labelMultiply.toString())) {
                    multiplyInt = Integer.parseInt(labelMultiply.toString());
                } else {
                    multiplyDouble = Double.parseDouble(labelMultiply.toString());
                }

                //If it is a multiplication do this
                if (valueText.equals("")) {
                    if (multiplyDouble == null) {
                        scaledInt = multiplyInt * labelValueInt;
                        valueText = Integer.toString(scaledInt);
                    } else {
                        scaledDouble = multiplyDouble * labelValueInt;
                        valueText = Double.toString(scaledDouble);
                        System.out.println("mul = " + scaledDouble + " => " + valueText + ", " + multiplyDouble);
                    }
                }
                System.out.println("Get gui ltxt -- 3 " + labelMultiply + "  * " + multiplyDouble + " * " + multiplyInt + " sv " + settingValue + " widget " + widget + " labelValueInt " +labelValueInt + " vtp " + valueText);

                // A widget type containing "C" is a selector. Its label shows the option text
                // chosen by the raw integer value, followed by the unit.
                if (widget.contains("C")){
                    System.out.println("IT is a Selector Value " + sv.getSettingsRightLabelSelect(foundName.get(1), labelValueInt));

                    String selectedText = sv.getSettingsRightLabelSelect(foundName.get(1), labelValueInt);

                    //Only the settings screen resolves text references
                    if (selectedText.contains("@") && !info.toString().toUpperCase().equals("TIMING")) {
                        System.out.println("Find " + selectedText);
                        TextVar textVar = new TextVar();
                        selectedText = textVar.getTxtText(sv.getSettingsRightLabelSelect(foundName.get(1), labelValueInt));
                    }

                    // The label shares the button's tag, which lets onRefreshingData,
                    // onColorChange and onResume find it.
                    TextView smallLabel = new TextView(this);
                    smallLabel.setTextSize(20);
                    smallLabel.setTextColor(Color.LTGRAY);
                    smallLabel.setGravity(Gravity.LEFT);
                    smallLabel.setPadding(40, 0, 15, 0);
                    smallLabel.setBackgroundResource(R.drawable.textlines);

                    smallLabel.setTag(foundName.get(1));
                    TextView unitLabel = new TextView(this);
                    unitLabel.setText(sv.getSettingsLabel(foundName.get(1)));
                    // unitLabel is never added to a layout. It only carries the unit text into the
                    // value label.
                    smallLabel.setText(selectedText + " " + unitLabel.getText());
                    smallLabel.setOnClickListener(modifyValues);
                    txt.setTag(foundName.get(1));
                    txt.setOnClickListener(modifyValues);
                    settingsLayout.addView(txt);
                    settingsLayout.addView(smallLabel);
                }else{
                    TextView smallLabel = new TextView(this);
                    smallLabel.setTextSize(20);
                    smallLabel.setTextColor(Color.LTGRAY);
                    smallLabel.setGravity(Gravity.LEFT);
                    smallLabel.setPadding(40, 0, 15, 0);
                    smallLabel.setBackgroundResource(R.drawable.textlines);

                    smallLabel.setTag(foundName.get(1));
                    TextView unitLabel = new TextView(this);
                    unitLabel.setText(sv.getSettingsLabel(foundName.get(1)));

                    // Only hex values are scaled. A non-hex value is shown as its raw text with
                    // the unit.
                    if (StoreValues.checkIsHex(settingValue)) {
                        int xVal = StoreValues.transformToDec(settingValue);
                        Double xValD = 0.00;
                        if (multiplyDouble != null) {
                            // Rounds to two decimals, for example raw 7 times 0.333 gives 2.331,
                            // shown as 2.33; with nDecimals 2 the "#0.00" pattern turns 2.5 into "2.50".
                            xValD = Math.round((xVal * multiplyDouble) * 100.0) / 100.0;
                            DecimalFormat df = new DecimalFormat("#0.00");
                            // Any nDecimals other than 2 prints the rounded Double as it is, for
                            // example "2.33" or "2.5", so at most two decimals appear.
                            if (nDecimals == 2) {
                                smallLabel.setText(df.format(xValD).toString() + " " + unitLabel.getText());
                            }else if (nDecimals == 1) {
                                smallLabel.setText(xValD.toString() + " " + unitLabel.getText());
                            }else{
                                smallLabel.setText(xValD + " " + unitLabel.getText());
                            }

                        } else {
                            // With an integer multiplier, raw 12 times 5 shows "60" with no
                            // decimal handling.
                            int xValint = xVal * multiplyInt;
                            smallLabel.setText(Integer.toString(xValint) + " " + unitLabel.getText());
                        }
                    } else {
                        smallLabel.setText(settingValue + unitLabel.getText() + " " + unitLabel.getText());
                    }

                    smallLabel.setOnClickListener(modifyValues);
                    txt.setTag(foundName.get(1));
                    txt.setOnClickListener(modifyValues);
                    // The button is added before its label, which puts the labels at the odd
                    // positions the refresh methods expect.
                    settingsLayout.addView(txt);
                    settingsLayout.addView(smallLabel);
                }





            }



            // When the tab has no settings, it opens as a sub-screen after the breadcrumb below is
            // built.
            if (settingsListMain.size() == 0 || settingsListMain == null) {
                getSubtaskForSettings(info,position);
            }

            // Appended to the existing trail, so the breadcrumb row shows every entry still in
            // tabsClickedVariables.
            tabsClickedVariables.add("HOME");

            if (info.toString().toUpperCase().equals("TIMING")) {
                tabsClickedVariables.add("Timing");
            }else{
                tabsClickedVariables.add("SETTINGS");
            }


            settingsLayout.setVisibility(View.VISIBLE);
            tabsListView.setVisibility(View.GONE);

            HorizontalScrollView gridContents2 = findViewById(R.id.gridViewTabsMain);


            // One crumb button per trail entry, with its place in the trail as its id. Every crumb
            // is handled by menuTabsClick.
            GridLayout tabsGrid = new GridLayout(getApplicationContext());

            // Old crumbs are removed first, so the row matches the current trail.
            gridContents2.removeAllViews();

            for (int h = 0; h < tabsClickedVariables.size(); h++) {


                Button crumb = new Button(getApplicationContext());
                crumb.setText(tabsClickedVariables.get(h) + "  > ");
                crumb.setTextColor(Color.LTGRAY);
                crumb.setBackgroundColor(Color.TRANSPARENT);
                crumb.setId(h);
                crumb.setOnClickListener(menuTabsClick);
                tabsGrid.addView(crumb);
            }

                gridContents2.addView(tabsGrid);
                gridContents2.setVisibility(View.VISIBLE);

                break;

            default:
                // notSetting tells getSubtask to open this tab through GetGuiSub instead.
                notSetting = true;

        }

    }

    /**
     * A crumb whose text contains "HOME" acts as Back. Any other crumb only drops the last trail
     * entry and leaves the views as they are.
     */
    View.OnClickListener menuTabsClick = new View.OnClickListener() {
        public void onClick(View v) {



            String txtOption = "";
            Button txtBtn = (Button) v;
            txtOption = txtBtn.getText().toString();




            if (txtOption.contains("HOME")) {
                onBackPressed();
            } else {
                // The size check stops remove from being called on an empty trail.
                if (tabsClickedVariables.size() > 0) {
                    tabsClickedVariables.remove(tabsClickedVariables.size() - 1);
                }
            }





        }
    };

    /**
     * Returns the setting names of the row that matches the tab number, or an empty list. If
     * several rows match, the last one wins. With an empty settingContentAr, or once isMff3 is
     * set, the MFF3 table is used and column 2 is compared with "R" plus the number. Otherwise
     * column 1 is compared with the number itself.
     */
    public List<String> getSettings(String getInfo, int tabNumber){
        List<String> settingsList = new ArrayList<String>();
        int column = 1;
        if (settingContentAr.isEmpty() || isMff3 == true) {
            isMff3 = true;
            column = 2;
            // The static field is reassigned, so later calls and other users of settingContentAr
            // see the MFF3 table.
            settingContentAr = StoreVariables.guiSettingScreenMFF3;

            for (int i = 0; i < settingContentAr.size(); i++) {
                for (int j = 0; j < settingContentAr.get(i).size(); j++) {
                }
                // A row shorter than three entries makes get(2) throw, and nothing here catches
                // it.
                if (settingContentAr.get(i).get(column).equals("R" + Integer.toString(tabNumber))) {
                    System.out.println("Match Found. Go find settings RRRR " + settingContentAr.get(i).get(column) + " index " + tabNumber);
                    settingsList = FindVariables.findSettingsVariablesMFF3(settingContentAr.get(i));
                }

            }

        }else{
            isMff3 = false;

            System.out.println("getSettings-- " + settingContentAr + " index " + tabNumber);
            for (int i = 0; i < settingContentAr.size(); i++) {

                for (int j = 0; j < settingContentAr.get(i).size(); j++) {
                }
                // In this layout, column 1 must equal the plain number, for example "2" for the
                // second tab.
                if (settingContentAr.get(i).get(column).equals(Integer.toString(tabNumber))) {
                    System.out.println("Match Found. Go find settings22 " + settingContentAr.get(i).get(column) + " index " + tabNumber);
                    settingsList = FindVariables.findSettingsVariables(settingContentAr.get(i));
                }
            }
        }
        return settingsList;
    }

    /**
     * Collects tab names into listOfTabs without duplicates. Each row that has "1" before its last
     * entry adds the name text in column 2. That text can be a "@" reference expanded through
     * TextVar, a comma list, a plain name, or a range. When tabsAr is empty, the user-level table
     * is read through TabVar instead.
     */
    private void createTabs() {
        String mainTabMarker = "1";
        int tabNumber = 2;
        int column = 1;
        System.out.println("createTabs BT Off " + tabsAr);

        if (tabsAr.size() != 0) {

            for (int j = 0; j < tabsAr.size(); j++) {
                // The last entry of a row is never compared with the marker.
                for (int i = 0; i < (tabsAr.get(j).size()) - 1; i++) {

                    if (tabsAr.get(j).get(i).equals(mainTabMarker)) {

                        if (tabsAr.get(j).get(tabNumber).contains("@")) {
                            String nameList = tabsAr.get(j).get(tabNumber).replace("@", "");
                            ArrayList<String> tabs = TextVar.getText(nameList);
                            for (int v = 0; v < tabs.size(); v++) {
                                if (tabs.get(v).contains(",")) {
                                    String[] namesList = tabs.get(v).split(",");
                                    for (String name : namesList) {

                                        name = removeChars(name);
                                        if (!listOfTabs.contains(name)) {
                                            listOfTabs.add(name);
                                        }
                                    }


                                } else {
                                    String singleName = tabs.get(v);
                                    singleName = removeChars(singleName);
                                    if (!listOfTabs.contains(singleName)) {
                                        listOfTabs.add(singleName);
                                    }
                                }
                            }

                        } else if (tabsAr.get(j).get(tabNumber).contains(",")) {

                            String[] namesList = tabsAr.get(j).get(tabNumber).split(",");
                            for (String name : namesList) {
                                name = removeChars(name);
                                if (!listOfTabs.contains(name)) {
                                    listOfTabs.add(name);
                                }
                            }

                        } else if (!tabsAr.get(j).get(tabNumber).contains("[") && !tabsAr.get(j).get(tabNumber).contains("]")) {
                            if (!listOfTabs.contains(tabsAr.get(j).get(tabNumber))) {
                                listOfTabs.add(tabsAr.get(j).get(tabNumber));
                            }

                        } else {
                            //Range written as "Name[first step last]"
                            String[] rangeParts = tabsAr.get(j).get(tabNumber).split(" ");
                            // For example, "Ch[1 2 5]" gives the prefix "Ch", first tab 1, step 2
                            // and last tab 5, which adds Ch1, Ch3 and Ch5. The text needs three
                            // space-separated parts, and the step must be positive for the loop to
                            // end.
                            String initialText = (tabsAr.get(j).get(tabNumber)).substring(0, tabsAr.get(j).get(tabNumber).indexOf("["));
                            int initialTab = Integer.parseInt(rangeParts[0].replace(initialText, "").replace("[", ""));
                            int stepsTab = Integer.parseInt(rangeParts[1]);
                            int lastTab = Integer.parseInt(rangeParts[2].replace("]", ""));

                            for (int iC = initialTab; iC <= lastTab; iC += stepsTab) {

                                String arrTab = (initialText + iC);

                                if (!listOfTabs.contains(arrTab)) {
                                    listOfTabs.add(arrTab);
                                }
                            }

                        }
                    }
                }
                // Checked for every row, whether or not it held the marker. A comma in column 1
                // marks a row that links sub-entries.
                if (tabsAr.get(j).get(column).contains(",")) {
                    getSimpleTxtAtPositions(tabsAr.get(j));

                }

            }
        } else {
            // The fallback table is used when no tab rows were stored for the main screen.
            TabVar tabVar = new TabVar();
            tabsAr = StoreVariables.guiTabsUserLevelReferenceScreen;

            System.out.println("else tabs ar.... " + tabsAr);
            // If the fallback table is also empty, the user is warned and a reconnect to
            // lastDevice starts. The loops below then add nothing.
            if (tabsAr.size() == 0) {
                System.out.println("Needs reconnection " + guiArrayString + " missing values");
                Toast.makeText(cont, "Something went wrong. Please wait or Reconnect", Toast.LENGTH_LONG).show();
                connectToExisting(lastDevice);
            }
            mainTabMarker = "1";
            int tabCount = 1;
            for (int i = 0; i < tabsAr.size(); i++) {
                for (int j = 0; j < tabsAr.get(i).size() - 1; j++) {
                    // Each comma piece from getTabsMFF3("1") adds its text as a tab and is mapped
                    // to the running tabCount, so the pieces "a,b" become tabs 1 and 2.
                    if (tabsAr.get(i).get(j).equals(mainTabMarker)) {
                        //Where the main Tabs are, by Default in the first position.

                        if (tabVar.getTabsMFF3(mainTabMarker).contains(",")) {
                            String[] mainTabCommas = tabVar.getTabsMFF3(mainTabMarker).split(",");
                            for (String c : mainTabCommas) {
                                if (!listOfTabs.contains(tabVar.getTextMFF3(c))) {
                                    listOfTabs.add(tabVar.getTextMFF3(c));
                                }
                                hashOfTabsMFF3Indexes.put(Integer.toString(tabCount), c);

                                tabCount++;
                            }
                        }
                    } else if (tabsAr.get(i).get(j).contains(",")) { //If several elements in that position (Has to deal with findIndex)
                        // A comma in any other position resets the count to 1 and records that
                        // row's pair through the MFF3 helper.
                        tabCount = 1;
                        getSimpleTxtAtPositionsMFF3(tabsAr.get(i));
                    }
                }
            }
        }
    }

    /**
     * Records a tab row's index column and names column as a pair in simpleTextSubAr, for later
     * use by createScreen.
     */
    public static void getSimpleTxtAtPositions(List<String> stringValue){
        int column = 1;

        List<String> pair = new ArrayList<String>();
        // The row needs at least three entries, since get(2) runs before the size test. Rows of
        // three or fewer entries, or with an empty column 2, add nothing.
        if (!stringValue.get(column + 1).isEmpty() && (column + 1) < (stringValue.size() - 1)) {
            pair.add(stringValue.get(column));
            pair.add(stringValue.get(column + 1));
        }

        // contains compares lists by their elements, so a pair with the same two strings is not
        // added again.
        if (!pair.isEmpty() && !simpleTextSubAr.contains(pair)) {
            simpleTextSubAr.add(simpleTextSubAr.size(), pair);
        }
    }

    /**
     * Same as getSimpleTxtAtPositions, but for columns 2 and 3. get(3) needs at least four
     * entries, and a pair is added only for rows of five or more entries with a non-empty column
     * 3.
     */
    public static void getSimpleTxtAtPositionsMFF3(List<String> stringValue){
        int column = 2;


        List<String> pair = new ArrayList<String>();
        if (!stringValue.get(column + 1).isEmpty() && (column + 1) < (stringValue.size() - 1)) {
            pair.add(stringValue.get(column));
            pair.add(stringValue.get(column + 1));

            int secondIndex = 1; String firstIndex = "";
            // For example, "4,7" gives firstIndex "4" and secondIndex 7. Text after the comma that
            // is not a number throws NumberFormatException, which is not caught here.
            if (stringValue.get(column).contains(",")) {
                secondIndex = Integer.parseInt(
                        (stringValue.get(column).substring( (stringValue.get(column).indexOf(",") + 1), (stringValue.get(column).length()) )
                        ));
                firstIndex = (stringValue.get(column).substring(0, (stringValue.get(column).indexOf(","))));
            }

                // Counts up once per comma piece of column 3. The counter is only printed.
                String[] c = stringValue.get(column + 1).split(",");

                for (String commas : c) {
                    System.out.println("Here " + stringValue.get(column) + " = " + commas + " secondIndex " + firstIndex + "," + secondIndex);
                    secondIndex += 1;
                }
            }

        if (!pair.isEmpty() && !simpleTextSubAr.contains(pair)) {
            simpleTextSubAr.add(simpleTextSubAr.size(), pair);
        }

    }

    /**
     * Looks up the sub-entries of a tapped setting. With no result, it opens ModifyGui to edit
     * that setting. Otherwise each entry becomes a bordered button, and settingsLayout's contents
     * are replaced by a ScrollView holding them.
     */
    public void createScreen(CharSequence info, int position, String valueLabel, String valueTag) {
        System.out.println("createScreen " + info + " - " +position);

        LinearLayout.LayoutParams rlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This local layout is not registered anywhere else.
        LinearLayout entriesLayout = new LinearLayout(this);
        entriesLayout.setOrientation(LinearLayout.VERTICAL);

        String buttonText = (String) info;
        List<String> screenResult = new ArrayList<String>();

        System.out.println("simpleTextSubAr " + simpleTextSubAr);
        for (int i = 0; i < simpleTextSubAr.size(); i++) {

            // A substring match on the names column. The key is the index column without its last
            // character plus the position, so "3,1" with button id 2 becomes "3,2". If several
            // pairs match, the last one's result is used.
            if (simpleTextSubAr.get(i).get(1).contains(buttonText)) {
                String indexes = simpleTextSubAr.get(i).get(0).substring(0, simpleTextSubAr.get(i).get(0).length() - 1);
                screenResult = FindVariables.findIndex(indexes + position);

        }

    }

        System.out.println("screenResult " + screenResult);


        // No sub-entries means the setting is edited directly. valueTagResume is saved so onResume
        // can refresh this setting's label on return.
        if (screenResult == null || screenResult.size() == 0) {
            Intent modifyGui = new Intent(this, ModifyGui.class);
            modifyGui.putExtra("info", buttonText);
            modifyGui.putExtra("info2",position);
            modifyGui.putExtra("info3", valueLabel);
            modifyGui.putExtra("info4", valueTag);

            valueTagResume = valueTag;
            startActivity(modifyGui);
            tabsClickedVariables.add(info.toString());




        } else {


            // Entry four of the lookup result holds the comma-separated entries. A result with
            // fewer than four entries throws here.
            String[] commas = screenResult.get(3).split(",");


            for (String entry : commas) {
                String btnContent = "";
                // Entries made only of capital letters and digits are looked up by type. A type
                // other than T, M or S leaves the button text empty.
                if (containsVar(entry)) {

                    switch (FindVariables.getVarType(entry)) {
                        case "T":
                            // String.valueOf on a list gives text such as "[a, b]". removeChars
                            // below strips the brackets, leaving "a, b".
                            btnContent = String.valueOf(TextVar.getText(entry));
                            break;
                        case "M":
                            btnContent = String.valueOf(ButtonVar.getText(entry));
                            break;
                        case "S":
                            btnContent = String.valueOf(SettingsVar.getText(entry));
                            break;
                    }
                } else {
                    btnContent = entry;
                }

                btnContent = removeChars(btnContent);

                Button txt = new Button(this);
                txt.setText(btnContent);
                txt.setBackgroundColor(Color.TRANSPARENT);
                txt.setTextColor(Color.BLACK);
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                txt.setWidth(width);
                txt.setGravity(Gravity.LEFT);
                txt.setPadding(5, 5, 5, 5);

                GradientDrawable border = new GradientDrawable();
                border.setShape(GradientDrawable.RECTANGLE);
                border.setStroke(1, Color.LTGRAY);
                border.setColor(Color.TRANSPARENT);
                txt.setBackgroundDrawable(border);

                txt.setLayoutParams(lp2);
                // The raw entry is the tag, so a tap on this button goes back through modifyValues
                // to createScreen with the entry as the key.
                txt.setTag(entry);
                // These buttons never get an id, so modifyValues passes View.NO_ID on to
                // createScreen as the position.
                txt.setOnClickListener(modifyValues);
                entriesLayout.addView(txt);
            }


            ScrollView scroll = new ScrollView(this);
            scroll.addView(entriesLayout);

            // Shows the new scrolling list of entries in place of the settings, so Back still finds
            // the screen's views.
            GetGui.settingsLayout.removeAllViews();
            // Removing the button and label pairs leaves only the ScrollView, which the refresh
            // methods skip because it is not a TextView. onBackPressed clears it.
            GetGui.settingsLayout.addView(scroll, rlp2);

        }
    }

    /**
     * Deletes every "[" and "]", so "[Gain]" becomes "Gain". Text without brackets is returned
     * unchanged.
     */
    public static String removeChars(String btnContent) {
        if (btnContent.contains("[") || btnContent.contains("]") == true) {
            btnContent = btnContent.replace("[", "");
            btnContent = btnContent.replace("]", "");
        }
        return btnContent;
    }

    /**
     * True only if the whole string uses capital letters and digits and holds at least one of
     * each. "T12" matches, while "T", "12", "Tab1" and "" do not.
     */
    public static boolean containsVar(String strVar) {
        final String regex = "^(?=.*[A-Z])(?=.*[0-9])[A-Z0-9]+$";
        if (strVar.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }
}
