/*
 * Shows one calibration table picked by the "info" extra as an editable grid, with labelled X and
 * Y axes, and times a disconnect of the shared link while no screen is visible. onCreate fills the
 * axis names, then the X axis, then the Y axis, then the cells; each step reads packed digit
 * strings from TablesVar, cuts them into fixed-width chunks, turns each chunk into a number
 * through StoreValues.transformToDec and scales it by a factor from UnitVar. The Y axis and the
 * cell rows are both drawn in reverse so that they line up. onStart and onStop keep a shared count
 * of visible activities that decides when to reconnect or start the disconnect timer.
 */
package com.example.morenoe.msdviewmobile.tables;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.TablesVar;
import com.example.morenoe.msdviewmobile.variables.UnitVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TablesActivity extends DeviceControlActivity {

    /**
     * Static, so other classes can reach them, but both are created fresh in every onCreate.
     */
    public static TablesVar tb;
    public static UnitVar uv;
    /**
     * Table name from the "info" extra; the axis and cell lookups in TablesVar take it, and only
     * axis keys whose first word equals it are used.
     */
    public static String tableVar = "";
    public static String caller = "";
    public static TableLayout mainTable;
    public static TableLayout mainTableY;
    public static TableLayout mainTableContent;
    public static boolean comingFromTable = false;

    /**
     * xSize and ySize are counted down to zero while the axes are built, so setContentValues reads
     * them again from TablesVar before using them.
     */
    public int ySize = 0, xSize = 0, maxLimit = 0, minLimit = 0;
    public int minColor = Color.parseColor("#FFFF00");
    public int maxColor = Color.parseColor("#FF0000");//yellow to red



    /**
     * Shared by every cell; a tap makes the cell focusable and marks it selected.
     */
    View.OnClickListener textRowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setFocusable(true);
            v.setSelected(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        comingFromTable = true;
        PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);
        setContentView(R.layout.table_activity);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.footer_tablet, null);
        // The footer layout is laid over the whole window on top of the table layout, not placed
        // inside it.
        getWindow().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        final Bundle extras = getIntent().getExtras();
        // Without extras, tableVar and caller keep whatever the static fields held before.
        if (extras != null) {
            tableVar = extras.getString("info");
            caller = extras.getString("infoActivity");
        }
        tb = new TablesVar();
        uv = new UnitVar();

        mainTable  = findViewById(R.id.mainXTable);
        mainTableY = findViewById(R.id.mainYTable);
        mainTableContent = findViewById(R.id.mainTableContent);
        // The axes are built before the cells, and setTableXAxis also sets minLimit and maxLimit
        // from the unit string.
        setTableXYNames();
        setTableXAxis();
        setTableYAxis();
        setContentValues();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void setTableColors(String middle) {

    }

    private void setTableXYNames() {
        TextView xNameView = findViewById(R.id.xName);
        xNameView.setText(tb.getTableTextX(tableVar));
        TextView yNameView = findViewById(R.id.yName);
        yNameView.setText(tb.getTableTextY(tableVar));
        RotateAnimation rotation = (RotateAnimation)
                AnimationUtils.loadAnimation(this, R.anim.rotate_text);
        rotation.setFillAfter(true);//keeps the rotated state after the animation
        yNameView.setAnimation(rotation);
    }

    private void setTableXAxis() {
        Map<String, String> xAxis = tb.getXAxis(tableVar);
        tb.getXAxisPositions(tableVar);
        xSize = tb.getTableTextXSize(tableVar);
        String xUnits = tb.getTableXMathSel(tableVar);
        String xMultiplyUnits = tb.getTableXMathSel(tableVar);
        xUnits = uv.getUnitsSelect(xUnits);
        xMultiplyUnits = uv.getUnitsConvert(xMultiplyUnits);
        StringBuilder xValuesString = new StringBuilder();
//obtiene los comas 2 y 3 para indicar sus valores de min y max
        String[] unitFields = xUnits.split(",");
        // Parsing throws if the selected unit string has fewer than four comma fields or if these
        // fields are not integers.
        minLimit = Integer.parseInt(unitFields[2]);
        maxLimit = Integer.parseInt(unitFields[3]);
        String[] convertFields = xMultiplyUnits.split(",");//obtiene el factor para multiplicar
        // The third field of the convert string has its '*' removed to give the multiplier, so a
        // field of "*10" makes each axis value ten times its decoded chunk.
        int multBy = Integer.parseInt(convertFields[2].replace("*", ""));
        List<String> keyList = new ArrayList<String>(xAxis.keySet());

        // Keys are sorted as strings, so the order in which their values are joined, and so the
        // order of the axis labels, follows the string order of the keys.
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = xAxis.get(key);
            String[] keyParts = key.split(" ");
            if (keyParts[0].equals(tableVar)) {
                System.out.println("setTableXAxis here " + key + " = " + value + " units  " + xUnits + " index " + unitFields[0]);
                xValuesString.append(value);
            }
        }
        TableRow xAxisRow = new TableRow(this);
        // One label is made per chunk until either the joined string runs out or xSize labels
        // exist, so any extra characters are ignored.
        while (xValuesString.length() > 0 && xSize > 0) {
            // unitFields[0] is the chunk width in characters; with a width of 4, a 12-character
            // string and xSize 2, two labels are made and the last 4 characters are left.
            String realValue = xValuesString.substring(0, Integer.parseInt(unitFields[0]));
            int realValueInt = StoreValues.transformToDec(realValue);
            realValueInt = realValueInt * multBy;
            TextView xAxisRowText = new TextView(this);
            xAxisRowText.setText(Integer.toString(realValueInt));
            xAxisRowText.setPadding(5, 5, 5, 5);
            xAxisRowText.setTextSize(20);
            xAxisRowText.setGravity(Gravity.CENTER_HORIZONTAL);
            xAxisRow.addView(xAxisRowText);
            xValuesString.delete(0, Integer.parseInt(unitFields[0]));
            xSize--;
        }
        mainTable.addView(xAxisRow);
    }

    private void setTableYAxis() {
        Map<String, String> yAxis = tb.getYAxis(tableVar);
        tb.getYAxisPositions(tableVar);
        ySize = tb.getTableTextYSize(tableVar);
        StringBuilder yValuesString = new StringBuilder();
        String yUnits = tb.getTableYMathSel(tableVar);
        yUnits = uv.getUnitsSelect(yUnits);
        String yMultiplyUnits = tb.getTableYMathSel(tableVar);
        yMultiplyUnits = uv.getUnitsConvert(yMultiplyUnits);
        String[] unitFields = yUnits.split(",");
        String[] convertFields = yMultiplyUnits.split(",");//obtiene el factor para multiplicar
        int multBy = Integer.parseInt(convertFields[2].replace("*", ""));//obtiene el factor para multiplicar
        // Unlike the X axis, these keys are not sorted, so values are joined in the map's own
        // iteration order.
        List<String> keyList = new ArrayList<String>(yAxis.keySet());
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = yAxis.get(key);
            String[] keyParts = key.split(" ");
            if (keyParts[0].equals(tableVar)) {
                yValuesString.append(value);
            }
        }
        // The array is sized before ySize is counted down; if there are fewer chunks than ySize,
        // the first entries stay 0.
        int validData[] = new int[ySize];
        // With ySize 3, the first chunk goes to validData[2] and the third to validData[0], so the
        // top row shows the last chunk read.
        while (yValuesString.length() > 0 && ySize > 0) {
            String realValue = yValuesString.substring(0, Integer.parseInt(unitFields[0]));
            int realValueInt = StoreValues.transformToDec(realValue);
            realValueInt = realValueInt * multBy;
            ySize--;
            validData[ySize] = realValueInt;//filled from the end, so the rows come out in inverse order
            yValuesString.delete(0, Integer.parseInt(unitFields[0]));
        }

        for (int i = 0; i < validData.length; i++) {
            TableRow yAxisRow = new TableRow(this);
            TextView yAxisRowText = new TextView(this);
            yAxisRowText.setText(Integer.toString(validData[i]));
            yAxisRowText.setPadding(5, 5, 5, 5);
            yAxisRowText.setTextSize(20);
            yAxisRow.addView(yAxisRowText);
            mainTableY.addView(yAxisRow);
        }
    }

    private void setContentValues() {
        // Read again because both axis methods left these fields at or near zero.
        ySize = tb.getTableTextYSize(tableVar);
        xSize = tb.getTableTextXSize(tableVar);
        Map<String, String> axisValue = tb.getAxisValue(tableVar);
        List<String> keys = new ArrayList<String>(axisValue.keySet());
        List<String> values = new ArrayList<String>(axisValue.values());
        String dataUnits = tb.getTableDataMathSel(tableVar);
        dataUnits = uv.getUnitsSelect(dataUnits);
        String[] unitFields = dataUnits.split(",");
        Map<String, String> valuesByIndex = new HashMap<>();
        int dimensions[] = new int[2];
        // One extra row and column, because the bounds check below accepts indexes up to and
        // including ySize and xSize.
        dimensions[0] = ySize+1;
        dimensions[1] = xSize+1;

        String valid2DData[][] = new String[dimensions[0]][dimensions[1]];
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = axisValue.get(key);
            // Each key is taken as "y,x", the row and the first column its value covers; the value
            // holds consecutive cells going right along that row.
            String keyFields[] = key.split(",");
            int counter = 0;
            while (value.length() > 0) {
                String y = keyFields[0];
                // The column moves one step per chunk, so key "2,3" with three chunks fills (2,3),
                // (2,4) and (2,5).
                String x = String.valueOf(Integer.parseInt(keyFields[1])+counter);
                String cell = value.substring(0, Integer.parseInt(unitFields[0]));
                System.out.println("reality " + y + "," + x + "=" + cell);
                // Every chunk is recorded here, including chunks outside the grid bounds that are
                // left out of valid2DData.
                valuesByIndex.put(y + "," + x, cell);
                counter++;
                //the case to show only the correct table
                if (Integer.parseInt(y) <= ySize && Integer.parseInt(x) <= xSize) {
                    valid2DData[Integer.parseInt(y)][Integer.parseInt(x)] = cell;
                }
                // Drops the chunk just read; a last piece shorter than the chunk width makes the
                // substring above throw.
                value = value.substring(Integer.parseInt(unitFields[0]) + 0, value.length());
            }
        }
        createTable(valid2DData);
    }


    private void createTable(String[][] valid2DData) {
        // Rows are flipped in place so the highest row index is drawn first, which matches the
        // reversed Y axis labels.
        valid2DData = reverse(valid2DData);
        String dataUnits = tb.getTableDataMathSel(tableVar);
        String unitsConvert = uv.getUnitsConvert(dataUnits);
        String[] convertFields = unitsConvert.split(",");
        // The multiplier comes from the data unit's convert string, read the same way as for the
        // axes.
        int multBy = Integer.parseInt(convertFields[2].replace("*", ""));//obtiene el factor para multiplicar
        for (int i = 0; i < valid2DData.length; i++) {
            TableRow contentRow = new TableRow(this);
            for (int j = 0; j < valid2DData[i].length; j++) {
                final EditText cell = new EditText(this);
                System.out.println("valid2DData " + valid2DData[i][j] + " multBy " + multBy);
                // Positions no key reached stay null and get no view, so a row can hold fewer
                // cells than the grid has columns.
                if(valid2DData[i][j] != null) {
                    int realValueInt = StoreValues.transformToDec(valid2DData[i][j]);
                    // A zero stays zero either way; only nonzero values are scaled.
                    if (realValueInt != 0) {
                        realValueInt = realValueInt * multBy;//multiplica por el comas[2]
                    }
                    cell.setText(Integer.toString(realValueInt));//pone el valor multiplicado
                    // Every cell gets the same yellow, the value also held in minColor.
                    cell.setBackgroundColor(Color.parseColor("#FFFF00"));
                    cell.setPadding(5, 5, 5, 5);
                    cell.setTextSize(20);
                    cell.setGravity(Gravity.CENTER_HORIZONTAL);
                    cell.setFocusable(true);
                    cell.setSelectAllOnFocus(true);
                    cell.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    // Allows signed decimal entry, though cells are shown as integers.
                    cell.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    cell.setOnClickListener(textRowListener);
                    cell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // An empty cell that loses focus is set to "0", so no cell is left
                            // blank.
                            if (!hasFocus) {
                                if (cell.getText().toString().equals("")) {
                                    cell.setText("0");
                                }
                            }
                        }
                    });
                    contentRow.addView(cell);
                }
            }
            // Rows whose cells were all null are not added, so missing rows leave no empty gap.
            if(contentRow.getChildCount()>0){
                mainTableContent.addView(contentRow);
            }

        }
    }

    /**
     * Swaps the outer row references in place and returns the same array; each row's contents keep
     * their order.
     */
    private String[][] reverse(String rows[][]) {
        for (int i = 0; i < rows.length / 2; i++) {
            String[] temp = rows[i];
            rows[i] = rows[rows.length - i - 1];
            rows[rows.length - i - 1] = temp;
        }
        return rows;
    }


    /**
     * Counts down SharedData.timeToDisconnect milliseconds, ticking once a second; it is cancelled
     * in onStart when a screen comes back.
     */
    CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

        public void onTick(long millisUntilFinished) {
            System.out.println("Ticking");
        }

        public void onFinish() {
            // Only runs if no onStart cancelled the countdown first; it marks the app as in the
            // background and stops the connector.
            isInBackground = true;
            if(connector != null) connector.stop();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("OnStart GetGui "+ SharedData.runningActivities+" Tables");
        // The count is checked before being incremented, so only the first visible activity
        // cancels a pending disconnect and reconnects a dropped link.
        if (SharedData.runningActivities == 0) {
            if (connector != null && !isConnected()) {
                System.out.println("it should reconnect here Tables");
                connector.connect();
                timerDisconnect.cancel();
                getSupportActionBar().setSubtitle("Searching...");
                Toast.makeText(this, "Please Wait until unit reconnectssssssss.", Toast.LENGTH_LONG).show();
            }else if(isConnected()){
                System.out.println("disconnection Cancel");
                timerDisconnect.cancel();
            }

        }
        SharedData.runningActivities++;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The count is decremented first, so the timer starts only when the last visible activity
        // stops.
        SharedData.runningActivities--;
        // isChangingConfigurations() skips the countdown during a rotation, when the activity is
        // recreated at once.
        if (SharedData.runningActivities == 0 && !isChangingConfigurations() && connector != null){
            System.out.println("it should disconnect here Tables");
            isInBackground = true;
            timerDisconnect.start();
        }
    }

}
