package com.example.morenoe.msdviewmobile.interfaces;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.BaseDemoActivity;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.activity.Recordings;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Activity that performs one Google Drive action, chosen by the static fields below. It chains
 * asynchronous queries and finishes itself when the action completes or fails.
 */
public class DriveConnection extends BaseDemoActivity {

    private static final String TAG = "DriveConnection";
    private TextView mFileContents;

    public static ProgressDialog saveGDdialogPr;


    /**
     * Callers set these statics before starting the activity. onDriveClientReady reads them once
     * and the async chains read them again later, so changing them mid-action changes the path
     * used. Action codes: "R" uploads a recording, "S" saves settings, "I" saves the ini text, "X"
     * signs out, "W" signs in. Any other value finishes the activity at once.
     */
    public static String typeOfaAction = "";
    public static String product = "";
    public static String productName = "";
    public static String recordingName = "";
    public static String datedFolder = "";
    /**
     * Chooses the content written: true uses RetrieveFile.plotTracesText, false uses
     * RetrieveFile.fileString.
     */
    public static boolean iniFile = false;

    /**
     * Folder handles found or created during the lookups. Later callbacks reuse them to create
     * children.
     */
    public DriveFolder msdViewFolder = null;
    public DriveFolder productFolder = null;
    public DriveFolder msdReViewFolder = null;
    public DriveFolder productReviewFolder=null;
    public DriveFolder productReviewDatedFolder=null;

    @Override
    protected void onDriveClientReady() {

        // A failure while building or showing the dialog is only printed, and the chosen action
        // still runs.
        try {
            saveGDdialogPr = new ProgressDialog(this);
            saveGDdialogPr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            saveGDdialogPr.setMessage("Saving file into Google Drive. Please wait...");
            saveGDdialogPr.setIndeterminate(false);
            saveGDdialogPr.setCanceledOnTouchOutside(false);
            saveGDdialogPr.show();
        }catch(Exception e){
            System.out.println("caught exception on GD" +e);
        }

        int actionDone = -1;

        // Letters are mapped to numbers first. An unknown or empty code becomes -1, which leads to
        // finish().
        switch (typeOfaAction) {//Finding action to perform
            case "R":
                actionDone = 0;
                break;
            case "S":
                actionDone = 1;
                break;
            case "I":
                actionDone = 2;
                break;
            case "X":
                actionDone = 3;
                break;
            case "W":
                actionDone = 4;
                break;
            default:
                actionDone = -1;
                break;
        }

        // The progress bar is set once per action here and is not advanced further in this class.
        switch (actionDone) {//Finding action to perform
            case 0:
                //Starting look list of files to recording on google drive in Recordings section.
                saveGDdialogPr.setProgress(25);
                // The target path is MSDReview/product/datedFolder/recordingName.
                listRecordingsFiles("MSDReview", product,datedFolder,recordingName);
                break;
            case 1:
                //Starting saving settings on google drive.
                saveGDdialogPr.setProgress(25);//"normal setup"
                // The target path is MSDView/product/productName. "S" and "I" follow the same path
                // and differ only in the content chosen by iniFile.
                listFiles("MSDView", product,productName);
                    break;
            case 2:
                saveGDdialogPr.setProgress(33);//"iniFileCreation"
                    listFiles("MSDView", product, productName);
                break;
            case 3:
                disconnectGD();
                break;
            case 4:
                connectGD();
                break;
            default:
                finish();
                break;
        }
    }

    public void disconnectGD(){
        signOut();
    }
    public void connectGD(){
        signIn();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is static and would outlive this activity, so it is dismissed here and on
        // back press.
        if (saveGDdialogPr != null)
            saveGDdialogPr.dismiss();

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        if (saveGDdialogPr != null)
            saveGDdialogPr.dismiss();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Finds or builds the path folderName/product/productName on Drive. Folder levels exclude
     * text/plain and the last level requires it, so a folder and a file with the same title are
     * never confused. Each missing level is created and the lookup restarts from the top, so one
     * call can take several round trips. When several items share a title, only the first match is
     * used.
     */
    private void listFiles(final String folderName, final String product, final String productName) {
        // This query matches by title across the whole Drive, not only the root folder.
        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.eq(SearchableField.TITLE, folderName),
                        Filters.not(Filters.eq(SearchableField.MIME_TYPE, "text/plain")),
                        Filters.eq(SearchableField.TRASHED, false)
                ))
                .build();
        Task<MetadataBuffer> queryTask = getDriveResourceClient().query(query);
        queryTask
                .addOnSuccessListener(this,
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metadataBuffer) {
                                // The next level's query is built up front so the nested listener
                                // can use it once the parent folder is known.
                                final Query query = new Query.Builder()
                                        .addFilter(Filters.and(
                                                Filters.eq(SearchableField.TITLE, product),
                                                Filters.not(Filters.eq(SearchableField.MIME_TYPE, "text/plain")),
                                                Filters.eq(SearchableField.TRASHED, false)
                                        ))
                                        .build();

                                if (metadataBuffer.getCount() > 0) { //the folder exist
                                    System.out.println("listFiles " + folderName + " found");
                                    Drive.DriveApi.requestSync(getDriveClient().zzagb());
                                    DriveId driveId = metadataBuffer.get(0).getDriveId();
                                    msdViewFolder = driveId.asDriveFolder();
                                    getDriveResourceClient().queryChildren(msdViewFolder, query)
                                            .addOnSuccessListener(
                                                    new OnSuccessListener<MetadataBuffer>() {
                                                        @Override
                                                        public void onSuccess(MetadataBuffer metadataBuffer) {
                                                            final Query query = new Query.Builder()
                                                                    .addFilter(Filters.and(
                                                                            Filters.eq(SearchableField.MIME_TYPE, "text/plain"),
                                                                            Filters.and(Filters.eq(SearchableField.TITLE, productName)),
                                                                            Filters.eq(SearchableField.TRASHED, false)
                                                                    ))
                                                                    .build();

                                                            if (metadataBuffer.getCount() > 0) { //the folder exist
                                                                System.out.println("listFiles " + folderName + "/" + product  + " found");
                                                                productFolder = metadataBuffer.get(0).getDriveId().asDriveFolder();
                                                                getDriveResourceClient().queryChildren(productFolder, query)
                                                                        .addOnSuccessListener(
                                                                                new OnSuccessListener<MetadataBuffer>() {
                                                                                    @Override
                                                                                    public void onSuccess(MetadataBuffer metadataBuffer) {
                                                                                        if (metadataBuffer.getCount() > 0) { //the file exist
                                                                                            System.out.println("listFiles " + folderName + "/" + product  + "/" + productName + " found");
                                                                                            DriveId driveId = metadataBuffer.get(0).getDriveId();
                                                                                            DriveFile file = driveId.asDriveFile();
                                                                                            // An existing settings file is overwritten in place,
                                                                                            // so saving repeatedly never adds copies.
                                                                                            rewriteContents(file,iniFile); //modify the content of the file

                                                                                        } else { //Need to create the file
                                                                                            System.out.println("listFiles " + folderName + "/" + product  + "/" + productName + " NOTfound");
                                                                                            // createFile finishes the activity once the upload
                                                                                            // succeeds or fails.
                                                                                            createFile(productName,productFolder,false,iniFile);
                                                                                        }
                                                                                    }
                                                                                })
                                                                        .addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {
                                                                                showMessage("Error On Google Drive, try again later");
                                                                                finish();
                                                                            }
                                                                        });
                                                            } else { //Need to create the folder
                                                                // The new folder takes the product title.
                                                                // createFolderInFolder then calls listFiles again,
                                                                // which now finds it.
                                                                createFolderInFolder(msdViewFolder, product, folderName, false);
                                                            }
                                                        }
                                                    })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    showMessage("Error On Google Drive, try again later");
                                                    finish();
                                                }
                                            });
                                } else { //The MSDView doesn't exist, need to create it.
                                    // The top folder is created in the Drive root. createFolder
                                    // then restarts this lookup.
                                    createFolder(folderName, product, false);
                                }
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showMessage("Error On Google Drive, try again later");
                        finish();
                    }
                });
    }

    /**
     * Creates a starred folder in the Drive root, then restarts the matching lookup. record
     * selects the recordings chain or the settings chain.
     */
    private void createFolder(final String folderName, final String product, final boolean record) {
        getDriveResourceClient().getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(@NonNull Task<DriveFolder> task)
                            throws Exception {
                        DriveFolder parentFolder = task.getResult();
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(folderName)
                                .setMimeType("application/vnd.google-apps.folder")
                                .setStarred(true)
                                .build();
                        return getDriveResourceClient().createFolder(parentFolder, changeSet);
                    }
                })
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFolder>() {
                            @Override
                            public void onSuccess(DriveFolder driveFolder) {
                                System.out.println("Folder Created: " + folderName);
                                showMessage(getString(R.string.file_created,
                                        driveFolder.getDriveId().encodeToString()));
                                if (record ==false) {
                                    listFiles(folderName, product, productName);
                                }else{
                                    // The datedFolder and recordingName fields are read here
                                    // because this method's parameters do not carry them.
                                    listRecordingsFiles(folderName, product,datedFolder,recordingName);
                                }
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to create file", e);
                        showMessage(getString(R.string.file_create_error));
                        // Any failure in the chain ends the activity, so no action is left
                        // half-run on screen.
                        finish();
                    }
                });
    }

    /**
     * productName here is the title of the new folder, and folderName is only passed on to restart
     * the lookup from the top.
     */
    private void createFolderInFolder(final DriveFolder pFolder, final String productName, final String folderName, final boolean record) {
        final DriveFolder ParentFolder = pFolder;
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(productName)
                .setMimeType("application/vnd.google-apps.folder")
                .setStarred(true)
                .build();
        getDriveResourceClient().createFolder(ParentFolder, changeSet)
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFolder>() {
                            @Override
                            public void onSuccess(DriveFolder driveFolder) {
                                System.out.println("Folder Created: " + productName + " on " + folderName);
                                showMessage(getString(R.string.file_created,
                                        driveFolder.getDriveId().encodeToString()));
                                if (record ==false) {
                                    listFiles(folderName, productName, DriveConnection.productName);
                                }else{
                                    // This uses the static product field, not the productName
                                    // parameter. In the recordings path the two hold the same
                                    // title, because every call to listRecordingsFiles passes
                                    // product.
                                    listRecordingsFiles(folderName, product,datedFolder,recordingName);
                                    System.out.println("trying to get file to record "+ folderName + " " + product + " " + datedFolder + " " + recordingName);
                                }
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to create file", e);
                        showMessage(getString(R.string.file_create_error));
                        finish();
                    }
                });
    }

    /**
     * Uploads a new text/plain file into pFolder. isINI takes priority over record. The content
     * comes from shared static buffers, so those must be filled before this runs.
     */
    private void createFile(final String fileNameBKP, final DriveFolder pFolder, final boolean record,final boolean isINI) {
        final String fileName = fileNameBKP ;
        getDriveResourceClient().createContents()
                .continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public Task<DriveFile> then(@NonNull Task<DriveContents> task) throws Exception {

                        DriveFolder parent = pFolder;
                        DriveContents contents = task.getResult();
                        OutputStream outputStream = contents.getOutputStream();
                        // Closing the writer here also closes the contents stream, so all text is
                        // flushed before createFile hands the contents over. The ISO-8859-1 writer
                        // turns any character outside Latin-1 into a replacement character.
                        try (Writer writer = new OutputStreamWriter(outputStream, "ISO-8859-1")) {

                            if(isINI == true){
                                 writer.write(RetrieveFile.plotTracesText.toString());
                            }else{
                                if (record == false) {
                                    writer.write(RetrieveFile.fileString.toString());
                                } else {//recordingFile

                                    File newDirectory = new File(String.valueOf(RetrieveFile.subDirectoryPathReview));
                                    new File (newDirectory,fileNameBKP);
                                    System.out.println("DQI File recreate  " + fileNameBKP );
                                    writer.write(Recordings.gdDaqData.toString());
                                }
                            }

                        }
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(fileName)
                                .setMimeType("text/plain")
                                .setStarred(true)
                                .build();
                        // Drive allows duplicate titles, so this always adds a file and never
                        // replaces one.
                        return getDriveResourceClient().createFile(parent, changeSet, contents);
                    }
                })
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFile>() {
                            @Override
                            public void onSuccess(DriveFile driveFile) {
                                showMessage(getString(R.string.file_created,
                                        driveFile.getDriveId().encodeToString()));
                                finish();
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to create file", e);
                        showMessage(getString(R.string.file_create_error));
                        finish();
                    }
                });
    }

    private void rewriteContents(DriveFile file,final boolean isINI) {
        Task<DriveContents> openTask =
                getDriveResourceClient().openFile(file, DriveFile.MODE_WRITE_ONLY);
        openTask.continueWithTask(new Continuation<DriveContents, Task<Void>>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                DriveContents contents = task.getResult();
                try (OutputStream out = contents.getOutputStream()) {
                    if(isINI == true){
                        out.write( RetrieveFile.plotTracesText.toString().getBytes("ISO-8859-1"));
                    }else {
                        out.write(RetrieveFile.fileString.toString().getBytes("ISO-8859-1"));
                    }
                }
                Task<Void> commitTask =
                        getDriveResourceClient().commitContents(contents, null);
                return commitTask;
            }
        })
                .addOnSuccessListener(this,
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                showMessage(getString(R.string.content_updated));
                                finish();
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to update contents", e);
                        showMessage(getString(R.string.content_update_failed));
                        finish();
                    }
                });
    }

    /**
     * Finds or builds folderName/productFolderName/datedFolder. Missing folders are created and
     * the lookup restarts until every level exists.
     */
    private void listRecordingsFiles(final String folderName, final String productFolderName, final String datedFolder, final String recordingName) {
        System.out.println("RECORDING INTO GOOGLE DRIVE " + folderName + " - " + productFolderName + " - Dated Folder " +  datedFolder + " - recordingName " + recordingName);
        Query query = new Query.Builder()
                .addFilter(Filters.and(
                    Filters.eq(SearchableField.TITLE, folderName),
                    Filters.not(Filters.eq(SearchableField.MIME_TYPE, "text/plain")),
                    Filters.eq(SearchableField.TRASHED, false)
                ))
                .build();
        Task<MetadataBuffer> queryTask = getDriveResourceClient().query(query);
        queryTask
                .addOnSuccessListener(this,
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metadataBuffer) {
                                final Query query = new Query.Builder()
                                        .addFilter(Filters.and(
                                                Filters.eq(SearchableField.TITLE, productFolderName),
                                                Filters.not(Filters.eq(SearchableField.MIME_TYPE, "text/plain")),
                                                Filters.eq(SearchableField.TRASHED, false)
                                        ))
                                        .build();

                                if (metadataBuffer.getCount() > 0) { //the folder exist
                                    System.out.println("RECORDING MSDReView");
                                    Drive.DriveApi.requestSync(getDriveClient().zzagb());
                                    DriveId driveId = metadataBuffer.get(0).getDriveId();
                                    msdReViewFolder = driveId.asDriveFolder();
                                    getDriveResourceClient().queryChildren(msdReViewFolder, query)
                                            .addOnSuccessListener(
                                                    new OnSuccessListener<MetadataBuffer>() {
                                                        @Override
                                                        public void onSuccess(MetadataBuffer metadataBuffer) {
                                                            final Query query = new Query.Builder()
                                                                    .addFilter(Filters.and(
                                                                            Filters.eq(SearchableField.TITLE, datedFolder),
                                                                            Filters.not(Filters.eq(SearchableField.MIME_TYPE, "text/plain")),
                                                                            Filters.eq(SearchableField.TRASHED, false)
                                                                    ))
                                                                    .build();

                                                            if (metadataBuffer.getCount() > 0) { //the folder exist
                                                                System.out.println("RECORDING MSDReView/" + productFolderName);
                                                                productReviewFolder = metadataBuffer.get(0).getDriveId().asDriveFolder();
                                                                getDriveResourceClient().queryChildren(productReviewFolder, query)
                                                                        .addOnSuccessListener(
                                                                                new OnSuccessListener<MetadataBuffer>() {
                                                                                    @Override
                                                                                    public void onSuccess(MetadataBuffer metadataBuffer) {
                                                                                        final Query query = new Query.Builder()
                                                                                                .addFilter(Filters.and(
                                                                                                        Filters.eq(SearchableField.TITLE, recordingName),
                                                                                                        Filters.and(Filters.eq(SearchableField.MIME_TYPE, "text/plain")),
                                                                                                        Filters.eq(SearchableField.TRASHED, false)
                                                                                                ))
                                                                                                .build();

                                                                                        if (metadataBuffer.getCount() > 0) { //the folder exist
                                                                                            System.out.println("RECORDING MSDReView/" + productFolderName + "/" + datedFolder);
                                                                                            productReviewDatedFolder = metadataBuffer.get(0).getDriveId().asDriveFolder();
                                                                                            // The result of this query is never checked. The
                                                                                            // recording is always uploaded as a new file, so
                                                                                            // repeated uploads with the same recordingName leave
                                                                                            // several files with that title.
                                                                                            getDriveResourceClient().queryChildren(productReviewDatedFolder, query)
                                                                                                    .addOnSuccessListener(
                                                                                                            new OnSuccessListener<MetadataBuffer>() {
                                                                                                                @Override
                                                                                                                public void onSuccess(MetadataBuffer metadataBuffer) {
                                                                                                                    System.out.println("RECORDING MSDReView/" + productFolderName + "/" + datedFolder + "/" + recordingName);
                                                                                                                    createFile(recordingName,productReviewDatedFolder,true,false);
                                                                                                                    metadataBuffer.release();
                                                                                                                }
                                                                                                            })
                                                                                                    .addOnFailureListener(new OnFailureListener() {
                                                                                                        @Override
                                                                                                        public void onFailure(@NonNull Exception e) {
                                                                                                            showMessage("Error On Google Drive, try again later");
                                                                                                            finish();
                                                                                                        }
                                                                                                    });
                                                                                            // The dated folder's DriveId is taken out before
                                                                                            // this point, so the buffer is no longer needed
                                                                                            // while the inner query runs.
                                                                                            metadataBuffer.release();
                                                                                        } else { //Need to create the dated folder
                                                                                            Log.e(TAG, "1 "+productFolderName + "/" + datedFolder + " NOT Found");
                                                                                            // After the dated folder is created,
                                                                                            // createFolderInFolderRecordigns restarts the whole
                                                                                            // lookup from the static fields.
                                                                                            createFolderInFolderRecordigns(productReviewFolder, datedFolder);
                                                                                        }
                                                                                    }
                                                                                })
                                                                        .addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {
                                                                                showMessage("Error On Google Drive, try again later");
                                                                                finish();
                                                                            }
                                                                        });
                                                                metadataBuffer.release();
                                                            } else { //Need to create the folder
                                                                Log.e(TAG, "2 "+productFolderName + " NOT Found");
                                                                // The final argument true routes the restart to
                                                                // listRecordingsFiles instead of listFiles.
                                                                createFolderInFolder(msdReViewFolder, productFolderName, folderName, true);
                                                            }
                                                        }
                                                    })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    showMessage("Error on Google Drive try again later.");
                                                    finish();
                                                }
                                            });
                                    metadataBuffer.release();
                                } else { //The top folder doesn't exist, need to create it.
                                    Log.e(TAG, "3 "+folderName + " NOT Found");
                                    // The final argument true makes createFolder continue with the
                                    // recordings lookup instead of the settings one.
                                    createFolder(folderName, productFolderName, true);
                                }
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showMessage("Error On Google Drive, try again later");
                        finish();
                    }
                });
    }

    /**
     * productName here is the dated folder's title. The restart below reads product, datedFolder
     * and recordingName from the static fields.
     */
    private void createFolderInFolderRecordigns(final DriveFolder pFolder, final String productName) {
        final DriveFolder ParentFolder = pFolder;
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(productName)
                .setMimeType("application/vnd.google-apps.folder")
                .setStarred(true)
                .build();
        getDriveResourceClient().createFolder(ParentFolder, changeSet)
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFolder>() {
                            @Override
                            public void onSuccess(DriveFolder driveFolder) {
                                System.out.println("Folder Created: " + productName + " on " + product);
                                showMessage(getString(R.string.file_created,
                                        driveFolder.getDriveId().encodeToString()));
                                listRecordingsFiles("MSDReview", product,datedFolder,recordingName);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to create file", e);
                        showMessage(getString(R.string.file_create_error));
                        finish();
                    }
                });
    }

    /**
     * Runs for SharedData.timeToDisconnect milliseconds, ticking every second, then stops the
     * device connection. It is started when the last visible activity stops and cancelled when one
     * starts again while connected.
     */
    CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

        public void onTick(long millisUntilFinished) {
            //Do not Disconnect
            System.out.println("Ticking");
        }

        public void onFinish() {
            if (DeviceControlActivity.connector != null) {
                DeviceControlActivity.connector.stop();
            }
        }
    };

    /**
     * SharedData.runningActivities counts started activities across the app. The check runs before
     * the increment, so only a return from the background (count 0) cancels a pending disconnect
     * and reconnects the device.
     */
    @Override
    public void onStart() {

        super.onStart();
        System.out.println("OnStart GetGui " + SharedData.runningActivities +" GetGui");
        if (SharedData.runningActivities == 0){
            if (DeviceControlActivity.connector != null  && !DeviceControlActivity.isConnected() ) {
                System.out.println("it should reconnect here GetGui");
                DeviceControlActivity.connector.connect();
                timerDisconnect.cancel();
                Toast.makeText(this, 		// context
                        "Please Wait until unit reconnects.", 	// message to display
                        Toast.LENGTH_LONG)
                        .show ();
            } else if (DeviceControlActivity.isConnected()){
                System.out.println("disconnection Cancel");
                timerDisconnect.cancel();
            }
        }
        SharedData.runningActivities ++;
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedData.freeMemory();
        SharedData.runningActivities --;
        // The disconnect timer starts only when no activity is visible and no recording, firmware
        // upgrade or Drive action is in progress.
        if (SharedData.runningActivities == 0 && !isChangingConfigurations() && !DeviceControlActivity.recordingFile && !DeviceControlActivity.upgradeSequence && !DeviceControlActivity.googleDrive) {
            System.out.println("googleDrive "+DeviceControlActivity.googleDrive);
            if (DeviceControlActivity.connector != null) {

                System.out.println("it should disconnect here GetGui");
                timerDisconnect.start();
            }
        }
    }

}
