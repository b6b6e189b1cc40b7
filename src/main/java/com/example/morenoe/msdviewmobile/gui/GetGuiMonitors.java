/*
 * Shows live values for a user-chosen set of monitor codes. Each code gets a text row and also a
 * gauge, green box or blue box that can be dragged. On create it reads the saved selection, then
 * walks the grid rows to build one checkbox and one set of hidden views per code. The static
 * checkedMonitors list decides which views are visible, and every checkbox or option action edits
 * that list and re-syncs visibility. The static updateValues slices incoming hex strings into
 * singleMonitorValues through transformHashMap, then refreshMonitor scales, formats and writes
 * each value into the text row and the matching gauge or box. On stop, drag positions and the
 * checked list go to the default shared preferences and are read back on the next create.
 */
package com.example.morenoe.msdviewmobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.interfaces.GaugeView;
import com.example.morenoe.msdviewmobile.interfaces.NonFocusingScrollView;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.variables.MonitorVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;
import com.example.morenoe.msdviewmobile.variables.TextVar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Uses the inherited fields cont, onMonitors, monitorValues, undoing and redoing, none of which
 * this class declares; most view and selection fields are static so the static update methods
 * reach the views of the latest instance.
 */
public class GetGuiMonitors extends DeviceControlActivity {
    /**
     * Holds the list object StoreValues.valGridArray referred to when this class was loaded, so a
     * later reassignment of that field is not seen here while changes to the list itself are;
     * column 1 of each row is the comma list of codes read by createMonitorForDialog.
     */
    public static ArrayList<List<String>> monitorItemsValues = StoreValues.valGridArray;
    /**
     * Aliased the same way from StoreVariables.guiMonitors; transformHashMap reads column 1 of
     * each row as a monitor code and relies on row order, because one hex string is sliced across
     * consecutive rows.
     */
    public static ArrayList<List<String>> monitorItems = StoreVariables.guiMonitors;
    /**
     * Re-bound on each onCreate: monitorDisplayView holds one horizontal text row per code and is
     * put into displayItems once by onOkMonitors, monitorsSelection is the checkbox panel, and
     * monitorOptions is the long-press panel for gauges.
     */
    public static LinearLayout monitorsSelection, monitorsCKSelectionList, monitorDisplayView, monitorGaugesView, monitorsSelectedList, monitorOptions, displayItems;
    public AlertDialog.Builder monitorBuilder;
    public static int numberOfGauges =0;
    /**
     * Monitor definition lookups (text, unit label, dial type, position, scale, limits) shared by
     * every instance and by the static update methods; it is created wherever it may still be
     * null.
     */
    public static MonitorVar monVar;
    /**
     * Code of the gauge last long-pressed, built as "M" plus the container id; it is what
     * hideMonitor removes from checkedMonitors.
     */
    public String displayToHide;
    /**
     * True when a saved selection was found: boxes then start unchecked and only saved codes get
     * checked; otherwise every code starts checked and is added to checkedMonitors.
     */
    public boolean loadMonitor=false;
    public static StringBuilder bytesTest = new StringBuilder();
    /**
     * Ordered codes currently shown; visibility of every row, gauge and box follows membership
     * here, and onStop saves the list. Most adds check contains first, but loadCheckedMonitors
     * adds saved codes without that check.
     */
    public static List<String> checkedMonitors = new ArrayList<String>();
    /**
     * Codes checked since the last OK or cancel, so onCancelMonitors can take them back out of
     * checkedMonitors; onCheckboxClicked adds without a contains check, so a box checked twice can
     * appear twice.
     */
    public static List<String> cancelCheckedMonitors = new ArrayList<String>();
    public static boolean allUnchecked[] = {true};
    public static TextView it, itBox;
    public static GaugeView itGauge;
    public static Button buttonGauges;
    /**
     * Maps each code to its slice of the packet hex string; transformHashMap writes it and
     * refreshMonitor reads it, and a code keeps its last slice until a new one overwrites it.
     */
    public static Map<String, String> singleMonitorValues = new HashMap<String, String>();
    /**
     * Entries of the form code;x,y; ;flag, built in onStop from mapOfMonitorsProperties and handed
     * to preferences and to monVar.
     */
    public static Set<String> mPositions=new HashSet();
    /**
     * Maps a code to "x,y; ;flag". The builders put the start position with an empty flag. Drags
     * put the new position with flag 1 for blue boxes, or with 1 or 0 for gauges depending on
     * whether the code is checked.
     */
    public static Map<String,String>mapOfMonitorsProperties=new HashMap();
    /**
     * Set at the end of onCreate to the latest instance.
     */
    public static Activity monitorsActivity;
    public static ViewGroup displayItemsGauges;
    public static NonFocusingScrollView gaugesLayoutScrollVer;

    /**
     * Name and value widths of the text rows: half and a fifth of the display width, so 1080
     * pixels gives 540 and 216.
     */
    public int finalWidth = 0;
    public int finalValueWidth = 0;
    public int width =0;
    public int height =0;
    /**
     * Time of the previous ACTION_DOWN on any gauge; one field serves all gauges, so two quick
     * taps on different gauges also count as a double tap.
     */
    private long previousTouchTime = 0;
    private long previousTouchTimeOnBB = 0;
    private long  thisTouchTime;
    private long thisTouchTimeBB;
    /**
     * Finger position minus the view's margins at touch down, so each move sets margin to finger
     * minus delta and the grab point stays under the finger; shared by every draggable view.
     */
    private int _xDelta;
    private int _yDelta;
    /**
     * Raw finger position at the latest gauge touch down, compared with _finalxDelta and
     * _finalyDelta (the last MOVE position) to get movex and movey.
     */
    private int _initialxDelta;
    private int _initialyDelta;
    private int _finalxDelta;
    private int _finalyDelta;
    /**
     * Set once the current gauge press has been taken as a double tap or long press, so the
     * delayed short-click handler from ACTION_UP does nothing.
     */
    private boolean clickHandled = false;
    private long buttonHeldTime;
    public int gaugeIndex = 0;
    /**
     * A long press opens the gauge options only when neither movex nor movey exceeds 30 pixels;
     * otherwise the press counts as a drag.
     */
    public boolean isMoving = true;
    public double movex = 0;
    public double movey = 0;
    /**
     * Platform double-tap and long-press timeouts in milliseconds, read once when the instance is
     * created.
     */
    private long DOUBLE_CLICK_INTERVAL = ViewConfiguration.getDoubleTapTimeout();
    private long LONG_HOLD_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * Rebuilt by every buildGaugesView call, so it holds the detector of the last gauge built and
     * stays null until a gauge exists; touchListener needs it set.
     */
    private GestureDetector mDetector;

    /**
     * Click handler of every code checkbox. onOkMonitors runs after the lists change and clears
     * cancelCheckedMonitors, so each click is committed at once. When an uncheck leaves
     * checkedMonitors empty, the activity finishes.
     */
    View.OnClickListener onCheckboxClicked = new View.OnClickListener() {
        String checkBoxText = "";
        String checkBoxTag = "";
        @Override
        public void onClick(View v) {
            CheckBox b = (CheckBox) v;
            checkBoxText = b.getText().toString();
            // The tag is the monitor code; the text is only the display name.
            checkBoxTag = (String) b.getTag();
            if (b.isChecked()) {
                if (!checkedMonitors.contains(checkBoxTag)) {
                    checkedMonitors.add(checkedMonitors.size(), checkBoxTag);
                }
                cancelCheckedMonitors.add(cancelCheckedMonitors.size(), checkBoxTag);
            } else {
                // The tag is a String, so remove(Object) runs and drops only the first equal
                // entry.
                checkedMonitors.remove(checkBoxTag);
                cancelCheckedMonitors.remove(checkBoxTag);
            }
            buildMonitorCheckedViews();
            onOkMonitors(null);
        }
    };

    /**
     * Hands every event to mDetector, whose MyGestureListener returns true from onDown so the
     * detector keeps following the gesture; the detector's result becomes this listener's result.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            return mDetector.onTouchEvent(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gui_monitors);
        LayoutInflater inflater = getLayoutInflater();

        // The footer is added over the whole window, in addition to the content layout, with
        // MATCH_PARENT in both directions.
        View footer = inflater.inflate(R.layout.footer_tablet, null);
        this.getWindow().addContentView(footer, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Opening this screen drops the GUI editor's undo and redo history and greys out both menu
        // icons; this is skipped when that history was never created.
        if (ModifyGui.undoSettings != null) {
            ModifyGui.undoSettings.clear();
            ModifyGui.redoSettings.clear();
            undoing.setIcon(R.drawable.undogray);
            redoing.setIcon(R.drawable.redogray);
        }
        onMonitors = true;

        initializeLayouts();
        createButtons();
        // checkedMonitors is static, so without this clear the previous instance's codes would
        // stay and loaded codes would be added a second time.
        checkedMonitors.clear();
        loadMonitor = loadCheckedMonitors();
        createMonitorForDialog();
        buildMonitorCheckedViews();

        monitorsActivity = this;

    }

    @Override
    public void onResume() {
        onMonitors = true;
        super.onResume();
    }


    /**
     * Re-binds the static view fields to this instance's layout and creates fresh containers; it
     * must run before any builder adds views.
     */
    private void initializeLayouts() {
        monitorsSelection = findViewById(R.id.mainMonitorsSelectionDialog);
        monitorsCKSelectionList = findViewById(R.id.monitorsSelectionCheckBoxes);
        monitorsSelectedList = findViewById(R.id.monitorsSelectedList);
        monitorOptions = findViewById(R.id.monitorOptions);
        displayItems = findViewById(R.id.monitors);
        displayItemsGauges = findViewById(R.id.gaugesLayout);
        gaugesLayoutScrollVer = findViewById(R.id.gaugesLayoutScrollVer);
        gaugesLayoutScrollVer.setEnableScrolling(true);
        buttonGauges= findViewById(R.id.buttonGauges);
        // A fresh text container for each instance replaces the static one, while monVar is kept
        // across instances until a new unit's read (StoreVariables.changeUnit) empties its maps.
        monitorDisplayView = new LinearLayout(this);
        monitorDisplayView.setOrientation(LinearLayout.VERTICAL);

        monitorGaugesView = new LinearLayout(this);
        monitorGaugesView.setOrientation(LinearLayout.VERTICAL);
        if (monVar == null || MonitorVar.unitMonitors.isEmpty()) {
            monVar = new MonitorVar();
        }

        // A long press on empty space in the gauge area opens the selection panel.
        displayItemsGauges.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectMonitorBtClick(null);
                return true;
            }


        });
    }

    /**
     * Each row's column 1 is a comma list of monitor codes. Every code gets a checkbox, checked when
     * the code is in the saved choice, or checked for every code when no choice was saved.
     */
    private void createMonitorForDialog() {
        final LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Final aliases so the inner listener can capture the layout and the master box.
        final LinearLayout layoutCH = layout;
        final CheckBox mainCheckBox = new CheckBox(this);
        // Fires on any change of the master box, including setChecked calls made from code, and
        // then checks or unchecks every box in this layout.
        mainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheckboxClickedAll(layoutCH, mainCheckBox);
            }
        });
        mainCheckBox.setText("Select all/ Unselect All");
        mainCheckBox.setAllCaps(true);
        layout.addView(mainCheckBox);

        if (monVar == null) {
            monVar = new MonitorVar();
        }

        for (int i = 0; i < monitorItemsValues.size(); i++) {
            // Each row must have at least two columns, or get(1) throws IndexOutOfBoundsException.
            final String[] monitorVars = monitorItemsValues.get(i).get(1).split(",");
            // Restarts at 0 for every row, so checkbox ids are unique only within one row.
            int checkBoxId = 0;
            String monitorItem="";
            for (final String c : monitorVars) {
                // A token with either bracket is treated as a range entry; all other tokens are
                // single codes used as they stand, tag included.
                if (!c.contains("[") && !c.contains("]")) {
                    monitorItem = monVar.getMonitorText(c);
                    CheckBox cb = new CheckBox(this);
                    cb.setText(monitorItem);
                    cb.setTag(c);
                    cb.setId(checkBoxId);
                    // setChecked does not call click listeners, so onCheckboxClicked never runs
                    // while the list is being built.
                    cb.setChecked(!loadMonitor);
                    // Without a saved choice every code is shown, each listed once.
                    if (!loadMonitor && !checkedMonitors.contains(c)) {
                        checkedMonitors.add(checkedMonitors.size(),c);
                    }
                    cb.setTextColor(Color.LTGRAY);
                    cb.setTypeface(Typeface.DEFAULT_BOLD);
                    // The box is checked when c is in the list.
                    for (int j = 0; j < checkedMonitors.size(); j++) {
                        if (checkedMonitors.get(j) != null) {
                            if (checkedMonitors.get(j).toString().equals(c)) {
                                cb.setSelected(true);
                                cb.setChecked(true);
                            }
                        } else {
                            // A null entry stands for the master box (see onCheckboxClickedAll).
                            // Checking the master box here fires its listener, which checks the
                            // boxes already in the layout; the current box is not added yet.
                            mainCheckBox.setChecked(true);
                        }
                    }
                    cb.setOnClickListener(onCheckboxClicked);

                    layout.addView(cb);
                    checkBoxId++;
                    // Builds the hidden text row and the gauge or box for this code, in the same
                    // order as the checkboxes.
                    buildMonitorViews(c, monitorItem);
                } else {
                    // range entry of the form "M[initial step count]"
                    String[] rangeParts = c.split(" ");
                    int initialMonitor = Integer.parseInt(rangeParts[0].replace("M[", ""));
                    // The step must be positive for the loop below to end.
                    int stepsMonitor = Integer.parseInt(rangeParts[1]);
                    int lastMonitor = Integer.parseInt(rangeParts[2].replace("]", ""));

                    // The third number is added to the start, not used as an end. In the example
                    // above, monitorNo runs 10, 12, 14 while below 16, giving M10, M12 and M14.
                    for (int monitorNo = initialMonitor; monitorNo < initialMonitor + lastMonitor; monitorNo = monitorNo + stepsMonitor) {
                        final String rangeMonitor = "M" + monitorNo;
                        monitorItem = monVar.getMonitorText(rangeMonitor);
                        CheckBox cb = new CheckBox(this);
                        cb.setText(monitorItem);
                        // Every box of a range is tagged with its own monitor code, like a
                        // single entry, and gets its own row and box below.
                        cb.setTag(rangeMonitor);
                        cb.setId(checkBoxId);
                        cb.setChecked(!loadMonitor);
                        if (!loadMonitor && !checkedMonitors.contains(rangeMonitor)) {
                            checkedMonitors.add(checkedMonitors.size(),rangeMonitor);
                        }
                        cb.setTextColor(Color.LTGRAY);
                        cb.setTypeface(Typeface.DEFAULT_BOLD);
                        for (int j = 0; j < checkedMonitors.size(); j++) {
                            if (checkedMonitors.get(j) != null) {
                                if (checkedMonitors.get(j).toString().equals(rangeMonitor)) {
                                    cb.setSelected(true);
                                    cb.setChecked(true);
                                }
                            } else {
                                mainCheckBox.setChecked(true);
                            }
                        }
                        cb.setOnClickListener(onCheckboxClicked);

                        layout.addView(cb);
                        checkBoxId++;
                        buildMonitorViews(rangeMonitor, monitorItem);
                    }
                }
            }
        }
        // The finished list, master box first, goes into the selection panel.
        monitorsCKSelectionList.addView(layout);
        // Attaches the text list and closes the selection panel. It finishes the activity when
        // checkedMonitors is still empty, for example when no saved selection was loaded and the
        // grid holds no codes.
        onOkMonitors(null);

    }

    /**
     * Applies the master box to every CheckBox child of ll, including the master box itself at
     * index 0. setChecked on the children does not run their click listener, so only this method
     * edits checkedMonitors here and cancelCheckedMonitors is left alone. Unlike a single click,
     * unchecking all does not finish the activity.
     */
    public void onCheckboxClickedAll(LinearLayout ll, CheckBox v) {
        String checkBoxTag;
        if (v.isChecked()) {
            for (int i = 0; i < ll.getChildCount(); i++) {
                try {
                    if (ll.getChildAt(i) instanceof CheckBox) {
                        final CheckBox checkBox = (CheckBox) ll.getChildAt(i);
                        checkBox.setChecked(true);
                        checkBoxTag = (String) checkBox.getTag();
                        // The master box has no tag, so checking all also adds one null entry.
                        // createMonitorForDialog reads such an entry as the master box being
                        // checked, and saveCheckedMonitors writes it as the text null.
                        if (!checkedMonitors.contains(checkBoxTag)) {
                            checkedMonitors.add(checkedMonitors.size(), checkBoxTag);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        } else{
            for (int i = 0; i < ll.getChildCount(); i++) {
                try {
                    if (ll.getChildAt(i) instanceof CheckBox) {
                        final CheckBox checkBox = (CheckBox) ll.getChildAt(i);
                        checkBox.setChecked(false);
                        checkBoxTag = (String) checkBox.getTag();
                        checkedMonitors.remove(checkBoxTag);
                    }
                } catch (Exception e) {
                    System.out.println("Exception on onCheckboxClickedAll, " + e);
                }
            }
            // Also drops the null entry and any loaded codes that have no box in this list.
            checkedMonitors.clear();
            // uncheckMonitors hides the text rows; the gauge and box containers are hidden by the
            // buildMonitorCheckedViews call below, which then sees an empty list.
            uncheckMonitors();

        }

        buildMonitorCheckedViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        width = getWindowManager().getDefaultDisplay().getWidth(); // deprecated
        height = getWindowManager().getDefaultDisplay().getHeight(); // deprecated

        finalWidth = width / 2;
        finalValueWidth = width / 5;
        //Rotation Constants
        //rotation = 0 (Portrait), 1 (Landscape), 3 (Reverse Landscape)
        System.out.println("On Portrait " + monitorDisplayView.getWidth());
        for (int i = 0; i < monitorDisplayView.getChildCount(); i++) {

            // Each child is a row from buildMonitorViews with name, value and units in that order,
            // so the cast and the index switch hold.
            LinearLayout row = (LinearLayout) monitorDisplayView.getChildAt(i);

            for (int j = 0; j < row.getChildCount(); j++) {
                switch (j) {
                    case 0: //name
                        TextView name = (TextView) row.getChildAt(j);
                        name.setWidth(finalWidth);
                        break;
                    case 1: //value

                        TextView value = (TextView) row.getChildAt(j);
                        value.setWidth(finalValueWidth);
                        break;
                    case 2: //units
                        TextView units = (TextView) row.getChildAt(j);
                        break;
                }
            }

        }
        monitorDisplayView.invalidate();
    }


    /**
     * Builds the hidden text row for one code, then exactly one of a gauge, a green box or a blue
     * box. The choice is made in that order of precedence from monVar's dial flags.
     */
    public void buildMonitorViews(String monitorVar, String monitorName) {
        width = getWindowManager().getDefaultDisplay().getWidth(); // deprecated
        height = getWindowManager().getDefaultDisplay().getHeight(); // deprecated

        // Read again for each row, so rows built after a rotation already use the new size.
        finalWidth = width / 2;
        finalValueWidth = width / 5;

        final LinearLayout content = new LinearLayout(GetGuiMonitors.this);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundResource(R.drawable.textlines);

        content.setOrientation(LinearLayout.HORIZONTAL);
         final TextView name = new TextView(GetGuiMonitors.this);
        final TextView value = new TextView(GetGuiMonitors.this);
        final TextView units = new TextView(GetGuiMonitors.this);
        // The row and each of its TextViews carry the code as tag; updateValues reads the tag of
        // the child at index 1 to know which code to refresh.
        name.setTag(monitorVar);
        name.setWidth(finalWidth);

        value.setTag(monitorVar);
        value.setTextColor(Color.GREEN);
        value.setWidth(finalValueWidth);

        units.setTag(monitorVar);
        name.setTextSize(18);
        value.setTextSize(23);
        units.setTextSize(18);
        name.setText(monitorName + ": ");
        monVar.getMonitorValue(monitorVar);
        String mUnits = monVar.getMonitorLabel(monitorVar);
        // Shows 0 until the first updateValues call writes a real value.
        value.setText(" 0 ");
        units.setText(mUnits + " ");
        // The child order of name, value and units is what updateValues and onConfigurationChanged
        // index by.
        content.addView(name);
        content.addView(value);
        content.addView(units);


        content.setTag(monitorVar);

        content.setVisibility(View.GONE); // only Show when  Checked
        monitorDisplayView.addView(content);
        if(monVar.getGageDial(monitorVar)) {
            buildGaugesView(monitorVar, monitorName);
        }else if(monVar.getButtonDial(monitorVar)){
            buildGreenBoxesViews(monitorVar,monitorName);
        }else{
            buildBlueBoxesViews(monitorVar,monitorName);
        }


    }

    /**
     * Builds a bordered box with name, value and units that can be dragged by touch. Unlike blue
     * boxes and gauges, it puts no entry in mapOfMonitorsProperties when built or dragged, so
     * onStop records no position for it.
     */
    public void buildGreenBoxesViews(String monitorVar,String monitorName) {
        final LinearLayout greenContent = new LinearLayout(GetGuiMonitors.this);
        final TextView nameGreen = new TextView(GetGuiMonitors.this);
        final TextView valueGreen = new TextView(GetGuiMonitors.this);
        final TextView unitsGreen = new TextView(GetGuiMonitors.this);
        nameGreen.setTag(monitorVar);
        valueGreen.setTag(monitorVar);
        unitsGreen.setTag(monitorVar);

        nameGreen.setTextSize(20);
        valueGreen.setTextSize(20);
        unitsGreen.setTextSize(20);
        nameGreen.setText(monitorName + ": ");
        monVar.getMonitorValue(monitorVar);
        String mUnits = monVar.getMonitorLabel(monitorVar);
        valueGreen.setText(" 0 ");
        unitsGreen.setText(mUnits + " ");

        greenContent.addView(nameGreen);
        greenContent.addView(valueGreen);
        greenContent.addView(unitsGreen);

        greenContent.setTag(monitorVar);
        greenContent.setVisibility(View.GONE); // only Show when  Checked
        greenContent.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.monitor_button_border));
        greenContent.setPadding(10, 10, 10, 10);

        greenContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Scrolling is turned off while a finger is on the box so the scroll view does not
                // take the drag, and turned back on at ACTION_UP.
                gaugesLayoutScrollVer.setEnableScrolling(false);

                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The cast holds only when displayItemsGauges gives its children
                        // RelativeLayout params.
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Example: a left margin of 100 and a finger at 250 give _xDelta 150; a
                        // move to 300 then sets the margin to 150, keeping the grab point under
                        // the finger.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        gaugesLayoutScrollVer.setEnableScrolling(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - _xDelta;
                        layoutParams.topMargin = Y - _yDelta;
                        view.setLayoutParams(layoutParams);
                        break;
                }
                displayItemsGauges.invalidate();
                // Consuming every event keeps MOVE and UP coming to this listener.
                return true;
            }
        });

        greenContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("GREEN BOX");

                return false;
            }
        });

        displayItemsGauges.addView(greenContent);
    }

    /**
     * Builds a draggable bordered box placed at the saved position from monVar. Its id is the
     * code's number, so drags can record under "M" plus the id.
     */
    public void buildBlueBoxesViews(String monitorVar,String monitorName) {
        final LinearLayout blueContent = new LinearLayout(GetGuiMonitors.this);

        //Set things from saved elements at the end
        int xIndex = Integer.parseInt(monVar.getX(monitorVar));
        // Both saved coordinates must be integer text, or parseInt throws NumberFormatException.
        int yIndex = Integer.parseInt(monVar.getY(monitorVar));

        final LinearLayout.LayoutParams paramsForBB = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsForBB.rightMargin = 0;
        paramsForBB.leftMargin = xIndex;
        paramsForBB.topMargin = yIndex;
        paramsForBB.bottomMargin = 0;
        // As for gauges, the starting position is kept so that onStop saves it undragged too.
        mapOfMonitorsProperties.put(monitorVar,xIndex+","+yIndex+"; ;");

        final TextView nameBlue = new TextView(GetGuiMonitors.this);
        final TextView valueBlue = new TextView(GetGuiMonitors.this);
        final TextView unitsBlue = new TextView(GetGuiMonitors.this);
        nameBlue.setTag(monitorVar);
        valueBlue.setTag(monitorVar);
        unitsBlue.setTag(monitorVar);

        nameBlue.setTextSize(20);
        valueBlue.setTextSize(25);
        unitsBlue.setTextSize(20);
        nameBlue.setText(monitorName + ": ");
        monVar.getMonitorValue(monitorVar);
        String mUnits = monVar.getMonitorLabel(monitorVar);
        valueBlue.setText(" 0 ");
        unitsBlue.setText(mUnits + " ");

        blueContent.setLayoutParams(paramsForBB);
        blueContent.addView(nameBlue);
        blueContent.addView(valueBlue);
        blueContent.addView(unitsBlue);

        blueContent.setTag(monitorVar);
        // The code must be "M" followed by digits, so "M12" gives id 12; any other form throws
        // NumberFormatException.
        int nameId = Integer.parseInt(monitorVar.replace("M", ""));
        blueContent.setId(nameId);
        blueContent.setVisibility(View.GONE); // only Show when  Checked
        blueContent.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.monitor_textview_border));
        blueContent.setPadding(10, 2, 10, 2);

        blueContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                gaugesLayoutScrollVer.setEnableScrolling(false);

                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        gaugesLayoutScrollVer.setEnableScrolling(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - _xDelta;
                        layoutParams.topMargin = Y - _yDelta;
                        view.setLayoutParams(layoutParams);
                        // Records the new margins with flag 1, for example "120,340; ;1" under
                        // "M12"; the key is rebuilt from the id set at build time.
                        mapOfMonitorsProperties.put("M"+view.getId(), layoutParams.leftMargin + ","+layoutParams.topMargin+"; ;1");
                        break;
                }
                displayItemsGauges.invalidate();
                return true;
            }
        });

        displayItemsGauges.addView(blueContent);
    }

    /**
     * Builds a square gauge, a third of the display height across, scaled from monVar's min, max
     * and minor tick values and placed at the saved position. It sits inside a container tagged
     * and numbered by the code, whose touch listener handles dragging, double-tap resizing and the
     * long-press options panel.
     */
    public void buildGaugesView(String monitorVar,String monitorName) {
        int width = getWindowManager().getDefaultDisplay().getWidth(); // deprecated
        int height = getWindowManager().getDefaultDisplay().getHeight(); // deprecated

        //Set things from saved elements at the end
        LinearLayout.LayoutParams paramsFor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: a height of 1920 pixels gives a 640 by 640 gauge.
        paramsFor.width=height/3;
        paramsFor.height=height/3;
        int xIndex = Integer.parseInt(monVar.getX(monitorVar));
        int yIndex = Integer.parseInt(monVar.getY(monitorVar));

        paramsFor.rightMargin = 0;
        paramsFor.leftMargin = xIndex;
        paramsFor.topMargin = yIndex;
        paramsFor.bottomMargin = 0;

        mapOfMonitorsProperties.put(monitorVar,xIndex+","+yIndex+"; ;");

        int minorTics = monVar.getMonitorMinorTics(monitorVar);
        int maxData = monVar.getMonitorMaxData(monitorVar);
        int minData = monVar.getMonitorMinData(monitorVar);

        double majorTics;
        LinearLayout gaugeContent = new LinearLayout(this);
        LinearLayout.LayoutParams paramsForContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        GaugeView gauge = new GaugeView(this,null);

        gauge.setMinorTics(minorTics);
        // Integer division happens before widening to double, so min 0 and max 255 give 25.0, not
        // 25.5.
        majorTics = (maxData-minData)/10;
        gauge.setMajorTics(majorTics);
        gauge.setMaxData(maxData);
        gauge.setMinData(minData);
        gauge.setMonitorId(monitorVar);
        int nameId = Integer.parseInt(monitorVar.replace("M",""));
        gaugeContent.setId(nameId);
        gaugeIndex++;
        gauge.setTag(monitorVar);
        gauge.setTextLabel(monitorName);
        gauge.setTextValue("0.0");
        gauge.setLayoutParams(paramsFor);
        gaugeContent.setLayoutParams(paramsForContent);
        gaugeContent.setTag(monitorVar);
        gaugeContent.addView(gauge);

        gaugeContent.setVisibility(View.GONE); // only Show when  Checked
        gaugeContent.setLongClickable(true);


        mDetector = new GestureDetector(this, new MyGestureListener());

        gaugeContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch focuses the container, stops the scroll view from scrolling and
                // closes any open options panel before the event is handled.
                view.setFocusable(true);
                view.requestFocusFromTouch();
                gaugesLayoutScrollVer.setEnableScrolling(false);
                hideMonitorOptions();
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        //measure long click from down to up..
                        //___________________________________________

                        //clicks for Gauge
                        thisTouchTime = System.currentTimeMillis();
                        if (thisTouchTime - previousTouchTime <= DOUBLE_CLICK_INTERVAL) {
                            // double click toggles the gauge size
                            clickHandled = true;
                            // With height 1920 a third is 640, so the first toggle gives 960 by
                            // 960. The next toggle finds width 960 and sets 640 wide by 960 high.
                            // The one after returns to 960 by 960.
                            if (paramsFor.width == height / 3) {
                                System.out.println("DOUBLE CLICK0 ");
                                paramsFor.width = height / 2;
                                paramsFor.height = height / 2;

                            } else {
                                System.out.println("DOUBLE CLICK1 ");
                                paramsFor.width = height / 3;
                                paramsFor.height = height / 2;
                            }
                            gauge.setLayoutParams(paramsFor);
                        } else {
                            clickHandled = false;
                        }
                        // Stored for every down, so the next down is measured against this one.
                        previousTouchTime = thisTouchTime;

                        //___________________________________________
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Margin offsets and raw start point for the drag; the offsets also place
                        // the options panel on a long press.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        _initialxDelta = X;
                        _initialyDelta = Y;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a press not already taken as a double tap is tested for a long or
                        // short click, timed from this press's down.
                        if (!clickHandled) {
                            buttonHeldTime = System.currentTimeMillis() - thisTouchTime;
                            if (buttonHeldTime > LONG_HOLD_TIMEOUT) {
                                // Long click
                                clickHandled = true;
                                isMoving=false;
                                // movex and movey are as last computed: by this press's MOVE
                                // events, or by the previous UP when this press had none. A 40
                                // pixel sideways drag counts as moving and opens no options.
                                if(movex>30 || movey>30){
                                    isMoving= true;
                                }
                                if(!isMoving) {
                                    selectMonitorOptions(_xDelta, _yDelta, view.getId());
                                }

                            } else if (!clickHandled) {
                                // Short click
                                Handler myHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message m) {
                                        if (!clickHandled) {
                                            clickHandled = true;
                                            System.out.println("SHORT CLICK ");
                                        }
                                    }
                                };
                                Message m = new Message();
                                myHandler.sendMessageDelayed(m, DOUBLE_CLICK_INTERVAL);
                            }

                        }

                        gaugesLayoutScrollVer.setEnableScrolling(true);
                        // Recomputed here so the next press's long-press test has values even
                        // without MOVE events.
                        movex = Math.abs(_initialxDelta-_finalxDelta);
                        movey = Math.abs(_initialyDelta-_finalyDelta);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMoving=false;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // The left margin follows the finger only while raw X stays more than 150
                        // pixels inside both edges; with width 1080 that is 151 to 929. The top
                        // margin always follows.
                        if(X< width-150 && X > 150) {
                            layoutParams.leftMargin = X - _xDelta;
                        }
                        layoutParams.topMargin = Y - _yDelta;
                        _finalxDelta=X;
                        _finalyDelta=Y;
                        // The flag is 1 when the code is checked, else 0.
                        String enabled="0";
                        if (checkedMonitors.contains("M"+view.getId())) {
                            enabled= "1";
                        }
                        System.out.println("storing on move " + layoutParams.leftMargin+","+layoutParams.topMargin + " || "+X + " " + Y);
                        // Unlike blue boxes, the raw finger position is recorded here, not the
                        // margins.
                        mapOfMonitorsProperties.put("M"+view.getId(), X+","+Y+"; ;"+enabled);

                        movex = Math.abs(_initialxDelta-_finalxDelta);
                        movey = Math.abs(_initialyDelta-_finalyDelta);
                        view.setLayoutParams(layoutParams);

                        break;

                }
                displayItemsGauges.invalidate();
                // Returning false passes each event to the container's own handling. Because the
                // container is long clickable, that handling claims the gesture, so MOVE and UP
                // keep arriving here.
                return false;
            }
        });

        displayItemsGauges.addView(gaugeContent);
    }

    /**
     * Logs each gesture mDetector reports and claims it; no view state changes here.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            System.out.println("onDown: ");

            // don't return false here or else none of the other gestures will work
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            System.out.println("onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            System.out.println("onLongPress: ");
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            System.out.println("onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            System.out.println("onScroll: ");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                float velocityY) {
            System.out.println("onFling: " );
            return true;
        }
    }

    /**
     * Shows exactly the text rows, gauges and boxes whose tag is in checkedMonitors and hides the
     * rest; every child built in this class carries a code tag, which the toString call needs.
     */
    public void buildMonitorCheckedViews() {
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout llGauge = new LinearLayout(this);

        for (int i = 0; i < monitorDisplayView.getChildCount(); i++) {
            if (monitorDisplayView.getChildAt(i) instanceof LinearLayout) {
                final LinearLayout toBeVisible = (LinearLayout) monitorDisplayView.getChildAt(i);
                if (checkedMonitors.contains(toBeVisible.getTag().toString())) {
                    toBeVisible.setVisibility(View.VISIBLE);
                } else {
                    toBeVisible.setVisibility(View.GONE);
                }

            }
        }

        //Gagues and Blues build
        for (int i = 0; i < displayItemsGauges.getChildCount(); i++) {
            if (displayItemsGauges.getChildAt(i) instanceof LinearLayout) {
                final LinearLayout toBeVisible = (LinearLayout) displayItemsGauges.getChildAt(i);
                if (checkedMonitors.contains(toBeVisible.getTag().toString())) {
                    toBeVisible.setVisibility(View.VISIBLE);
                } else {
                    toBeVisible.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Hides every text row and empties checkedMonitors. The later loops hide TextView or GaugeView
     * children placed directly in displayItems or displayItemsGauges, logging any exception rather
     * than throwing it.
     */
    public void uncheckMonitors() {
        for (int i = 0; i < monitorDisplayView.getChildCount(); i++) {
            if (monitorDisplayView.getChildAt(i) instanceof LinearLayout) {
                final LinearLayout toBeVisible = (LinearLayout) monitorDisplayView.getChildAt(i);

                toBeVisible.setVisibility(View.GONE);


            }
            checkedMonitors.clear();
        }

        for (int i = 0; i < displayItems.getChildCount(); i++) {
            try{
                if (displayItems.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) displayItems.getChildAt(i);
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                    checkedMonitors.clear();

                }
            }catch (Exception e){
                System.out.println("Exception on UncheckMonitors"+e);
            }
        }

        // Gauges and regular blue boxes
        for (int i = 0; i < displayItemsGauges.getChildCount(); i++) {
            try{
                if (displayItemsGauges.getChildAt(i) instanceof GaugeView) {
                    final GaugeView gauge = (GaugeView) displayItemsGauges.getChildAt(i);
                    if (gauge.getVisibility() == View.VISIBLE) {
                        gauge.setVisibility(View.GONE);
                    }
                }else if (displayItemsGauges.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) displayItemsGauges.getChildAt(i);
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){
                System.out.println("Exception on UncheckGauge"+e);
            }
        }

    }

    /**
     * Returns the first @-separated piece that starts with T, or null when s lacks a comma or an @
     * or when no piece starts with T. For example, "a,b@T3@x" gives "T3". An empty piece, as from
     * a leading @ or two @ in a row, makes substring throw StringIndexOutOfBoundsException.
     */
    public static String checkForTxt(String s){
        if (s.contains(",") && s.contains("@")) {
            final String[] commas = s.split("@");
            for (String piece : commas) {
                if (piece.substring(0, 1).equals("T")) {
                    return piece;
                }
            }
        }
        return null;
    }

    /**
     * Commits the current selection by clearing the cancel list and swapping the selection panel
     * for the selected list; the text list is attached only the first time, while displayItems is
     * empty.
     */
    public void onOkMonitors(View v) {
        System.out.println("on OK");
        if (displayItems.getChildCount() == 0) {
            displayItems.addView(monitorDisplayView);
        }
        if (checkedMonitors.size() == 0) {
           // finish() does not return early; the lines after it still run.
           finish();
        }
        cancelCheckedMonitors.clear();
        monitorsSelection.setVisibility(View.GONE);
        monitorsSelectedList.setVisibility(View.VISIBLE);

    }

    /**
     * Removes the tags checked since the last OK; the shown monitors stay and keep updating.
     */
    public void onCancelMonitors(View v) {
        // After a box click this list is already empty, because onCheckboxClicked ends with
        // onOkMonitors.
        for (int i = 0; i < cancelCheckedMonitors.size(); i++) {
            for (int j = 0; j < checkedMonitors.size(); j++) {
                // Removing at j moves the next entry into j, which the loop then skips, so of two
                // equal entries side by side only the first is removed in one pass.
                if (checkedMonitors.get(j).toString().equals(cancelCheckedMonitors.get(i).toString())) {
                    checkedMonitors.remove(j);
                }
            }
        }

        cancelCheckedMonitors.clear();
        monitorsSelection.setVisibility(View.GONE);
        monitorsSelectedList.setVisibility(View.VISIBLE);
    }

    /**
     * Static version of onCancelMonitors that edits only the two lists, so it can run without an
     * instance or its views.
     */
    public static void onCancelMonitors2() {
        for (int i = 0; i < cancelCheckedMonitors.size(); i++) {
            for (int j = 0; j < checkedMonitors.size(); j++) {
                if (checkedMonitors.get(j).toString().equals(cancelCheckedMonitors.get(i).toString())) {
                    checkedMonitors.remove(j);
                }
            }
        }
        cancelCheckedMonitors.clear();
    }

    /**
     * Opens the selection panel at the position it last had; the private overload below also moves
     * it.
     */
    public void selectMonitorBtClick(View v) {
        monitorsSelection.setVisibility(View.VISIBLE);
        monitorsSelectedList.setVisibility(View.VISIBLE);
    }

    public void hideSelectMonitorBtClick() {
        monitorsSelection.setVisibility(View.GONE);
        monitorsSelectedList.setVisibility(View.GONE);
    }

    private void selectMonitorBtClick(double x, double y) {
        monitorsSelection.setX((float) x);
        monitorsSelection.setY((float) y);
        monitorsSelection.setVisibility(View.VISIBLE);
        monitorsSelectedList.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the options panel at the given offsets and remembers the pressed gauge's code for
     * hideMonitor; id 12 gives "M12".
     */
    private void selectMonitorOptions(double x, double y,int id) {
        System.out.println("Long Click on " + id);
        displayToHide = "M"+id;
        monitorOptions.setX((float) x);
        monitorOptions.setY((float) y);
        if (monitorOptions.getVisibility() == View.VISIBLE) {
            monitorOptions.setVisibility(View.GONE);
        } else {
            monitorOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the first entry of the remembered code from checkedMonitors and re-syncs visibility;
     * the matching checkbox keeps its checked state.
     */
    public void hideMonitor(View v) {
        checkedMonitors.remove(displayToHide);
        System.out.println("to remove " + displayToHide + " from " + checkedMonitors);
        buildMonitorCheckedViews();
        hideMonitorOptions();
    }

    private void hideMonitorOptions() {
        if (monitorOptions.getVisibility() == View.VISIBLE) {
            monitorOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the text list; the button label names the view a press will show next.
     */
    public void openGaugesMonitors(View v) {
        if (displayItems.getVisibility() == View.VISIBLE) {
            displayItems.setVisibility(View.GONE);
            buttonGauges.setText("View Monitors");
        }else {
            displayItems.setVisibility(View.VISIBLE);
            buttonGauges.setText("View Gauges");
        }
    }

    /**
     * Static entry point for new data: it slices the packet, then refreshes the value TextView at
     * index 1 of each text row, using the row's tag as the code. The static containers must
     * already be set by an instance's onCreate.
     */
    public static void updateValues(){
        transformHashMap();
        if (StoreVariables.guiMonitors == null || StoreVariables.guiMonitors.isEmpty() || MonitorVar.unitMonitors == null || MonitorVar.unitMonitors.isEmpty()) {
            new MonitorVar();
        }

        for (int i = 0; i < monitorDisplayView.getChildCount(); i++) {
            if (monitorDisplayView.getChildAt(i) instanceof LinearLayout) {
                LinearLayout updateLayout = (LinearLayout) monitorDisplayView.getChildAt(i);
                for (int j = 0; j < updateLayout.getChildCount(); j++) {
                    if (updateLayout.getChildAt(j) instanceof TextView) {
                        if (j==1) {
                            TextView updateValue = (TextView) updateLayout.getChildAt(j);
                            refreshMonitor(updateValue, updateValue.getTag().toString(), 0);
                        }
                    }
                }

            }
        }

    }

    /**
     * For each monitor row, looks up the packet's hex string by that row's hex key. When a string
     * is found, it is cut into consecutive slices for this row and the following rows, each slice
     * as long as getMonitorByteSize gives for its row. A 6 character string with sizes 2 and 4
     * gives the first 2 characters to row i and the other 4 to row i+1. A later row whose key also
     * finds a string starts its own slicing and overwrites earlier slices.
     */
    public static void transformHashMap() {
        //Fuction to get single values
        String monVarHexVal;
        int monVarBytesVal;
        int h;
        for (int i = 0; i < monitorItems.size(); i++) {

            monVarHexVal = monVar.getMonitorHexValue(monitorItems.get(i).get(1));
            // StringIndexOutOfBoundsException extends IndexOutOfBoundsException, so it must stay
            // caught before it or this will not compile. A remainder shorter than the next byte
            // size, or stepping past the last monitor, ends the slicing for this packet. Earlier
            // slices stay in singleMonitorValues and later monitors keep their old values.
            try {
                if (!(monitorValues.get(monVarHexVal)==null)) {
                    StringBuilder valuesString = new StringBuilder();
                    valuesString.append(monitorValues.get(monVarHexVal));
                    h = i;
                    while (valuesString.length() > 0) {// Not sure if ECU values come in order so adding h... because ecu values should be in order (need to validate with all possible values coming in the packet)
                        monVarBytesVal = monVar.getMonitorByteSize(monitorItems.get(h).get(1));
                        singleMonitorValues.put(monitorItems.get(h).get(1), valuesString.substring(0, monVarBytesVal));
                        valuesString.delete(0, monVarBytesVal);
                        h++;
                        }
                    }

            }catch (NullPointerException e){
                //if ECU is null it fails
            }catch (StringIndexOutOfBoundsException sioobe){
            } catch (IndexOutOfBoundsException iob){
            }
        }
    }

    /**
     * Turns the code's hex slice into text: the decimal value is scaled by the multiply factor,
     * rounded to the monitor's decimal count and optionally replaced by an at-text label. It is
     * then shown green in the text list, red in boxes, or as text and a needle angle on a gauge.
     */
    public static void refreshMonitor(TextView valueView, String sMonitor, int type) {
        // transformToDec receives the slice from singleMonitorValues, which is null for a code
        // that no packet has filled yet.
        String refreshedValue = Integer.toString(StoreValues.transformToDec(singleMonitorValues.get(sMonitor)));
        if (monVar == null) {
            monVar = new MonitorVar();
        }
        int monitorNumberOfDecimals = monVar.getMonitorNumberOfDecimals(sMonitor);
        String multBy = monVar.getMonitorMultiply(sMonitor);
        String monitorText = monVar.getMonitorText(sMonitor);
        Boolean monitorIsButton = monVar.getButtonDial(sMonitor);
        int low = monVar.getMonitorLowLimit(sMonitor);
        int high = monVar.getMonitorHighLimit(sMonitor);

        String decimalPattern = "([0-9]*)\\.([0-9]*)";

        // The pattern matches digits around one dot, such as "0.1". Such factors multiply as
        // doubles and print with two decimals in the US locale, so the dot stays the separator;
        // any other factor must parse as an int.
        if (Pattern.matches(decimalPattern, multBy)) {
            Double newRefreshedVal = Double.parseDouble(refreshedValue) * Double.parseDouble(multBy);
            refreshedValue = String.format(Locale.US, "%.2f", newRefreshedVal);
        } else {
            int newRefreshedValInt = Integer.parseInt(refreshedValue) * Integer.parseInt(multBy);
            refreshedValue = Integer.toString(newRefreshedValInt);

        }
        // Raw 123 with factor 0.1 gives "12.30"; with one decimal the pattern is "#.#" and the
        // result "12.3". Because # drops trailing zeros, two decimals also give "12.3".
        if (refreshedValue.contains(".")) {
            int iDec = monitorNumberOfDecimals;
            String pattern = "#.";

            while (iDec > 0) {
                iDec--;
                pattern = pattern + "#";
            }

            DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
            df.setRoundingMode(RoundingMode.HALF_UP);
            refreshedValue = df.format(Double.parseDouble(refreshedValue));
        }
        //At text

       String atTxt = monVar.getMonitorAtText(sMonitor);
        // An at-text is a comma list of labels indexed by the value, and an @ form is first
        // resolved through TextVar. The value must then be an integer, since parseInt throws
        // NumberFormatException on text such as "12.3".
        if (!(atTxt==null)) {

            if (atTxt.contains("@")){
                TextVar tv = new TextVar ();
                atTxt =  tv.getTxtAtText(atTxt);
            }
            String[] atTxtCommas = atTxt.split(",");
            // Labels "OFF,ON" with value 1 give "ON". Value 2 passes this check, but the index
            // throws and the number stays as it is.
            if (!(atTxtCommas.length<Integer.parseInt(refreshedValue)) && Integer.parseInt(refreshedValue)>-1){
                try {
                    refreshedValue = atTxtCommas[Integer.parseInt(refreshedValue)];
                }catch (ArrayIndexOutOfBoundsException e){
                    System.out.print("On Monitors Update "+e);
                }
            }

        }

        valueView.setText(refreshedValue);
        valueView.setTextColor(Color.GREEN);
        valueView.setPadding(10, 10, 10, 10);

        // Finds the gauge or box container tagged with this code and updates it.
        for (int i = 0; i < displayItemsGauges.getChildCount(); i++) {
            if (displayItemsGauges.getChildAt(i) instanceof LinearLayout) {

                final LinearLayout toBeUpdated = (LinearLayout) displayItemsGauges.getChildAt(i);

                if (toBeUpdated.getTag().toString().equals(sMonitor)) {
                    for (int j = 0; j < toBeUpdated.getChildCount(); j++) {
                        if (toBeUpdated.getChildAt(j) instanceof GaugeView) {
                            final GaugeView gauge = (GaugeView) toBeUpdated.getChildAt(j);
                            if (gauge.getTag().toString().equals(sMonitor)) {
                                // parseFloat needs numeric text, so an at-text label reaching a
                                // gauge throws NumberFormatException.
                                float val = Float.parseFloat(refreshedValue);
                                float startValue = low;

                                // The angle works out to (val - low) * 270 / (high - low) - 225.
                                // With low 0 and high 100, a value of 0 gives -225, 50 gives -90
                                // and 100 gives 45. Equal limits divide by zero in float and give
                                // an infinite or NaN angle without throwing.
                                float startD = -45-25;
                                float maxD = 225;
                                float minD = -45;

                                float maxV = high;
                                float minV = low;

                                // map the value linearly onto the needle's rotation range
                                float positionDegree = (val - startValue) * (maxD - minD) / (maxV - minV) + startD -155;

                                gauge.setTextValue(refreshedValue);

                                gauge.setRotateDegree(positionDegree);

                            }
                        } else if (toBeUpdated.getChildAt(j) instanceof TextView) {
                            // Walks from the first TextView to the end of the box, where the
                            // second TextView is the value; advancing j to the end also ends the
                            // outer loop.
                            if (toBeUpdated.getTag().toString().equals(sMonitor)) {
                                int labelIndex =0;
                                while (j < toBeUpdated.getChildCount()) {
                                    if(labelIndex == 1) {
                                        TextView boxValue = (TextView) toBeUpdated.getChildAt(j);
                                        boxValue.setText(refreshedValue);
                                        boxValue.setTextColor(Color.RED);
                                    }
                                    labelIndex++;
                                    j++;
                                }


                            }
                        }

                    }
                }
            }
        }
        // Only type 3 reads the arc values, and any failure is logged; updateValues passes 0.
        if (type == 3) {
            try{
                double frontArcStart = monVar.getGageFrontArcStart(sMonitor, multBy);
                double frontArcEnd = monVar.getGageFrontArcEnd(sMonitor, multBy);
                double backArcStart = monVar.getGageBackArcStart(sMonitor, multBy);
                double backArcEnd = monVar.getGageBackArcEnd(sMonitor, multBy);
            }catch (Exception nex){
                System.out.println("Null Arc Values "+nex);
            }
        }
    }

    public void openNewM(View v) {
        // Shows a fixed short toast using the inherited context cont.
        Toast.makeText(cont,"do soemthing",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onStart() {
        super.onStart();
        SharedData.runningActivities++;
    }

    @Override
    public void onStop() {
        // The drain leaves entries like "M12;300,450; ;1" and empties the map. If nothing was
        // recorded, three default positions are handed over instead. Positions and the checked
        // monitors are kept in the preferences for the next start.
        onMonitors=false;
        // mPositions is static and would otherwise keep the entries of the previous stop.
        mPositions.clear();
        System.out.println("STOP GGMon "+ mapOfMonitorsProperties);
        Iterator it = mapOfMonitorsProperties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            mPositions.add(pair.getKey()+";"+pair.getValue());
            it.remove(); // avoids a ConcurrentModificationException

        }
        if(mPositions.isEmpty()) {
            mPositions.add("M1;0,0; ; ");
            mPositions.add("M2;400,0; ; ");
            mPositions.add("M11;800,0; ; ");
        }

        // apply stores the set under monitorPositions without waiting for the write to finish; the
        // same set object then goes to monVar.
        PreferenceManager.getDefaultSharedPreferences(cont).edit().putStringSet("monitorPositions", mPositions).apply();
        saveCheckedMonitors();
        monVar.setNonInitialPositions(mPositions);
        super.onStop();
        SharedData.runningActivities--;
    }


    /**
     * Joins the codes with a trailing separator, so [M1, M12] gives "M1;M12;"; a null entry is
     * written as null.
     */
    private void saveCheckedMonitors(){
        String checkedList="";
        for (int i = 0; i < checkedMonitors.size(); i++) {
            checkedList = checkedList+checkedMonitors.get(i)+";";
        }
        System.out.println("Final monitors " +checkedList);
        PreferenceManager.getDefaultSharedPreferences(cont).edit().putString("selectedMonitors", checkedList).apply();

    }

    /**
     * Refills checkedMonitors from the saved string, skipping empty pieces. It returns true
     * whenever a non-empty string was saved, even one such as ";" that yields no codes. It makes
     * no duplicate check, which is why onCreate clears the list first.
     */
    public boolean loadCheckedMonitors() {
        String checkedList="";
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        checkedList = myPrefs.getString("selectedMonitors", null);
        if(checkedList==null || checkedList.isEmpty() || checkedList.equals("")){
            return false;
        }else {
            String[] commas = checkedList.split(";");
            for (String c : commas) {
                if (!c.equals("")){
                    checkedMonitors.add(c);
                }
            }
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.toggle_monitors:
                GetGui.tabsClickedVariables.clear();
                Intent gui = new Intent(GetGuiMonitors.this,GetGui.class);
                startActivity(gui);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
