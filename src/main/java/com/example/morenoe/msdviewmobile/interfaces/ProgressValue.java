package com.example.morenoe.msdviewmobile.interfaces;

import android.os.CountDownTimer;

import com.example.morenoe.msdviewmobile.gui.ModifyGui;
import com.example.morenoe.msdviewmobile.plots.ModifyPlot;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;

public class ProgressValue {
    private int progressValue = 0;

    public boolean doIincrease = false;

    public boolean hasStarted = false;

    /**
     * Runs for 30 s and ticks every 100 ms, so onTick fires about 300 times.
     */
    public CountDownTimer timerIncrease = new CountDownTimer(30000, 100) {

        public void onTick(long millisUntilFinished) {
            hasStarted = true;
            // Whole seconds left; on the first even second (about 1 s in) doIincrease turns true
            // and nothing here clears it, so every later tick pushes the value.
            if (millisUntilFinished / 1000 % 2 == 0) {
                System.out.println(" time to increase ");
                doIincrease = true;
            }
            if (doIincrease) {
                // While a plot is being modified, the value goes to the x or y progress; otherwise
                // it goes to the gui.
                if (PlotsActivity.wasModifying) {
                    if (ModifyPlot.seekingX) {
                        ModifyPlot.progressSetUp(getValue());
                    } else if (ModifyPlot.seekingY) {
                        System.out.println(" y");
                        ModifyPlot.progressSetUpY(getValue());
                    }
                } else {
                    System.out.println("Modify time to increase " + getValue());
                    ModifyGui.progressSetUp(getValue());
                }
            }
        }

        public void onFinish() {
            System.out.println("Done ");
        }
    };

    public int getValue() {
        return progressValue;
    }

    /**
     * The value is stored before the listener runs, so onChange can read it through getValue.
     */
    public void setValue(int value) {
        progressValue = value;
        if (listener != null)
            listener.onChange();
    }

// I create a custom interface variable here. When I set the value this listener will be called
    private ChangeListener listener;

    public ChangeListener getListener() {
        return listener;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public interface ChangeListener {
        public void onChange();
    }
}
