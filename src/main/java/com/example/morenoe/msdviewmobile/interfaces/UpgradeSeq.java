/*
 * Runs a firmware upgrade of a connected product as a numbered state machine, using lines read
 * from a .ehe text file. The static methods pick the best matching file in the upgrade folder, ask
 * the user, and pass the file's lines to deviceControl.upgradeFromFile; setData stores the lines
 * this activity consumes. When the activity starts it shows a progress dialog, and a Timer calls
 * upgradeSeq every 100 ms. Each state sends commands through deviceControl.sendCommandRetrieve and
 * reads replies line by line from the static RcvFragment buffer. UpgradeDone stops the timer, and
 * static flags shared with DeviceControlActivity mark a run in progress.
 */
package com.example.morenoe.msdviewmobile.interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.variables.StoreValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeSeq extends Activity{

    public String PortName;
    /**
     * Replaced by a new DeviceControlActivity in onCreate. Every bootloader command, the file
     * hand-off and the AskToUpgrade dialog context go through this object.
     */
    public static DeviceControlActivity deviceControl;
    /**
     * FindEheFile sets this to the upgrade folder, and the chosen file name is resolved against
     * it, so FindEheFile must run before the file is opened.
     */
    public static File FilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceControl = new DeviceControlActivity();
        CreateProgressDialog();
        // The lists must exist before the timer starts, because the timer's first tick runs with
        // no delay and state 3 appends to them.
        ugHeaderList = new ArrayList();
        ugDataList = new ArrayList();
        ugFileList = new ArrayList();
        UpgradeThread.start();
    }

    @Override
    public void onBackPressed() {
        // StartFileUpgrade sets upgradeSequence and UpgradeDone clears it, so Back is refused for
        // the whole run.
        if(DeviceControlActivity.upgradeSequence){
            Toast.makeText(this, "Please Wait until upgraded finishes", Toast.LENGTH_LONG).show();
        }else{
            super.onBackPressed();
        }
    }

    //Receiver Data
    public static List<String> data;
    /**
     * State 3 reads these lines through getData, so they must be stored before the timer reaches
     * that state; a null list makes size() throw there.
     */
    public void setData (List<String> data){
        UpgradeSeq.data = data;
    }
    public List<String> getData (){
        return data;
    }

    //Buffer Strings
    public static String RcvFragment = "";
    //Upgrade variables
    public static int totalSize = 0;
    /**
     * Percentage of data lines the product has acknowledged, updated while state 8 sends.
     */
    public static int barUpgradeProgress = 0;
    /**
     * CheckForUpgradeDone makes CheckForUpgradeFunc search only on its first call, and only while
     * CheckForUpgrade is above zero.
     */
    public static boolean CheckForUpgradeDone = false;
    public static int CheckForUpgrade = 1;
    /**
     * Holds the last Yes or No answer given in the AskToUpgrade dialog.
     */
    public static boolean endResult = false;
    public static AlertDialog.Builder upgradeDialog;
    public static ProgressDialog dialogUpgrade;
    /**
     * The current step, 1 to 14, as dispatched in upgradeSeq. Zero means idle, and UpGradeActive
     * reports true for any value above zero.
     */
    private int UpgradeState = 1;
    /**
     * Index of the next data line to send. Adding 1 gives the line number placed in each write
     * command.
     */
    private int XmitLineNumber = 0;
    private int FailCnt_3 = 0;
    private int FailCnt_7 = 0;
    /**
     * Retry and timeout counter for the current state. ugNextState resets it to zero, and each
     * handler applies its own limit to it.
     */
    private int FailCnt_ug = 0;
    public boolean HundMs_Send = false;    // alternating flag to process messages
    private int SubSeq = 0;
    /**
     * Acknowledgements counted in the current state. In state 8 it also limits how far sending may
     * run ahead of the replies.
     */
    private int ugReplyCnt = 0;
    /**
     * Tick counter used by states 9 and 10, which resend only after it exceeds 5. ugNextState sets
     * it to 99 so that the first tick of those states sends at once.
     */
    private int RcvRepeat = 0;
    private String BootPn = "";
    /**
     * The checksum text the bootloader reports in state 9. CompareCkSum strips its dashes, and
     * state 10 sends it back.
     */
    private String AppCheckSum = "";
    /**
     * State 3 puts lines that start with "T:" and carry data into ugDataList, in file order. Every
     * other line, such as "PN=", "Version=" or "CheckSum=", goes into ugHeaderList.
     */
    private List<String> ugHeaderList = null;
    private List<String> ugDataList = null;
    private List<String> ugFileList = null;
    private String ugPartNumber = "";
    private String ugSerialNumber = "";
    /**
     * Copied once, when the object is built, so CompareVersion never sees a later change to
     * PartAppVersion.
     */
    private String ugAppVersion = DeviceControlActivity.PartAppVersion;
    /**
     * State 5 sets the start address the bootloader reports. Together with ugProgSize, it goes
     * into the checksum commands of states 9 and 10.
     */
    private int ugMinAddress = 0;
    private int ugMaxAddress = 0;
    private int ugDataSize = 0;
    /**
     * Number of lines state 8 may send ahead of acknowledgements. State 7 never leaves it below 1.
     */
    private int ugLinesPerXfer = 1;
    /**
     * Set once the erase command has been sent, so later ticks read replies instead of sending it
     * again.
     */
    private boolean WaitingForReply = false;
    /**
     * Number of ticks the erase state skips before it sends again.
     */
    private int ugDelay100 = 0;
    private String ugHeader_3 = "";
    /**
     * Prefix of every command built by the _7 handlers. A four-character code, any arguments and
     * the checksum from calculateCheckSum follow it.
     */
    private String ugHeader_7 = "H2BF9";
    private int ugProgSize = 0;
    /**
     * Records which reply format matched, either 7 or 3.
     */
    private int PgnSupport = 0;
    public boolean NoApplication_connect = false;

    //Upgrade Schedule
    Timer timerUpgrade = new Timer();
    /**
     * This thread only schedules the timer and then ends. The 100 ms ticks run upgradeSeq on the
     * Timer's own thread, one at a time, so each handler does one short step per call and keeps
     * its progress in fields.
     */
    Thread UpgradeThread = new Thread(new Runnable() {
        @Override
        public void run() {
            timerUpgrade.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        upgradeSeq();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            },0,100);
        }
    });
    /**
     * UP_GRADE_EXIT and UP_GRADE_DONE are state numbers from the switch in upgradeSeq. They are
     * used as targets of ugSetState.
     */
    int UP_GRADE_EXIT = 12;

    int UP_GRADE_DONE = 14;

    public boolean UpGradeActive() {
        boolean ugActive = false;
        if ( UpgradeState > 0 ) {
            ugActive = true;
        }
        return ugActive;
    }

    /**
     * The dialog cannot be cancelled, and its Close button stays disabled until UpgradeDone
     * enables it. Close then reconnects through DeviceControlActivity.connector and sets
     * monitorON.
     */
    public void CreateProgressDialog(){
        dialogUpgrade = new ProgressDialog(this);
        dialogUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogUpgrade.setIndeterminate(false);
        dialogUpgrade.setCanceledOnTouchOutside(false);
        dialogUpgrade.setCancelable(false);
        dialogUpgrade.setTitle("Unit Upgrade. Please wait...");
        dialogUpgrade.setMessage("Initializing Upgrade");
        dialogUpgrade.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DeviceControlActivity.connector.connect();
                    DeviceControlActivity.monitorON = true;
                }
        });
        dialogUpgrade.show();
        // getButton returns the button only after the dialog has been shown, so this call must
        // follow show().
        dialogUpgrade.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
    }

    /**
     * Runs on each timer tick and calls exactly one handler for the current state. A state outside
     * 0 to 14 does nothing.
     */
    public void upgradeSeq() throws InterruptedException {
        System.out.println("Ready to Upgrade " + UpgradeState);
        switch ( UpgradeState ) {
            case 0:
                System.out.println("0 is thread Running? " + UpgradeThread.isAlive());
                break;
            case 1:
                ugEmptyRcvComPort();
                break;
            case 2:
                ugExitToBoot();
                break;
            case 3:
                ugCopyUpgradeData();
                break;
            case 4:
                ugCheckBootPnSn_7();
                break;
            case 5:
                ugCheckAddrRange();
                break;
            case 6:
                ugEraseApplication();
                break;
            case 7:
                ugReadLinesPerXfer();
                break;
            case 8:
                ugSendUpgradeData();
                break;
            case 9:
                ugReadCalcCheckSum();
                break;
            case 10:
                ugWriteCheckSum();
                break;
            case 11:
                ugNotifyDone();
                break;
            case 12:
                ugExitToApplication();
                break;
            case 13:
                ugDetectApplication();
                break;
            case 14:
                UpgradeDone();
                break;
        }
    }

    /**
     * State 1 empties the receive buffer, resets PgnSupport and advances in a single tick.
     */
    private void ugEmptyRcvComPort() {
        ClearSerialRcv();
        PgnSupport = 0;
        ugNextState();
    }

    /**
     * Enters the next state and resets every per-state counter and flag, so each handler starts
     * fresh. The message is looked up after the increment, so it names the state being entered:
     * going from 4 to 5 shows "Check address range". The dialog is updated through runOnUiThread
     * because this runs on the timer thread.
     */
    private void ugNextState() {
        UpgradeState++;
        final String MyMsg = GetProgressMsg();
        System.out.println("MESSAGE " + MyMsg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogUpgrade.setMessage(MyMsg);
            }
        });
        RcvRepeat = 99;
        FailCnt_ug = 0;
        WaitingForReply = false;
        ClearSerialRcv();
        ugReplyCnt = 0;
        SubSeq = 0;
        ugDelay100 = 0;
    }

    /**
     * Sends the fixed command plus its checksum on every tick and reads no reply. On the ninth
     * tick FailCnt_ug passes 8 and the state advances, about 900 ms after it began.
     */
    private void ugExitToBoot() {
        String sendToBoot = "HF92B0101;0;03;";
        String cksum = DeviceControlActivity.calculateCheckSum(sendToBoot);
        sendToBoot = sendToBoot + cksum + "\n";
        deviceControl.sendCommandRetrieve(sendToBoot);
        if ( ++FailCnt_ug > 8 ) {
            ugNextState();
        }
        return;
    }

    /**
     * An index is used rather than an iterator; each line is sorted by its prefix, and a bare "T:"
     * line counts as a header. The step always advances after one tick. The lists are appended to
     * here and cleared only in UpgradeDone.
     */
    private void ugCopyUpgradeData() {
        String RefCheckSum ="";

        for ( int FileIndex=0; FileIndex<getData().size();) {
                String strMsg = getData().get(FileIndex++);
                if (strMsg.startsWith("T:")
                    && strMsg.length() > 2) {
                        ugDataList.add(strMsg);
                }else{
                        ugHeaderList.add(strMsg);
                }
        }

        for(String strHdr : ugHeaderList){
                if (strHdr.startsWith("CheckSum=")) {
                        RefCheckSum = strHdr;
                }
        }

        if (  RefCheckSum.length()!=0 && RefCheckSum.contains("$$$$")) {
        }

        ClearSerialRcv();
        ugNextState();
        return;
        }

        private void ugCheckBootPnSn_7() {
        // Drains the buffered lines until one matches or the buffer runs dry, so unrelated replies
        // are skipped within a single tick.
        while (true) {
        String MyRcv = ReadSerialLine();
        // No complete line is waiting. The query is sent again, and after more than 10 unanswered
        // queries the state advances without a boot part number.
        if (MyRcv.length() == 0) {
                if( FailCnt_ug > 10) {
                        ugNextState();
                }else {
                        String bootSnPn = "H2BF90704";
                        String checksum = DeviceControlActivity.calculateCheckSum(bootSnPn);
                        bootSnPn = bootSnPn + checksum + "\n";
                        deviceControl.sendCommandRetrieve(bootSnPn);
                        FailCnt_ug++;
                }
            return;
        }
        // The text from index 5 must begin with "8704;1,1;". BootPn is taken from the third
        // semicolon field, up to its first comma.
        if (MyRcv.startsWith("H")
        &&  MyRcv.length() > 7
        && MyRcv.substring(5).startsWith("8704;1,1;")) {
                PgnSupport = 7;
                String[] strSemi = MyRcv.split(";");
                if ( strSemi.length > 2 ) {
                        String[] strComma = strSemi[2].split(",");
                        if ( strComma.length > 0 ) {
                                BootPn = strComma[0];
                                // ComparePn returns 1 on a match, 2 on a mismatch and 0 when there
                                // is no "PN=" header. With 0 the state does not change, and the
                                // next tick keeps reading.
                                int result = ComparePn();
                                if ( result == 1 ) {
                                        PgnSupport = 7;
                                        // CompareVersion returns 2 only when the file version is
                                        // lower. In that case the upgrade jumps to UP_GRADE_EXIT
                                        // and nothing is erased.
                                        result = CompareVersion();
                                        if ( result != 2 ) {
                                                ugNextState();
                                                return;
                                        }
                                        ugSetState(UP_GRADE_EXIT);
                                }
                                if ( result == 2 ) {
                                        ugSetState(UP_GRADE_EXIT);
                                }
                                return;
                        }//strComma.length
                }// strSemi.length
        } //if(MyRcv.startsWith
        } //while
        } //checkBOOTPN_SN_7

        private void ugEraseApplication() {
        EraseApplication_7();
        return;
        }

        private void EraseApplication_7() {
        // FailCnt_ug counts every tick and is reset only on a retry. About 20 seconds (200 ticks)
        // without reaching a result ends the upgrade with an error.
        if ( ++FailCnt_ug > 200 ) {
                ugError("Erase Timeout during Product Upgrade");
                return;
        }
        if ( ugDelay100 > 0 ) {
                ugDelay100--;
                return;
        }
        if ( WaitingForReply ) {
                String MyRcv = ReadSerialLine();
                // Characters 5 to 13 decide the outcome: "87060000" advances and "87060001" is an
                // error. An empty read keeps WaitingForReply set, so the next tick reads again.
                if ( MyRcv.startsWith("H")
                && MyRcv.length() >= 13 ) {
                        String strPgn = MyRcv.substring(5, 13);
                        if ( strPgn.equals("87060000")) {
                                ugNextState();
                                return;
                        }
                        if ( strPgn.equals("87060001")) {
                                ugError("Erase Error during Product Upgrade");
                                return;
                        }
                        // Any other reply sends this fixed command, waits 5 ticks and then sends
                        // the erase command again. More than 10 such replies end the upgrade.
                        deviceControl.sendCommandRetrieve("HF92B0101;0;03;00\n");
                        WaitingForReply = false;
                        FailCnt_ug = 0;
                        ugDelay100 = 5;
                        ugReplyCnt++;
                        if ( ugReplyCnt > 10 ) {
                                ugError("Application Erase Failed");
                        }
                }
        } else {
                ClearSerialRcv();
                String eraseApplication = ugHeader_7 + "0706";
                String cksum = DeviceControlActivity.calculateCheckSum(eraseApplication);
                eraseApplication = eraseApplication + cksum + "\n";
                deviceControl.sendCommandRetrieve(eraseApplication);
                WaitingForReply = true;
        }
        } //eraseApplication_7

        /**
         * Returns the next complete line from ExtractNextLine, or an empty string when RcvFragment
         * holds no newline yet. Callers treat the empty string as no reply.
         */
        public String ReadSerialLine() {
        String strData = "";
        strData = ExtractNextLine();
        if (strData.contains("\n ")) {
                return strData.split("\n || \r")[0];
        }
        return strData;
        } //ReadSerialLine()

        private void ugReadLinesPerXfer() {
        ReadLinesPerXfer_7();
        return;
        }

        /**
         * A reply with "870C" at characters 5 to 9 carries the lines-per-transfer count at 9 to
         * 13. The count is converted by StoreValues.transformToDec, and anything below 1 becomes
         * 1. The request carries the number of data lines, converted by transformToHex with
         * argument 8. It is sent on the first four unanswered ticks; on the fifth the state gives
         * up and uses 1.
         */
        private void ReadLinesPerXfer_7() {
        String MyRcv = ReadSerialLine();
        System.out.println("ReadLinesPerXfer_7 "+ MyRcv);
        if ( MyRcv.startsWith("H")
        && MyRcv.length() >= 13 ) {
                String strPgn = MyRcv.substring(5, 9);
                String strLineCnt = MyRcv.substring(9, 13);
                System.out.println("strPgn " + strPgn + " strLineCnt "+ strLineCnt);
                if ( strPgn.equals("870C")) {
                    ugLinesPerXfer = (int)StoreValues.transformToDec(strLineCnt);
                    if (ugLinesPerXfer < 1) {
                        ugLinesPerXfer = 1;
                    }
                    ugNextState();
                    return;
                }
        }
        if ( FailCnt_ug > 3 ) {
            ugLinesPerXfer = 1;
            ugNextState();
            return;
        } else {
            ClearSerialRcv();
            String strTotalLines = StoreValues.transformToHex(Integer.toString(ugDataList.size()), "" +  8);
            String numberOfLinesToTransfer = ugHeader_7 + "070C" + strTotalLines;
            String cksum = DeviceControlActivity.calculateCheckSum(numberOfLinesToTransfer);
            numberOfLinesToTransfer = numberOfLinesToTransfer + cksum + "\n";
            System.out.println("ReadLinesPerXfer_7 Send Number of lines "+ numberOfLinesToTransfer);
            deviceControl.sendCommandRetrieve(numberOfLinesToTransfer);
            FailCnt_ug++;
        }
    }

    private void ugSendUpgradeData() throws InterruptedException {
        SendUpgradeData_7();
        return;
    }

    /**
     * Sends data lines as a sliding window over the product's acknowledgements. Replies are
     * drained first, and then lines are sent while the window allows.
     */
    private void SendUpgradeData_7() {
        int ExitCount=0;
        while(true) {
        String MyRcv = ReadSerialLine();
        if ( MyRcv.length() >= 13) {
            if ( MyRcv.startsWith("H")) {
                String strPgn = MyRcv.substring(5, 13);
                // Each "87070000" is one acknowledgement. Resetting FailCnt_ug measures the
                // timeout from the last one, and continue drains further replies before anything
                // is sent.
                if (strPgn.equals("87070000")) {
                    ugReplyCnt++;
                    FailCnt_ug = 0;
                    continue;
                }
                if (strPgn.equals("87070001")) {
                    ugError("Write Error during Product upgrade");
                    return;
                }
            }
        } else if (MyRcv.equals("")) {
            FailCnt_ug++;
            System.out.println("My receive is empty " + MyRcv);
        }
        // Every line has been sent. The state finishes once the replies number at least one fewer
        // than the lines sent, so 200 lines need 199 acknowledgements. Until then it waits on
        // later ticks.
        if (XmitLineNumber >= ugDataList.size() ) {
            if (ugReplyCnt >= XmitLineNumber - 1) {
                ugNextState();
                return;
            }
            break;
        }
        // Line index n may be sent only while n is below ugReplyCnt + ugLinesPerXfer. With 4 lines
        // per transfer and 2 acknowledgements, indexes up to 5 may go out.
        if (XmitLineNumber >= ugReplyCnt + ugLinesPerXfer) {
            break;
        }
        String strMsg = ugDataList.get(XmitLineNumber);
        if (strMsg.length() <= 2) {
            break;
        }
        // The 1-based line number comes from transformToHex with argument 4, and it is followed by
        // the line's data with the "T:" prefix dropped.
        String lineToHex = StoreValues.transformToHex(Integer.toString(XmitLineNumber+1), "" +  4);
        String strEhe = strMsg.substring(2);
        String sendUpgradeData = ugHeader_7 + "0707" + lineToHex + strEhe;
        String cksum = DeviceControlActivity.calculateCheckSum(sendUpgradeData);
        sendUpgradeData = sendUpgradeData + cksum + "\n";
        // Progress is based on acknowledgements, not on lines sent: 50 acknowledged out of 200
        // gives 25.
        barUpgradeProgress = ((ugReplyCnt*100) / ugDataList.size());
        dialogUpgrade.setProgress(barUpgradeProgress);
        deviceControl.sendCommandRetrieve(sendUpgradeData);
        XmitLineNumber++;
        // At most 31 lines go out per tick, which keeps any single tick short.
        if ( ++ExitCount > 30) {
            return;
        }
        }
        // Up to 200 empty reads are allowed while at most one line has been sent, giving time for
        // a slow first reply. After that the limit drops to 20.
        int MaxMs = 200;
        if (XmitLineNumber > 1) {
            MaxMs = 20;
        }
        if (FailCnt_ug > MaxMs) {
            ugError("Write TimeOut during Product upgrade");
            return;
        }
    }

    private void ugReadCalcCheckSum() {
        ReadCalcCheckSum_7();
        return;
    }

    /**
     * A reply with "8709" at characters 5 to 9 carries a four-character checksum at 9 to 13.
     * CompareCkSum checks it against the file, and a mismatch jumps to UP_GRADE_EXIT.
     */
    private void ReadCalcCheckSum_7() {
        String MyRcv = ReadSerialLine();
        if ( MyRcv.startsWith("H")
        && MyRcv.length() >= 13
        && MyRcv.substring(5, 9).equals("8709")) {
                AppCheckSum = MyRcv.substring(9, 13);
                if ( CompareCkSum() ) {
                    ugNextState();
                } else {
                    ugSetState(UP_GRADE_EXIT);
                }
                return;
        }
        // The request goes out only every sixth tick, and the first tick sends at once because
        // RcvRepeat starts at 99. After more than 5 unanswered requests the state reports and
        // exits.
        if ( ++RcvRepeat > 5 ) {
                RcvRepeat = 0;
                if ( FailCnt_ug > 5 ) {
                        String ErrMsg = "Cannot Read CheckSum From Bootloader";
                        MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg );
                        ugSetState(UP_GRADE_EXIT);
                } else {
                        ClearSerialRcv();
                        // The start address and size are sent as two 8-digit uppercase hex fields:
                        // 0x1000 and 0x2000 give "0000100000002000".
                        String calcCKsum = ugHeader_7 + "0709" + String.format("%08X%08X", ugMinAddress, ugProgSize);
                        String cksum = DeviceControlActivity.calculateCheckSum(calcCKsum);
                        calcCKsum = calcCKsum + cksum + "\n";
                        deviceControl.sendCommandRetrieve(calcCKsum);
                        FailCnt_ug++;
                }
        }
        return;
    }

    private void ugCheckAddrRange() {
        CheckAddrRange_7();
        return;
    }

    /**
     * Clears the buffer on every call and advances on the second call, when FailCnt_ug passes 1.
     */
    private void ugEmptyRcvQue() {
        ClearSerialRcv();
        if ( ++FailCnt_ug > 1) {
            ugNextState();
        }
    }

    /**
     * A reply of at least 25 characters, with a code starting "8705" at 5 to 9, gives the start
     * address (9 to 17) and the size (17 to 25). totalSize publishes the size statically. Each
     * tick without such a reply sends the request again, and after more than 5 requests the state
     * reports and exits.
     */
    private void CheckAddrRange_7() {
        String MyRcv = ReadSerialLine();
        System.out.println("CheckAddrRange_7 " + MyRcv);
        if ( MyRcv.startsWith("H") && MyRcv.length() >= 25 ) {
            String strPgn = MyRcv.substring(5, 9);
            String strStart = MyRcv.substring(9, 17);
            String strSize = MyRcv.substring(17, 25);
            if ( strPgn.startsWith("8705") ) {
                int StartAddress = ugMinAddress = (int)StoreValues.transformToDec(strStart);
                ugProgSize = (int)StoreValues.transformToDec(strSize);
                totalSize = ugProgSize;
                int EndAddress = StartAddress + ugProgSize;
                if ( CompareAddrRange( StartAddress, EndAddress) ) {
                    ugNextState();
                } else {
                    ugSetState(UP_GRADE_EXIT);
                }
                return;
            }
        }
        if (FailCnt_ug > 5) {
            FailCnt_ug = 0;
            PgnSupport = 3;
            MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", "Cannot Read Address Range From Bootloader");
            ugSetState(UP_GRADE_EXIT);
        } else {
            ClearSerialRcv();
            String addressRange = ugHeader_7 + "0705";
            String cksum = DeviceControlActivity.calculateCheckSum(addressRange);
            addressRange = addressRange + cksum + "\n";
            deviceControl.sendCommandRetrieve(addressRange);
            FailCnt_ug++;
        }
        return;
    }

    /**
     * Every data line must lie inside the range. Its address is characters 2 to 10, after "T:",
     * and each line covers 16 bytes. With start 0x1000 and size 0x2000 the end is 0x3000: a line
     * at 0x2FF0 passes, and one at 0x3000 fails. The first bad line is reported and the method
     * returns false.
     */
    private boolean CompareAddrRange(int StartAddress, int EndAddress) {
        for(String strMsg : ugDataList){
            String strAddr = strMsg.substring(2, 10);
            int MyAddress = (int)StoreValues.transformToDec(strAddr);
            // each data line covers 16 bytes
            if ( (MyAddress < StartAddress)
            || (MyAddress + 16 > EndAddress) ) {
                String ErrMsg = "Upgrade address " + MyAddress
                + " is out of range.  Allowed range is from " + StartAddress
                + " to " + EndAddress;
                MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg);
                return false;
            }
        }
        return true;
    }

    private void ugWriteCheckSum() {
        WriteCheckSum_7();
    }

    /**
     * Sends AppCheckSum followed by the start address and size, then waits for "870A0000" at
     * characters 5 to 13. It uses the same every-sixth-tick resend and the same limit of 5
     * requests as state 9.
     */
    private void WriteCheckSum_7() {
        String MyRcv = ReadSerialLine();
        if ( MyRcv.startsWith("H")
        && MyRcv.length() >= 13 ) {
            String strPgn = MyRcv.substring(5, 13);
            System.out.println("WriteCheckSum_7 strPgn " + strPgn);
            if ( strPgn.startsWith("870A0000")) {
                ugNextState();
                return;
            }
        }
        if ( ++RcvRepeat > 5 ) {
            RcvRepeat = 0;
            if ( FailCnt_ug > 5 ) {
                String ErrMsg = "Cannot Read CheckSum From Bootloader";
                MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg);
                ugSetState(UP_GRADE_EXIT);
            } else {
                ClearSerialRcv();
                String strData = ugHeader_7 + "070A" + AppCheckSum + String.format("%08X%08X", ugMinAddress, ugProgSize);
                String cksum = DeviceControlActivity.calculateCheckSum(strData);
                strData = strData + cksum + "\n";
                deviceControl.sendCommandRetrieve(strData);
                FailCnt_ug++;
            }
        }
    }

    /**
     * Reports success and the detected checksum in both the dialog and a toast, then advances in a
     * single tick.
     */
    private void ugNotifyDone() {
        NoApplication_connect = false;
        String MyMsg = "CheckSum = " + AppCheckSum;
        MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", "DONE=" + MyMsg);
        ugNextState();
    }

    private void ugExitToApplication() {
        ExitToApplication_7();
        return;
    }

    /**
     * Sends nothing on entry and only listens for "87020001" at characters 5 to 13. The exit
     * command goes out on ticks 10 and 20, and after tick 21 the state advances even without a
     * reply.
     */
    private void ExitToApplication_7() {
        String MyRcv = ReadSerialLine();
        if ( MyRcv.startsWith("H")
        && MyRcv.length() >= 13
        && MyRcv.substring(5,13).startsWith("87020001")) {
            ugNextState();
            return;
        }
        ++FailCnt_ug;
        if (FailCnt_ug == 10 || FailCnt_ug == 20) {
            String exitToApp = ugHeader_7 + "0702";
            String cksum = DeviceControlActivity.calculateCheckSum(exitToApp);
            exitToApp = exitToApp + cksum + "\n";
            deviceControl.sendCommandRetrieve(exitToApp);
        }
        if (FailCnt_ug > 20) {
            ugNextState();
        }
        return;
    }

    /**
     * Waits for a reply with "0102" at characters 5 to 9, sending a query on ticks 1, 41 and 81.
     * After 101 ticks, about 10 seconds, it advances regardless.
     */
    private void ugDetectApplication() {
        String MyRcv = ReadSerialLine();
        if ( MyRcv.startsWith("H")
        && MyRcv.length() >= 9
        && MyRcv.substring(5, 9).startsWith("0102" ) ) {
            ugNextState();
            return;
        }
        ++FailCnt_ug;
        if (FailCnt_ug == 1 || FailCnt_ug == 41 || FailCnt_ug == 81) {
            deviceControl.sendCommandRetrieve(ugHeader_3 + "0101;0;01;");
        }
        if (FailCnt_ug > 100) {
            ugNextState();
        }
    }

    private void UpgradeDone() throws InterruptedException {
        // Resets the sequence fields and clears both lists so a later run starts empty. Clearing
        // the static flags allows Back again.
        XmitLineNumber = 0;
        ugHeaderList.clear();
        ugDataList.clear();
        RcvRepeat = 0;
        UpgradeState = 0;
        DeviceControlActivity.upgradeSequenceFileReady = false;
        DeviceControlActivity.upgradeSequence = false;
        Thread.currentThread().interrupt();
        // Calling cancel from inside a timer task lets the current run finish and runs no further
        // ticks.
        timerUpgrade.cancel();
        timerUpgrade.purge();//cancel thread
        DeviceControlActivity.connector.stop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogUpgrade.setProgress(100);
                dialogUpgrade.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
            }
        });
    }

    /**
     * Only the first "PN=" header is checked. Its value must equal BootPn exactly, and a mismatch
     * is shown to the user.
     */
    private int ComparePn() {
        System.out.println("ComparePn " + ugHeaderList);
        for(String strMsg : ugHeaderList){
            if (strMsg.startsWith("PN=")) {
                if (strMsg.substring(3).equals(BootPn)) {
                    return 1;
                }
                String ErrMsg = "Upgrade is for " + strMsg + ".   This product is PN=" + BootPn;
                System.out.println("ComparePn INCORRECT ");
                MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg);
                return 2;
            }
        }
        return 0;
    }

    /**
     * Compares the dot-separated parts only up to the shorter length, so a file at "1.4" against a
     * product at "1.4.2" returns 1. A part that is not a number makes Integer.parseInt throw.
     * Returns 0 when there is no "Version=" header.
     */
    private int CompareVersion() {
        String AppVersion = ugAppVersion;
        for(String strMsg : ugHeaderList) {
            if (strMsg.startsWith("Version=")) {
                String FileVersion = strMsg.substring(8);
                String[] strFile = FileVersion.split("\\.");
                String[] strApp = AppVersion.split("\\.");
                int max;
                if (strFile.length < strApp.length) {
                    max = strFile.length;
                } else {
                    max = strApp.length;
                }
                for (int cnt = 0; cnt < max; cnt++) {
                    int iFile = Integer.parseInt(strFile[cnt]);
                    int iApp = Integer.parseInt(strApp[cnt]);
                    if (iFile < iApp) {
                        String ErrMsg = "File version " + FileVersion + " is lower than Product version " + AppVersion;
                        MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg);
                        return 2;
                    }
                    if (iFile > iApp) {
                        return 1;
                    }
                }
                return 1;
            }
        }
        return 0;
    }

    private void ugSetState(int NextState) {
        // ugSetState(12) sets 11 and lets ugNextState step to 12, so the target state also gets
        // its counters reset and its message shown.
        UpgradeState = NextState-1;
        ugNextState();
    }

    /**
     * Looks for a reply whose first field, from index 5, starts with "0303", and passes the part
     * number in its third field to ComparePn. Without such a reply it sends the first command ten
     * times, then the second command once, and then the first command nine times per cycle.
     */
    private int ugCheckBootPnSn() {
        String MyRcv = ReadSerialLine();
        if (MyRcv.startsWith("H")) {

            String[] strSemi = MyRcv.split(";");

            if ( strSemi.length > 2) {
                if ( strSemi[0].length() > 5
                && strSemi[0].substring(5).startsWith("0303") ) {
                    PgnSupport = 3;
                    String[] strComma = strSemi[2].split(",");
                    if (strComma.length > 0) {
                        BootPn = strComma[0];
                        return ComparePn();
                    }
                }
            }
        }
        if ( SubSeq < 10 ) {
            ClearSerialRcv();
            deviceControl.sendCommandRetrieve(ugHeader_3 + "0301;0;03;");
        } else {
            deviceControl.sendCommandRetrieve(ugHeader_3 + "0101;0;03;");
            SubSeq = 0;
        }
        SubSeq++;
        return 0;
    }

    /**
     * Parses characters 2 to 8 of each data line as hex. ugDataSize covers the last 16-byte line:
     * with a minimum of 0x1000 and a maximum of 0x1FF0 it is 4096.
     */
    private void FindStartEnd() {
        ugMinAddress = 0x7FFFFFFF;
        ugMaxAddress = 0;
        for(String strMsg : ugDataList){
            String strAddr = strMsg.substring(2, 8);
            int MyAddress = Integer.parseInt(strAddr, 16);
            if (MyAddress < ugMinAddress) {
                ugMinAddress = MyAddress;
            }
            if (MyAddress > ugMaxAddress) {
                ugMaxAddress = MyAddress;
            }
        }
        ugDataSize = ugMaxAddress - ugMinAddress + 16;
    }

    /**
     * Each tick that finds HundMs_Send set costs one failure, and the flag is cleared. Any reply
     * containing "W" counts as an acknowledgement, and a 3 ms sleep separates sends.
     */
    private void SendUpgradeBase_3() throws InterruptedException {
        if (HundMs_Send) {
            HundMs_Send = false;
            FailCnt_ug++;
        }
        int ExitCount = 0;
        while(true) {
            String MyRcv = ReadSerialLine();
            if (MyRcv.contains("W")) {
                ugReplyCnt++;
                FailCnt_ug = 0;
                continue;
            }

            if (XmitLineNumber >= ugDataList.size() ) {
                if (ugReplyCnt >= XmitLineNumber - 1) {
                    ugNextState();
                    return;
                }
                break;
            }
            // After the first line, nothing more is sent until at least one acknowledgement has
            // arrived, and the margin of 1 allows only one line outstanding.
            if ( XmitLineNumber != 0 && ugReplyCnt <= 0 ) {
                break;
            }
            int ReplyMargin = 1;
            if (XmitLineNumber >= ugReplyCnt + ReplyMargin) {
                break;
            }
            String strMsg = ugDataList.get(XmitLineNumber);
            if (strMsg.length() <= 2) {
                break;
            }
            deviceControl.sendCommandRetrieve(ugHeader_3 + "0302;" + strMsg.substring(2) + ";");
            XmitLineNumber++;
            FailCnt_ug = 0;
            Thread.sleep(3);
            if ( ++ExitCount > 30 ) {
                return;
            }
        }
        int MaxFailCnt = 200;
        if (XmitLineNumber > 1) {
            MaxFailCnt = 20;
        }
        // The timeout limit is 200 until more than one line has been sent and 20 after that.
        // Timing out reports the counts and jumps to UP_GRADE_DONE.
        if (FailCnt_ug > MaxFailCnt) {
            String ErrMsg = "Write = " + XmitLineNumber + " Reply = " + ugReplyCnt + " List = " + ugDataList.size();
            MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg);
            ugSetState(UP_GRADE_DONE);
            return;
        }
    }

        /**
         * Acts only on ticks where HundMs_Send is set, and clears it. The checksum is the second
         * semicolon field of a reply whose first field, from index 5, starts with "0305".
         */
        private void ReadCalcCheckSum_3() {
        if (HundMs_Send) {
            HundMs_Send = false;
            String MyRcv = ReadSerialLine();
            if (MyRcv.startsWith("H")) {
                String[] strSemi = MyRcv.split(";");
                if ( strSemi.length > 1) {
                    if ( strSemi[0].length() > 5
                            && strSemi[0].substring(5).startsWith("0305") ) {
                        AppCheckSum = strSemi[1];
                        if (CompareCkSum()) {
                            ugNextState();
                        } else {
                            ugSetState(UP_GRADE_EXIT);
                        }
                        return;
                    }
                }
            }
            if (++RcvRepeat > 5) {
                RcvRepeat = 0;
                if (FailCnt_ug > 5) {
                    String ErrMsg = "Cannot Read CheckSum From Bootloader";
                    MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", "MSGBOX=" + ErrMsg);
                    ugSetState(UP_GRADE_EXIT);
                } else {
                    ClearSerialRcv();
                    deviceControl.sendCommandRetrieve(ugHeader_3 + "0301;0;02;");
                    FailCnt_ug++;
                }
            }
        }
    }

    /**
     * Sends the checksum once and advances without waiting for a reply.
     */
    private void WriteCheckSum_3() {
        if (HundMs_Send) {
            HundMs_Send = false;
            String strData = ugHeader_3 + WrAppCkSum(AppCheckSum);
            deviceControl.sendCommandRetrieve(strData);
            ugNextState();
        }
    }

    /**
     * Builds "0304;0;00", then the decimal values of the first 16 bytes of MyString, padded with
     * spaces, then the checksum. The checksum is the low byte of the negated sum, so the sum plus
     * the checksum is 0 modulo 256. A byte sum of 0x3A5 gives 91.
     */
    private String WrAppCkSum(String MyString) {
        int PageAdr = 0;
        int SnAdr = 0;
        long cksum = 0;
        cksum = cksum + (PageAdr/256);
        cksum = cksum + (PageAdr%256);
        cksum = cksum + (SnAdr/256);
        cksum = cksum + (SnAdr%256);
        MyString = MyString + "                ";
        String XmtBuff;
        XmtBuff = "0304;" + "0" + ";" + PageAdr + SnAdr;
        int cnt;
        for(cnt=0; cnt<16; cnt++) {
            byte MyByte = MyString.getBytes()[cnt];
            XmtBuff = XmtBuff + MyByte;
            cksum = cksum + (int)MyByte;
        }
        cksum = (-cksum) & 0xff;
        XmtBuff = XmtBuff + cksum;
        XmtBuff = XmtBuff + ";";
        return XmtBuff;
    }

    /**
     * Sends the exit command on each tick where the flag is set, and advances after the fourth
     * send.
     */
    private void ExitToApplication_3() {
        if (HundMs_Send) {
            HundMs_Send = false;
            String exitApp = ugHeader_3 + "0301;0;01;";
            String cksum = DeviceControlActivity.calculateCheckSum(exitApp);
            exitApp = exitApp + cksum + "\n";
            deviceControl.sendCommandRetrieve(exitApp);
            if( ++FailCnt_ug > 3 ) {
                ugNextState();
            }
        }
    }

    /**
     * Returns the label for the state just entered, or an empty string for any other value.
     */
    private String GetProgressMsg() {
        switch ( UpgradeState ) {
            case 1:
                return("Empty Receive ComPort");
            case 2:
                return("Exit to boot");
            case 3:
                return("Copy data");
            case 4:
                return("Check P/N S/N");
            case 5:
                return("Check address range");
            case 6:
                return("Erasing old data");
            case 7:
                return("Read lines per transfer");
            case 8:
                return("Writing upgrade data");
            case 9:
                return("Read Calcuated CheckSum");
            case 10:
                return("Write CheckSum");
            case 11:
                return("Notify done");
            case 12:
                return("Exit to application");
            case 13:
                return("Detect application");
            case 14:
                return("Upgrade ready to close");
            default:
                return("");
        }
    }

    //function to show Toast error
    private void ugError(String ErrMsg) {
        // Jumps to UP_GRADE_DONE, so states 12 and 13 are skipped after an erase or write error.
        MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg);
        ugSetState(UP_GRADE_DONE);
    }

    /**
     * A missing "CheckSum=" header, or an empty value, passes. Otherwise the file value, with
     * dashes removed, must equal the same number of leading characters of AppCheckSum. This also
     * rewrites AppCheckSum in its dash-stripped form, which is the form state 10 sends.
     */
    private boolean CompareCkSum() {
        for(String strMsg : ugHeaderList) {
            if (strMsg.startsWith("CheckSum=")) {
                String FileCkSum = strMsg.substring(9);
                FileCkSum = RemoveDash(FileCkSum);
                // A value containing "$" is treated like an empty one, so the check passes.
                if ( FileCkSum.contains ("$") ) {
                    FileCkSum = "";
                }
                int SumLen = FileCkSum.length();
                String DetectCkSum = AppCheckSum;
                if ( SumLen == 0 ) {
                    return true;
                } else {
                    AppCheckSum = RemoveDash( AppCheckSum );
                    if ( AppCheckSum.length() >= SumLen ) {
                        DetectCkSum = AppCheckSum.substring( 0, SumLen );
                    }
                    if (FileCkSum.equals(DetectCkSum)) {
                        return true;
                    } else {
                        String ErrMsg = "CheckSum Error. Expected \"" + FileCkSum + "\" Detected \"" + DetectCkSum +"\"";
                        MsgToProduct(ugPartNumber, ugSerialNumber, "UPGRADE", ErrMsg);
                        return false;
                    }
                }
            } //CheckSum
        }
        return true;
    }

    /**
     * Drops one leading dash and then keeps only the text before the next dash: "-1A2B-03" becomes
     * "1A2B".
     */
    private String RemoveDash(String strCkSum) {
        if (strCkSum.startsWith("-")) {
            strCkSum = strCkSum.substring(1);
        }
        if (strCkSum.contains("-")) {
            strCkSum = strCkSum.split("-")[0];
        }
        return strCkSum;
    }

    /**
     * Only strMsg is used. It is posted to the UI thread because callers run on the timer thread.
     */
    public void MsgToProduct(final String strPn, final String strSn, final String strType, final String strMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogUpgrade.setMessage(strMsg);
                Toast.makeText(UpgradeSeq.this.getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void ClearSerialRcv() {
        RcvFragment = "";
    } //ClearSerialRcv

    /**
     * Takes one line including its newline and leaves the rest buffered: "abc\ndef" returns
     * "abc\n" and keeps "def". Without a newline it returns an empty string and changes nothing.
     */
    public String ExtractNextLine() {
        int EolIndex;
        String strLine = "";
        EolIndex = RcvFragment.indexOf('\n');
        if (EolIndex >= 0) {
            strLine = RcvFragment.substring(0, EolIndex + 1);
            RcvFragment = RcvFragment.substring(EolIndex + 1);
        }
        return strLine;
    } //ExtractNextLine

    public static boolean CheckForUpgradeFunc()
    {
        boolean UpgradeFound = false;

        // Because the flag is static, the search runs only once while the class stays loaded. It
        // returns true whenever a newer file exists, whatever the user answers later.
        if ( CheckForUpgradeDone == false )
        {
            CheckForUpgradeDone = true;

            if ( CheckForUpgrade > 0 )
            {
                if( DeviceControlActivity.isConnected() )
                {
                    System.out.println(" product sft version: " + DeviceControlActivity.PartAppVersion);
                    String eheFileName = FindEheFile();
                    File eheFile = new File(FilePath, eheFileName);
                    if (eheFileName.length() > 0) {
                        String EheAppVersion = ReadVersionFromFile(eheFile);
                        System.out.println("UPGRADE 4 " + EheAppVersion);
                        if (EheAppVersion.length() > 0) {
                            System.out.println( "file version: " + EheAppVersion + " product sft version: " + DeviceControlActivity.MffVersion );
                            if (FirstAppGreater(EheAppVersion, DeviceControlActivity.PartAppVersion)) {
                                UpgradeFound = true;
                                // AskToUpgrade returns false, so the upgrade starts only from its
                                // Yes button.
                                if (AskToUpgrade(DeviceControlActivity.PartAppVersion, EheAppVersion)) {
                                    StartFileUpgrade(eheFile);
                                }
                            }
                        }
                    }
                }
            }
        }
        CheckForUpgradeDone = true;
        return UpgradeFound;
    }

    /**
     * Scans the folder for .ehe files, matching the extension in any case. A file qualifies when
     * ReadMatchFromFile with the product part number returns that same number, and the highest
     * version among qualifying files wins. The best version starts at "0", ties keep the earlier
     * file, and the result is an empty string when nothing matches.
     */
    public static  String FindEheFile() {
        String BestFileName = "";
        String BestFileVersion = "0";
        String ProductPn = GetProductPn();

        FilePath = new File(RetrieveFile.directoryPath + "/MSDView/upgrade/");
        if (FilePath.exists()) {
            File[] FileList = FilePath.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".ehe");
                }
            });
            for ( File TrialFile : FileList ) {
                System.out.println("FindEheFile for " + TrialFile + " " + ProductPn);
                String MatchName = ReadMatchFromFile( TrialFile, ProductPn );
                if ( ProductPn.equals( MatchName ) ) {
                    // Extract Version
                    String TrialFileVersion = ReadVersionFromFile(TrialFile);
                    System.out.println("**FindEheFile ReadMatchFromFile " + TrialFile + " " + ProductPn + " " + TrialFileVersion);
                    if (FirstAppGreater(TrialFileVersion, BestFileVersion)) {
                        System.out.println("FindEheFile FirstAppGreater " + TrialFileVersion + " " + BestFileVersion);
                        BestFileName = TrialFile.getName();
                        BestFileVersion = TrialFileVersion;
                    }
                }
            }
        }
        System.out.println("FindEheFile BF " + BestFileName);
        return BestFileName;
    }

    private static String ReadVersionFromFile(File EheFile) {
        return ( ReadMatchFromFile( EheFile, "Version=" ) );
    }

    /**
     * Keeps the text before the first underscore of deviceName: "ABC_12" gives "ABC". An empty
     * name stays empty.
     */
    public static String GetProductPn() {
        String MyPn = DeviceControlActivity.deviceName;
        if(MyPn.length() > 0){
            MyPn = MyPn.substring(0, MyPn.indexOf('_'));
        }
        return MyPn;
    }

    /**
     * Reads until the first line that contains MatchName. For "Version=" it returns everything
     * after the first '='. For any other value it returns exactly MatchName.length() characters
     * after the first '=', so "PN=ABC" with "ABC" gives "ABC". Any exception leaves the result as
     * an empty string.
     */
    private static String ReadMatchFromFile(File EheFile, String MatchName) {
        String strValue = "";
        try{
            FileInputStream EheFileInputStream = new FileInputStream(EheFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(EheFileInputStream));
            String InBuff;
            while ((InBuff = reader.readLine()) != null) {
                if (InBuff.contains(MatchName)) {
                    if (MatchName.equals("Version=")) {
                        strValue = InBuff.substring(InBuff.indexOf("=") + 1, InBuff.length());
                        System.out.println("UPGR 4** " + strValue + " "+ InBuff );
                    } else {
                        strValue = InBuff.substring(InBuff.indexOf("=") + 1, InBuff.indexOf("=") + 1 + MatchName.length());
                    }
                    break;
                }
            }
            reader.close();
        }catch(Exception ex){
            System.out.println("UPGR 4 Exception " +ex);
        }
        System.out.println("UPGR 4 " +strValue);
        return strValue;
    }

    /**
     * Pads the shorter list with zeros: "1.2" against "1.2.1" compares [1,2,0] with [1,2,1] and
     * returns false. Equal versions also return false.
     */
    private static boolean FirstAppGreater(String AppOneVersion, String AppTwoVersion) {

        List<Integer> ListOne = ConvertToIntList(AppOneVersion);
        List<Integer> ListTwo = ConvertToIntList(AppTwoVersion);

        while ( ListOne.size() < ListTwo.size() ) {
            ListOne.add(0);
        }
        while ( ListTwo.size() < ListOne.size() ) {
            ListTwo.add(0);
        }
        System.out.println("FirstAppGreater " + ListOne + " - "+ ListTwo);
        for ( int cnt=0; cnt<ListOne.size(); cnt++ ){
            if (ListOne.get(cnt).intValue() == ListTwo.get(cnt).intValue()){
            }else{
                return ListOne.get(cnt) > ListTwo.get(cnt);
            }
        }
        return false;
    }

    /**
     * A version without dots becomes a one-item list. Any part that is not a number makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static List<Integer> ConvertToIntList(String strVersion) {
        List<Integer> MyList = new ArrayList();
        System.out.println("ConvertToIntList " + strVersion);

        if (strVersion.contains("."))
        {
            String [] strList = strVersion.split("\\.");
            for (String strItem : strList){
                MyList.add(Integer.parseInt(strItem));
            }
        }else{
            MyList.add(Integer.parseInt(strVersion));
        }
        System.out.println("ConvertToIntList ret " +MyList);
        return MyList;
    }

    public static boolean AskToUpgrade(String PartAppVersion, String EheAppVersion)
    {
        // The dialog is built on deviceControl and cannot be cancelled. Yes records the answer and
        // finds the file again with FindEheFile before starting; No only records the answer.
        upgradeDialog = new AlertDialog.Builder(deviceControl);
        upgradeDialog.setTitle("Upgrade");
        upgradeDialog.setCancelable(false);
        upgradeDialog.setMessage("Upgrade product\n" + "from version " + PartAppVersion + "\nto version " + EheAppVersion + "?");
        upgradeDialog.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setEndResult(true);
                        StartFileUpgrade(new File(FilePath, FindEheFile()));
                    }
                });
        upgradeDialog.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setEndResult(false);
                    }
                });
        upgradeDialog.show();
        return false; // the answer comes later: Yes starts the upgrade
    }

    private static void setEndResult(boolean userDecision){
        endResult = userDecision;
    }

    public static void StartFileUpgrade(File eheFile) {
        List<String> upgradeLines = new ArrayList<>();

        upgradeLines = transformFileUpgrade(eheFile);

        // Both flags are set before the hand-off, so Back is refused from this point on.
        DeviceControlActivity.upgradeSequence = true;
        DeviceControlActivity.upgradeSequenceFileReady = true;
        System.out.println("Correct File Format .EHE " + DeviceControlActivity.upgradeSequence );
        if (upgradeLines != null) {
            deviceControl.upgradeFromFile(upgradeLines);
        }
    }

    /**
     * Returns every line of the file in order. On a read error it returns the lines read so far,
     * which may be none.
     */
    public static List<String> transformFileUpgrade(File eheFile)
    {
        List<String> lines = new ArrayList<String>();
        String line;
        try{
            FileInputStream EheFileInputStream = new FileInputStream(eheFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(EheFileInputStream));
            while((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        }catch(Exception e){}

        return lines;
    }
}
