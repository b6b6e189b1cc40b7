/*
 * Starts reading product values from the connected device and moves the app to the GUI screen once
 * the data has arrived, coordinating through static flags inherited from DeviceControlActivity.
 * openProductData sends a command at once and a print command after delay, then polls every 500 ms
 * for the end of the data; on a reconnection it also schedules a screen refresh. findStringData
 * replaces one entry in the stored GUI text and in its values copy, keyed on the text before the
 * second semicolon.
 */
package com.example.morenoe.msdviewmobile.data;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.morenoe.msdviewmobile.Splash;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceConnector;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;

import java.util.Timer;
import java.util.TimerTask;

public class RetreiveData extends DeviceControlActivity {
    public static EditText commandEditText;
    static DeviceControlActivity dv = new DeviceControlActivity();
    public static View view = null;
    public static boolean refreshRequested = false;
    public static boolean wasDisconnected = false;
    /**
     * Milliseconds before the first two timers start; the reconnection timer waits this plus 1000.
     */
    public static int delay = 2500;
    public static boolean comingFromDisconnection = false;

    public static void openProductData(){
        StoreVariables.changeUnit();
        StoreValues.changeUnit();
        readingGuiValues = true;
        commandEditText = new EditText(cont);
        dv.commandEditText = commandEditText;
        valuesRequested = false;
        wasDisconnected = false;
        dv.sendCommand(null);
        new Timer().schedule( new TimerTask(){
            @Override
            public void run() {
                System.out.println("reconnecting 1");
                dv.sendCommandGuiPrint(null);
                comingFromDisconnection = false;
            }
        }, delay);

        // Runs every 500 ms after delay. Once the user has asked to connect, no reconnection is
        // running and the end of the data has arrived, it stops itself and opens the GUI screen;
        // if instead comingFromDisconnection is set, it just stops.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Waiting for user to click item " + comingFromDisconnection);
                if (userWantsToConnect && !DeviceConnector.isReconnecting) {
                    System.out.println("user click item on " + deviceName);
                    try  {
                        if(endOfDataReceived){
                            cancel();
                            finalize();
                            System.out.println("reconnecting 2 "+ DeviceControlActivity.isConnected() + " " + cont.getApplicationInfo().getClass());
                            Intent intentGui = new Intent(cont, GetGui.class);
                            // NEW_TASK lets startActivity work when cont is not an Activity,
                            // CLEAR_TOP closes any activities above an existing GetGui, and
                            // NO_ANIMATION skips the transition.
                            intentGui.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            cont.startActivity(intentGui);
                            readingGuiValues = false;
                        }
                    } catch (Throwable throwable) {
                        System.out.println("EXCEPTING");
                        throwable.printStackTrace();
                    }
                }else if (comingFromDisconnection){
                    cancel();
                }
            }
        }, delay, 500);

        // On a reconnection not started from the splash screen, this opens the GUI screen again
        // 1000 ms after the print command. It also sets the connect flags that the polling timer
        // reads on its next tick.
        if(DeviceConnector.isReconnecting && !Splash.comingFromSplash){
            System.out.println("reconnecting 3");
            new Timer().schedule( new TimerTask(){
                @Override
                public void run() {
                    System.out.println("reconnecting before 3 " + DeviceConnector.isReconnecting + "  " + Splash.comingFromSplash + " " + wasDisconnected);
                    try {
                        refreshFirstScreen();
                        userWantsToConnect = true;
                        comingFromDisconnection = true;
                        readingGuiValues = false;
                    }catch (Exception e){
                        System.out.println("Exception 44 " + e);
                    }
                }
            }, delay+1000);
        }
    }

    public static void findStringData(String change){
        // The key is everything before the second semicolon, so "A;B;42" gives "A;B". With fewer
        // than two semicolons nthIndexOf returns -1 and substring throws.
        String lookingFor = change.substring(0, nthIndexOf(change, ';',2));
        int index = dv.guiArrayString.indexOf(lookingFor);
        // The entry runs from the key to the next newline and is replaced in place before the
        // values are stored. A missing key, or one with no newline after it, changes nothing.
        int searchIndex = index < 0 ? -1 : guiArrayString.indexOf("\n", index);
        if (searchIndex > -1)
            guiArrayString.replace(index, searchIndex, change);
        // Values are stored again from the whole text even when nothing was replaced.
        StoreValues.storeValues(guiArrayString);
        findStringDataFile(change);
    }

    private static void findStringDataFile(String change){
        String lookingFor = change.substring(0, nthIndexOf(change, ';',2));
        int index = DeviceControlActivity.guiArrayStringValues.indexOf(lookingFor);
        int searchIndex = index < 0 ? -1 : guiArrayStringValues.indexOf("\n", index);
        if (searchIndex > -1) {
            guiArrayStringValues.replace(index, searchIndex, change);
        }
    }

    /**
     * Counts n down at each match and returns the index where it reaches zero: for "A;B;42", ';'
     * and 2 that is 3. It gives -1 when there are fewer than n matches, and also for n of 0 or
     * less, since n then passes zero before the test.
     */
    public static int nthIndexOf(String text, char needle, int n)
    {
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == needle)
            {
                n--;
                if (n == 0)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void refreshFirstScreen(){
            System.out.println("reconnecting 4");
            Intent intentGui = new Intent(cont, GetGui.class);
            intentGui.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            cont.startActivity(intentGui);
            System.out.println("reconnecting 4 ends");
    }
}
