package com.example.morenoe.msdviewmobile.plots;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.interfaces.ProgressValue;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.variables.PlotsVar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;


/**
 * Screen for adding, changing or removing one plot point. Results go out through the static
 * finalModified* fields and the adding and removing flags, which outlive the activity.
 */
public class ModifyPlot extends Activity {
    public static String plotValue = "";
    public static String valueX = "";
    public String valueY = "";
    public static String action = "";
    public static Button changePlotValues;
    public static Button remove;
    public static EditText xVal;
    public static EditText yVal;
    public static int rawValue;
    public static int rawValueY;
    public static int lowPlotLimit;
    public static int highPlotLimit;
    public static int lowPlotLimitY;
    public static int highPlotLimitY;
    public static int initialPlotVal;
    public static int initialPlotValY;
    public static boolean adding = false;
    public static boolean removing = false;
    public static boolean seekingX, seekingY;
    public TextView xLabelTxt;
    public TextView xLabelErrors;
    public TextView yLabelTxt;
    public TextView yLabelErrors;
    public SeekBar seekBar;
    public SeekBar seekBarY;
    public RelativeLayout seekBarContainer;
    public ProgressValue timedValue;
    public ProgressValue timedValueY;
    public int one = 0;
    public int txView = 0;
    public String xLabel = "";
    public String yLabel = "";
    public boolean lastPoint = false;
    public static PlotsVar pv;
    public static Double lowPlotLimitView, highPlotLimitView, lowPlotLimitViewY, highPlotLimitViewY;
    public static int position = 0;
    public static int numberYOfDec;
    /**
     * Centre of the 0–99 seek bars. It is the rest position the timers return to and the split
     * point for pos.
     */
    private int smoothnessFactor = 50;
    public static int numberXOfDec;
    public static String finalModifiedX, finalModifiedXRaw, finalModifiedYRaw;
    public static String finalModifiedY;
    public static ArrayList<Double> traceX;
    public static  ArrayList<Number> traceY;
    public static boolean outOfLimitsX = false;
    public static boolean outOfLimitsY = false;
    public static boolean duplicateX = false;
    public static String xOrY = "X";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false means only preferences not yet set get their defaults.
        PreferenceManager.setDefaultValues(ModifyPlot.this, R.xml.settings_activity, false);
        setContentView(R.layout.modify_plot);

        Bundle extras = getIntent().getExtras();
        // Set even when no extras arrive.
        PlotsActivity.wasModifying = true;
        if (extras != null) {
            plotValue = extras.getString("info");
            extras.getInt("info2");
            valueX = extras.getString("info3");
            valueY = extras.getString("info4");
            xLabel = extras.getString("info5");
            yLabel = extras.getString("info6");
            position = extras.getInt("info7");
            traceX = (ArrayList<Double>) extras.get("info8");
            traceY = (ArrayList<Number>) extras.get("info9");
            action = extras.getString("info10");
        }
        finalModifiedX = valueX;
        finalModifiedY = valueY;
        pv = new PlotsVar();
        outOfLimitsX = outOfLimitsY = duplicateX = false;
        makeWidgetPretty();

        seekingPlotSeekX();
        seekingPlotSeekY();

        setTitle(action);

        setTitleColor(Color.BLUE);


        // Add mode hides remove and disables Add when the x already exists.
        if (action.equals("Add")) {
            adding = true;
            setTitleColor(Color.GREEN);
            changePlotValues.setText("Add");
            remove.setVisibility(View.GONE);

            // ArrayList.contains compares with Double.equals, so Add is blocked only when the x
            // matches an existing x exactly.
            Number xNumber = Double.parseDouble(valueX.toString());
                if (traceX.contains(xNumber)) {
                    changePlotValues.setEnabled(false);
                } else {
                    changePlotValues.setEnabled(true);
                }
        }

        SharedData.freeMemory();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("SetTextI18n")
    private void makeWidgetPretty() {
        // The raw value is the text without its point, so "12.5" gives 125. This assumes valueX
        // already has the configured decimals.
        if (valueX.contains(".")) {
            rawValue = Integer.parseInt(valueX.replace(".", ""));
        } else {
            rawValue = Integer.parseInt(valueX);
        }
        initialPlotVal = rawValue;

        lowPlotLimit = pv.xLowLimitRaw;
        highPlotLimit = pv.xHighLimitRaw;
        lowPlotLimitView = pv.xLowLimit;
        highPlotLimitView = pv.xHighLimit;
        lowPlotLimitViewY = pv.yLowLimit;
        highPlotLimitViewY = pv.yHighLimit;

        changePlotValues = findViewById(R.id.changePlotValues);
        remove = findViewById(R.id.removePlotValues);
        xVal = findViewById(R.id.xVal);
        xVal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        xVal.setMaxLines(1);
        xVal.setFocusable(true);
        xVal.setSelectAllOnFocus(true);

        yVal = findViewById(R.id.yVal);
        yVal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        yVal.setFocusable(true);
        yVal.setSelectAllOnFocus(true);
        yVal.setMaxLines(1);


        xLabelTxt = findViewById(R.id.xlabel);
        yLabelTxt = findViewById(R.id.ylabel);
        xLabelErrors = findViewById(R.id.xErrorslabel);
        yLabelErrors = findViewById(R.id.yErrorslabel);

        xVal.setText(valueX);
        yVal.setText(valueY);

        // A single point cannot be removed except in Add mode.
        if (traceX.size() == 1 &&  !action.equals("Add")) {
            remove.setEnabled(false);
            errorsLabel(xVal, xLabelErrors, "N",changePlotValues);
            errorsLabel(yVal, yLabelErrors,"N",changePlotValues);
        }

        yVal.setOnKeyListener(onEnter);

        yVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() >= 1) {
                    if (start < s.length() && start >= 0) {
                        if (s.subSequence(start, start +1).toString().equalsIgnoreCase("\n")) {
                            System.out.println("HERE ENTER.....");
                        }
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    errorsLabel(yVal,yLabelErrors, "E",changePlotValues);
                } else if (s.toString().matches(".*\\d+.*")) {
                // Y has no duplicate check. When out of range, its raw value falls back to the
                // start value.
                if (Double.parseDouble(s.toString()) < lowPlotLimitViewY || Double.parseDouble(s.toString()) > highPlotLimitViewY) {
                    errorsLabel(yVal,yLabelErrors, "LY",changePlotValues);
                    outOfLimitsY = true;
                    initialPlotValY = rawValueY;
                } else {
                    outOfLimitsY = false;
                    convertToRaw(s.toString(), "y");
                    errorsLabel(yVal,yLabelErrors, "X",changePlotValues);
                }

                }

            }
        });

        xVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reset before the checks, because the default case of errorsLabel reads this flag
                // before the duplicate check below runs.
                duplicateX = false;

                if (s.toString().equals("")) {
                    errorsLabel(xVal,xLabelErrors,"E",changePlotValues);
                } else if (s.toString().matches(".*\\d+.*")) {
                // The range check uses the display limits. When out of range, the raw value falls
                // back to the start value, so the seek bar steps from there.
                if (Double.parseDouble(s.toString()) < lowPlotLimitView || Double.parseDouble(s.toString()) > highPlotLimitView) {
                        errorsLabel(xVal, xLabelErrors, "LX",changePlotValues);
                    outOfLimitsX = true;
                    initialPlotVal = rawValue ;
                } else {

                    outOfLimitsX = false;
                    convertToRaw(s.toString(), "x");
                    errorsLabel(xVal,xLabelErrors,"X",changePlotValues);
                }

                // Duplicate Check
                Number xNumber = Double.parseDouble(xVal.getText().toString());
                // Comparing against the original x keeps the point from counting as a duplicate of
                // itself.
                if (Double.parseDouble(valueX) != ((Double) xNumber).doubleValue()) {
                    if (traceX.contains(xNumber))  {
                        System.out.println("Duplicate" + xNumber + " on: " + traceX);
                        duplicateX = true;
                        errorsLabel(xVal, xLabelErrors,"D",changePlotValues);
                    }
                }

                }

            }
        });

        xVal.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter submits only when the button allows it; otherwise the form shakes.
                    if (changePlotValues.isEnabled())
                changePlotValues(null);
                    else
                        shakeItBaby();
                    return true;
                }
                return false;
            }
        });


        xLabelTxt.setText(xLabel);
        yLabelTxt.setText(yLabel);
        numberXOfDec = pv.getXNumberOfDecimals(plotValue);
        numberYOfDec = pv.getYNumberOfDecimals(plotValue);


    }

    /**
     * Stores the typed text as a raw step value by shifting the point by the configured decimals.
     * With 1 decimal, "12.5" gives 125 and "12.56" rounds half up to "12.6", giving 126. With 2
     * decimals and no point, "12" becomes "1200", giving 1200.
     */
    private void convertToRaw(String s, String xy) {

        int decimalPlaces = 0;
        int newRawValue = 0;

        if (xy.equals("x")) {
            decimalPlaces = pv.getXNumberOfDecimals(plotValue);
        } else {
            decimalPlaces = pv.getYNumberOfDecimals(plotValue);
        }

        if (s.contains(".")) {
            System.out.println("contains--- " + s);

            // The pattern gets one '#' per decimal after "#.", so 2 decimals give "#.##".
            String pattern = "#.";
            int iDec = decimalPlaces;
            while (iDec > 0) {
                iDec--;
                pattern = pattern + "#";
            }
            DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
            df.setRoundingMode(RoundingMode.HALF_UP);

            int decimalPlacesValueToModify = s.length() - (s.indexOf(".") + 1);

            if (decimalPlacesValueToModify == decimalPlaces) {
                System.out.println("Same number of decimal values " + s);
                newRawValue = Integer.parseInt(s.replace(".", ""));
            } else if (decimalPlacesValueToModify > decimalPlaces) {
                double d = Double.parseDouble(s);
                s = df.format(d);

                // With 0 decimals the pattern is "#.", and the formatted text can still end in a
                // point, so only the integer part is kept.
                if (decimalPlaces == 0 && s.contains(".")) {
                    newRawValue = Integer.parseInt(s.substring(0, s.indexOf(".")));

                } else {
                    newRawValue = Integer.parseInt(s.replace(".", ""));
                }

            }

            decimalPlacesValueToModify = s.length() - (s.indexOf(".") + 1);
            if (decimalPlacesValueToModify < decimalPlaces) {
                for (int i = decimalPlacesValueToModify; i < decimalPlaces; i++) {
                    s = s + "0";
                }

                if  (!s.substring(0, s.indexOf(".")).equals("")) {
                    newRawValue = Integer.parseInt(s.replace(".", ""));
                } else
                { newRawValue = 0; }

            }

        }
        else {
            for (int i = 0; i < decimalPlaces; i++) {
                s = s + "0";
            }

            newRawValue = Integer.parseInt(s);

        }
        if (xy.equals("x"))
            initialPlotVal = newRawValue;
        else
            initialPlotValY = newRawValue;
    }


    /**
     * Shows the error for one field and sets the button. "LX" and "LY" mean out of range, "D" a
     * duplicate x, "E" empty and "N" the last point. Any other code clears the error.
     */
    public static void errorsLabel(TextView field, TextView label, String errorType, Button okButton) {

        switch(errorType) {
            case "LX": field.setTextColor(Color.RED);
                label.setText("Out Of Limits,  Range: " + lowPlotLimitView + " to " + highPlotLimitView);
                okButton.setEnabled(false);
                label.setVisibility(View.VISIBLE);
                break;
            case "LY": field.setTextColor(Color.RED);
                label.setText("Out Of Limits,  Range: " + lowPlotLimitViewY + " to " + highPlotLimitViewY);
                okButton.setEnabled(false);
                label.setVisibility(View.VISIBLE);
                break;
            case "D": field.setTextColor(Color.RED);
                label.setText("Duplicate Value");
                okButton.setEnabled(false);
                label.setVisibility(View.VISIBLE);
                break;
            // Empty text disables the button but keeps the current text colour.
            case "E": label.setText("Empty Value");
                okButton.setEnabled(false);
                label.setVisibility(View.VISIBLE);
                break;
            // The last point keeps the button enabled; only remove is blocked, in
            // makeWidgetPretty.
            case "N": label.setText("Last Point, Cannot delete");
                        System.out.println("here?");
                okButton.setEnabled(true);
                label.setVisibility(View.VISIBLE);
                break;
            default:
                field.setTextColor(Color.BLACK);


                // Clearing one field must not re-enable the button while the other field or the
                // duplicate flag still fails, so all three flags are checked.
                if (outOfLimitsX || outOfLimitsY || duplicateX) {
                    System.out.println("Out Of Limits " + outOfLimitsX + " " + outOfLimitsY + " duplicate?" + duplicateX);
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }

                label.setVisibility(View.GONE);
            break;

        }

    }


    /**
     * The X bar works as a jog control. It rests at 50, and the distance from the centre picks the
     * step size.
     */
    public void seekingPlotSeekX() {
        timedValue = new ProgressValue();
        seekBar = findViewById(R.id.plotSeekBar);

        seekBar.setMax(99);
        seekBar.setProgress(50);

        seekBar.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Snaps the bar to the centre and stops any return run before the touch position
                // is applied, so a running timer does not pull against it.
                timerComeBack.onFinish();
                timerComeBack.cancel();

                // Maps the touch position to progress. Example with width 200, x 150 and max 99:
                // 99 × 0.75 = 74.25 truncates to 74, temp is 25 and progress is 74.
                int temp = seekBar.getMax() - (int) (seekBar.getMax() * (event.getX() / seekBar.getWidth()));
                int test = seekBar.getMax() - temp;
                seekBar.setProgress(test);

                one = test;

                if (!timedValue.hasStarted) {
                    seekingX = true;
                    seekingY = false;
                    timedValue.timerIncrease.start();
                    timedValue.setValue(one);
                }

                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressVal;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0–99 divided by 20 gives 0–4, and subtracting 2 gives a step of -2..2.
                // Progress 0–19 maps to -2, 20–39 to -1, 40–59 to 0, 60–79 to 1 and 80–99 to 2. A
                // zero step is not passed to the timer.
                progressVal = progress / 20;

                int t = progressVal - 2;
                if (t != 0)
                    timedValue.setValue(progressVal - 2);

                txView = progressVal - 2;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Release starts the return timer. pos records which side of the centre the bar was
            // let go on, so onTick knows which way to move.
            timerComeBack.start();

            if (seekBar.getProgress() > smoothnessFactor)
                pos = true;
            else
                pos = false;

                txView = progressVal - 2;

                changeVal = progressVal - 2;
                xOrY = "X";
                // xOrY must be set before this call, because updateEdit reads it to pick the axis.
                progressSetUp(changeVal);


            timedValue.timerIncrease.cancel();
            timedValue.doIincrease = false;
            timedValue.hasStarted = false;
        }
    });

}

    /**
     * pos is true when a bar was released right of centre, so the return timer moves it left.
     */
    public boolean pos = false;
    public boolean isTicking = false;
    public int changeVal = 0;

    /**
     * Moves the raw X value by the step: ±1 changes it by one and ±2 by ten, never past the raw
     * limits. With highPlotLimit 100, 85 becomes 95 and 95 becomes 100. Any other step leaves the
     * value alone and only refreshes the text.
     */
    public static void progressSetUp(int progressBy) {
        switch (progressBy) {

            case 1:
                if (initialPlotVal < highPlotLimit)
                    initialPlotVal++;
                break;
            case 2:
                if (initialPlotVal < highPlotLimit - 9)
                    initialPlotVal += 10;
                else
                    initialPlotVal = highPlotLimit;
                break;
            case -1:
                if (initialPlotVal > lowPlotLimit)
                    initialPlotVal--;
                break;
            case -2:
                if (initialPlotVal > lowPlotLimit + 9)
                    initialPlotVal -= 10;
                else
                    initialPlotVal = lowPlotLimit;
                break;


        }

        System.out.println("Initial Value " + initialPlotVal);
        updateEdit(initialPlotVal, xOrY);
    }


    /**
     * Converts a raw value back to display text. It multiplies by the Double multiplier when set,
     * otherwise by the int one, then rounds to the configured decimals. Raw 125 with 0.1 gives
     * about 12.5.
     */
    private static void updateEdit(int initialVal, String xORy) {
        double val = 0;
        String valOnEditTXT = "";
        System.out.println("Update Edit " + initialVal );
        int decimalPlaces = 0;
        Double multiplier;
        int intMultiplier;
        if (xORy.equals("X")) {
            decimalPlaces = pv.getXNumberOfDecimals(plotValue);
            multiplier = pv.xMultiplyBy;
            intMultiplier = pv.xMultiplyByInt;
        } else {
            decimalPlaces = pv.getYNumberOfDecimals(plotValue);
            multiplier = pv.yMultiplyBy;
            intMultiplier = pv.yMultiplyByInt;
        }

        if (multiplier != null) {
            val = initialVal;
            val = val * multiplier;
            valOnEditTXT = Double.toString(val);

        } else {
            valOnEditTXT = Integer.toString(initialVal * intMultiplier);
        }

        if (valOnEditTXT.contains(".")) {

            DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            // Any decimal count other than 2 or 3, including 0 and 1, uses the one-decimal
            // pattern. For 0 the fraction is cut off below.
            if (decimalPlaces == 2) {
                df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            } else if (decimalPlaces == 3) {
                df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
            }

            df.setRoundingMode(RoundingMode.HALF_UP);
            int decimalPlacesValueToModify = valOnEditTXT.length() - (valOnEditTXT.indexOf(".") + 1);

            if (decimalPlacesValueToModify == decimalPlaces) {

            } else if (decimalPlacesValueToModify > decimalPlaces) {
                double d = Double.parseDouble(valOnEditTXT);
                valOnEditTXT = df.format(d);
                if (decimalPlaces == 0 && valOnEditTXT.contains(".")) {
                    valOnEditTXT = valOnEditTXT.substring(0, valOnEditTXT.indexOf("."));
                }
            }

        }

        Number xNumber = Double.parseDouble(valOnEditTXT);

        // Formatting uses numberXOfDec, which is only set at the end of makeWidgetPretty.
        if (numberXOfDec == 2) {
            valOnEditTXT = String.format(Locale.US, "%.2f", xNumber);
        } else if (numberXOfDec == 1) {
            valOnEditTXT = String.format(Locale.US, "%.1f", xNumber);
        }



        // check for duplicates
        if (Double.parseDouble(valueX) == (Double) xNumber) {
            if (action.equals("Add"))
                changePlotValues.setEnabled(true);
        } else {
            System.out.println("on OK " + traceX);
            if (traceX.contains(xNumber)) {
                changePlotValues.setEnabled(false);
            } else {
                changePlotValues.setEnabled(true);
            }
        }


         // Setting the text fires the xVal TextWatcher, which rechecks limits and duplicates and
         // can change the button state again.
         xVal.setText(String.valueOf(valOnEditTXT));


    }

    public void seekingPlotSeekY() {
        timedValueY = new ProgressValue();
        seekBarY = findViewById(R.id.plotSeekBarY);
        System.out.println("On Modify PLOT value --- " + pv.yLowLimitRaw + " " + pv.yHighLimitRaw
        + " valueX " + valueX + " valueY " + valueY);
        System.out.println("Traces --- " + traceX + "\n" + traceY);
        if (valueY.contains(".")) {
            rawValueY = Integer.parseInt(valueY.replace(".", ""));
        } else {
            rawValueY = Integer.parseInt(valueY);
        }
        initialPlotValY = rawValueY;

        lowPlotLimitY = pv.yLowLimitRaw;
        highPlotLimitY = pv.yHighLimitRaw;


        seekBarY.setMax(99);
        seekBarY.setProgress(50);

        seekBarY.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                timerComeBackY.onFinish();
                timerComeBackY.cancel();
                int temp = seekBarY.getMax() - (int) (seekBarY.getMax() * (event.getX() / seekBarY.getWidth()));

                int test = seekBarY.getMax() - temp;
                System.out.println("test " + temp + " " + test + " textview value " + yVal.getText());
                seekBarY.setProgress(test);
                one = test;

                if (!timedValueY.hasStarted) {
                    seekingY = true;
                    seekingX = false;
                    timedValueY.timerIncrease.start();
                    timedValueY.setValue(one);
                }

                return false;
            }
        });

        seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressVal;

            @Override
            public void onProgressChanged(SeekBar seekBarY, int progress, boolean fromUser) {
                progressVal = progress / 20;

                int t = progressVal - 2;
                if (t != 0)
                    timedValueY.setValue(progressVal - 2);

                txView = progressVal - 2;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBarY) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBarY) {
                timerComeBackY.start();

                if (seekBarY.getProgress() > smoothnessFactor)
                    pos = true;
                else
                    pos = false;

                txView = progressVal - 2;

                changeVal = progressVal - 2;
                xOrY = "Y";
                progressSetUpY(changeVal);

                timedValueY.timerIncrease.cancel();
                timedValueY.doIincrease = false;
                timedValueY.hasStarted = false;
            }
        });
    }


    public static void progressSetUpY(int progressBy) {
        System.out.println(progressBy);
        switch (progressBy) {

            case 1:
                if (initialPlotValY < highPlotLimitY)
                    initialPlotValY++;
                break;
            case 2:
                if (initialPlotValY < highPlotLimitY - 9)
                    initialPlotValY += 10;
                else
                    initialPlotValY = highPlotLimitY;
                break;
            case -1:
                if (initialPlotValY > lowPlotLimitY)
                    initialPlotValY--;
                break;
            case -2:
                if (initialPlotValY > lowPlotLimitY + 9)
                    initialPlotValY -= 10;
                else
                    initialPlotValY = lowPlotLimitY;
                break;


        }


        System.out.println("Initial ValueYY " + initialPlotValY);

        updateEditY(initialPlotValY,"Y");
    }

    /**
     * Same conversion as updateEdit, but for Y and without the duplicate check or the
     * fixed-decimal formatting.
     */
    private static void updateEditY(int initialVal,String xORy) {
        double val = 0;
        String valOnEditTXT = "";

        int decimalPlaces = 0;
        Double multiplier;
        int intMultiplier;
        if (xORy.equals("X")) {
            decimalPlaces = pv.getXNumberOfDecimals(plotValue);
            multiplier = pv.xMultiplyBy;
            intMultiplier = pv.xMultiplyByInt;
        } else {
            decimalPlaces = pv.getYNumberOfDecimals(plotValue);
            multiplier = pv.yMultiplyBy;
            intMultiplier = pv.yMultiplyByInt;
        }

        if (multiplier != null) {
            val = initialVal;
            val = val * multiplier;
            valOnEditTXT= Double.toString(val);

        } else {
            valOnEditTXT = Integer.toString(initialVal * intMultiplier);
        }

        if (valOnEditTXT.contains(".")) {

            DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            if (decimalPlaces == 2) {
                df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            } else if (decimalPlaces == 3) {
                df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
            }

            df.setRoundingMode(RoundingMode.HALF_UP);
            int decimalPlacesValueToModify = valOnEditTXT.length() - (valOnEditTXT.indexOf(".") + 1);

            if (decimalPlacesValueToModify == decimalPlaces) {
                System.out.println("valueToModify Initial 1 " + valOnEditTXT);
            } else if (decimalPlacesValueToModify > decimalPlaces) {

                double d = Double.parseDouble(valOnEditTXT);
                valOnEditTXT = df.format(d);
                if (decimalPlaces == 0 && valOnEditTXT.contains(".")) {
                    valOnEditTXT = valOnEditTXT.substring(0, valOnEditTXT.indexOf("."));
                }
            }

        }

        yVal.setText(String.valueOf(valOnEditTXT));

    }



    /**
     * Turns a field's text into the value handed back. It rounds to the configured decimals,
     * scales by the inverse multiplier, strips the point, multiplies back and then fixes the
     * decimal count. The decimals come from PlotsActivity.plotVarSetting, not from plotValue.
     */
    public static String checkPointFormatOnModify(String value, String xORy) {
        String unitToMultiply = "";
        int decimalPlaces = 0, decimalPlacesValueToModify = 0;

        if (xORy.equals("x")) {
            decimalPlaces = pv.getXNumberOfDecimals(PlotsActivity.plotVarSetting);
            if (pv.xMultiplyBy != null)
                unitToMultiply = String.valueOf(pv.xMultiplyBy);
            else
                unitToMultiply = String.valueOf(pv.xMultiplyByInt);

        } else if (xORy.equals("y")) {
            decimalPlaces = pv.getYNumberOfDecimals(PlotsActivity.plotVarSetting);
            if (pv.yMultiplyBy != null)
                unitToMultiply = String.valueOf(pv.yMultiplyBy);
            else
                unitToMultiply = String.valueOf(pv.yMultiplyByInt);

        }

        if (value.contains(".")) {

            String pattern = "#.";
            int iDec = decimalPlaces;
            while (iDec > 0) {
                iDec--;
                pattern = pattern + "#";
            }
            DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));

            df.setRoundingMode(RoundingMode.HALF_UP);

            decimalPlacesValueToModify = value.length() - (value.indexOf(".") + 1);

            // Text that already has exactly the configured number of decimals is returned as
            // typed, and none of the scaling below runs.
            if (decimalPlacesValueToModify == decimalPlaces) {
                return value;
            } else if (decimalPlacesValueToModify > decimalPlaces) {

                double d = Double.parseDouble(value);
                value = df.format(d);
                if (decimalPlaces == 0 && value.contains(".")) {
                    value = value.substring(0, value.indexOf("."));
                }

            }

            // Scaling only matches the text forms "1.0", "0.1", "0.01" and "0.001". An int
            // multiplier prints as, for example, "1", so it is not scaled here.
            if (unitToMultiply != null) {
                if (unitToMultiply.equals("1.0")) {
                    Double vt = Double.parseDouble(value) * 1d;
                    value = Integer.toString(vt.intValue());

                }
                if (unitToMultiply.equals("0.1")) {
                    Double vt = Double.parseDouble(value) * 10d;
                    value = Integer.toString(vt.intValue());
                }
                if (unitToMultiply.equals("0.01")) {
                    Double vt = Double.valueOf(value) * 100d;
                    value = df.format(vt);
                }

                if (unitToMultiply.equals("0.001")) {
                    Double vt = Double.parseDouble(value) * 1000d;
                    value = Integer.toString(vt.intValue());

                }

            }

        } else {
            if (unitToMultiply != null) {

                if (unitToMultiply.equals("1.0")) {
                    value = Integer.toString(Integer.parseInt(value));
                }
                if (unitToMultiply.equals("0.1")) {
                    value = Integer.toString(Integer.parseInt(value) * 10);
                }
                if (unitToMultiply.equals("0.01")) {
                    value = Integer.toString(Integer.parseInt(value) * 100);
                } else if (unitToMultiply.equals("0.001")) {
                    value = Integer.toString(Integer.parseInt(value) * 1000);
                }
            }
            System.out.println("Doesnt contain a Point  " + value);

        }


        // Example with 1 decimal and multiplier 0.1: "12.56" rounds to "12.6" and scales to "126".
        // Multiplying 126 by 0.1 then gives about 12.6 as a double string.
        value = value.replace(".","");
        if (xORy.equals("x")) {
            if (pv.xMultiplyBy != null) {
                value = Double.toString(Double.parseDouble(value) * pv.xMultiplyBy);
            } else {
                value = Integer.toString(Integer.parseInt(value) * pv.xMultiplyByInt);
            }
        } else if (xORy.equals("y")) {
            if (pv.yMultiplyBy != null) {

                value = Double.toString(Double.parseDouble(value) * pv.yMultiplyBy);
            } else {
                value = Integer.toString(Integer.parseInt(value) * pv.yMultiplyByInt);
            }
        }


        // The double product can carry extra digits, so it is cut to the configured decimals and
        // short results are padded with zeros. With 2 decimals, "12.0" becomes "12.00".
        if (value.contains(".")) {
            decimalPlacesValueToModify = value.length() - (value.indexOf(".") + 1);
            if (decimalPlacesValueToModify > decimalPlaces) {
                value = value.substring(0, value.indexOf(".") + 1 + decimalPlaces);
            } else if (decimalPlacesValueToModify < decimalPlaces) {
                for (int j = decimalPlacesValueToModify; j < decimalPlaces; j++) {
                    value = value + "0";

                }
            }
        }

        return value;
    }

    /**
     * Marks a removal and hands back the current field text, with the point stripped, as the raw
     * values.
     */
    public void removePlotValues(View v) {

        System.out.println("removePlotValues " +  xVal.getText() + " " + yVal.getText() + " on position: " + finalModifiedX + " " + finalModifiedY);
        removing = true;
        adding = false;
        if (finalModifiedX == null || finalModifiedX.equals(xVal.getText().toString()) && finalModifiedY.equals(yVal.getText().toString())) {
            finalModifiedX = xVal.getText().toString();
            finalModifiedY = yVal.getText().toString();
        }
        finalModifiedXRaw = xVal.getText().toString().replace(".","");
        finalModifiedYRaw = yVal.getText().toString().replace(".","");
        finish();

    }

    public void changePlotValues(View v) {
        System.out.println("ChangePlot Values " + initialPlotVal);

        removing = false;
        finalModifiedX = checkPointFormatOnModify(xVal.getText().toString(),"x");
        finalModifiedY = checkPointFormatOnModify(yVal.getText().toString(),"y");

        finalModifiedXRaw = finalModifiedX.replace(".","");
        finalModifiedYRaw = finalModifiedY.replace(".","");


        // The && stops at the first failing axis, so at most one limits dialog opens per press,
        // and the activity stays open.
        if (checkLimits(finalModifiedX, "x") == false && checkLimits(finalModifiedY, "y") == false ) {
            finish();
        }
    }
    // Opens the limits dialog and returns true when the shown value is outside the shown limits
    public boolean checkLimits(String value,String xORy) {
        if (xORy.equals("x")) {
            if  (Double.parseDouble(value) < lowPlotLimitView || Double.parseDouble(value) > highPlotLimitView) {
                openDialog(lowPlotLimitView, highPlotLimitView, value);
                return true;
            }
        } else if (xORy.equals("y"))
            if  (Double.parseDouble(value) < lowPlotLimitViewY || Double.parseDouble(value) > highPlotLimitViewY) {
                openDialog(lowPlotLimitViewY, highPlotLimitViewY, value);
                return true;
            }
        return false;
    }

    /**
     * Starts the Alert activity from PlotsActivity.plotContext when that is set, otherwise from
     * this activity. When both limits are null, empty strings are sent.
     */
    private void openDialog(Object lowLimit, Object highLimit, String valueToModify) {
        Intent i = new Intent(ModifyPlot.this, Alert.class);
        if (PlotsActivity.plotContext != null)
            i = new Intent(PlotsActivity.plotContext, Alert.class);

        if (lowLimit == null && highLimit == null) {
            i.putExtra("info", "");
            i.putExtra("info2", "");
            i.putExtra("info3", valueToModify);
        }  else {
            i.putExtra("info", lowLimit.toString());
            i.putExtra("info2", highLimit.toString());
            i.putExtra("info3", valueToModify);
        }
        try {
            startActivity(i);
        } catch (NullPointerException e) {
            System.out.println("Open Dialog NullPointerException");
        }
    }

    public void cancelPlotValues(View v) {
        // Cleared on every cancel, so finalModifiedX holds no edited value afterwards.
        finalModifiedX = null;
        // With bad data, the first cancel only warns and shakes; a second cancel closes anyway.
        if (!dismissWarned) {
            if (outOfLimitsY || outOfLimitsX || duplicateX) {
                Toast.makeText(ModifyPlot.this, "Check data before dismissing", Toast.LENGTH_SHORT).show();
                shakeItBaby();
                dismissWarned = true;
            } else
                finish();
        } else
            finish();

    }

    public boolean dismissWarned = false;

    /**
     * Springs the X bar back to the centre. Every 10 ms it moves 2 steps toward 50 and stops once
     * it gets there. From 99 that takes about 25 ticks, or 250 ms, well inside the 3 s run.
     * onFinish pins it at 50.
     */
    CountDownTimer timerComeBack = new CountDownTimer(3000, 10) {

        public void onTick(long millisUntilFinished) {
        isTicking = true;
        if(pos) {
            if(seekBar.getProgress() <= smoothnessFactor) {
                timerComeBack.onFinish();
                timerComeBack.cancel();
            }
        seekBar.setProgress(seekBar.getProgress() - 2);
    }else if(!pos) {
            if(seekBar.getProgress() >= smoothnessFactor) {
                timerComeBack.onFinish();
                timerComeBack.cancel();
            }
        seekBar.setProgress(seekBar.getProgress() + 2);
    }
}

    public void onFinish() {
        isTicking = false;
        seekBar.setProgress(smoothnessFactor);
    }
};

    /**
     * Same return-to-centre timer for the Y bar.
     */
    CountDownTimer timerComeBackY = new CountDownTimer(3000, 10) {

        public void onTick(long millisUntilFinished) {
        isTicking = true;
        if(pos) {
            if(seekBarY.getProgress() <= smoothnessFactor) {
                timerComeBackY.onFinish();
                timerComeBackY.cancel();
            }
        seekBarY.setProgress(seekBarY.getProgress() - 2);
    }else if(!pos) {
            if(seekBarY.getProgress() >= smoothnessFactor) {
                timerComeBackY.onFinish();
                timerComeBackY.cancel();
            }
        seekBarY.setProgress(seekBarY.getProgress() + 2);
    }
}

    public void onFinish() {
        isTicking = false;
        seekBarY.setProgress(smoothnessFactor);
    }
};

    /**
     * Focuses the view before toggling the soft keyboard.
     */
    public static void toggleKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        v.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    View.OnKeyListener onEnter = new EnterKeyListener();

    /**
     * Enter in the Y field restores the original value in any empty field, clicks the X field and
     * reapplies its input settings. It returns false so the key still reaches the view.
     */
    private class EnterKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {

                if (yVal.getText().toString().equals("")) {
                    yVal.setText(valueY);
                    // Restoring the old text clears the empty-value error.
                    errorsLabel(yVal,yLabelErrors,"X",changePlotValues);
                }

                if (xVal.getText().toString().equals("")) {
                    xVal.setText(valueX);

                }

                System.out.println("ENTER... ");

                xVal.callOnClick();

                xVal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                xVal.setMaxLines(1);
                xVal.setFocusable(true);
                xVal.setSelectAllOnFocus(true);
            }
            return false;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // freeMemory also runs at the end of onCreate.
        SharedData.freeMemory();
    }

    /**
     * Shake feedback for a blocked Enter or cancel.
     */
    private void shakeItBaby() {
        LinearLayout linear = findViewById(R.id.plotLinearLayout);
        Animation shake = AnimationUtils.loadAnimation(ModifyPlot.this, R.anim.shake);
        linear.startAnimation(shake);
    }
}
