/*
 * Builds the fixed help text for an expandable list. Each of three group headings maps to its
 * ordered list of numbered steps, and every call makes a new map and new lists, so a caller may
 * change its copy freely.
 */
package com.example.morenoe.msdviewmobile.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataConnect {
    public static HashMap<String, List<String>> getData() {
        HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();

        List<String> computer = new ArrayList<>();
        computer.add("1. Connect MSD Product via USB Cable");
        computer.add("2. Open MSD View on Your Computer");
        computer.add("3. Open Desired MSD Product");

        List<String> bluetooth = new ArrayList<>();
        bluetooth.add("1. Enable Bluetooth discovery on your mobile device");
        bluetooth.add("2. Start the Bluetooth scanning from within MSD View application");
        bluetooth.add("3. Start the MSD View Mobile Discoverability");


        List<String> pair = new ArrayList<>();
        pair.add("1. Find and select your mobile device");
        pair.add("3. Press 'Pair' to pair with your mobile device");
        pair.add("4. Accept pairing request on your mobile device");

        // HashMap keeps no insertion order, so the headings come out in an order set by their
        // hashes, not by these put calls.
        expandableListDetail.put("CHECK BLUETOOTH CAPABILITY", bluetooth);
        expandableListDetail.put("CONNECT MSD PRODUCT TO YOUR COMPUTER", computer);
        expandableListDetail.put("PAIR DEVICES", pair);
        return expandableListDetail;
    }
}
