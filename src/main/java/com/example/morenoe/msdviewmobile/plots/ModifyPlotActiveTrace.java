/*
 * Lets the user choose the active plot trace with a number picker. onCreate reads the range, the
 * current choice and the trace names from the starting Intent, and swaps each name for its display
 * text found in RetrieveFile.plotTracesText. makeWidgetPretty then fills the picker and tints it
 * with the trace color. Each pick is stored in the static newValue and newValueString, and the
 * accept and cancel handlers set the static flags and close the screen.
 */
package com.example.morenoe.msdviewmobile.plots;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.variables.TextVar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class ModifyPlotActiveTrace extends Activity {

    public static boolean wasActiveTraceChanged = false;
    public static boolean spinnerSelection = false;
    public static boolean fromCheckActiveTrace = false;


    private String plotValue;
    private String trace;
    private  int minVal;
    private  int maxVal;
    private int activeVal;

    private ArrayList<String> activeTracesArray;

    public static final int[] newValue = {0};
    public static final String[] newValueString = {""};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        // to set all the default values to the settings
        PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);
        setContentView(R.layout.modify_plot_active_trace);

        Bundle extras = getIntent().getExtras();

        setTitle("Active Trace");
        setTitleColor(Color.parseColor("#33b5e5"));

        // Without extras, activeTracesArray stays null and the loop below throws on its first size
        // call.
        if(extras != null) {
            plotValue = extras.getString("info");
            trace = extras.getString("info2");
            minVal = extras.getInt("info3");
            activeVal = extras.getInt("info4");
            maxVal = extras.getInt("info5");
            activeTracesArray = extras.getStringArrayList("info6");
        }

        // set() renames the entries the picker will show.
        for (int i = 0; i < activeTracesArray.size(); i++) {
            // Each name is mapped back to its key in TextVar.detailsTxt, then a line holding
            // TextName=<key>, is searched for; for a line TextName=K3,Pressure the text after the
            // first comma, Pressure, replaces the entry, and if several lines match, the last one
            // wins.
            String keyTrace = getTxtKey(activeTracesArray.get(i).trim());
            String fullKey = "TextName=" + keyTrace + ",";
            if(RetrieveFile.plotTracesText.toString().contains(fullKey)) {
                String[] lines = RetrieveFile.plotTracesText.toString().split("\n");
                for (String line : lines) {
                    if (line.contains(fullKey)) {
                        String traceText = line.substring(line.indexOf(",") + 1, line.length());
                        activeTracesArray.set(i, traceText);
                    }
                }
            }
        }

        makeWidgetPretty();

        SharedData.freeMemory();
    }

    private void  makeWidgetPretty(){
        final NumberPicker activeTracePicker = findViewById(R.id.activeTraceAdapterNM);
        activeTracePicker.setMinValue(0);
        // NumberPicker requires at least maxVal + 1 displayed values, so the list must hold one
        // name for each index from 0 to maxVal.
        activeTracePicker.setMaxValue(maxVal);
        activeTracePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        activeTracePicker.setDisplayedValues(activeTracesArray
                .toArray(new String[0]));

        activeTracePicker.setValue(activeVal);

        // color the picker's wheel and text with the active trace color
        try{
            // mSelectorWheelPaint is a private NumberPicker field reached by reflection. If it is
            // missing, or the first child is not an EditText, the exception is printed and the
            // picker keeps its default colors.
            Field selectorWheelPaintField = activeTracePicker.getClass().getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint)selectorWheelPaintField.get(activeTracePicker)).setColor(PlotsActivity.mColors[activeVal]);
            ((EditText)activeTracePicker.getChildAt(0)).setTextColor(PlotsActivity.mColors[activeVal]);
            activeTracePicker.invalidate();
        }catch(Exception e){
            System.out.println("Chatching " + e);
        }

        activeTracePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The index and name go into static one-element arrays, so they stay readable
                // after this activity finishes.
                newValue[0] = newVal;
                newValueString[0] = activeTracesArray.get(newVal);

                try{
                    // Recolors the wheel for the new trace, and any failure is ignored so the
                    // previous color stays.
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(picker)).setColor(PlotsActivity.mColors[newVal]);
                    picker.invalidate();
                }catch(Exception e){}
            }

        });
        // Runs once at setup, before any pick, so both start at the shown active trace; the
        // listener above records each new choice.
        newValue[0] = activeVal;
        newValueString[0] = activeTracesArray.get(newValue[0]);
    }

    /**
     * Both flags are set true before finish(), so they hold the confirmed state once the screen
     * closes.
     */
    public void changeActiveTrace(View v){
        wasActiveTraceChanged = true;
        spinnerSelection = true;
        finish();
    }

    /**
     * Returns the first key, in detailsTxt iteration order, whose trimmed value equals the trimmed
     * name, or an empty string when none matches.
     */
    private String getTxtKey( String traceName){
        String keyTrace = "";
        // get the trace to be modified from the hashMap
        for(Map.Entry<String,String> entry : TextVar.detailsTxt.entrySet()) {
            if(entry.getValue().trim().equals(traceName.trim())){
                keyTrace = entry.getKey().toString();
                break;
            }
        }
        return  keyTrace;
    }

    /**
     * Clears both flags, but newValue and newValueString keep whatever was last picked.
     */
    public void  cancelPlotAcTraceValues(View v){
        spinnerSelection = false;
        wasActiveTraceChanged = false;
        finish();
    }

    @Override
    public void onStop(){
        super.onStop();
        SharedData.freeMemory();
    }

}
