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

public class GetGuiSub2 extends DeviceControlActivity {

    /**
     * Static so that onRefreshingData and onColorChange can reach the settings screen.
     * createScreen fills it in pairs: the Button goes at an even index and its value label at the
     * next odd index. Both carry the same tag. The static methods and onResume rely on this order.
     */
    public static LinearLayout ll3;
    /**
     * At class load these take the same list objects as GetGui's static fields, not copies, so
     * clear() and remove() here also change what GetGui sees. GetGui.tabsClickedVariables and
     * tabsClickedVariables are used interchangeably below.
     */
    public static ArrayList<List<String>> simpleTextSubAr = GetGui.simpleTextSubAr;
    public static ArrayList<String> tabsClickedVariables = GetGui.tabsClickedVariables;
    public static Stack<String> gui2UndoSettings;
    public static Stack<String> gui2RedoSettings;
    public static String settingToReplace = "";
    public static String valueToReplace = "";
    public static String unitToReplace = "";
    public static String unitToMultiply = "";
    public static String value = "";
    public static String value2 = "";
    public static int value3 = 0;
    public static int tabRow2 = 2;
    public static String valueTagResumeSubSub = "";
    public ListView listOfTabsxSubSub;
    ArrayAdapter<String> adapterSubSub;
    HorizontalScrollView gridContents;
    public ArrayList<String> listOfTabsSubSub = new ArrayList<String  >();
    public ArrayList<String> listOfTabsSubSubModify = new ArrayList<String  >();
    /**
     * Pushes the clicked tab name onto the shared breadcrumb before building its screen. arg2 is
     * the list position, which createScreen turns into a 1-based index.
     */
    private final AdapterView.OnItemClickListener tabSelectedSubSub = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            TextView tv = (TextView) v;
            CharSequence info = tv.getText();

            // Checking if expandable group clicked is not empty
            if (info != null) {
                tabsClickedVariables.add(info.toString());

                String valueLabel = "";
                createScreen(info, arg2, valueLabel, "");

            }
        }
    };
    /**
     * HOME empties the shared lists, opens GetGui and finishes this activity. Any other breadcrumb
     * pops the last entry. If the settings view is showing, it returns to the tab list; otherwise
     * it goes back.
     */
    View.OnClickListener menuTabsClick = new View.OnClickListener() {
        public void onClick(View v) {
            Button button = (Button) v;
            String buttonText = button.getText().toString();
            int id = button.getId();

            if (buttonText.contains("HOME")) {
                Intent myIntent = new Intent(GetGuiSub2.this, GetGui.class);
                System.out.println("ON HOME = " + simpleTextSubAr);
                tabsClickedVariables.clear();
                simpleTextSubAr.clear();
                listOfTabsSubSub.clear();
                GetGuiSub2.this.startActivity(myIntent);
                GetGuiSub2.this.finish();
            } else {

                System.out.println("GO TO == ==  " + v + " - " + buttonText);

                try {
                    // Guarded so that an empty breadcrumb is not popped.
                    if (GetGui.tabsClickedVariables.size() > 0) {
                        GetGui.tabsClickedVariables.remove(GetGui.tabsClickedVariables.size() - 1);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
                createHeaderSubSubTabsMenu();


                LinearLayout homeLL = (LinearLayout) findViewById(R.id.homeSubTabs2);
                if (homeLL.getVisibility() == View.VISIBLE) {
                    homeLL.setVisibility(View.GONE);
                    listOfTabsxSubSub.setVisibility(View.VISIBLE);

                    LinearLayout ll2 = (LinearLayout) findViewById(R.id.homeSubTabs2);
                    ll2.removeAllViews();
                } else {
                    GetGuiSub2.super.onBackPressed();
                }

            }
        }
    };
    public boolean wasClickOnLabel = false;
    View.OnClickListener modifyValues = new View.OnClickListener() {

        public void onClick(View v) {
            Button button = new Button(getApplicationContext());

            System.out.println("Compare Tags2 " + v.getTag());

            // Button is tested before TextView because every Button is also a TextView. Swapping
            // the order would send button clicks into the label search.
            if (v instanceof Button) {
                button = (Button) v;
                wasClickOnLabel = true;
            } else if (v instanceof TextView) {

                // A label click is resolved to the Button with the same tag. If none matches, the
                // placeholder Button created above is used, so buttonText is empty and id is
                // View.NO_ID.
                for (int i = 0; i < ll3.getChildCount(); i++) {

                    System.out.println("LL3 " + ll3.getChildAt(i));

                    try {

                        //Comparar el tag del text de var con tag de boton
                        if (ll3.getChildAt(i).getTag().toString().equals(v.getTag().toString()) && ll3.getChildAt(i) instanceof Button) {
                            System.out.println("Button Found " + ll3.getChildAt(i));
                            button = ((Button) ll3.getChildAt(i));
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


            // The tag of the clicked view is passed rather than the Button's. Both were set to the
            // same setting name in createScreen.
            createScreenModify(buttonText, id, valueLabel, v.getTag().toString());

        }
    };


    /**
     * Runs for SharedData.timeToDisconnect ms with 1 s ticks. It is started in onStop when no
     * activity is running and cancelled in onStart if still connected.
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


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);

        setContentView(R.layout.gui_main_sub2);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.footer_tablet,
                null);
        getWindow().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        listOfTabsxSubSub = (ListView) findViewById(R.id.expandableListViewTabsSub2);
        gridContents = (HorizontalScrollView) findViewById(R.id.gridViewTabs2);

        // get intent data
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Kept in static fields because createScreen later reads value2. Without extras, the
            // values from the previous instance stay.
            value = extras.getString("info");
            value2 = extras.getString("info2");
            value3 = extras.getInt("info3");

        }

        // The tab names are built before the adapter is created, so the adapter shows them on
        // first layout.
        createHeaderSubSubTabsMenu();
        createTabsSub(value, value2, value3);

        adapterSubSub = new ArrayAdapter<String  >(this,
                android.R.layout.simple_list_item_1, listOfTabsSubSub);
        listOfTabsxSubSub.setAdapter(adapterSubSub);
        listOfTabsxSubSub.setOnItemClickListener(tabSelectedSubSub);

        createButtons();

        // Undo and redo history from an earlier modify screen does not carry over into this one.
        if (ModifyGui.undoSettings != null) {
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
     * Rebuilds the breadcrumb row from tabsClickedVariables. Each button's id is its index in that
     * list. The old row is removed first so entries do not repeat.
     */
    private void createHeaderSubSubTabsMenu() {

        GridLayout gridLayout = new GridLayout(getApplicationContext());

        gridContents.removeAllViews();

        for (int h = 0; h < GetGuiSub2.tabsClickedVariables.size(); h++) {

            Button x = new Button(getApplicationContext());
            x.setText(GetGuiSub2.tabsClickedVariables.get(h) + "  > ");
            x.setTextColor(Color.LTGRAY);
            x.setId(h);
            x.setBackgroundColor(Color.TRANSPARENT);
            x.setOnClickListener(menuTabsClick);
            gridLayout.addView(x);

        }

        gridContents.addView(gridLayout);
        gridContents.setVisibility(View.VISIBLE);

    }

    /**
     * info is not read. realIndex is arg2 plus ",1", e.g. "3,2" gives "3,2,1". value3 picks the
     * column and must be a valid index into the matching row.
     */
    private void createTabsSub(String info, String arg2, int value3) {
        listOfTabsSubSub.clear();
        int tab = value3;
        int push = 1;
        String realIndex = arg2 + "," + push;

        if (simpleTextSubAr.size() != 0) {
            for (int c = 0; c < simpleTextSubAr.size(); c++) {
                List<String> actual = simpleTextSubAr.get(c);

                if (actual.get(0).equals(realIndex)) {

                    if (!simpleTextSubAr.get(c).get(1).contains("@")) {

                        //check for comma (multiple values)
                        if (simpleTextSubAr.get(c).get(tab).contains(",")) {
                            // Comma-separated names are added as they are. Only the single-name
                            // case below goes through removeChars.
                            String[] names = simpleTextSubAr.get(c).get(tab).toString().split(",");

                            for (String n : names) {
                                listOfTabsSubSub.add(n);
                            }
                            // Only the first matching plain row is used. Rows marked with '@' do
                            // not return, so several can append names.
                            return;

                        } else {
                            String tabx = GetGui.removeChars(simpleTextSubAr.get(c).get(tab).toString());
                            listOfTabsSubSub.add(tabx);
                            return;

                        }

                    } else {

                        String withoutLabel = simpleTextSubAr.get(c).get(1).replace("@", "");
                        ArrayList<String> test22 = TextVar.getText(withoutLabel);
                        for (int v = 0; v < test22.size(); v++) {
                            if (test22.get(v).contains(",")) {
                                String[] names = test22.get(v).split(",");

                                for (String n : names) {
                                    n = GetGui.removeChars(n);
                                    listOfTabsSubSub.add(n);
                                }

                            } else {
                                String tabx = GetGui.removeChars(test22.get(v));
                                listOfTabsSubSub.add(tabx);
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
     * of settings drawn into ll3.
     */
    private void createScreen(CharSequence info, int arg, String valueLabel, String tag) {
        listOfTabsSubSubModify.clear();

        String info2 = value2;

        LinearLayout.LayoutParams btnSpaceLabel = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int t = 0; // Label IDs
        String valueRefereceMFF3 = "";
        ll3 = (LinearLayout) findViewById(R.id.homeSubTabs2);
        ll3.setOrientation(LinearLayout.VERTICAL);


        String str = (String) info;

        List<String> mf = new ArrayList<String  >();
        new TabVar();

        System.out.println("Looking for " + info + " " + arg + " " + valueLabel + " " + tag + " ==> " + value2 + "," + (arg + 1));

        for (int i = 0; i < simpleTextSubAr.size(); i++) {

            // Keys are comma-joined positions. For value2 "3,2" and arg 0, the index is "3,2,1".
            if (simpleTextSubAr.get(i).get(1).contains("@") && simpleTextSubAr.get(i).get(0).contains(String.valueOf(value2))) {

                String index = "";
                index = value2 + "," + (arg + 1);
                mf = FindVariables.findIndex(index);
                System.out.println("11111 " + index + " " + mf);

                if (mf != null) {
                    System.out.println("11111 " + mf.size());
                    break;
                }
            }
            if (simpleTextSubAr.get(i).get(1).contains(str)) {

                // Drops the last character of the key and appends the 1-based position and ",1".
                // For key "3,2,1" and arg 1, the index is "3,2,2,1". Only the final character is
                // dropped, so a multi-digit last field would lose just one digit.
                String mfCompressed = simpleTextSubAr.get(i).get(0).substring(0, (simpleTextSubAr.get(i).get(0).length() - 1));
                String index = mfCompressed + (arg + 1) + ",1";

                mf = FindVariables.findIndex(index);
                System.out.println("2222 " + index + " " + mf);

                if (mf != null) {
                    break;
                }
            } else if (simpleTextSubAr.get(i).get(1).contains("R71")) {

                // Same trimming as above, without the trailing ",1". For key "3,2,1" and arg 0,
                // the index is "3,2,1". The "R71" marker is passed on to GetGuiSub3.
                String mfCompressed = simpleTextSubAr.get(i).get(0).substring(0, (simpleTextSubAr.get(i).get(0).length() - 1));
                String index = mfCompressed + (arg + 1);

                mf = FindVariables.findIndex(index);
                valueRefereceMFF3 = "R71";
                if (mf != null) {
                    break;
                }

            }


        }

        // Returning here leaves ll3 and the tab list visibility untouched.
        if (mf == null) {
            System.out.println("GG2 goToSubSub " + mf);
            Intent getSubSubSub = new Intent(this, GetGuiSub3.class);
            getSubSubSub.putExtra("info", str);
            getSubSubSub.putExtra("info2", arg);
            getSubSubSub.putExtra("info3", valueRefereceMFF3);
            startActivity(getSubSubSub);
            return;
        }

        if (mf.size() == 0) {

            Intent ModifyGui = new Intent(this, ModifyGui.class);
            ModifyGui.putExtra("info", str);
            ModifyGui.putExtra("info2", arg);
            ModifyGui.putExtra("info3", valueLabel);
            ModifyGui.putExtra("info4", tag);
            valueTagResumeSubSub = tag;

            startActivity(ModifyGui);
            return;


        } else if (mf.get(2).toString().charAt(0) == 'P') {
            String inputStr = mf.get(2);
            String delimiter = ",";
            String candidate = "";
            String candidateSend = "";
            int found;
            found = mf.get(2).toString().indexOf(delimiter);
            String plotActiveLimits;
            String plotActivePoisition = "";

            // candidate is set only when the list holds a comma, and then it is the first entry. A
            // lone plot variable therefore takes the else branch below.
            if (found != -1) {
                candidate = inputStr.substring(0, found);
            }

            String[] arr = inputStr.split(",");
            for (String subStr : arr) {

                if (GetGui.containsVar(subStr)) {

                    String ch = FindVariables.getVarType(subStr);

                    switch (ch) {
                        case "T":
                            // Text Var
                            String.valueOf(TextVar.getText(subStr));
                            break;
                        case "M":
                            // Button Var
                            String.valueOf(ButtonVar.getText(subStr));
                            break;
                        case "S":
                            // Settings Var
                            String btnContent = String
                                    .valueOf(SettingsVar.getText(subStr));
                            GetGui.removeChars(btnContent).equals("Active");
                            break;
                        case "P":
                            // Trace Var
                            PlotsVar px = new PlotsVar();
                            if (subStr.equals(candidate)) {
                                candidateSend = subStr;
                                plotActivePoisition = PlotsVar.getPlotVariables(subStr).get(1);

                                px.getTraces(subStr);

                                plotActiveLimits = PlotsVar.getPlotVariables(subStr).get(3);
                                System.out.println("GG2  IF PLOT" + plotActivePoisition + " plotActiveLimits " + plotActiveLimits);
                                PlotsVar.yMultiplyBy = null;
                                PlotsVar.xMultiplyBy = null;
                                if (plotActiveLimits.contains(",")) {
                                    int limitCounter = 0;
                                    String[] limits = plotActiveLimits.split(",");
                                    System.out.println("GG2 Limits " + limits + " **  " + plotActivePoisition);
                                    // The first limit is the X axis. Every later limit is applied
                                    // as Y, so with more than two limits the last one decides Y.
                                    for (String limit : limits) {
                                        if (limitCounter == 0) {
                                            ArrayList<String> xLimit = LimitVar.getText(limit);
                                            if (!(UnitVar.getMultiplyby(xLimit.get(1)) instanceof Integer)) {
                                                PlotsVar.xMultiplyBy = (Double) UnitVar.getMultiplyby(xLimit.get(1));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(xLimit.get(1));
                                                PlotsVar.xMultiplyBy = (double) multby;
                                            }
                                            px.setXNumberOfDecimals(subStr, xLimit.get(1));
                                            PlotsVar.setXAxisLimits(px.getPlotXlimit(subStr));
                                        } else {
                                            ArrayList<String> yLimit = LimitVar.getText(limit);
                                            if (!(UnitVar.getMultiplyby(yLimit.get(1)) instanceof Integer)) {
                                                PlotsVar.yMultiplyBy = (Double) UnitVar.getMultiplyby(yLimit.get(1));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(yLimit.get(1));
                                                PlotsVar.yMultiplyBy = (double) multby;
                                            }
                                            PlotsVar.setYAxisLimits(px.getPlotYlimit(subStr));
                                            px.setYNumberOfDecimals(subStr, yLimit.get(1));
                                        }
                                        limitCounter = limitCounter + 1;
                                    }
                                } else {
                                    // the string didn't have ','
                                    System.out.println("Limit Else " + LimitVar.getTextLimits(plotActiveLimits));
                                }

                                PlotsVar.getPlotByteSize(plotActiveLimits);

                                List<String> positions = new ArrayList<String  >();
                                String ff = "";
                                // Collects one dot position per distinct prefix, the text before
                                // the first comma. Only adjacent duplicates are collapsed:
                                // "A,1","A,2","B,1" gives A then B. Every element 2 must contain a
                                // comma, or substring(0, -1) throws.
                                for (int x = 0; x < PlotsVar.guiPlotsArrayValue.size(); x++) {
                                    String value = PlotsVar.guiPlotsArrayValue.get(x).get(2);
                                    if (!value.substring(0, value.indexOf(",")).equals(ff)) {
                                        positions.add(PlotsVar.getPlotDotPositions(subStr, value.substring(0, value.indexOf(",")), null));

                                    }
                                    ff = value.substring(0, value.indexOf(","));
                                }
                                // Called before the grids are added. Each grid index g matches the
                                // order in positions.
                                PlotsVar.checkGetPlotTraceGrid();
                                for (int g = 0; g < positions.size(); g++) {
                                    PlotsVar.getPlotTraceGrid(positions.get(g), g);
                                }

                            } else {
                                plotActivePoisition = px.getPlotActivePosition(subStr);
                                px.getTraces(subStr);
                                try {
                                    plotActiveLimits = PlotsVar.getPlotVariables(subStr).get(3);
                                } catch (Exception e) {
                                    plotActiveLimits = px.getPlotActiveVariables(subStr);
                                }
                                candidateSend = subStr;
                                // These are static, so they are reset first. Otherwise a plot with
                                // no comma-separated limits would keep the scale of the previous
                                // plot.
                                PlotsVar.yMultiplyBy = null;
                                PlotsVar.xMultiplyBy = null;
                                if (plotActiveLimits.contains(",")) {
                                    int limitCounter = 0;
                                    String[] limits = plotActiveLimits.split(",");
                                    for (String limit : limits) {
                                        if (limitCounter == 0) {
                                            ArrayList<String> xLimit = LimitVar.getText(limit);
                                            // getMultiplyby may return an Integer, which cannot be
                                            // cast straight to Double. It is widened through int
                                            // instead.
                                            if (!(UnitVar.getMultiplyby(xLimit.get(0)) instanceof Integer)) {
                                                PlotsVar.xMultiplyBy = (Double) UnitVar.getMultiplyby(xLimit.get(0));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(xLimit.get(0));
                                                PlotsVar.xMultiplyBy = (double) multby;
                                            }
                                            px.setXNumberOfDecimals(subStr, xLimit.get(0));
                                            PlotsVar.setXAxisLimits(px.getPlotXlimit(subStr));
                                        } else {
                                            ArrayList<String> yLimit = LimitVar.getText(limit);
                                            if (!(UnitVar.getMultiplyby(yLimit.get(0)) instanceof Integer)) {
                                                PlotsVar.yMultiplyBy = (Double) UnitVar.getMultiplyby(yLimit.get(0));
                                            } else {
                                                int multby = (int) UnitVar.getMultiplyby(yLimit.get(0));
                                                PlotsVar.yMultiplyBy = (double) multby;
                                            }
                                            PlotsVar.setYAxisLimits(px.getPlotYlimit(subStr));
                                            px.setYNumberOfDecimals(subStr, yLimit.get(0));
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

            Intent intent = new Intent(this, PlotsActivity.class);
            intent.putExtra("info", plotActivePoisition);
            intent.putExtra("info2", candidateSend);
            intent.putExtra("infoActivity", "GetGuiSub2");
            startActivity(intent);

        } else if (mf.get(2).toString().charAt(0) == 'T') {

            String tableInfo = mf.get(2);
            System.out.println("IT IS A TABLE " + tableInfo);

            Intent intent = new Intent(this, TablesActivity.class);
            intent.putExtra("info", tableInfo);
            intent.putExtra("infoActivity", "GetGuiSub2");
            startActivity(intent);

        } else {

            System.out.println("ES AQUI WEY");

            //List of values
            String settingsList = mf.get(3);

            String[] valores = settingsList.split(",");

            SettingsVar finder = new SettingsVar();


            for (String valor : valores) {

                // Empty entries, such as from a trailing comma, produce no button or label.
                if (!valor.equals("")) {
                    String btnContent = finder.getSettingsText(valor);
                    Button txt = new Button(this);
                    txt.setText(btnContent);
                    txt.setBackgroundColor(Color.TRANSPARENT);
                    txt.setTextColor(Color.WHITE);

                    //Define width of Button
                    Display display = getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();  // deprecated
                    txt.setWidth(width);

                    txt.setGravity(Gravity.BOTTOM);

                    txt.setPadding(20, 0, 0, 0);

                    txt.setTag(valor);

                    txt.setLayoutParams(btnSpaceLabel);
                    txt.setOnClickListener(modifyValues);


                    // Define TextView that holds information from var.
                    TextView labelValueTextView = new TextView(this);

                    labelValueTextView.setTextSize(20);
                    // t advances only when a label is set successfully, so ids can repeat after a
                    // failure.
                    labelValueTextView.setId(t);
                    labelValueTextView.setTag(valor);
                    labelValueTextView.setTextColor(Color.LTGRAY);
                    labelValueTextView.setGravity(Gravity.LEFT);
                    labelValueTextView.setPadding(40, 0, 0, 10);
                    labelValueTextView.setBackgroundResource(R.drawable.textlines);
                    //Set Label
                    String labelValue;
                    try {
                        if (GetGuiLabels.getUnitValue(valor).toString().contains("[")) {
                            // Unit text is shown without brackets, e.g. "[5]" becomes "5".
                            labelValue = GetGuiLabels.getUnitValue(valor).toString().replace("[", "").replace("]", "") + " " + finder.getSettingsLabel(valor);
                        } else {
                            labelValue = GetGuiLabels.getUnitValue(valor).toString() + " " + finder.getSettingsLabel(valor);
                        }
                        labelValueTextView.setText(labelValue);
                        t++;
                    } catch (Exception e) {
                        System.out.println("Label Value " + e);
                        labelValueTextView.setText("labelValue exception");
                    }


                    String settingsValue, uMultiply, unitMulSelector;
                    List<String> ltxt = FindVariables.findVar(btnContent);
                    // If the name found for the button text contains "[", the setting is read
                    // under valor itself. Otherwise it is read under the name in element 1.
                    if (ltxt.get(1).contains("[")) {
                        StoreValues.getValue(valor);
                        settingsValue = finder.getSettingsValue(valor);
                        uMultiply = finder.getSettingsMultiply(valor).toString();
                        finder.getSettingsNumberOfDec(valor);
                        unitMulSelector = finder.getSettingsLabel(valor);
                        if (unitMulSelector.equals("")) {
                            unitMulSelector = finder.getSettingsWidgetType(valor);
                        }
                    } else {
                        StoreValues.getValue(ltxt.get(1));
                        settingsValue = finder.getSettingsValue(ltxt.get(1));
                        uMultiply = finder.getSettingsMultiply(ltxt.get(1)).toString();
                        finder.getSettingsNumberOfDec(ltxt.get(1));
                        unitMulSelector = finder.getSettingsLabel(ltxt.get(1));
                        if (unitMulSelector.equals("")) {
                            unitMulSelector = finder.getSettingsWidgetType(ltxt.get(1));
                        }
                    }

                    boolean selector = false;

                    //check and clean label multiplyby
                    uMultiply = uMultiply.replace("*", "");

                    if (unitMulSelector.equals("Select") || unitMulSelector.equals("C")) {
                        selector = true;
                    }

                    //Transform String to INT or DOUBLE
                    int intSettingsValue = 0;
                    Double doubleSettingsValue = null;
                    if (SettingsVar.isStringInteger(uMultiply.toString())) {
                        intSettingsValue = Integer.parseInt(uMultiply.toString());
                    } else {
                        doubleSettingsValue = Double.parseDouble(uMultiply.toString());
                    }

                    //check if settingsValue if hex value
                    if (StoreValues.checkIsHex(settingsValue)) {
                        int intC = StoreValues.transformToDec(settingsValue);

                        if (!selector) {

                            if (doubleSettingsValue != null) {
                                Double valueD = Double.valueOf(doubleSettingsValue.doubleValue() * intC);

                                labelValueTextView.setText(Double.toString(valueD) + " " + unitMulSelector);
                            } else {
                                int valueI = intC * intSettingsValue;
                                labelValueTextView.setText(Integer.toString(valueI) + " " + unitMulSelector);
                            }

                        }


                    }

                    labelValueTextView.setOnClickListener(modifyValues);


                    // Button first, label second. This order is what makes the even and odd
                    // pairing hold.
                    ll3.addView(txt);
                    ll3.addView(labelValueTextView);
                }
            }
        }

        ll3.setVisibility(LinearLayout.VISIBLE);
        listOfTabsxSubSub.setVisibility(View.GONE);

        HorizontalScrollView gridContents = (HorizontalScrollView) findViewById(R.id.gridViewTabs2);
        gridContents.removeAllViews();

        GridLayout gridLayout = new GridLayout(getApplicationContext());

        for (int h = 0; h < GetGuiSub2.tabsClickedVariables.size(); h++) {

            Button x = new Button(getApplicationContext());
            x.setText(GetGuiSub2.tabsClickedVariables.get(h) + "  > ");
            x.setTextColor(Color.LTGRAY);
            x.setBackgroundColor(Color.TRANSPARENT);
            x.setId(h);
            x.setOnClickListener(menuTabsClick);
            gridLayout.addView(x);

        }

        gridContents.addView(gridLayout);
        gridContents.setVisibility(HorizontalScrollView.VISIBLE);


    }

    /**
     * valueTagResumeSubSub records which setting was opened, so onResume can refresh its label
     * afterwards.
     */
    private void createScreenModify(String info, int arg, String valueLabel, String tag) {
        Intent modifyGui = new Intent(this, ModifyGui.class);
        modifyGui.putExtra("info", info);
        modifyGui.putExtra("info2", arg);
        modifyGui.putExtra("info3", valueLabel);
        modifyGui.putExtra("info4", tag);
        valueTagResumeSubSub = tag;

        startActivity(modifyGui);
    }

    /**
     * Refreshes the label of the setting just edited in ModifyGui. When nothing changed, it only
     * unwinds a plot or table return and stops.
     */
    public void onResume() {
        synchronized (this) {

            super.onResume();
            System.out.println("RESUME GG3");

            // An existing handler is retargeted at this activity so Bluetooth responses update
            // this screen.
            if (mHandler == null) {
                mHandler = new BluetoothResponseHandler(this);
            } else {
                mHandler.setTarget(this);

            }

            monitorON = true;

            // On resume re-set var value
            SettingsVar svRefresh = new SettingsVar();
            String settingsValue = "", uMultiply = "", unitMulSelector = "";



            String unitToFill = unitToReplace;
            System.out.println("On resume GG2.- " + unitToFill + " -- " + valueToReplace + " .Setting. " + valueTagResumeSubSub + " .setting to replace. " + settingToReplace + " .changed. " + ModifyGui.wereValuesChanged);

            if (SharedData.comingFromModify) {
                try {
                    // Blocks the UI thread for 200 ms before the stored values are read.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SharedData.comingFromModify = false;
            }


            if (!ModifyGui.wereValuesChanged) {

                // Returning from a plot or table pops back to the tab list through onBackPressed.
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

            String vtp = "";
            String selector = "";
            Double uMultiplyDouble = null;
            int uMultiplyInt = 0;

            int labelValueSub = 0;
            Double valueD = Double.valueOf(0.0);

            try {
                settingsValue = svRefresh.getSettingsValue(valueTagResumeSubSub);
                uMultiply = svRefresh.getSettingsMultiply(valueTagResumeSubSub).toString();
                uMultiply = uMultiply.replace("*", "");
                int nd = svRefresh.getSettingsNumberOfDec(valueTagResumeSubSub);
                unitMulSelector = svRefresh.getSettingsLabel(valueTagResumeSubSub);
                selector = svRefresh.getSettingsWidgetType(valueTagResumeSubSub);

                //Is value Hex or not
                boolean settingsIsHex = StoreValues.checkIsHex(settingsValue);
                if (settingsIsHex) {
                    labelValueSub = StoreValues.transformToDec(settingsValue);
                } else {
                    vtp = settingsValue;
                }
                System.out.println("settingsValue = " + settingsValue + " =>  labelValueInt " + labelValueSub + " vtp " + vtp+ " labelMultiply "+ uMultiply+" selector "+unitMulSelector+" Widget "+selector);

                if (SettingsVar.isStringInteger(uMultiply.toString())) {
                    uMultiplyInt = Integer.parseInt(uMultiply.toString());
                } else {
                    uMultiplyDouble = Double.parseDouble(uMultiply.toString());
                }


                // vtp is still empty only when the stored value was hex. It then becomes decoded
                // value times multiplier. For example, a decoded 25 with multiplier "0.1" gives
                // "2.5". A non-hex value is shown as stored.
                if (vtp.equals("")) {
                    if (uMultiplyDouble != null) {
                        valueD = Double.valueOf(uMultiplyDouble.doubleValue() * labelValueSub);
                        vtp = Double.toString(valueD.doubleValue());
                    } else {
                        int valueI = uMultiplyInt * labelValueSub;
                        vtp = Integer.toString(valueI);
                    }
                }

                if (vtp.contains(".")) {

                    //decimal number on receive
                    int d = vtp.length() - (vtp.indexOf(".") + 1);


                    if (d > nd) {
                        vtp = vtp.substring(0, (vtp.indexOf(".") + 1 + nd));
                    } else if (d < nd) {
                        for (int i = d; i < nd; i++) {
                            vtp = vtp + "0";
                        }

                    }
                }

                // For "C" widgets, the value text comes from ModifyGui's valueToReplace and the
                // unit from the settings label.
                if (selector.contains("C")) {
                    vtp = valueToReplace;
                    unitToFill = unitMulSelector;
                }

            } catch (NullPointerException e) {

            }


            //Accede al contenedor general del texto
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.homeSubTabs2);

            //Accede a cada una de sus partes
            for (int i = 0; i < ll1.getChildCount(); i++) {

                try {
                    // The Button comes before its label and is also a TextView, so it is the first
                    // match. That is why the label is taken from i + 1.
                    boolean sameId = ll1.getChildAt(i).getTag().toString().equals(settingToReplace);
                    if (sameId) {
                        System.out.println("Children ID " + ll1.getChildAt(i).getTag() + " vtp " + vtp + " unitMulInt " + unitMulSelector+" settingsValue "+settingsValue);
                        if (ll1.getChildAt(i) instanceof TextView) {
                            // The label follows its button
                            TextView myAwesomeTextView = (TextView) ll1.getChildAt(i + 1);

                            if (unitToFill.equals("")) {
                                unitToFill = unitMulSelector;
                            }


                            if (selector.contains("C")) {
                                // If Selector
                                String textForC = svRefresh.getSettingsRightLabelSelect(settingToReplace, Integer.parseInt(settingsValue));
                                Object textOfSelect = GetGuiLabels.getUnitValue(settingToReplace);
                                if (textOfSelect != null) {
                                    myAwesomeTextView.setText(textOfSelect.toString().replace("[", "").replace("]", "") + " " + svRefresh.getSettingsLabel(settingToReplace));
                                } else {
                                    myAwesomeTextView.setText(textForC + " " + svRefresh.getSettingsLabel(settingToReplace));
                                }

                            } else {
                                myAwesomeTextView.setText(vtp + " " + unitToFill);
                            }
                            break;
                        } else if (ll1.getChildAt(i) instanceof Spinner) {
                            Spinner mySpinnerTextView = (Spinner) ll1.getChildAt(i);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception on GetGuiSub Resume," + e);
                }
            }


        }

    }

    /**
     * An open alerts panel is closed first. With the tab list showing, one breadcrumb entry is
     * popped and the activity is left. With settings showing, undo and redo are cleared and the
     * view returns to the tab list.
     */
    public void onBackPressed() {

        LinearLayout llalertsLinearLayout = (LinearLayout) findViewById(R.id.alertsLinearLayout);
        if (llalertsLinearLayout.getVisibility() == View.VISIBLE) {
            llalertsLinearLayout.setVisibility(View.GONE);
        } else {

            if (listOfTabsxSubSub.getVisibility() == View.VISIBLE) {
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
                    // Cleared only when undoSettings is not null. The undo and redo stacks are
                    // assumed to exist together.
                    ModifyGui.redoSettings.clear();
                }
                undoing.setIcon(R.drawable.undogray);
                redoing.setIcon(R.drawable.redogray);
                refreshAnimationForced();

                createHeaderSubSubTabsMenu();

                LinearLayout homeLL = (LinearLayout) findViewById(R.id.homeSubTabs2);
                homeLL.setVisibility(View.GONE);
                listOfTabsxSubSub.setVisibility(View.VISIBLE);

                LinearLayout ll2 = (LinearLayout) findViewById(R.id.homeSubTabs2);
                ll2.removeAllViews();
            }
        }
    }

    public static void onRefreshingData() {
        Double valueX = Double.valueOf(0.0);

        SettingsVar sv = new SettingsVar();

        // Decoded hex value of the current child
        int newValueInt = 0;

        if(ll3 != null) {

            //Accede a cada una de sus partes
            for (int i = 0; i < ll3.getChildCount(); i++) {

                try {
                    int uMultiplyInt = 0;

                    if (ll3.getChildAt(i) instanceof TextView) {

                        TextView txChild = (TextView) ll3.getChildAt(i);
                        String value = txChild.getTag().toString();


                        int nDecimals = sv.getSettingsNumberOfDec(value);

                        String labelMultiply, vtp;
                        String newVal = sv.getSettingsValue(value);
                        labelMultiply = sv.getSettingsMultiply(value).toString();
                        labelMultiply = labelMultiply.replace("*", "");
                        Double newValueDouble = null;

                        boolean isHex = StoreValues.checkIsHex(newVal);
                        if (isHex) {
                            newValueInt = StoreValues.transformToDec(newVal);
                        } else {
                            newValueInt = 0;
                        }


                        //Get Value
                        if (SettingsVar.isStringInteger(labelMultiply.toString())) {
                            uMultiplyInt = Integer.parseInt(labelMultiply.toString());
                        } else {
                            newValueDouble = Double.parseDouble(labelMultiply.toString());
                        }

                        // When the value is not hex, newValueInt is 0.
                        if(newValueDouble != null) {
                            valueX = Double.valueOf(newValueDouble.doubleValue() * newValueInt);
                            vtp = Double.toString(valueX);
                        }else {
                            vtp = Integer.toString(uMultiplyInt * newValueInt);
                        }

                        if (vtp.contains(".")) {
                            //decimal number on receive
                            int d = vtp.length() - (vtp.indexOf(".") + 1);


                            if (d > nDecimals) {
                                vtp = vtp.substring(0, (vtp.indexOf(".") + 1 + nDecimals));
                            } else if (d < nDecimals) {
                                for (int ii = d; ii < nDecimals; ii++) {
                                    vtp = vtp + "0";
                                }

                            }
                        }


                        String valueToRefresh = vtp;
                        String finalValue = value;
                        int rawValue = newValueInt;


                        // Button extends TextView, so the buttons at even indexes also pass the
                        // instanceof check above. Only the odd children, the value labels, are
                        // rewritten.
                        if ((i & 1) == 0) {
                            System.out.println("Even");
                        } else {
                            final TextView myAwesomeTextView = (TextView) ll3.getChildAt(i);

                            System.out.println("Odd " + myAwesomeTextView.getText() + " finalValue " + finalValue + " finalVTP " + valueToRefresh);

                            // Posting keeps setText on the main thread whatever thread calls this
                            // method. An exception thrown inside run() happens later on the main
                            // looper, outside the surrounding try.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    //check if its a Selector
                                    if (sv.getSettingsLabel(finalValue).equals("Select")) {
                                        // If Selector
                                        System.out.println("Selector " + sv.getSettingsRightLabelSelect(finalValue, rawValue));
                                        // The text is looked up by the raw value, not the scaled
                                        // one.
                                        myAwesomeTextView.setText(sv.getSettingsRightLabelSelect(finalValue, rawValue) + " " + sv.getSettingsLabel(finalValue));

                                    } else if (sv.getSettingsWidgetType(finalValue).contains("C")) {
                                        String textforC = sv.getSettingsRightLabelSelect(finalValue, rawValue);
                                        Object x = GetGuiLabels.getUnitValue(finalValue);
                                        if (x != null) {
                                            myAwesomeTextView.setText(x.toString().replace("[", "").replace("]", "") + " " + sv.getSettingsLabel(finalValue));
                                        } else {
                                            myAwesomeTextView.setText(textforC + " " + sv.getSettingsLabel(finalValue));
                                        }
                                    } else { // Value Not Selector
                                        myAwesomeTextView.setText(valueToRefresh + " " + sv.getSettingsLabel(finalValue));
                                    }
                                }
                            });

                        }


                    }
                } catch (Exception e) {
                    System.out.println("onRefreshingData Exception, " + e);
                }
            }

        }
    }

    /**
     * Applies the color only to the label whose tag equals variableToChange, posted to the main
     * thread. Spinners get a background color directly. The first exception returns false and the
     * remaining children are skipped. When ll3 is null, the result is true.
     */
    public static boolean onColorChange(int colorInput) {

        SettingsVar sv = new SettingsVar();

        if(ll3 != null) {

            //Accede a cada una de sus partes
            for (int i = 0; i < ll3.getChildCount(); i++) {

                try {
                    if (ll3.getChildAt(i) instanceof TextView) {

                        TextView txChild = (TextView) ll3.getChildAt(i);
                        String value = txChild.getTag().toString();
                        String finalValue = value;
                        if ((i & 1) == 0) {
                        } else {
                            if (txChild.getTag().toString().equals(variableToChange)) {
                                final TextView myAwesomeTextView = (TextView) ll3.getChildAt(i);

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sv.getSettingsLabel(finalValue).equals("Select")) {
                                            // If Selector
                                            myAwesomeTextView.setTextColor(colorInput);

                                        } else { // Value Not Selector
                                            myAwesomeTextView.setTextColor(colorInput);
                                        }
                                    }
                                });
                            }

                        }


                    }else if(ll3.getChildAt(i) instanceof Spinner) {
                        Spinner myAwesomeTextView = (Spinner) ll3.getChildAt(i);
                        myAwesomeTextView.setBackgroundColor(colorInput);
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
                connector.connect();
                timerDisconnect.cancel();
                getSupportActionBar().setSubtitle("Searching...");
                Toast.makeText(this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();

            } else if (isConnected()) {
                //Stop Timer here if is running
                timerDisconnect.cancel();
            }
        }
        // Incremented after the check above, and paired with the decrement in onStop.
        SharedData.runningActivities++;
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedData.freeMemory();
        SharedData.runningActivities--;
        // Reaching 0 means no activity is in the foreground, unless this screen is only being
        // recreated. The timer will stop the connector unless onStart cancels it first.
        if (SharedData.runningActivities == 0 && !isChangingConfigurations()) {
            // App enters background.
            // Set Timer here tha will close the connection

            if (connector != null) {
                System.out.println("it should disconnect here GetGuiSub2");
                isInBackground = true;
                //Start Timer here to automaticly disconnect
                timerDisconnect.start();

            }
        }
    }

}
