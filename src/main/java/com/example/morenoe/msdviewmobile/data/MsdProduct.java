/*
 * Holds one connected product's identifying details, read from comma-separated records that other
 * code has already stored in static lists. The constructor takes the first header record and the
 * first hardware record, and each setter splits the entry at index 2 of one of them and keeps
 * chosen fields. deviceInfo and hardwareInfo are static, so each new instance replaces the records
 * that every instance sees.
 */
package com.example.morenoe.msdviewmobile.data;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;

import java.util.List;

public class MsdProduct{
        public static List<String> deviceInfo;
        public static List<String> hardwareInfo;
        public String partNumber;
        public String description;
        public String serialNumber;
        public String swVersion;
        public String hwVersion;
        public String manufacturedDate;
        public String blSwVersion;

    /**
     * hardwareInfo must be set before the three hardware setters that read it. Any exception, such
     * as an entry with too few fields, is printed and skips the remaining steps, leaving those
     * fields null.
     */
    public MsdProduct (){
        if (!StoreVariables.headerMff.isEmpty()) {
            try {
                deviceInfo = StoreVariables.headerMff.get(0);
                setPartNumber();
                setDescription();
                setSerialNumber();
                setSoftwareVersion();
                hardwareInfo = StoreValues.hardwareVersion.get(0);
                setHardwareVersion();
                setManufacturedDate();
                setBlSwVersion();
            }catch (Exception e){
                System.out.println("Exception on MSD Product " + e);
            }
        }
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public String getManufacturedDate() {
        return manufacturedDate;
    }

    public String getBlSwVersion() {
        return blSwVersion;
    }

    public void setPartNumber() {
        this.partNumber = deviceInfo.get(2).toString().split(",")[3];
    }

    public void setDescription() {
        this.description = deviceInfo.get(2).toString().split(",")[4];
    }

    /**
     * Keeps the text after the first underscore, so "MSD_1234" gives "1234". With no underscore
     * the start is -1 + 1 = 0, and the whole name is kept.
     */
    public void setSerialNumber() {
        this.serialNumber = DeviceControlActivity.deviceName.substring(DeviceControlActivity
                .deviceName.indexOf("_") + 1, DeviceControlActivity.deviceName.length());
    }

    public void setSoftwareVersion() {
        String [] fields = deviceInfo.get(2).toString().split(",");
        this.swVersion = fields[1] + " " + fields[2];
    }

    public void setManufacturedDate() {
        this.manufacturedDate = hardwareInfo.get(2).toString().split(",")[4] ;
    }

    private void setHardwareVersion() {
        this.hwVersion = hardwareInfo.get(2).toString().split(",")[3];
    }

    private void setBlSwVersion() {
        String [] fields = hardwareInfo.get(2).toString().split(",");
        this.blSwVersion = fields[5] + " " + fields[6];
    }
}
