/*
 * Holds app-wide static state that other screens read and write, and keeps a log of sent and
 * received traffic on disk. logFile timestamps each line and appends it to logFileStr, and its
 * first call starts runnableLogFile. That runnable rewrites the whole buffer to the current log
 * file through saveLogFile once a second until DeviceControlActivity reports no connection.
 * saveLogFile names the file from the clock on first use, deletes the entry checkFileCounter
 * picked once the folder holds more than three, and starts a fresh file and buffer past 30 MB. The
 * other members report the connection name and state and keep trace copies.
 */
package com.example.morenoe.msdviewmobile.interfaces;

import android.os.Handler;
import android.view.Menu;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.gui.GetGui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SharedData {
    public  static Menu sharedMenu;
    public static int runningActivities = 0;
    public static boolean resume = true;
    public static int timeToDisconnect = 3000;
    public static int pairedTimer = 30000;

    public static boolean notTakingChanges = false;
    public static  boolean comingFromModify = false;
    public static  boolean comingFromDefaults = false;

    public  static ArrayList<Double> traceXcopy;
    public static ArrayList<Number> traceYcopy;

    public  static File fileToDelete;

    public static int timeRequest = 0;
    public static int millisToDisplay = 0;

    public void setTraceXcopy(ArrayList<Double> traceXcopy){
        SharedData.traceXcopy = traceXcopy;
    }

    public static ArrayList<Double> getTraceXcopy(){
        return traceXcopy;
    }

    public void setTraceYcopy(ArrayList<Number> traceYcopy){
        SharedData.traceYcopy = traceYcopy;
    }

    public static ArrayList<Number> getTraceYcopy(){
        return  traceYcopy;
    }

    /**
     * Asks the runtime to run pending finalizers and then collect garbage; these are only
     * requests, so nothing guarantees that memory is freed when the method returns.
     */
    public static void freeMemory(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Picks the name to show in this order: the connected device name, then the loaded file name
     * when the activity is in file mode and GetGui reports a file loaded, otherwise the
     * not-connected message.
     */
    public static String checkConnectedDevice(){
        String connectedDevice;

        if(DeviceControlActivity.isConnected()){
            connectedDevice = DeviceControlActivity.deviceName;
        }else{
            if(DeviceControlActivity.isFile() && GetGui.isFileLoaded){
                connectedDevice = GetGui.fileName;
            }else{
                connectedDevice = DeviceControlActivity.MSG_NOT_CONNECTED;
            }
        }
        return connectedDevice;
    }

    /**
     * Returns 0 while a device is connected and 2 otherwise; no other value is produced.
     */
    public static int checkConnectedColor(){
        int connectedValue;
        if(DeviceControlActivity.isConnected()){
            connectedValue = 0;
        }else{
            connectedValue = 2;
        }
        return connectedValue;
    }

    /**
     * Whole log text since the current file was started; saveLogFile writes all of it on each
     * save, and it is emptied only when a new file is started.
     */
    public static  StringBuilder logFileStr = new StringBuilder();
    public static String logFileName = "";
    private final static Handler handlerLogFile = new Handler();
    /**
     * True while the repeating save is scheduled; logFile checks it so that only one chain of
     * saves is started.
     */
    public static boolean runningLogFile = false;

    // Saves the log every second while a device stays connected
    public static Runnable runnableLogFile = new Runnable(){
        public void run() {
            runningLogFile = true;
            DeviceControlActivity.isConnected();

            saveLogFile();

            // Reposting before the connection check matters: when disconnected, removeCallbacks
            // cancels the run just posted and ends the chain, whereas removing first would leave
            // the new post alive.
            handlerLogFile.postDelayed(this, 1000);
            if(!DeviceControlActivity.isConnected()) {
                runningLogFile = false;
                handlerLogFile.removeCallbacks(runnableLogFile);
            }
        }
    };

    /**
     * A null send marks a received line carrying rcv; otherwise send is logged. Date and time
     * fields are not zero-padded. A call while no save chain runs starts one at once on the
     * calling thread.
     */
    public static void logFile(String  send, String rcv){
        String logLine;
        int millisecond;

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        final  int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute =  c.get(Calendar.MINUTE);
        int second =  c.get(Calendar.SECOND);
        millisecond = c.get(Calendar.MILLISECOND);

        if(send == null){
            // The gap printed on a received line is kept within 0..99, and any value outside that
            // range shows as 99.
            if(millisToDisplay > 99 || millisToDisplay < 0) {
                millisToDisplay = 99;
            }

            logLine = "Rcv__BT," +
                    "  " + month +
                    "/" + dayOfMonth +
                    "/" + year +
                    "  " + hour +
                    ":" + minute +
                    ":" + second +
                    ":" + millisecond +
                    "  " + millisToDisplay +
                    "         " + rcv;
            // The gap for the next received line is the millisecond field now minus the one at the
            // previous call; only the sub-second parts are compared, so 950 before and 20 now
            // gives -930, which the next line prints as 99.
            millisToDisplay = millisecond - timeRequest;
        }else{
            logLine = "Send_BT, " +
                    month +
                    "/" + dayOfMonth +
                    "/" + year +
                    "  " + hour +
                    ":" + minute +
                    ":" + second +
                    ":" + millisecond +
                    "             " + send;
        }
        logFileStr.append(logLine);

        if(!runningLogFile)
            runnableLogFile.run();

        // Every call, sent or received, resets the reference millisecond used for the next gap.
        timeRequest = millisecond;
    }

    /**
     * Forms year_month_day__hour_minute_second.LOG without padding, so month 3, day 7 at 9:05:02
     * gives _3_7__9_5_2.LOG after the year; two calls in the same second return the same name.
     */
    public static String buildLogFileName(){
        String newName;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute =  c.get(Calendar.MINUTE);
        int second =  c.get(Calendar.SECOND);
        newName = String.valueOf(year) + "_" +
                String.valueOf(month) + "_" +
                String.valueOf(dayOfMonth) + "__" +
                String.valueOf(hour) + "_" +
                String.valueOf(minute) + "_" +
                String.valueOf(second) +
                ".LOG";
        return newName;
    }

    /**
     * Returns false when no log folder is set, when the folder does not exist or when writing
     * throws; the exception is printed and not rethrown.
     */
    public static Boolean saveLogFile() {
        boolean fileCreated = false;
        try{

            File path;
            int sizeMB;
            long fileSizeInBytes;

            if (RetrieveFile.directoryPathLog == null)
                return false;

            path = RetrieveFile.directoryPathLog;

            // The name is chosen once and reused on every later save until the size check below
            // replaces it.
            if(  logFileName==null || logFileName.isEmpty() || logFileName.equals("")) {
                logFileName = buildLogFileName();
            }

            // The count covers every entry in the folder, not only log files.
            int fileCount = checkFileCounter(path);
            if(fileCount > 3){
                fileToDelete.delete();
            }

            if (!path.exists())
                return fileCreated;
            File file = new File (path, logFileName);
            fileSizeInBytes = file.length();
            // Integer division gives whole MiB, so the file must reach 31 MiB (32,505,856 bytes)
            // to pass the greater-than-30 test.
            sizeMB = Integer.parseInt(String.valueOf(fileSizeInBytes/(1024*1024)));
            if(sizeMB > 30){
                logFileName = buildLogFileName();
                file = new File (path, logFileName);
                // With the buffer cleared, the new file holds only lines logged after the switch.
                logFileStr.setLength(0);
            }
            file.createNewFile();

            // The stream is opened without append, so each save replaces the file; this is why the
            // full buffer is written every time.
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            myOutWriter.append(logFileStr);

            myOutWriter.close();

            fOut.flush();
            fOut.close();
            fileCreated = true;
        }
        catch (Exception e){
            System.out.println("Exception1 , File write failed: " + e.toString());
            return  fileCreated;
        }
        return  fileCreated;
    }

    // Counts the files in the folder and remembers the oldest one in fileToDelete
     private static int checkFileCounter(File path){
        int fileCount = 0;
        File[] children = path.listFiles();
        Date oldestDate = Calendar.getInstance().getTime();
        Date modificationDate;
        fileToDelete =  getFileToBeDeleted(oldestDate, path);
        for (File child : children) {
            modificationDate = new Date(child.lastModified());
            fileCount++;
            if(modificationDate.before(oldestDate)) {
                oldestDate = modificationDate;
                fileToDelete = child;
            }
        }
        return fileCount;
    }

    /**
     * Builds a File in path named from date in the same pattern as buildLogFileName; the file need
     * not exist.
     */
    private static File getFileToBeDeleted(Date date, File path){
        String oldName;
        Calendar dateFile = Calendar.getInstance();
        dateFile.setTime(date);
        int year = dateFile.get(Calendar.YEAR);
        int month = dateFile.get(Calendar.MONTH) + 1;
        int dayOfMonth = dateFile.get(Calendar.DAY_OF_MONTH);
        int hour = dateFile.get(Calendar.HOUR_OF_DAY);
        int minute =   dateFile.get(Calendar.MINUTE);
        int second =  dateFile.get(Calendar.SECOND);
        oldName = String.valueOf(year) + "_" +
                String.valueOf(month) + "_" +
                String.valueOf(dayOfMonth) + "__" +
                String.valueOf(hour) + "_" +
                String.valueOf(minute) + "_" +
                String.valueOf(second) +
                ".LOG";
        return new File (path, oldName);
    }
}
