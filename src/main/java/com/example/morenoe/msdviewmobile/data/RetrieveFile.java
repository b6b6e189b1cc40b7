/*
 * Keeps one in-memory copy of an MSD document in static fields and moves it between the device,
 * storage and screens. A document is a GUI section followed by semicolon-separated data lines.
 * readFile loads such text, fillFileString seeds fileString from StoreVariables and StoreValues,
 * findStringForSaveDoc and appendFinalFile edit or rebuild it, and saveFile or saveAsFile write it
 * out. separateGui checks a loaded document's GUI against the stored one before separateData
 * streams its data lines to the device through the shared instance dv. Other helpers create the
 * MSD folder tree, the per-device .ini file and dated .dqi recordings decoded from hex payload
 * lines; createMSDDirectory sets directoryPath, which createMSDSubfolder builds on, so it must run
 * first.
 */
package com.example.morenoe.msdviewmobile.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.activity.Recordings;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.gui.GetGui;
import com.example.morenoe.msdviewmobile.interfaces.DriveConnection;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

public class RetrieveFile  extends DeviceControlActivity {
    /**
     * Whole working document, GUI part first and data lines after it; shared by the fill, edit,
     * rebuild and save methods, so an empty builder means there is nothing to save.
     */
    public static StringBuilder fileString = new StringBuilder();
    /**
     * Target path that saveFile writes fileString to.
     */
    public static String filePath = "";
    /**
     * Single DeviceControlActivity created with new and used by every static method here to send
     * commands and refresh the screen.
     */
    static DeviceControlActivity dv = new DeviceControlActivity();
    public static String productFolder = "";

    public static File directoryPath;
    public static File directoryPathReview;
    public static File directoryPathLog;
    public static File subDirectoryPath;
    public static File subDirectoryPathReview;
    public static File subDirectoryPathMsdView;
    public static File fileIni;
    public static String fileNameIni;
    public static EditText commandEditText;
    public static Uri uri;
    public static String directoryToSave = "";
    /**
     * Set by createDAQfile when a .dqi with the requested name is already in the dated folder;
     * dqiExistNewName then holds the first free numbered name.
     */
    public static boolean dqiExist = false;
    public static String dqiExistNewName = "";
    /**
     * False right after readFile and true once findStringForSaveDoc has replaced a line.
     */
    public static boolean documentHasBeenModified = false;
    /**
     * Holds the text of the device's .ini file; cleared and refilled on each createMSDSubfolder
     * call.
     */
    public static StringBuilder plotTracesText = new StringBuilder();


    public static boolean isExternalStorageDocument(Uri uri) {
        // Compares against the literal, so a Uri with a null authority gives false instead of
        // throwing.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    /**
     * Returns the file's text with every line, the last included, ending in a single "\n",
     * whatever line breaks the file used; any exception, such as a missing file, gives null, so
     * callers must check for it.
     */
    public static StringBuilder readFile(String fName, Context cont){
        // open file
        System.out.println("appendFile2 "+fName);
        StringBuilder str = new StringBuilder();
        documentHasBeenModified = false;
        try {

            BufferedReader reader = new BufferedReader(
                    new FileReader(new File(fName)));
            String line;
            //
            // Read each line and add to the StringBuilder
            //
            while ((line = reader.readLine()) != null) {
                str.append(line);
                str.append("\n");
            }
            return str;

        } catch (Exception e) {
            System.out.println("Exception on RetrieveFile appendFile2, "+e);
            return null;
        }
    }

    // create a new File to modify the Modified Document that the user wants to Save
    public void findStringForSaveDoc(String toBeChanged) {
        String findHFString = "";
        String substr="";
        documentHasBeenModified = true;

        // if there is no file that we are working with create it
        fillFileString();
        // toBeChanged needs at least two semicolons; the key is everything before the second one,
        // e.g. "HF9X0201;0;05;AB" gives "HF9X0201;0", the part that identifies which document line
        // to replace.
        substr = toBeChanged.substring(0,nthIndexOf(toBeChanged,';', 2));  // this is only HF9**0201;0;00
        int pos1 = fileString.indexOf(substr);
        findHFString = "\n";
        // find the position from the start of the searched string to the end
        try {
            // pos2 is the newline that ends the matched line, so the replace swaps the whole line
            // but keeps its line break. If the key is absent pos1 is -1 and substring throws,
            // which the catch below absorbs and leaves fileString unchanged.
            int pos2 = pos1 + fileString.substring(pos1).indexOf(findHFString);
            fileString.replace(pos1, pos2, toBeChanged);
            }catch (StringIndexOutOfBoundsException e){
            System.out.println("Out of Bounds no file");
            }
        // The document is passed to StoreValues whether or not the replace succeeded.
        StoreValues.storeValues(fileString);


    }
    // Create a file to be saved,
    // if the user loaded a file from the folder, the string should not be Default or blank
    // but if he loaded the defaults from device then create it.
    public static void fillFileString(){
        // Only seeds an empty document, so a file the user already loaded or edited is never
        // overwritten by the device defaults.
        if (fileString == null || fileString.toString().equals("") || fileString.length() <= 0) {
            fileString.append(StoreVariables.fileGui);
            fileString.append(StoreValues.fileData);
        }
    }
    private void openAlertNotConnected() {
                System.out.println("Not Connected save into a file Opening alert");
                Intent alert = new Intent(cont, Alert.class);
                alert.putExtra("info", "SF");
                alert.putExtra("info2", "");
                alert.putExtra("info3", "Convert to File");
                cont.startActivity(alert);
    }
    /**
     * Counts occurrences from the left and returns the index of the n-th one, or -1 if there are
     * fewer than n; nthIndexOf("a;b;c", ';', 2) returns 3. With n of zero or less the count never
     * reaches zero, so the result is -1.
     */
    public static int nthIndexOf(String text, char needle, int n) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == needle) {
                n--;
                if (n == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void saveFile(){
        // check if we have a file existing or if it is the default one
        if (fileString != null && !fileString.toString().equals("") && fileString.length() > 0) {
            try {
                File myFile = directoryPath; // directory of the file to save
                System.out.println("File Exist Save File on Path 2"+myFile.toString());
                System.out.println("Save file as . "+myFile);
                // Only logs when directoryPath is missing; the write below goes to filePath
                // regardless.
                if (!myFile.exists()) {
                    System.out.println("Error File has been deleted from Device, please Save as...");
                }

                myFile = new File(filePath);
                System.out.println("Save file as .. "+myFile);
                // createNewFile does nothing if the file exists; the FileOutputStream then
                // truncates it, so the save replaces the whole file with fileString.
                myFile.createNewFile();

                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(fileString); // the original String
                myOutWriter.close();
                fOut.close();
                System.out.println("Save file as is Done");
                Toast.makeText(cont, "File saved.", Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                System.out.println("Exception1 , File write failed: " + e.toString());
            }
        } else{  //end of checking if original fileString is null
            Toast.makeText(cont, "There is no file to be saved.", Toast.LENGTH_SHORT).show();}
    }

    // this function saves a modified Msd File into the MSD directory
    public static void saveAsFile(String fName, String directory) {
        System.out.println("Save file astest " + directory);
        // check if we have a file existing or if it is the default one
        if (fileString != null && !fileString.toString().equals("") && fileString.length() > 0) {
            // Adds the extension only when ".mff" appears nowhere in the name, so "run" becomes
            // "run.mff" and "run.mff" is kept.
            if (!fName.contains(".mff")) {fName = fName + ".mff";}

            try {

                File myFile = subDirectoryPathMsdView;

                    System.out.println("Save file subDirectoryPath "+subDirectoryPath );
                    System.out.println("Save file as . "+myFile);
                    // mkdirs creates any missing parent folders as well, so the file below can be
                    // created in a fresh tree.
                    if (!myFile.exists()) {
                        myFile.mkdirs();
                    }

                myFile = new File(myFile, fName);


                System.out.println("Save file as .. "+myFile);

                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(fileString); // original file string that includes the Gui and the Data
                myOutWriter.close();
                fOut.flush();
                fOut.close();

                System.out.println("Save As file as is Done");
                Toast.makeText(cont, "File Saved on " + myFile.toString(), Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                System.out.println("Exception on RetrieveFile saveAsFile, File write failed: " + e.toString());
            }
            // When no device is connected, the saved document is reloaded through dv instead.
            if (!isConnected()){dv.loadSavedFile();}  // If it is Disconnected just load the file
        }else {  //end of checking if original fileString is null
            System.out.println("Save file null " + fileString);
            Toast.makeText(cont, "There is no file to be saved.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Switches units in both stores, sends the command from a fresh EditText through dv, then uses
     * two timers: the GUI print command goes out after 500 ms and the GetGui screen opens after
     * 600 ms, so the print is requested before the screen appears.
     */
    public   static void openFileData(){
        StoreVariables.changeUnit();
        StoreValues.changeUnit();
        commandEditText = new EditText(cont);
        dv.commandEditText = commandEditText;
        dv.sendCommand(null);
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run()
            {
                dv.sendCommandGuiPrint(null);
            }
        }, 500);

        t = new Timer();
        t.schedule(new TimerTask() {
            public void run()
            {
                Intent intentGui = new Intent(cont, GetGui.class);
                // NEW_TASK is needed because the start happens on a Timer thread from a Context,
                // not from an Activity.
                intentGui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cont.startActivity(intentGui);
            }
        }, 600);


    }
    public static void createMSDDirectory(){
        try {
            // check if the directory MSD exists in the phone, inside the internal storage Folder
            directoryPath = new File(Environment
                    .getExternalStorageDirectory() + "/MSD/");
            if (!directoryPath.exists()) {
                    directoryPath.mkdirs();
                }
            }catch(Exception e){
            System.out.println("Exception2 , File write failed: " + e.toString());
       }
    }

    public static void createMSDSubfolder(String folder){
        plotTracesText.setLength(0);
        try {
                // Depends on directoryPath from createMSDDirectory; if that is still null the path
                // text begins with "null".
                subDirectoryPath = new File(String.valueOf(directoryPath+"/MSDView/"+folder));//
                if (!subDirectoryPath.exists()) { subDirectoryPath.mkdirs();}

                directoryPathLog = new File(String.valueOf(directoryPath+"/MSDView/Log/"));//
                if (!directoryPathLog.exists()) {
                    directoryPathLog.mkdirs();
                    // A new log file name is built only when the Log folder did not exist yet, so
                    // it stays the same until that folder disappears.
                    SharedData.logFileName= SharedData.buildLogFileName();
                }


                // build the .ini file name from the device name
                fileNameIni = deviceName;
                // Inserts "Sn" after the first underscore, e.g. deviceName "ABC_123" gives
                // "ABC_Sn123.ini"; with no underscore indexOf is -1, so "ABC" gives "SnABC.ini".
                fileNameIni = fileNameIni.substring(0, fileNameIni.indexOf("_") + 1) + "Sn" + fileNameIni.substring(fileNameIni.indexOf("_") + 1, fileNameIni.length()) + ".ini";

                File myFile = new File(String.valueOf(subDirectoryPath)); //
                fileIni = new File(myFile, fileNameIni);

                if (fileIni.exists()) {
                    // read the content
                    Scanner scan = new Scanner(fileIni, "UTF-8");
                    // The "\A" delimiter makes next() return the whole file as one token.
                    String text = scan.useDelimiter("\\A").next();
                    plotTracesText.append(text);
                    System.out.println("File Content Stb "+plotTracesText);
                    scan.close();


                }else{
                        // An empty .ini is created for a device seen for the first time, so the
                        // next call reads it instead of creating it.
                        fileIni.createNewFile();

                    }
        }catch(Exception e){
            System.out.println("Exception createMSDSubfolder , File Subdirectory failed: " + e.toString());
        }
    }
    // Building DQI files

    public static void createDAQfile(String fName, String properties) {
        String fileToSave;
        String dqiName = fName + ".dqi";
        StringBuilder dqiContent;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(cal.getTime());
        // The payload decoded from the recording lines comes first and the properties text is
        // appended right after it; the result is also kept in Recordings.gdDaqData.
        dqiContent =  formatHex(formatDQIfileList());
        dqiContent.append(properties);
        Recordings.gdDaqData=dqiContent;
        directoryPathReview = new File(Environment.getExternalStorageDirectory() + "/MSD/MSDReview");//
        if (!directoryPathReview.exists()) {
            System.out.println("Creating MSDReview Directory " + directoryPathReview );
            directoryPathReview.mkdirs();}
        //create subfolder named after the product part of the name
        subDirectoryPathReview = new File(String.valueOf(directoryPathReview+"/"+dqiName.substring(0, dqiName.indexOf("_"))+"/"+date));//
        DriveConnection.datedFolder = date;
        if (!subDirectoryPathReview.exists()) {
            System.out.println("Creating Product '8771' Directory " + subDirectoryPathReview );
            subDirectoryPathReview.mkdirs();}
            File myFile = new File(String.valueOf(subDirectoryPathReview)); //
        try {
            FileOutputStream oOut;
            File newFile = new File(myFile, dqiName);
            if (newFile.exists()) {
                dqiExist = true; // need to change the fName to save again
                fileToSave= dqiName.substring(0, dqiName.length() -4);

                // need to rename
                    for (int cnt = 1; cnt < 99; cnt++) {
                        String sCNT = String.format("%02d", cnt); // two-digit counter
                        String candidateName = fileToSave + "("+sCNT+").dqi";
                        File candidate = new File(myFile, candidateName);
                        if (!candidate.exists()) {
                            dqiExistNewName= candidateName;
                            DriveConnection.recordingName = dqiExistNewName;
                            cnt = 100; // make the for go out to avoid other loops

                        }
                    }
                }
            // newFile still refers to the original name, so once it exists this branch is skipped
            // and the alert below is shown.
            if (!newFile.exists()) {
                    newFile.createNewFile();
                oOut = new FileOutputStream(newFile);
                // ISO-8859-1 maps chars 0 to 255 one-to-one to bytes, so each char produced by
                // hexToAscii is written back as the byte it was decoded from.
                OutputStreamWriter myOutWriter = new OutputStreamWriter(oOut, "ISO-8859-1");


                myOutWriter.write(dqiContent.toString());  // the original String
                myOutWriter.getEncoding();
                myOutWriter.close();
                oOut.flush();
                oOut.close();

                // On a normal write the recording name is the file's own name, not a path.
                DriveConnection.recordingName = newFile.getName();

            } else {
                // the file already exists, show an alert
                        Intent alertDAQGoogleDrive = new Intent(cont, Alert.class);
                        alertDAQGoogleDrive.putExtra("info", "daqFileFound");
                        alertDAQGoogleDrive.putExtra("info2", "Existing imported file Found");
                        alertDAQGoogleDrive.putExtra("info3", newFile.toString() );
                        alertDAQGoogleDrive.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cont.startActivity(alertDAQGoogleDrive);

            }

            } catch (Exception e) {
        System.out.println("Exception createDAQfile , File Subdirectory failed: " + e.toString());
        }
    }
    /**
     * Keeps the second field of every line whose first field contains the HF92B050D marker, joins
     * these hex fields in order, then decodes them in one pass; e.g. "HF92B050D;4142;x" adds
     * "4142", which decodes to "AB".
     */
    private static StringBuilder formatHex(StringBuilder hexaDecimal) {
        // separate by HF9
        String hf9String = "HF92B050D";
        String [] lines;
        lines = hexaDecimal.toString().split("\n");
        StringBuilder hexString = new StringBuilder();
        // Reserves room in advance so appending a large recording does not grow the builder step
        // by step.
        hexString.ensureCapacity(15948864);  // 15.9 MB
        // Loop on semicolon, collect all Data for making Dqi file
        for (int i = 0; i < lines.length; i++) {
            // separate by ;
            String[] fields;
            fields = lines[i].split(";");
            if (fields[0].contains(hf9String)) {
                hexString.append(fields[1]);
            }
        }
        StringBuilder output = new StringBuilder();
        output.ensureCapacity(15948864);
        output.append(hexToAscii(hexString.toString()));
        return output;
    }

    /**
     * Expects an even number of hex digits; each pair is parsed in base 16 and cast to a char, so
     * every result char is in the range 0 to 255.
     */
    public static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
    return output.toString();
    }


    /**
     * Concatenates the recorded entries in list order with no separator added; formatHex later
     * splits this text on "\n".
     */
    private static StringBuilder formatDQIfileList() {
       StringBuilder dataContent = new StringBuilder();
        for (int i=0; i < recordingsFileArrayStringList.size(); i++) {
            dataContent.append(recordingsFileArrayStringList.get(i));
        }
            return dataContent;
    }

    public static void appendFinalFile(ArrayList<List<String>> valSettings, ArrayList<List<String>> valPlotsArrayValue, StringBuilder guiArrayString){
        // Rebuilds the document from scratch: the GUI from guiOnly up to and including the
        // HF92B010A;00;1D line, then the settings rows, the plot rows and a fixed closing line
        // with an empty Properties block.
        fileString.setLength(0);
        String findHFString = "HF92B010A;00;1D";
        String substr="";
        System.out.println("appending: "+guiArrayString);
        System.out.println("appending2: "+guiOnly);
        substr = guiOnly.substring(0,guiOnly.indexOf(findHFString));
        substr += findHFString + "\n";
        StringBuilder data = new StringBuilder();
        StringBuilder plotData = new StringBuilder();
        for(int i=0; i < valSettings.size(); i++) {
            for (int j=0; j < valSettings.get(i).size(); j++) {
                // Each row is joined with ';' and the trailing separator removed below, so
                // ["A","B","C"] becomes "A;B;C\n".
                data.append(valSettings.get(i).get(j)+";");
            }
            data.deleteCharAt(data.length()-1);
            data.append("\n");
        }

        for(int i=0; i < valPlotsArrayValue.size(); i++) {
            for (int j=0; j < valPlotsArrayValue.get(i).size(); j++) {
                plotData.append(valPlotsArrayValue.get(i).get(j)+";");
            }
            plotData.deleteCharAt(plotData.length()-1);
            plotData.append("\n");
        }
        fileString.append(substr);
         fileString.append(data);
        fileString.append(plotData);
        fileString.append("HF92B0204;C4\n\n<Properties>\n</Properties>");
        System.out.println(fileString);

    }
    /**
     * Splits off everything up to 15 characters past the start of endOfGui as the GUI part, cleans
     * it with StoreVariables.cleanFileGui and loads the data only if it matches the connected
     * product's GUI; otherwise an error alert opens and nothing is sent.
     */
    public static void separateGui(StringBuilder sbToLoad) {
        // separate the data from the gui
        String guiString = sbToLoad.substring(0, sbToLoad.indexOf(endOfGui) + 15);
        // separate the data
        StringBuilder guiStringBuilder = new StringBuilder( guiString );
        // compare previous gui with the one from the loaded file
        if (compareToProductMFF(StoreVariables.cleanFileGui(guiStringBuilder).toString(), sbToLoad)){
            System.out.println("Estoy Bien, de nuevo!!!!");
            dv.refreshAnimation();
            separateData(sbToLoad);

        }else {// Alert Error
            System.out.println("No Estoy Bien!!!!");
            Intent alertLoad = new Intent(cont, Alert.class);
            alertLoad.putExtra("info", "loading");
            alertLoad.putExtra("info2", "Load Error");
            alertLoad.putExtra("info3", "This File is not compatible with connected product.");
            alertLoad.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cont.startActivity(alertLoad);
        }
    }

    private static boolean compareToProductMFF(String fileGuiLoad, StringBuilder sbToLoad) {
        boolean lengthOk;
        String[] fileEachLine = fileGuiLoad.split("\n");
        String[] previousEachLine = StoreVariables.fileGui.toString().split("\r\n");
        lengthOk = fileEachLine.length == previousEachLine.length;

        if (!lengthOk) {
            return false;
        }
        System.out.println("Estoy Bien!!!!");
        System.out.println("DO not check first line "+fileEachLine[0]+ " - "+previousEachLine[0]);
        boolean allEqual = true; // true while all compared lines are equal
        // compare every line except the first
        for (int i = 1; i <= fileEachLine.length -1; i++){
            // Once a line differs, allEqual stays false and later lines are no longer compared.
            if (allEqual) {
                allEqual = fileEachLine[i].equals(previousEachLine[i]);
                }}
        return allEqual;
    }
    /**
     * Sends the data part after the GUI to the device one line per timer tick, every 2 ms,
     * skipping empty lines and any line containing "Properties".
     */
    public static void separateData(StringBuilder sbToLoad) {
        // separate the data
        String data = sbToLoad.substring(sbToLoad.indexOf(endOfGui) + 15, sbToLoad.length());
        // send each rigth line
        final String[] lines = data.split("\n");
        // A one-element array so the anonymous TimerTask can advance a counter that must be final
        // to be captured.
        final int [] counter = {0};
        final Timer timer = new Timer();
        /**Task to be executed**/
        final TimerTask sendTask = new TimerTask() {
            @Override
            public void run() {

                // After the last line the timer stops, the counter resets and the retrieve command
                // is sent, with readingGui cleared only around that send.
                if (counter[0] >= lines.length) {
                    timer.cancel();
                    timer.purge();
                    readingGui = false;
                    plotActive = false;
                    counter [0]=0;
                    dv.sendCommandRetrieve("HF9" + sa + "0201;0;04;BD\n");  //retrieve
                    readingGui = true;
                    PlotsActivity.reloadTraces  = true;
                    dv.refreshSettingsValues();
                }
                if (!lines[counter[0]].equals("") && !lines[counter[0]].contains("Properties")){
                    dv.sendCommandRetrieve(lines[counter[0]] + "\n");
                }
                counter[0]++;
            }
        };
        // first Plot No Cancel
        readingGui = true;
        plotActive = true;
        timer.schedule(sendTask, 0, 2);

    }// end of Load file Data

}
