/*
 * Turns the recording listing held in DeviceControlActivity.recordingsArrayString into static
 * lookup tables of recording names and sizes, plus total and free KB. The listing is split into
 * lines, and each line's ";" fields become one row. A row goes to the size list or the recording
 * list depending on which request text the line contains. The constructor then reverses the
 * recording list, reads total and free KB from the first size row, and keys file name and size by
 * each recording's first comma field. All tables are static, so every instance shares them and
 * they keep growing across constructions.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingsVar {

    /**
     * The StringBuilder DeviceControlActivity's field refers to when the last instance was built
     * (StoreValues.changeUnit replaces that builder on every connection).
     */
    public static StringBuilder recordings = DeviceControlActivity.recordingsArrayString;

    public static Map<String, String> recordingsIndex = new HashMap<String, String>();
    public static Map<String, String> recordingsFileName = new HashMap<String, String>();
    public static Map<String, String> recordingsFileSize = new HashMap<String, String>();

    public static ArrayList<List<String>> recordingsArray = new ArrayList<List<String>>();
    public static ArrayList<List<String>> recordingsSizeArray = new ArrayList<List<String>>();

    public static String recordingsTotalKB = "";
    public static String recordingsFreeKB = "";
    public static String recordingsName = "";
    public static String recordingsSize = "";

    /**
     * A line containing this text is stored as a size row in recordingsSizeArray.
     */
    public String sizeRequest = "HF92B0512";
    /**
     * A line containing this text is stored as a recording row in recordingsArray.
     */
    public String recordsRequest = "HF92B0513";

    public RecordingsVar() {
        recordings = DeviceControlActivity.recordingsArrayString;
        // With an empty builder nothing is parsed, and the static tables keep whatever earlier
        // constructions put in them.
        if(recordings.length() > 0) {
            storeRecordings();
            System.out.println("Recordings " + recordingsArray + "  ---  " + recordingsSizeArray);
            // The whole accumulated list is reversed in place, so rows kept from earlier
            // constructions flip order on each new construction.
            setRecordingPosition();
            // Reads the first stored size line; with none, the sizes are left as they were.
            setRecordingsFreeTotalKB();
            setRecordingsFileNameFileSize();
        }
    }
    /**
     * Field 1 of each row must hold at least three comma fields, "index,name,size": a row whose
     * field 1 is "3,a.dat,120" maps "3" to "a.dat" and "3" to "120".
     */
    private void setRecordingsFileNameFileSize() {
        for (int j = 0; j < recordingsArray.size(); j++) {
            String[] commas = recordingsArray.get(j).get(1).toString().split(",");
            recordingsFileName.put(commas[0], commas[1]);
            recordingsFileSize.put(commas[0], commas[2]);
        }
    }

    public void storeRecordings() {

        if (recordings != null && !recordings.toString().equals("")) {
            System.out.println("Recordings= " + recordings);

            // Each newline-separated line becomes its own row of ";" fields.
            String[] lines = recordings.toString().split("\n");

            for (String line : lines) {
                List<String> row = new ArrayList<String>();

                String[] fields = line.toString().split(";");
                try {
                    // Lines are skipped when reading from a file without a live connection
                    if(DeviceControlActivity.isFile() && !DeviceControlActivity.isConnected()) { continue; }
                    if (line.contains(sizeRequest) || line.contains(sizeRequest)) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        // List equality compares the row element by element, so a line already
                        // stored by an earlier construction is not added again.
                        if (!recordingsSizeArray.contains(row)) {
                            recordingsSizeArray.add(recordingsSizeArray.size(), row);
                        }
                    }
                    if (line.contains(recordsRequest) || line.contains(recordsRequest) ) {
                        for (String field : fields) {
                            row.add(field);
                        }
                        if (!recordingsArray.contains(row)) {
                            recordingsArray.add(recordingsArray.size(), row);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void setRecordingPosition() {
        Collections.reverse(recordingsArray);
    }

    public void setRecordingsFreeTotalKB() {
        if (recordingsSizeArray.isEmpty()) return;
        // Field 1 of the first size row is read as "total,free", so "2048,512" sets total to
        // "2048" and free to "512".
        String[] commas = recordingsSizeArray.get(0).get(1).toString().split(",");
        recordingsTotalKB = commas[0];
        recordingsFreeKB = commas[1];
    }

    /**
     * Returns null for an index that no recording row supplied.
     */
    public String getRecordingsFileName(String index) {
        recordingsName = recordingsFileName.get(index);
        return recordingsName;
    }

    public String getRecordingsFileSize(String index) {
        recordingsSize = recordingsFileSize.get(index);
        return recordingsSize;
    }

    public String getTotalSizeKB() {
        return recordingsTotalKB;
    }

    public String getFreeSizeKB() {
        return recordingsFreeKB;
    }
}
