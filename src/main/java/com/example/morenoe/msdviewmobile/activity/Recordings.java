package com.example.morenoe.msdviewmobile.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.interfaces.DriveConnection;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.variables.RecordingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Recordings extends DeviceControlActivity {
    /**
     * pendingDeletions counts deletions awaiting confirmation. recordingSizeBytes holds the size in bytes
     * of the last file picked for transfer.
     */
    public static int pendingDeletions = 0, recordingSizeBytes = 0;
    private final int READ_EXTERNAL_STORAGE = 1, WRITE_EXTERNAL_STORAGE = 2, READ_INTERNAL_STORAGE = 3, WRITE_INTERNAL_STORAGE = 4;
    public static String daqReplyDelete = "HF92B0511;00", daqReplyDeleteAll = "HF92B0515;00;", formattedDate = "";
    public static boolean daqReplyDeleteCorrectly = false, dqiFileArrived=false;
    public static StringBuilder gdDaqData = new StringBuilder();
    /**
     * Static and shared across instances. It holds names without the "Del" prefix, never gets a
     * duplicate from recordingsApply, and loses a name only when its deletion is confirmed.
     */
    public static ArrayList<String> filesToDelete = new ArrayList<String>();
    public static LinearLayout filesSectionRegion, filesSection;
    public static TextView freeSpaceTxt;
    public static RelativeLayout loadingPanel;
    public static Thread transferThread, deleteThread;
    public static ProgressDialog dialogPr;
    public static AlertDialog transferDialog;

    public RecordingsVar rv;
    boolean isTransferring = false;
    /**
     * A one-element array so the anonymous dialog listeners can write to it through a final
     * reference.
     */
    public final int[] timesShown = {0};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);
        setContentView(R.layout.recordings);

        LayoutInflater inflater = getLayoutInflater();
        View mCustomView = inflater.inflate(R.layout.footer_tablet, null);
        getWindow().addContentView(mCustomView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingPanel = findViewById(R.id.loadingPanel);
        dialogPr = new ProgressDialog(this);

        rv = new RecordingsVar();
        DeviceControlActivity.recordingsActive=false;

        filesSectionRegion = findViewById(R.id.filesSectionRegion);
        filesSection = findViewById(R.id.filesSection);
        freeSpaceTxt = findViewById(R.id.freeSpaceTxt);

        createFilesList();

        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        requestAccessLocationPermission();
    }


    @Override
    public void requestAccessLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE);
    }

    /**
     * Both permissions are requested under code 1, so results always arrive in the first case.
     * grantResults[0] reflects only the read permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;

            case WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        // A transfer's progress dialog is dismissed when the activity leaves the foreground, and
        // again in onDestroy.
        dialogPr.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogPr.dismiss();
        loadingPanel.setVisibility(View.GONE);


    }

    private void createFilesList() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;

        // The list height is the screen height minus 300 px, e.g. 1920 - 300 = 1620.
        filesSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height - 300));


        String totalSize = rv.getFreeSizeKB();
        int totalSizeInt = StoreValues.transformToDec(totalSize);
        freeSpaceTxt.setTextSize(20);
        freeSpaceTxt.setTypeface(Typeface.DEFAULT_BOLD);
        freeSpaceTxt.setWidth(width / 2);
        freeSpaceTxt.setText("Free Space: " + totalSizeInt + " KB");

        // Runs from the last entry down, so the last entry is listed first. Only that row gets its
        // transfer box pre-checked.
        for (int i = rv.recordingsArray.size() - 1; i >= 0; i--) {

            LinearLayout ll = new LinearLayout(getApplicationContext());
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);

            // Entries are looked up by their 1-based index passed through transformToHex.
            String hexI = StoreValues.transformToHex(String.valueOf(i + 1), "4");

            TextView txFileName = new TextView(this);
            txFileName.setText(rv.getRecordingsFileName(hexI));
            txFileName.setTextSize(17);
            txFileName.setWidth(width / 3);
            txFileName.setGravity(Gravity.CENTER);
            txFileName.setTextColor(Color.LTGRAY);

            TextView txFileSize = new TextView(this);
            String hexSize = rv.getRecordingsFileSize(hexI);
            // Stops at the first entry without a size. Because the loop runs downwards, all lower
            // indices are then left out.
            if (hexSize == null) {
                break;
            }

            int hexSizeI = StoreValues.transformToDec(hexSize);
            txFileSize.setTextSize(17);
            txFileSize.setWidth(width / 4);
            txFileSize.setText(hexSizeI + " KB");
            txFileSize.setGravity(Gravity.CENTER);
            txFileSize.setTextColor(Color.LTGRAY);

            CheckBox cbTransfer = new CheckBox(this);
            cbTransfer.setGravity(Gravity.CENTER_HORIZONTAL);
            cbTransfer.setWidth(width / 4);
            // The "Tra" and "Del" prefixes plus the file name tell recordingsApply and
            // deletePopUpWindow both the action and the file.
            cbTransfer.setTag("Tra" + rv.getRecordingsFileName(hexI));
            if (i == rv.recordingsArray.size() - 1) {
                cbTransfer.setChecked(true);
            }
            cbTransfer.setTextColor(Color.LTGRAY);

            CheckBox cbDelete = new CheckBox(this);
            cbDelete.setGravity(Gravity.CENTER_HORIZONTAL);
            cbDelete.setWidth(width / 4);
            cbDelete.setTextColor(Color.LTGRAY);
            cbDelete.setTag("Del" + rv.getRecordingsFileName(hexI));

            ll.addView(txFileName);
            ll.addView(txFileSize);
            ll.addView(cbTransfer);
            ll.addView(cbDelete);

            filesSectionRegion.addView(ll);

        }

    }

    public void cancel(View v) {
        super.onBackPressed();
    }

    /**
     * Walks the rows in display order. Each row holds name, size, transfer box and delete box, in
     * that order, so the size cell is always read before that row's checkboxes are checked.
     */
    public void recordingsApply(View v) throws InterruptedException {
        DeviceControlActivity.bytesReceived = 0;
        DeviceControlActivity.barProgress = 0;
        pendingDeletions = 0;
        String sizeOfFile = "";
        timesShown[0] = 0;
        isTransferring = false;
        for (int i = 0; i < filesSectionRegion.getChildCount(); i++) {
            if (filesSectionRegion.getChildAt(i) instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) filesSectionRegion.getChildAt(i);

                for (int j = 0; j < ll.getChildCount(); j++) {

                    // The size cell is recognized only by "KB" in its text. Any TextView whose
                    // text contains "KB" overwrites sizeOfFile.
                    if ((ll.getChildAt(j) instanceof TextView) && ((TextView) ll.getChildAt(j)).getText().toString().contains("KB")) {
                        sizeOfFile = ((TextView) ll.getChildAt(j)).getText().toString();
                    }

                    if (ll.getChildAt(j) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) ll.getChildAt(j);

                        if (checkBox.isChecked()) {

                            if (checkBox.getTag().toString().contains("Tra")) {

                                Recordings.dqiFileArrived =false;

                                transferPopUpWindow(checkBox.getTag().toString().replace("Tra", ""), checkBox);

                                // Takes the number before the first space as KB and converts it to
                                // bytes, e.g. "512 KB" gives 512 * 1024 = 524288. Text that is not
                                // an integer there throws NumberFormatException.
                                recordingSizeBytes = Integer.parseInt(sizeOfFile.substring(0, sizeOfFile.indexOf(" "))) * 1024;

                                System.out.println("Tra " + checkBox.getTag() + " size " + sizeOfFile + " sizeInt " + recordingSizeBytes);

                                // While true, a checked delete box that follows gets no popup of
                                // its own. That deletion is offered from the transfer thread after
                                // the upload step instead.
                                isTransferring = true;

                            }
                            if (checkBox.getTag().toString().contains("Del")) {
                                pendingDeletions++;

                                final String recordToDelete = checkBox.getTag().toString().replace("Del", "");
                                if (!filesToDelete.contains(recordToDelete)) {
                                    filesToDelete.add(recordToDelete);
                                }


                                System.out.println("Del " + pendingDeletions + " - " + recordToDelete + " isTransfering " + isTransferring);

                                // Names are still queued in filesToDelete even when the popup is
                                // deferred. The transfer thread prompts for them later.
                                if (!isTransferring) {
                                    deletePopUpWindow(recordToDelete, checkBox);
                                }

                                isTransferring = false;


                            }
                        }
                    }
                }
            }
        }

    }

    public void deletePopUpWindow(final String recordName, CheckBox checkBox) {
        final CheckBox cb;

        // With no checkbox given, the row is found by tag. contains() matches both the "Tra" and
        // "Del" tags of a row, and either one leads to the same parent row. The break leaves only
        // the inner loop, so a later matching row replaces an earlier one.
        if (checkBox == null) {
            for (int i = 0; i < filesSectionRegion.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) filesSectionRegion.getChildAt(i);

                for (int j = 0; j < row.getChildCount(); j++) {
                    if (row.getChildAt(j) instanceof CheckBox) {
                        CheckBox box = (CheckBox) row.getChildAt(j);
                        System.out.println("Deleting nietito " + box.getTag() + " " + box.getText());

                        if (box.getTag().toString().contains(recordName)) {
                            checkBox = box;
                            break;
                        }
                    }
                }
            }

        }


        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LinearLayout lx = new LinearLayout(this);
        lx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lx.setOrientation(LinearLayout.VERTICAL);

        final TextView tx = new TextView(this);
        tx.setText("Are you sure you wish to delete " + recordName.replace("Del", "") + "?");
        tx.setPadding(10, 10, 10, 10);
        tx.setTextColor(Color.GRAY);
        tx.setGravity(Gravity.LEFT);
        tx.setTextSize(16);
        lx.addView(tx);

        // When no checkbox is found, no dialog is shown. The name stays in filesToDelete and
        // pendingDeletions is not decremented.
        if (checkBox == null) return;

        cb = checkBox;

        dialog.setView(lx);
        dialog.setTitle("Question...");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // deleteRecord may trigger a full refresh when the pending count reaches zero.
                // Removing the row here only affects the views still on screen.
                deleteRecord(recordName);
                filesToDelete.remove(recordName);
                filesSectionRegion.removeView((LinearLayout) cb.getParent());
                timesShown[0] = 0;

            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timesShown[0] = 0;

                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = dialog.create();
        // show it
        alertDialog.show();
    }

    public void transferPopUpWindow(final String recordName, final CheckBox cb) {
        // The checksum is computed over the command text including the trailing ';'. The checksum
        // and a newline are then appended. deleteRecord and recordingsDeleteAll build their
        // commands the same way.
        String transferRecordCommand = "HF92B050C;" + recordName + ";";
        String ckSum = calculateCheckSum(transferRecordCommand);
        transferRecordCommand = transferRecordCommand + ckSum + "\n";
        final String finalTransferRecordCommand = transferRecordCommand;
        final ArrayList<String> recordNameList = new ArrayList<>();
        // Adding at index size() appends. The list always holds exactly this one name, and the
        // thread removes it after the upload step.
        recordNameList.add(recordNameList.size(),recordName);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View transferRecords = View.inflate(this, R.layout.transfer_records, null);
        dialog.setView(transferRecords);
        final EditText raceDT = transferRecords.findViewById(R.id.raceDateTime);
        final EditText location = transferRecords.findViewById(R.id.location);
        final EditText et60 = transferRecords.findViewById(R.id.et60);
        final EditText et330 = transferRecords.findViewById(R.id.et330);
        final EditText mi18 = transferRecords.findViewById(R.id.mi18);
        final EditText ft1000 = transferRecords.findViewById(R.id.ft1000);
        final EditText speed = transferRecords.findViewById(R.id.speed);
        final EditText temperature = transferRecords.findViewById(R.id.temperature);
        final EditText humidity = transferRecords.findViewById(R.id.humidity);
        final EditText notes = transferRecords.findViewById(R.id.notes);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c.getTime());
        raceDT.setText(formattedDate);
        System.out.println("Transferring");

        dialog.setTitle("File Properties: " + recordName);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogPr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialogPr.setMessage("Transferring Data acquisition. Please wait...");
                dialogPr.setIndeterminate(false);
                dialogPr.setCanceledOnTouchOutside(false);
                dialogPr.show();

                System.out.println("Transfering " + finalTransferRecordCommand + " recordingFile " + DeviceControlActivity.recordingFile);

                sendCommandRetrieve(finalTransferRecordCommand);
                // Set after the transfer command is sent. While true, onStop does not start the
                // disconnect timer, and opening another transfer popup shows the progress dialog
                // at once.
                DeviceControlActivity.recordingFile = true;
                final String[] fileName = {recordName};
                // The ".daq" extension is stripped before the base name is passed to
                // createDAQfile.
                fileName[0] = fileName[0].replace(".daq", "");

                // Field order is fixed: date, location, the six measurement fields, humidity,
                // notes. Commas typed by the user are not escaped, so they add fields.
                String properties = raceDT.getText().toString() + "," + location.getText().toString() + "," + et60.getText().toString() + "," + et330.getText().toString() + "," + mi18.getText().toString() + "," + ft1000.getText().toString() + "," + speed.getText().toString() + "," + temperature.getText().toString() + "," + humidity.getText().toString() + "," + notes.getText().toString();

                System.out.println("fileName " + fileName[0]);
                final String[] finalFileName = {fileName[0]};

                transferThread = new Thread() {

                    @Override
                    public void run() {
                        System.out.println("RUN THREAD " + finalFileName[0] +" "+ recordNameList.get(0));

                        RetrieveFile.createDAQfile(finalFileName[0], properties);

                        // When createDAQfile reports an existing file, the upload uses the new
                        // name it chose.
                        if(RetrieveFile.dqiExist){
                            finalFileName[0] = RetrieveFile.dqiExistNewName;
                        }

                        // An upload starts only with a network and a signed-in account. With a
                        // network but no account, nothing is uploaded and no alert is shown.
                        if (isNetworkAvailable) {
                            System.out.println("Saving into GD");

                            if(signInAccount!=null) {

                                DriveConnection.typeOfaAction = "R";
                                DriveConnection.product = RetrieveFile.productFolder;
                                DriveConnection.iniFile = false;
                                DriveConnection.productName = finalFileName[0];

                                Intent driveConnection = new Intent(cont, DriveConnection.class);
                                driveConnection.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(driveConnection);
                            }


                        } else {
                            // Offline, the name is kept in finalFileNameDAQ so NetworkStateReceiver
                            // can upload it once the network is back, if the Alert's "Save When
                            // Online" is pressed.
                            finalFileNameDAQ=finalFileName;
                            Intent intentGoogleDrive = new Intent(cont, Alert.class);
                            intentGoogleDrive.putExtra("info", "notNetwork");
                            intentGoogleDrive.putExtra("info2", "Not Network Available");
                            intentGoogleDrive.putExtra("info3", "Do you want to upload file into Google Drive, when network becomes available?");
                            startActivity(intentGoogleDrive);
                        }


                        recordNameList.remove(0);


                        //THREAD HE WILL DELETE RECORDS
                        //IF CHECK BOX TO DELETE WAS PRESENSE

                        if (pendingDeletions > 0) {

                            /* TIME TO DELETE !*/
                            System.out.println("Time to delete " + filesToDelete);
                            // Dialogs must be created on the UI thread, not on this worker thread.
                            // If this record was marked for deletion, only it is offered.
                            // Otherwise every queued name gets its own confirmation dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (filesToDelete.contains(recordName)) {
                                        deletePopUpWindow(recordName, cb);
                                    }else{
                                        for(int i = 0; i<filesToDelete.size(); i++){
                                            deletePopUpWindow(filesToDelete.get(i),null);
                                        }
                                        System.out.println("Dont delete ");
                                    }

                                }
                            });

                        }

                    }
                };

                if (!transferThread.isAlive()) {
                    System.out.println("Not alive anymore clearing buffer");
                    gdDaqData.setLength(0);
                }

            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling drops any partly received data, so the next request starts from empty
                // buffers.
                recordingsArrayString.setLength(0);
                recordingsArrayString.ensureCapacity(15948864);
                gdDaqData.setLength(0);
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        transferDialog = alertDialog;
        // If a transfer is still running when the popup opens, the progress dialog covers it
        // straight away.
        if (recordingFile) {
            dialogPr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogPr.setMessage("Transferring Data acquisition. Please wait...");
            dialogPr.setIndeterminate(false);
            dialogPr.setCanceledOnTouchOutside(false);
            dialogPr.show();
            Toast.makeText(this, "Transferring Data acquisition File, Don't go back", Toast.LENGTH_LONG).show();
        }

    }

    public void deleteRecord(String recordName) {
        String deleteRecord = "HF92B0510;" + recordName + ";";
        String ckSum = calculateCheckSum(deleteRecord);
        deleteRecord = deleteRecord + ckSum + "\n";
        DeviceControlActivity dv = new DeviceControlActivity();
        dv.sendCommandRetrieve(deleteRecord);

        // Each confirmed deletion lowers the count. The list is rebuilt once, after the last
        // pending confirmation, rather than after every delete.
        pendingDeletions--;

        if (pendingDeletions == 0) {
            onRefreshingData();
        }

    }

    public void recordingsDeleteAll(View v) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LinearLayout lx = new LinearLayout(this);
        lx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lx.setOrientation(LinearLayout.VERTICAL);

        final TextView tx = new TextView(this);
        tx.setText("Erase All Recordings in product \nP/N " + RetrieveFile.productFolder + "\nCONTINUE?");
        tx.setPadding(10, 10, 10, 10);
        tx.setTextColor(Color.GRAY);
        tx.setGravity(Gravity.LEFT);
        tx.setTextSize(16);
        lx.addView(tx);

        dialog.setView(lx);
        dialog.setTitle("Erase Recordings in Product");

        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String deleteAllRecords = "HF92B0501;0;15;";

                String ckSum = DeviceControlActivity.calculateCheckSum(deleteAllRecords);
                deleteAllRecords = deleteAllRecords + ckSum + "\n";
                DeviceControlActivity dv = new DeviceControlActivity();
                dv.sendCommandRetrieve(deleteAllRecords);

                // Rows are removed immediately, before the refreshed list arrives.
                filesSectionRegion.removeAllViews();
                onRefreshingData();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = dialog.create();
        // show it
        alertDialog.show();

    }

    /**
     * Empties the cached list and shows the loading panel. After 1 s it sends the two list
     * requests, and after 1.5 s it rebuilds the rows from whatever has arrived. The 500 ms gap is
     * the only wait for the replies, so changing either delay changes what the rebuilt list
     * contains.
     */
    private void onRefreshingData() {
        recordingsArrayString.setLength(0);
        rv.recordingsArray.clear();
        rv.recordingsSizeArray.clear();
        filesSectionRegion.removeAllViews();
        loadingPanel.setVisibility(View.VISIBLE);
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {

                        try {
                            // Set only while the list requests are sent; the second timer sets it
                            // back to false before rebuilding.
                            recordingsActive = true;

                            String daqRequest = "HF92B0501;0;";
                            // Each request carries its checksum literally. The prefix and its
                            // suffix must be changed together.
                            sendCommandRetrieve(daqRequest + "12;BB\n");
                            sendCommandRetrieve(daqRequest + "13;BA\n");
                        } catch (Exception eRecordings) {
                            System.out.println("Exception on Recordings " + eRecordings);
                        }

                    }
                },
                1000
        );

        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        System.out.println("Creating new refresh " + DeviceControlActivity.recordingsArrayString);

                        DeviceControlActivity.recordingsActive = false;
                        filesSectionRegion = findViewById(R.id.filesSectionRegion);
                        filesSection = findViewById(R.id.filesSection);
                        freeSpaceTxt = findViewById(R.id.freeSpaceTxt);
                        createFilesListRefresh();

                    }
                }, 1500);

    }

    private void createFilesListRefresh() {

        System.out.println("createFilesListRefresh " + recordingsArrayString);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;

        rv = new RecordingsVar();

        // Called from a Timer thread, so every view change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {

                filesSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height - 300));
                // The region stays hidden while rows are added and is shown again once the loop
                // ends.
                filesSectionRegion.setVisibility(View.GONE);
                String totalSize = rv.getFreeSizeKB();
                int totalSizeInt = StoreValues.transformToDec(totalSize);
                freeSpaceTxt.setTextSize(20);
                freeSpaceTxt.setTypeface(Typeface.DEFAULT_BOLD);
                freeSpaceTxt.setWidth(width / 2);
                freeSpaceTxt.setText("Free Space: " + totalSizeInt + " KB");

                // Unlike createFilesList, this loop runs in ascending order and pre-checks no
                // transfer box.
                for (int i = 0; i < rv.recordingsArray.size(); i++) {
                    System.out.println("forloop " + i);
                    LinearLayout ll = new LinearLayout(getApplicationContext());
                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll.setOrientation(LinearLayout.HORIZONTAL);

                    String hexI = StoreValues.transformToHex(String.valueOf(i + 1), "4");

                    TextView txFileName = new TextView(getApplicationContext());
                    txFileName.setText(rv.getRecordingsFileName(hexI));
                    txFileName.setTextSize(17);
                    txFileName.setWidth(width / 3);
                    txFileName.setGravity(Gravity.CENTER);
                    txFileName.setTextColor(Color.LTGRAY);

                    TextView txFileSize = new TextView(getApplicationContext());
                    String hexSize = rv.getRecordingsFileSize(hexI);

                    if (hexSize == null) {
                        break;
                    }

                    int hexSizeI = StoreValues.transformToDec(hexSize);
                    txFileSize.setTextSize(17);
                    txFileSize.setWidth(width / 4);
                    txFileSize.setText(hexSizeI + " KB");
                    txFileSize.setGravity(Gravity.CENTER);
                    txFileSize.setTextColor(Color.LTGRAY);

                    CheckBox cbTransfer = new CheckBox(getApplicationContext());
                    cbTransfer.setGravity(Gravity.CENTER_HORIZONTAL);
                    cbTransfer.setWidth(width / 4);
                    cbTransfer.setTag("Tra" + rv.getRecordingsFileName(hexI));
                    cbTransfer.setTextColor(Color.LTGRAY);
                    cbTransfer.setButtonTintList(ColorStateList.valueOf(Color.LTGRAY));

                    CheckBox cbDelete = new CheckBox(getApplicationContext());
                    cbDelete.setGravity(Gravity.CENTER_HORIZONTAL);
                    cbDelete.setWidth(width / 4);
                    cbDelete.setTag("Del" + rv.getRecordingsFileName(hexI));
                    cbDelete.setTextColor(Color.LTGRAY);
                    cbDelete.setButtonTintList(ColorStateList.valueOf(Color.LTGRAY));

                    ll.addView(txFileName);
                    ll.addView(txFileSize);
                    ll.addView(cbTransfer);
                    ll.addView(cbDelete);

                    filesSectionRegion.addView(ll);

                    System.out.println("Refreshing record " + filesSectionRegion.getChildCount());

                }
                filesSectionRegion.setVisibility(View.VISIBLE);
                filesSectionRegion.invalidate();
                loadingPanel.setVisibility(View.GONE);
            }
        });

    }

    public static void errorPopUpWindow(String error) {
        System.out.println("Error popup " + error);
        AlertDialog.Builder dialogX = new AlertDialog.Builder(cont);

        LinearLayout lx = new LinearLayout(cont);
        lx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lx.setOrientation(LinearLayout.VERTICAL);

        final TextView tx = new TextView(cont);
        tx.setText("Error File doesn't exist ");
        tx.setPadding(10, 10, 10, 10);
        tx.setTextColor(Color.GRAY);
        tx.setGravity(Gravity.LEFT);
        tx.setTextSize(16);
        lx.addView(tx);

        dialogX.setView(lx);
        dialogX.setTitle("Error...");
        dialogX.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // the dialog is built but not shown
        dialogX.create();
    }


    /**
     * Runs for SharedData.timeToDisconnect ms and only logs on each 1000 ms tick. On finish it
     * marks the app as backgrounded and stops the connector.
     */
    CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("Ticking");
        }

        @Override
        public void onFinish() {
            isInBackground = true;
            connector.stop();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        System.out.println("OnStart Records " + SharedData.runningActivities + " Records");
        // runningActivities counts the app's started activities. Zero here means the app is
        // returning from the background: cancel a pending disconnect, and reconnect if the
        // link is down.
        if (SharedData.runningActivities == 0) {

            if (connector != null && !isConnected()) {
                System.out.println("it should reconnect here Records");
                connector.connect();
                timerDisconnect.cancel();
                getSupportActionBar().setSubtitle("Searching...");
                Toast.makeText(this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();
            } else if (isConnected()) {
                System.out.println("disconnection Cancel");
                timerDisconnect.cancel();
            }

        }

        // Incremented only after the check, so this activity does not count itself.
        SharedData.runningActivities += 1;

    }

    @Override
    public void onStop() {
        super.onStop();

        // Decremented before the check. Zero means no activity of the app is visible, so the
        // disconnect countdown starts unless a recording transfer is in progress.
        SharedData.runningActivities -= 1;

        if (SharedData.runningActivities == 0) {
            if (!recordingFile && !isChangingConfigurations() && connector != null) {
                System.out.println("it should disconnect here Records");
                isInBackground = true;
                timerDisconnect.start();
            }

        }
    }

}
