/*
 * Shows a list of sub-tab names built from the shared rows in simpleTextSubAr. A tap on a name
 * either draws a screen of setting buttons with value labels or starts GetGuiSub3, ModifyGui,
 * PlotsActivity or TablesActivity. The breadcrumb in gridContents is rebuilt from
 * tabsClickedVariables, a list shared with GetGui, so tab clicks, crumb taps and back presses push
 * or pop entries there and then redraw it. Settings are drawn as button and label pairs in the
 * static settingsLayout, both tagged with the setting id. onResume, onRefreshingData and
 * onColorChange later find a label by that tag or by its odd position and rewrite its text or
 * color. onStart and onStop keep a shared count of started activities and start or cancel a timer
 * that stops the connector once the app is in the background.
 */
package com.example.morenoe.msdviewmobile.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;
import com.example.morenoe.msdviewmobile.tables.TablesActivity;
import com.example.morenoe.msdviewmobile.variables.ButtonVar;
import com.example.morenoe.msdviewmobile.variables.FindVariables;
import com.example.morenoe.msdviewmobile.variables.LimitVar;
import com.example.morenoe.msdviewmobile.variables.PlotsVar;
import com.example.morenoe.msdviewmobile.variables.SettingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.TabVar;
import com.example.morenoe.msdviewmobile.variables.TextVar;
import com.example.morenoe.msdviewmobile.variables.UnitVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Uses connector, mHandler, monitorON, isInBackground, comingFromPlot, readingGui,
 * startedReadingGui, undoing, redoing, variableToChange, createButtons and isConnected from
 * DeviceControlActivity or its ancestors, so their meaning is set there.
 */
public class GetGuiSub2 extends DeviceControlActivity {

    /**
     * Static so the static methods onRefreshingData and onColorChange can reach the settings
     * views. It is assigned only in createScreen, so it stays null until a settings screen has
     * been drawn and afterwards keeps pointing at the homeSubTabs2 container last used.
     */
    public static LinearLayout settingsLayout;
    /**
     * Refers to the list GetGui.simpleTextSubAr held when this class was initialized, so rows
     * added or cleared through either name are the same rows. Element 0 of a row is a comma-joined
     * index key, element 1 either names entries directly or, when it contains '@', refers to a
     * text variable, and tabColumn picks the element that holds the names.
     */
    public static ArrayList<List<String>> simpleTextSubAr = GetGui.simpleTextSubAr;
    /**
     * The breadcrumb of clicked tab names, taken from GetGui in the same way. Code below uses both
     * GetGuiSub2.tabsClickedVariables and GetGui.tabsClickedVariables for it, so pushes and pops
     * through either name affect one list as long as GetGui keeps the same object.
     */
    public static ArrayList<String> tabsClickedVariables = GetGui.tabsClickedVariables;
    public static Stack<String> gui2UndoSettings;
    public static Stack<String> gui2RedoSettings;
    /**
     * Read in onResume. The child whose tag equals settingToReplace gets its label rewritten, and
     * for widget types containing 'C' the shown value comes from valueToReplace and the unit
     * defaults to unitToReplace.
     */
    public static String settingToReplace = "";
    public static String valueToReplace = "";
    public static String unitToReplace = "";
    public static String unitToMultiply = "";
    /**
     * Filled from the launching intent in onCreate. tabIndexes is the comma-joined key prefix that
     * createTabsSub and createScreen extend with a 1-based position, and tabColumn selects the row
     * element that holds the sub-tab names.
     */
    public static String tabName = "";
    public static String tabIndexes = "";
    public static int tabColumn = 0;
    public static int tabRow2 = 2;
    /**
     * Setting id of the last setting sent to ModifyGui. onResume re-reads that setting's value,
     * multiplier, decimals, label and widget type under this id.
     */
    public static String valueTagResumeSubSub = "";
    public ListView tabsListViewSubSub;
    ArrayAdapter<String> adapterSubSub;
    HorizontalScrollView gridContents;
    /**
     * Backing list of adapterSubSub. createTabsSub clears and refills it in onCreate before the
     * adapter wraps it, and the HOME crumb clears it before leaving.
     */
    public ArrayList<String> listOfTabsSubSub = new ArrayList<String  >();
    public ArrayList<String> listOfTabsSubSubModify = new ArrayList<String  >();
    /**
     * Pushes the clicked tab name onto the shared breadcrumb before building its screen. position is
     * the list position, which createScreen turns into a 1-based index.
     */
    private final AdapterView.OnItemClickListener tabSelectedSubSub = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The adapter uses android.R.layout.simple_list_item_1, whose rows are TextViews,
            // which the cast depends on.
            TextView tv = (TextView) v;
            CharSequence info = tv.getText();

            // Checking if expandable group clicked is not empty
            if (info != null) {
                // Adding the name before createScreen runs lets the breadcrumb rebuilt at the end
                // of createScreen show the tab just opened.
                tabsClickedVariables.add(info.toString());

                String valueLabel = "";
                // The empty valueLabel and tag are used by createScreen only as ModifyGui extras
                // when the lookup gives an empty result.
                createScreen(info, position, valueLabel, "");

            }
        }
    };
    /**
     * Handles taps on breadcrumb buttons. A crumb whose text contains "HOME" returns to GetGui
     * after clearing the shared lists. Any other crumb acts as one step back, whichever crumb was
     * tapped.
     */
    View.OnClickListener menuTabsClick = new View.OnClickListener() {
        public void onClick(View v) {
            Button button = (Button) v;
            String buttonText = button.getText().toString();
            int id = button.getId();

            // Crumb texts end with "  > ", so an exact comparison would never match and contains
            // is used instead.
            if (buttonText.contains("HOME")) {
                Intent myIntent = new Intent(GetGuiSub2.this, GetGui.class);
                System.out.println("ON HOME = " + simpleTextSubAr);
                // These lists are static and shared with GetGui, so they are emptied before GetGui
                // starts and it begins with no breadcrumb and no sub-tab rows.
                tabsClickedVariables.clear();
                simpleTextSubAr.clear();
                listOfTabsSubSub.clear();
                GetGuiSub2.this.startActivity(myIntent);
                // finish removes this screen, so pressing back in GetGui does not return here.
                GetGuiSub2.this.finish();
            } else {

                System.out.println("GO TO == ==  " + v + " - " + buttonText);

                try {
                    // The size check keeps an empty breadcrumb from throwing on remove(-1). The
                    // catch prints and goes on with any other failure.
                    if (GetGui.tabsClickedVariables.size() > 0) {
                        GetGui.tabsClickedVariables.remove(GetGui.tabsClickedVariables.size() - 1);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
                // Rebuilt after the pop, so the header shows one crumb fewer.
                createHeaderSubSubTabsMenu();


                LinearLayout homeSubTabs = findViewById(R.id.homeSubTabs2);
                // A visible settings view means a settings screen is open. Hiding it and showing
                // the tab list keeps the user in this activity. Otherwise the crumb leaves through
                // the base onBackPressed, which skips this class's override and its alerts-panel
                // check.
                if (homeSubTabs.getVisibility() == View.VISIBLE) {
                    homeSubTabs.setVisibility(View.GONE);
                    tabsListViewSubSub.setVisibility(View.VISIBLE);

                    LinearLayout subTabs = findViewById(R.id.homeSubTabs2);
                    // Removes the button and label pairs, so the next settings screen starts with
                    // index 0 at a button, which the odd-index label logic elsewhere relies on.
                    subTabs.removeAllViews();
                } else {
                    GetGuiSub2.super.onBackPressed();
                }

            }
        }
    };
    public boolean wasClickOnLabel = false;
    /**
     * Opens ModifyGui for a setting from either its button or its value label. A label tap is
     * mapped to the button that shares its tag, because the button's text and id are sent as
     * extras.
     */
    View.OnClickListener modifyValues = new View.OnClickListener() {

        public void onClick(View v) {
            // If a label tap finds no matching button, this empty placeholder stays in use, so
            // ModifyGui receives an empty text and the placeholder's id.
            Button button = new Button(getApplicationContext());

            System.out.println("Compare Tags2 " + v.getTag());

            // Button is a subclass of TextView, so the Button test has to come first. Otherwise
            // button taps would also take the label search branch.
            if (v instanceof Button) {
                button = (Button) v;
                wasClickOnLabel = true;
            } else if (v instanceof TextView) {

                for (int i = 0; i < settingsLayout.getChildCount(); i++) {

                    System.out.println("LL3 " + settingsLayout.getChildAt(i));

                    // A child with no tag throws on getTag().toString(). The catch prints and the
                    // scan goes on with the next child.
                    try {

                        //Comparar el tag del text de var con tag de boton
                        if (settingsLayout.getChildAt(i).getTag().toString().equals(v.getTag().toString()) && settingsLayout.getChildAt(i) instanceof Button) {
                            System.out.println("Button Found " + settingsLayout.getChildAt(i));
                            button = ((Button) settingsLayout.getChildAt(i));
                            break;

                        }
                    } catch (Exception e) {
                        System.out.println(e);
                    }

                }
                wasClickOnLabel = false;
            }

            String buttonText = button.getText().toString();
            int id = button.getId();

            String valueLabel = "";


            // The tag, which is the setting id, is forwarded so ModifyGui knows which setting is
            // edited and onResume can refresh that setting's label afterwards.
            createScreenModify(buttonText, id, valueLabel, v.getTag().toString());

        }
    };


    /**
     * Counts down SharedData.timeToDisconnect milliseconds with one-second ticks. onStop starts it
     * when the shared activity count reaches 0 and onStart cancels it when the app returns. When
     * it finishes, the app is marked as in background and the connector is stopped.
     */
    CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

        public void onTick(long millisUntilFinished) {
            System.out.println("Ticking");
        }

        public void onFinish() {
            //Disconnect
            isInBackground = true;
            connector.stop();
        }
    };


    /**
     * Builds the screen in a fixed order: main layout and footer, intent extras, breadcrumb,
     * sub-tab names, then the list adapter. createTabsSub has to fill listOfTabsSubSub before the
     * adapter wraps it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, default values from settings_activity are written only for
        // preferences that have not been set before.
        PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);

        setContentView(R.layout.gui_main_sub2);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.footer_tablet,
                null);
        // addContentView adds the footer as an extra view on top of the main layout instead of
        // replacing it.
        getWindow().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        tabsListViewSubSub = findViewById(R.id.expandableListViewTabsSub2);
        // gridContents has to be looked up before createHeaderSubSubTabsMenu, which calls
        // removeAllViews on it.
        gridContents = findViewById(R.id.gridViewTabs2);

        // get intent data
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Kept in static fields because createScreen later reads tabIndexes. Without extras, the
            // values from the previous instance stay.
            tabName = extras.getString("info");
            tabIndexes = extras.getString("info2");
            // Bundle.getInt returns 0 for a missing key and getString returns null, so absent
            // extras would give column 0 and a null index prefix.
            tabColumn = extras.getInt("info3");

        }

        createHeaderSubSubTabsMenu();
        createTabsSub(tabName, tabIndexes, tabColumn);

        adapterSubSub = new ArrayAdapter<String  >(this,
                android.R.layout.simple_list_item_1, listOfTabsSubSub);
        tabsListViewSubSub.setAdapter(adapterSubSub);
        tabsListViewSubSub.setOnItemClickListener(tabSelectedSubSub);

        createButtons();

        if (ModifyGui.undoSettings != null) {
            // Opening this screen empties ModifyGui's undo and redo stacks. The null checks cover
            // stacks that were never created.
            ModifyGui.undoSettings.clear();
        }
        if (ModifyGui.redoSettings != null) {
            ModifyGui.redoSettings.clear();
        }

        // Hide Loading
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        readingGui = false;
        startedReadingGui = false;

        System.gc();

    }

    /**
     * Rebuilds the breadcrumb. It clears gridContents and adds one transparent button per entry of
     * tabsClickedVariables, in order, each showing the name followed by "  > " and handled by
     * menuTabsClick. With an empty list an empty GridLayout is still added and shown.
     */
    private void createHeaderSubSubTabsMenu() {

        GridLayout gridLayout = new GridLayout(getApplicationContext());

        gridContents.removeAllViews();

        for (int h = 0; h < GetGuiSub2.tabsClickedVariables.size(); h++) {

            Button crumb = new Button(getApplicationContext());
            crumb.setText(GetGuiSub2.tabsClickedVariables.get(h) + "  > ");
            crumb.setTextColor(Color.LTGRAY);
            crumb.setId(h);
            crumb.setBackgroundColor(Color.TRANSPARENT);
            crumb.setOnClickListener(menuTabsClick);
            gridLayout.addView(crumb);

        }

        gridContents.addView(gridLayout);
        gridContents.setVisibility(View.VISIBLE);

    }

    /**
     * info is not read. realIndex is indexes plus ",1", e.g. "3,2" gives "3,2,1". column must be a
     * valid index into the matching row.
     */
    private void createTabsSub(String info, String indexes, int column) {
        listOfTabsSubSub.clear();
        int push = 1;
        String realIndex = indexes + "," + push;

        if (simpleTextSubAr.size() != 0) {
            for (int c = 0; c < simpleTextSubAr.size(); c++) {
                List<String> row = simpleTextSubAr.get(c);

                // Only an exact key match counts, so for realIndex "3,2,1" a row keyed "3,2,10" is
                // ignored.
                if (row.get(0).equals(realIndex)) {

                    // Without '@' the names are stored directly in the chosen column. With '@',
                    // element 1 names a text variable whose entries give the names.
                    if (!simpleTextSubAr.get(c).get(1).contains("@")) {

                        //check for comma (multiple values)
                        if (simpleTextSubAr.get(c).get(column).contains(",")) {
                            // A comma list in the column gives one list item per piece, added as
                            // they are, while the single-name path below passes its name through
                            // removeChars.
                            String[] names = simpleTextSubAr.get(c).get(column).toString().split(",");

                            for (String n : names) {
                                listOfTabsSubSub.add(n);
                            }
                            // Both direct branches return after the first matching row. The '@'
                            // branch does not return, so each later row with the same key adds its
                            // names too.
                            return;

                        } else {
                            String singleName = GetGui.removeChars(simpleTextSubAr.get(c).get(column).toString());
                            listOfTabsSubSub.add(singleName);
                            return;

                        }

                    } else {

                        // Every '@' is removed, not only a leading one, and the remainder is the
                        // key passed to TextVar.getText.
                        String withoutLabel = simpleTextSubAr.get(c).get(1).replace("@", "");
                        ArrayList<String> texts = TextVar.getText(withoutLabel);
                        // Each text entry may itself be a comma list. Each piece is cleaned with
                        // removeChars and appended in order, so two entries "a,b" and "c" give
                        // three items.
                        for (int v = 0; v < texts.size(); v++) {
                            if (texts.get(v).contains(",")) {
                                String[] names = texts.get(v).split(",");

                                for (String n : names) {
                                    n = GetGui.removeChars(n);
                                    listOfTabsSubSub.add(n);
                                }

                            } else {
                                String singleName = GetGui.removeChars(texts.get(v));
                                listOfTabsSubSub.add(singleName);
                            }
                        }
                    }
                }
            }

        }


    }

    /**
     * Decides what a clicked tab opens. The scan stops at the first non-null findIndex result. If
     * no result is found, GetGuiSub3 opens. An empty result opens ModifyGui. An entry starting
     * with 'P' opens a plot and one starting with 'T' opens a table. Anything else is a comma list
     * of settings drawn into settingsLayout.
     */
    private void createScreen(CharSequence info, int position, String valueLabel, String tag) {
        listOfTabsSubSubModify.clear();

        LinearLayout.LayoutParams btnSpaceLabel = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int labelIds = 0; // Label IDs
        String valueReferenceMFF3 = "";
        // Assigned to the same container each time, which is how the static refresh and color
        // methods reach the views drawn below.
        settingsLayout = findViewById(R.id.homeSubTabs2);
        settingsLayout.setOrientation(LinearLayout.VERTICAL);


        String buttonText = (String) info;

        List<String> screenResult = new ArrayList<String  >();
        new TabVar();

        System.out.println("Looking for " + info + " " + position + " " + valueLabel + " " + tag + " ==> " + tabIndexes + "," + (position + 1));

        // The first branch builds its index only from tabIndexes and position, not from the row,
        // so every '@' row whose key contains tabIndexes repeats the same lookup until one returns
        // non-null.
        for (int i = 0; i < simpleTextSubAr.size(); i++) {

            // Keys are comma-joined positions. For tabIndexes "3,2" and position 0, the index is "3,2,1".
            if (simpleTextSubAr.get(i).get(1).contains("@") && simpleTextSubAr.get(i).get(0).contains(String.valueOf(tabIndexes))) {

                String index = "";
                index = tabIndexes + "," + (position + 1);
                screenResult = FindVariables.findIndex(index);
                System.out.println("11111 " + index + " " + screenResult);

                if (screenResult != null) {
                    System.out.println("11111 " + screenResult.size());
                    break;
                }
            }
            // This is a separate if, so a row can run the '@' branch, find null, and then be
            // tested here too. The "R71" test is an else of this test only.
            if (simpleTextSubAr.get(i).get(1).contains(buttonText)) {

                // Drops the last character of the key and appends the 1-based position and ",1".
                // For key "3,2,1" and position 1, the index is "3,2,2,1". Only the final character is
                // dropped, so a multi-digit last field would lose just one digit.
                String indexPrefix = simpleTextSubAr.get(i).get(0).substring(0, (simpleTextSubAr.get(i).get(0).length() - 1));
                String index = indexPrefix + (position + 1) + ",1";

                screenResult = FindVariables.findIndex(index);
                System.out.println("2222 " + index + " " + screenResult);

                if (screenResult != null) {
                    break;
                }
            } else if (simpleTextSubAr.get(i).get(1).contains("R71")) {

                // Same trimming as above, without the trailing ",1". For key "3,2,1" and position 0,
                // the index is "3,2,1". The "R71" marker is passed on to GetGuiSub3.
                String indexPrefix = simpleTextSubAr.get(i).get(0).substring(0, (simpleTextSubAr.get(i).get(0).length() - 1));
                String index = indexPrefix + (position + 1);

                screenResult = FindVariables.findIndex(index);
                // Set before the null check and never reset, so once an "R71" row is seen it is
                // still sent to GetGuiSub3 even if the scan ends without a result.
                valueReferenceMFF3 = "R71";
                if (screenResult != null) {
                    break;
                }

            }


        }

        // Returning here leaves settingsLayout and the tab list visibility untouched.
        if (screenResult == null) {
            System.out.println("GG2 goToSubSub " + screenResult);
            Intent goToSubSubSub = new Intent(this, GetGuiSub3.class);
            goToSubSubSub.putExtra("info", buttonText);
            // position here is the 0-based list position, not the 1-based value used inside the
            // keys.
            goToSubSubSub.putExtra("info2", position);
            goToSubSubSub.putExtra("info3", valueReferenceMFF3);
            startActivity(goToSubSubSub);
            return;
        }

        if (screenResult.size() == 0) {

            Intent modifyGui = new Intent(this, ModifyGui.class);
            modifyGui.putExtra("info", buttonText);
            modifyGui.putExtra("info2", position);
            modifyGui.putExtra("info3", valueLabel);
            modifyGui.putExtra("info4", tag);
            // Stored so that onResume refreshes this setting's label when ModifyGui returns.
            valueTagResumeSubSub = tag;

            startActivity(modifyGui);
            return;


        } else if (screenResult.get(2).toString().charAt(0) == 'P') {
            String settingsVarPlot = screenResult.get(2);
            String delimiter = ",";
            String mainPlot = "";
            String mainPlotSend = "";
            int mainPlotIndex;
            mainPlotIndex = screenResult.get(2).toString().indexOf(delimiter);
            String plotActiveLimits;
            String plotActivePosition = "";

            // mainPlot is set only when the list holds a comma, and then it is the first entry. A
            // lone plot variable therefore takes the else branch below.
            if (mainPlotIndex != -1) {
                mainPlot = settingsVarPlot.substring(0, mainPlotIndex);
            }

            String[] commasPlot = settingsVarPlot.split(",");
            for (String svPlot : commasPlot) {

                // Entries for which GetGui.containsVar is false are skipped. Of the type cases
                // below, only "P" changes any state used later.
                if (GetGui.containsVar(svPlot)) {

                    String prefixPlot = FindVariables.getVarType(svPlot);

                    switch (prefixPlot) {
                        case "T":
                            // Text Var
                            String.valueOf(TextVar.getText(svPlot));
                            break;
                        case "M":
                            // Button Var
                            String.valueOf(ButtonVar.getText(svPlot));
                            break;
                        case "S":
                            // Settings Var
                            String btnContent = String
                                    .valueOf(SettingsVar.getText(svPlot));
                            GetGui.removeChars(btnContent).equals("Active");
                            break;
                        case "P":
                            // Trace Var
                            PlotsVar plotsVar = new PlotsVar();
                            // The main plot, the first comma entry, also builds the trace grids.
                            // Each other plot entry takes the else branch and overwrites
                            // plotActivePosition and mainPlotSend, so with "P1,P2" the intent
                            // carries P2.
                            if (svPlot.equals(mainPlot)) {
                                mainPlotSend = svPlot;
                                plotActivePosition = PlotsVar.getPlotVariables(svPlot).get(1);

                                plotsVar.getTraces(svPlot);

                                plotActiveLimits = PlotsVar.getPlotVariables(svPlot).get(3);
                                System.out.println("GG2  IF PLOT" + plotActivePosition + " plotActiveLimits " + plotActiveLimits);
                                // Both multipliers are cleared before the limits are read. A plot
                                // whose limits have no comma therefore leaves them null instead of
                                // keeping the previous plot's scale.
                                PlotsVar.yMultiplyBy = null;
                                PlotsVar.xMultiplyBy = null;
                                if (plotActiveLimits.contains(",")) {
                                    int limitCounter = 0;
                                    String[] limits = plotActiveLimits.split(",");
                                    System.out.println("GG2 Limits " + limits + " **  " + plotActivePosition);
                                    // The first limit entry sets the X axis and every later entry
                                    // sets the Y axis. With three entries, the third overwrites
                                    // the Y values set by the second.
                                    for (String limit : limits) {
                                        if (limitCounter == 0) {
                                            ArrayList<String> xLimit = LimitVar.getText(limit);
                                            // getMultiplyby yields either an Integer or a Double,
                                            // and an Integer is widened so both fields always hold
                                            // a Double. This branch reads the unit key from
                                            // element 1 of the limit text, while the non-main
                                            // branch below reads element 0.
                                            if (!(UnitVar.getMultiplyby(xLimit.get(1)) instanceof Integer)) {
                                                PlotsVar.xMultiplyBy = (Double) UnitVar.getMultiplyby(xLimit.get(1));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(xLimit.get(1));
                                                PlotsVar.xMultiplyBy = (double) multby;
                                            }
                                            plotsVar.setXNumberOfDecimals(svPlot, xLimit.get(1));
                                            PlotsVar.setXAxisLimits(plotsVar.getPlotXlimit(svPlot));
                                        } else {
                                            ArrayList<String> yLimit = LimitVar.getText(limit);
                                            if (!(UnitVar.getMultiplyby(yLimit.get(1)) instanceof Integer)) {
                                                PlotsVar.yMultiplyBy = (Double) UnitVar.getMultiplyby(yLimit.get(1));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(yLimit.get(1));
                                                PlotsVar.yMultiplyBy = (double) multby;
                                            }
                                            PlotsVar.setYAxisLimits(plotsVar.getPlotYlimit(svPlot));
                                            plotsVar.setYNumberOfDecimals(svPlot, yLimit.get(1));
                                        }
                                        limitCounter = limitCounter + 1;
                                    }
                                } else {
                                    // the string didn't have ','
                                    System.out.println("Limit Else " + LimitVar.getTextLimits(plotActiveLimits));
                                }

                                PlotsVar.getPlotByteSize(plotActiveLimits);

                                List<String> plotStrings = new ArrayList<String  >();
                                String previousIndex = "";
                                // Adds one plot string per run of traces that share the part of
                                // their position before the first comma. Positions "1,1", "1,2",
                                // "2,1" give two strings, while "1,1", "2,1", "1,2" give three,
                                // since only neighbours are compared. Each position must contain a
                                // comma, or substring(0, -1) throws.
                                for (int x = 0; x < PlotsVar.guiPlotsArrayValue.size(); x++) {
                                    String tracePosition = PlotsVar.guiPlotsArrayValue.get(x).get(2);
                                    if (!tracePosition.substring(0, tracePosition.indexOf(",")).equals(previousIndex)) {
                                        plotStrings.add(PlotsVar.getPlotDotPositions(svPlot, tracePosition.substring(0, tracePosition.indexOf(",")), null));

                                    }
                                    previousIndex = tracePosition.substring(0, tracePosition.indexOf(","));
                                }
                                // Called before the grids are added. Each grid index g matches the
                                // order in plotStrings.
                                PlotsVar.checkGetPlotTraceGrid();
                                for (int g = 0; g < plotStrings.size(); g++) {
                                    PlotsVar.getPlotTraceGrid(plotStrings.get(g), g);
                                }

                            } else {
                                plotActivePosition = plotsVar.getPlotActivePosition(svPlot);
                                plotsVar.getTraces(svPlot);
                                // When element 3 is missing or the lookup throws, the active
                                // variables string is used as the limits instead.
                                try {
                                    plotActiveLimits = PlotsVar.getPlotVariables(svPlot).get(3);
                                } catch (Exception e) {
                                    plotActiveLimits = plotsVar.getPlotActiveVariables(svPlot);
                                }
                                mainPlotSend = svPlot;
                                PlotsVar.yMultiplyBy = null;
                                PlotsVar.xMultiplyBy = null;
                                if (plotActiveLimits.contains(",")) {
                                    int limitCounter = 0;
                                    String[] limits = plotActiveLimits.split(",");
                                    for (String limit : limits) {
                                        if (limitCounter == 0) {
                                            ArrayList<String> xLimit = LimitVar.getText(limit);
                                            if (!(UnitVar.getMultiplyby(xLimit.get(0)) instanceof Integer)) {
                                                PlotsVar.xMultiplyBy = (Double) UnitVar.getMultiplyby(xLimit.get(0));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(xLimit.get(0));
                                                PlotsVar.xMultiplyBy = (double) multby;
                                            }
                                            plotsVar.setXNumberOfDecimals(svPlot, xLimit.get(0));
                                            PlotsVar.setXAxisLimits(plotsVar.getPlotXlimit(svPlot));
                                        } else {
                                            ArrayList<String> yLimit = LimitVar.getText(limit);
                                            if (!(UnitVar.getMultiplyby(yLimit.get(0)) instanceof Integer)) {
                                                PlotsVar.yMultiplyBy = (Double) UnitVar.getMultiplyby(yLimit.get(0));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(yLimit.get(0));
                                                PlotsVar.yMultiplyBy = (double) multby;
                                            }
                                            PlotsVar.setYAxisLimits(plotsVar.getPlotYlimit(svPlot));
                                            plotsVar.setYNumberOfDecimals(svPlot, yLimit.get(0));
                                        }
                                        limitCounter = limitCounter + 1;
                                    }
                                }

                                PlotsVar.getPlotByteSize(plotActiveLimits);
                            }
                            break;

                        default:
                            break;

                    }

                }

            }

            // plotActivePosition and mainPlotSend stay empty strings when no entry of type "P" was
            // processed. infoActivity names this screen for PlotsActivity.
            Intent intent = new Intent(this, PlotsActivity.class);
            intent.putExtra("info", plotActivePosition);
            intent.putExtra("info2", mainPlotSend);
            intent.putExtra("infoActivity", "GetGuiSub2");
            startActivity(intent);

        } else if (screenResult.get(2).toString().charAt(0) == 'T') {

            String tableInfo = screenResult.get(2);
            System.out.println("IT IS A TABLE " + tableInfo);

            Intent intent = new Intent(this, TablesActivity.class);
            // The whole element 2 string, including its leading 'T', is passed on to
            // TablesActivity.
            intent.putExtra("info", tableInfo);
            intent.putExtra("infoActivity", "GetGuiSub2");
            startActivity(intent);

        } else {

            System.out.println("ES AQUI WEY");

            //List of values
            String settingsList = screenResult.get(3);

            // Empty pieces, such as the one after a trailing comma in "a,b,", are skipped by the
            // check below.
            String[] settingIds = settingsList.split(",");

            // One SettingsVar is reused for all lookups of this screen.
            SettingsVar finder = new SettingsVar();


            for (String settingId : settingIds) {

                if (!settingId.equals("")) {
                    String btnContent = finder.getSettingsText(settingId);
                    Button txt = new Button(this);
                    txt.setText(btnContent);
                    txt.setBackgroundColor(Color.TRANSPARENT);
                    txt.setTextColor(Color.WHITE);

                    //Define width of Button
                    Display display = getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();  // deprecated
                    // Sets the button to the display width in pixels, while the MATCH_PARENT
                    // layout params set afterwards also stretch it to the container.
                    txt.setWidth(width);

                    txt.setGravity(Gravity.BOTTOM);

                    txt.setPadding(20, 0, 0, 0);

                    // This tag ties the button to its label. modifyValues, onResume,
                    // onRefreshingData and onColorChange all locate views by the setting id stored
                    // here.
                    txt.setTag(settingId);

                    txt.setLayoutParams(btnSpaceLabel);
                    txt.setOnClickListener(modifyValues);


                    // Define TextView that holds information from var.
                    TextView labelValueTextView = new TextView(this);

                    labelValueTextView.setTextSize(20);
                    // labelIds advances only when a label is set successfully, so ids can repeat after a
                    // failure.
                    labelValueTextView.setId(labelIds);
                    labelValueTextView.setTag(settingId);
                    labelValueTextView.setTextColor(Color.LTGRAY);
                    labelValueTextView.setGravity(Gravity.LEFT);
                    labelValueTextView.setPadding(40, 0, 0, 10);
                    labelValueTextView.setBackgroundResource(R.drawable.textlines);
                    //Set Label
                    String labelValue;
                    try {
                        // The label text is the unit value with brackets removed, followed by the
                        // settings label. For example, a unit value "[12]" and label "V" give "12
                        // V". Any exception, including a null unit value, leaves the placeholder
                        // text.
                        if (GetGuiLabels.getUnitValue(settingId).toString().contains("[")) {
                            labelValue = GetGuiLabels.getUnitValue(settingId).toString().replace("[", "").replace("]", "") + " " + finder.getSettingsLabel(settingId);
                        } else {
                            labelValue = GetGuiLabels.getUnitValue(settingId).toString() + " " + finder.getSettingsLabel(settingId);
                        }
                        labelValueTextView.setText(labelValue);
                        labelIds++;
                    } catch (Exception e) {
                        System.out.println("Label Value " + e);
                        labelValueTextView.setText("labelValue exception");
                    }


                    String settingsValue, multiply, unitText;
                    List<String> foundVar = FindVariables.findVar(btnContent);
                    // If the name found for the button text contains "[", the setting is read
                    // under settingId itself. Otherwise it is read under the name in element 1.
                    if (foundVar.get(1).contains("[")) {
                        StoreValues.getValue(settingId);
                        settingsValue = finder.getSettingsValue(settingId);
                        multiply = finder.getSettingsMultiply(settingId).toString();
                        finder.getSettingsNumberOfDec(settingId);
                        unitText = finder.getSettingsLabel(settingId);
                        // An empty label falls back to the widget type, which the selector test
                        // below then checks for "Select" or "C".
                        if (unitText.equals("")) {
                            unitText = finder.getSettingsWidgetType(settingId);
                        }
                    } else {
                        StoreValues.getValue(foundVar.get(1));
                        settingsValue = finder.getSettingsValue(foundVar.get(1));
                        multiply = finder.getSettingsMultiply(foundVar.get(1)).toString();
                        finder.getSettingsNumberOfDec(foundVar.get(1));
                        unitText = finder.getSettingsLabel(foundVar.get(1));
                        if (unitText.equals("")) {
                            unitText = finder.getSettingsWidgetType(foundVar.get(1));
                        }
                    }

                    boolean selector = false;

                    //check and clean label multiplyby
                    multiply = multiply.replace("*", "");

                    // For a selector the hex value is not drawn as a number, and the label keeps
                    // the text built above.
                    if (unitText.equals("Select") || unitText.equals("C")) {
                        selector = true;
                    }

                    //Transform String to INT or DOUBLE
                    int multiplyInt = 0;
                    Double multiplyDouble = null;
                    // An integer multiplier such as "2" uses int math, and anything else, such as
                    // "0.5", is parsed as a double. A non-numeric string makes parseDouble throw,
                    // and nothing here catches it.
                    if (SettingsVar.isStringInteger(multiply.toString())) {
                        multiplyInt = Integer.parseInt(multiply.toString());
                    } else {
                        multiplyDouble = Double.parseDouble(multiply.toString());
                    }

                    //check if settingsValue if hex value
                    if (StoreValues.checkIsHex(settingsValue)) {
                        int labelValueInt = StoreValues.transformToDec(settingsValue);

                        if (!selector) {

                            if (multiplyDouble != null) {
                                Double valueD = Double.valueOf(multiplyDouble.doubleValue() * labelValueInt);

                                labelValueTextView.setText(Double.toString(valueD) + " " + unitText);
                            } else {
                                int valueI = labelValueInt * multiplyInt;
                                labelValueTextView.setText(Integer.toString(valueI) + " " + unitText);
                            }

                        }


                    }

                    // The label shares the button's listener, and modifyValues maps a label tap to
                    // its button through the tag.
                    labelValueTextView.setOnClickListener(modifyValues);


                    // Button first, then label, so each pair sits at an even and odd child index.
                    // onRefreshingData and onColorChange treat odd children as labels, and
                    // onResume reads the label at the index after the button.
                    settingsLayout.addView(txt);
                    settingsLayout.addView(labelValueTextView);
                }
            }
        }

        // Runs after the plot and table branches too, so the tab list is hidden whenever this
        // method returns normally. onResume's onBackPressed call relies on that to restore the
        // list.
        settingsLayout.setVisibility(LinearLayout.VISIBLE);
        tabsListViewSubSub.setVisibility(View.GONE);

        // Same rebuild as createHeaderSubSubTabsMenu, done inline. This local shadows the field
        // but refers to the same view.
        HorizontalScrollView gridContents = findViewById(R.id.gridViewTabs2);
        gridContents.removeAllViews();

        GridLayout gridLayout = new GridLayout(getApplicationContext());

        for (int h = 0; h < GetGuiSub2.tabsClickedVariables.size(); h++) {

            Button crumb = new Button(getApplicationContext());
            crumb.setText(GetGuiSub2.tabsClickedVariables.get(h) + "  > ");
            crumb.setTextColor(Color.LTGRAY);
            crumb.setBackgroundColor(Color.TRANSPARENT);
            crumb.setId(h);
            crumb.setOnClickListener(menuTabsClick);
            gridLayout.addView(crumb);

        }

        gridContents.addView(gridLayout);
        gridContents.setVisibility(HorizontalScrollView.VISIBLE);


    }

    /**
     * Starts ModifyGui with the tapped button's text and id, an empty value label and the setting
     * id. The id is kept so onResume can refresh that setting.
     */
    private void createScreenModify(String info, int position, String valueLabel, String tag) {
        Intent modifyGui = new Intent(this, ModifyGui.class);
        modifyGui.putExtra("info", info);
        modifyGui.putExtra("info2", position);
        modifyGui.putExtra("info3", valueLabel);
        modifyGui.putExtra("info4", tag);
        valueTagResumeSubSub = tag;

        startActivity(modifyGui);
    }

    /**
     * Runs whenever this screen returns to the front. It retargets the Bluetooth handler, and if
     * ModifyGui reports changed values it recomputes the edited setting's text and writes it into
     * the label after the matching button. Returning from a plot or table calls onBackPressed,
     * which brings the tab list back because createScreen hid it before those activities started.
     */
    public void onResume() {
        synchronized (this) {

            super.onResume();
            System.out.println("RESUME GG3");

            // The handler is created once, and later resumes point the existing one at this
            // instance.
            if (mHandler == null) {
                mHandler = new BluetoothResponseHandler(this);
            } else {
                mHandler.setTarget(this);

            }

            monitorON = true;

            // On resume re-set var value
            SettingsVar svRefresh = new SettingsVar();
            String settingsValue = "", multiply = "", unitText = "";



            String unitToFill = unitToReplace;
            System.out.println("On resume GG2.- " + unitToFill + " -- " + valueToReplace + " .Setting. " + valueTagResumeSubSub + " .setting to replace. " + settingToReplace + " .changed. " + ModifyGui.wereValuesChanged);

            if (SharedData.comingFromModify) {
                try {
                    // Waits 200 ms on the main thread before reading values after ModifyGui.
                    // Clearing the flag means only the first resume after ModifyGui waits.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SharedData.comingFromModify = false;
            }


            // With no change reported, only the plot and table returns are handled and the labels
            // stay as drawn.
            if (!ModifyGui.wereValuesChanged) {

                if (comingFromPlot) {
                    onBackPressed();
                    comingFromPlot = false;
                }
                if (TablesActivity.comingFromTable) {
                    onBackPressed();
                    TablesActivity.comingFromTable = false;
                }
                return;
            }

            if (comingFromPlot) {
                onBackPressed();
                comingFromPlot = false;
            }
            if (TablesActivity.comingFromTable) {
                onBackPressed();
                TablesActivity.comingFromTable = false;
            }

            String valueText = "";
            String widget = "";
            Double multiplyDouble = null;
            int multiplyInt = 0;

            int labelValueInt = 0;
            Double valueD = Double.valueOf(0.0);

            // Only NullPointerException is caught, which stops the computation partway and keeps
            // whatever valueText and unitText hold. A NumberFormatException from parseDouble is
            // not caught here.
            try {
                settingsValue = svRefresh.getSettingsValue(valueTagResumeSubSub);
                multiply = svRefresh.getSettingsMultiply(valueTagResumeSubSub).toString();
                multiply = multiply.replace("*", "");
                int nDecimals = svRefresh.getSettingsNumberOfDec(valueTagResumeSubSub);
                unitText = svRefresh.getSettingsLabel(valueTagResumeSubSub);
                widget = svRefresh.getSettingsWidgetType(valueTagResumeSubSub);

                //Is value Hex or not
                boolean settingsIsHex = StoreValues.checkIsHex(settingsValue);
                if (settingsIsHex) {
                    labelValueInt = StoreValues.transformToDec(settingsValue);
                } else {
                    valueText = settingsValue;
                }
                System.out.println("settingsValue = " + settingsValue + " =>  labelValueInt " + labelValueInt + " vtp " + valueText+ " labelMultiply "+ multiply+" selector "+unitText+" Widget "+widget);

                if (SettingsVar.isStringInteger(multiply.toString())) {
                    multiplyInt = Integer.parseInt(multiply.toString());
                } else {
                    multiplyDouble = Double.parseDouble(multiply.toString());
                }


                // valueText is still empty only when the stored value was hex. It then becomes decoded
                // value times multiplier. For example, a decoded 25 with multiplier "0.1" gives
                // "2.5". A non-hex value is shown as stored.
                if (valueText.equals("")) {
                    if (multiplyDouble != null) {
                        valueD = Double.valueOf(multiplyDouble.doubleValue() * labelValueInt);
                        valueText = Double.toString(valueD.doubleValue());
                    } else {
                        int valueI = multiplyInt * labelValueInt;
                        valueText = Integer.toString(valueI);
                    }
                }

                // Cuts or pads digits after the point to nDecimals without rounding. "3.14159"
                // with 2 decimals becomes "3.14", and "2.5" with 2 becomes "2.50".
                if (valueText.contains(".")) {

                    //decimal number on receive
                    int decimalPlaces = valueText.length() - (valueText.indexOf(".") + 1);


                    if (decimalPlaces > nDecimals) {
                        valueText = valueText.substring(0, (valueText.indexOf(".") + 1 + nDecimals));
                    } else if (decimalPlaces < nDecimals) {
                        for (int i = decimalPlaces; i < nDecimals; i++) {
                            valueText = valueText + "0";
                        }

                    }
                }

                // For widget types containing 'C', the shown value is valueToReplace and the unit
                // is the setting's label, not the computed number.
                if (widget.contains("C")) {
                    valueText = valueToReplace;
                    unitToFill = unitText;
                }

            } catch (NullPointerException e) {

            }


            //Accede al contenedor general del texto
            LinearLayout homeSubTabs = findViewById(R.id.homeSubTabs2);

            //Accede a cada una de sus partes
            for (int i = 0; i < homeSubTabs.getChildCount(); i++) {

                try {
                    // A child with no tag throws and is caught per child, so the search moves on
                    // to the next one.
                    boolean sameId = homeSubTabs.getChildAt(i).getTag().toString().equals(settingToReplace);
                    if (sameId) {
                        System.out.println("Children ID " + homeSubTabs.getChildAt(i).getTag() + " vtp " + valueText + " unitMulInt " + unitText+" settingsValue "+settingsValue);
                        // The button is a TextView subclass and comes before its label, so the
                        // first match is the button and i + 1 is its label.
                        if (homeSubTabs.getChildAt(i) instanceof TextView) {
                            // The label follows its button
                            TextView labelView = (TextView) homeSubTabs.getChildAt(i + 1);

                            // When no unit was set from unitToReplace or the 'C' case, the
                            // setting's label is used.
                            if (unitToFill.equals("")) {
                                unitToFill = unitText;
                            }


                            if (widget.contains("C")) {
                                // If Selector
                                String textForC = svRefresh.getSettingsRightLabelSelect(settingToReplace, Integer.parseInt(settingsValue));
                                Object textOfSelect = GetGuiLabels.getUnitValue(settingToReplace);
                                if (textOfSelect != null) {
                                    labelView.setText(textOfSelect.toString().replace("[", "").replace("]", "") + " " + svRefresh.getSettingsLabel(settingToReplace));
                                } else {
                                    labelView.setText(textForC + " " + svRefresh.getSettingsLabel(settingToReplace));
                                }

                            } else {
                                labelView.setText(valueText + " " + unitToFill);
                            }
                            break;
                        } else if (homeSubTabs.getChildAt(i) instanceof Spinner) {
                            Spinner spinner = (Spinner) homeSubTabs.getChildAt(i);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception on GetGuiSub Resume," + e);
                }
            }


        }

    }

    /**
     * Back first closes the alerts panel if it is shown. From the tab list it pops one crumb and
     * leaves the activity. From a settings screen it pops one crumb, clears the undo and redo
     * history, greys their icons and returns to the tab list.
     */
    public void onBackPressed() {

        LinearLayout llalertsLinearLayout = findViewById(R.id.alertsLinearLayout);
        if (llalertsLinearLayout.getVisibility() == View.VISIBLE) {
            llalertsLinearLayout.setVisibility(View.GONE);
        } else {

            if (tabsListViewSubSub.getVisibility() == View.VISIBLE) {
                //one less onClick a tab
                GetGui.tabsClickedVariables.remove(GetGui.tabsClickedVariables.size() - 1);
                super.onBackPressed();
            } else {
                //Delete the last onClick tab
                if (GetGui.tabsClickedVariables.size() > 0) {
                    GetGui.tabsClickedVariables.remove(GetGui.tabsClickedVariables.size() - 1);
                }
                if (ModifyGui.undoSettings != null) {
                    ModifyGui.undoSettings.clear();
                    ModifyGui.redoSettings.clear();
                }
                undoing.setIcon(R.drawable.undogray);
                redoing.setIcon(R.drawable.redogray);
                refreshAnimationForced();

                // Rebuilt after the pop so the header drops the settings screen's crumb.
                createHeaderSubSubTabsMenu();

                LinearLayout homeSubTabs = findViewById(R.id.homeSubTabs2);
                homeSubTabs.setVisibility(View.GONE);
                tabsListViewSubSub.setVisibility(View.VISIBLE);

                LinearLayout subTabs = findViewById(R.id.homeSubTabs2);
                // Same container as homeSubTabs. Removing its children means the next createScreen
                // starts with a button at index 0.
                subTabs.removeAllViews();
            }
        }
    }

    /**
     * Recomputes every setting label in settingsLayout from the current stored values, using the
     * same hex decoding, multiplier and decimal rules as onResume. Labels are updated through a
     * Handler on the main looper, so the text is set on the main thread whichever thread calls
     * this. It does nothing until a settings screen has been drawn.
     */
    public static void onRefreshingData() {
        Double scaledDouble = Double.valueOf(0.0);

        SettingsVar sv = new SettingsVar();

        // Decoded hex value of the current child
        int labelValueInt = 0;

        if(settingsLayout != null) {

            //Accede a cada una de sus partes
            for (int i = 0; i < settingsLayout.getChildCount(); i++) {

                try {
                    int multiplyInt = 0;

                    // Buttons are TextViews as well, so values are computed for buttons too. Only
                    // the odd-index check further down limits the text update to labels.
                    if (settingsLayout.getChildAt(i) instanceof TextView) {

                        TextView childTextView = (TextView) settingsLayout.getChildAt(i);
                        String value = childTextView.getTag().toString();


                        int nDecimals = sv.getSettingsNumberOfDec(value);

                        String labelMultiply, valueText;
                        String newVal = sv.getSettingsValue(value);
                        labelMultiply = sv.getSettingsMultiply(value).toString();
                        labelMultiply = labelMultiply.replace("*", "");
                        Double multiplyDouble = null;

                        boolean isHex = StoreValues.checkIsHex(newVal);
                        if (isHex) {
                            labelValueInt = StoreValues.transformToDec(newVal);
                        } else {
                            labelValueInt = 0;
                        }


                        //Get Value
                        if (SettingsVar.isStringInteger(labelMultiply.toString())) {
                            // Same choice as in createScreen: an integer string uses int math, and
                            // anything else goes through parseDouble. A failure is caught per
                            // child below.
                            multiplyInt = Integer.parseInt(labelMultiply.toString());
                        } else {
                            multiplyDouble = Double.parseDouble(labelMultiply.toString());
                        }

                        // When the value is not hex, labelValueInt is 0.
                        if(multiplyDouble != null) {
                            scaledDouble = Double.valueOf(multiplyDouble.doubleValue() * labelValueInt);
                            valueText = Double.toString(scaledDouble);
                        }else {
                            valueText = Integer.toString(multiplyInt * labelValueInt);
                        }

                        if (valueText.contains(".")) {
                            //decimal number on receive
                            int decimalPlaces = valueText.length() - (valueText.indexOf(".") + 1);


                            if (decimalPlaces > nDecimals) {
                                valueText = valueText.substring(0, (valueText.indexOf(".") + 1 + nDecimals));
                            } else if (decimalPlaces < nDecimals) {
                                for (int n = decimalPlaces; n < nDecimals; n++) {
                                    valueText = valueText + "0";
                                }

                            }
                        }


                        // valueText and labelValueInt are reassigned, so they cannot be captured
                        // by the Runnable directly. These copies are effectively final.
                        String valueToRefresh = valueText;
                        String finalValue = value;
                        int rawValue = labelValueInt;


                        // Depends on button and label pairs alternating from index 0, so every odd
                        // index is a label.
                        if ((i & 1) == 0) {
                            System.out.println("Even");
                        } else {
                            final TextView labelView = (TextView) settingsLayout.getChildAt(i);

                            System.out.println("Odd " + labelView.getText() + " finalValue " + finalValue + " finalVTP " + valueToRefresh);

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    //check if its a Selector
                                    if (sv.getSettingsLabel(finalValue).equals("Select")) {
                                        // If Selector
                                        System.out.println("Selector " + sv.getSettingsRightLabelSelect(finalValue, rawValue));
                                        // The text is looked up by the raw value, not the scaled
                                        // one.
                                        labelView.setText(sv.getSettingsRightLabelSelect(finalValue, rawValue) + " " + sv.getSettingsLabel(finalValue));

                                    } else if (sv.getSettingsWidgetType(finalValue).contains("C")) {
                                        // For a 'C' widget, a non-null unit value with brackets
                                        // stripped is preferred over the text looked up from the
                                        // raw value.
                                        String textforC = sv.getSettingsRightLabelSelect(finalValue, rawValue);
                                        Object unitValue = GetGuiLabels.getUnitValue(finalValue);
                                        if (unitValue != null) {
                                            labelView.setText(unitValue.toString().replace("[", "").replace("]", "") + " " + sv.getSettingsLabel(finalValue));
                                        } else {
                                            labelView.setText(textforC + " " + sv.getSettingsLabel(finalValue));
                                        }
                                    } else { // Value Not Selector
                                        // The scaled value text is followed by the settings label,
                                        // for example "2.50 V".
                                        labelView.setText(valueToRefresh + " " + sv.getSettingsLabel(finalValue));
                                    }
                                }
                            });

                        }


                    }
                } catch (Exception e) {
                    // An exception skips only this child, and the loop goes on with the rest.
                    System.out.println("onRefreshingData Exception, " + e);
                }
            }

        }
    }

    /**
     * Applies the color only to the label whose tag equals variableToChange, posted to the main
     * thread. Spinners get a background color directly. The first exception returns false and the
     * remaining children are skipped. When settingsLayout is null, the result is true.
     */
    public static boolean onColorChange(int colorInput) {

        SettingsVar sv = new SettingsVar();

        if(settingsLayout != null) {

            //Accede a cada una de sus partes
            for (int i = 0; i < settingsLayout.getChildCount(); i++) {

                try {
                    if (settingsLayout.getChildAt(i) instanceof TextView) {

                        TextView childTextView = (TextView) settingsLayout.getChildAt(i);
                        String value = childTextView.getTag().toString();
                        // Copied so the Runnable can capture it.
                        String finalValue = value;
                        if ((i & 1) == 0) {
                        } else {
                            // Only the label whose tag equals variableToChange is recolored, and
                            // other labels keep their colors.
                            if (childTextView.getTag().toString().equals(variableToChange)) {
                                final TextView labelView = (TextView) settingsLayout.getChildAt(i);

                                // The color is applied later on the main thread, so the method can
                                // return true before the label changes.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sv.getSettingsLabel(finalValue).equals("Select")) {
                                            // If Selector
                                            labelView.setTextColor(colorInput);

                                        } else { // Value Not Selector
                                            labelView.setTextColor(colorInput);
                                        }
                                    }
                                });
                            }

                        }


                    }else if(settingsLayout.getChildAt(i) instanceof Spinner) {
                        Spinner spinner = (Spinner) settingsLayout.getChildAt(i);
                        spinner.setBackgroundColor(colorInput);
                    }
                } catch (Exception e) {
                    System.out.println("Exception on Refreshing data, " + e);
                    return false;
                }
            }

        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // runningActivities counts started activities across the app. A count of 0 before the
        // increment means the app is returning to the foreground. It then cancels a pending
        // disconnect, and reconnects if the link is down.
        if (SharedData.runningActivities == 0) {
            // App enters foreground

            if (connector != null && !isConnected()) {
                //Reconnect to unit only if its not background
                System.out.println("it should reconnect here GetGuiSub2");
                // Starts a reconnect and cancels any pending disconnect. The subtitle and toast
                // tell the user to wait while the unit reconnects.
                connector.connect();
                timerDisconnect.cancel();
                getSupportActionBar().setSubtitle("Searching...");
                Toast.makeText(this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();

            } else if (isConnected()) {
                //Stop Timer here if is running
                timerDisconnect.cancel();
            }
        }
        // Incremented after the check, so a count of 0 still identifies the first activity to
        // start.
        SharedData.runningActivities++;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs before the decrement, on every stop, not only when the app goes to the background.
        SharedData.freeMemory();
        SharedData.runningActivities--;
        // Reaching 0 means no activity is in the foreground, unless this screen is only being
        // recreated. The timer will stop the connector unless onStart cancels it first.
        if (SharedData.runningActivities == 0 && !isChangingConfigurations()) {
            // App enters background.
            // Set Timer here tha will close the connection

            if (connector != null) {
                System.out.println("it should disconnect here GetGuiSub2");
                // Set here at the start of the countdown and again when the timer finishes.
                isInBackground = true;
                //Start Timer here to automaticly disconnect
                timerDisconnect.start();

            }
        }
    }

}
