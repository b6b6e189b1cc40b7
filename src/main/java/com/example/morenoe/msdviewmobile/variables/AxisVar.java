/*
 * Builds an axis variable from a semicolon-separated definition: field 1 is the Id, field 2 a
 * comma list of cell count, monitor selection and units, and field 3 help text. It then sizes
 * three parallel per-cell lists to match the cell count.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.Product.ProductForm;

import java.util.ArrayList;
import java.util.List;

public class AxisVar extends Variable {

    // // This class is derived from Variable. It handles Axis Variables.

    public AxisVar(String strPgn, ProductForm MyParent) {
        String strArgs = "";
        prefix = 'A';
        // // Find my position in the chain.
        ParentProduct = MyParent;
        // // Parse required strings.
        String[] strSemi = strPgn.split(";");
        if (strSemi.length > 1) {
            Id = strSemi[1];
        }
        if (strSemi.length > 2) {
            strArgs = strSemi[2];
        }
        if (strSemi.length > 3) {
            strHelp = strSemi[3];
        }
        // Parse arguments.
        String[] strList = strArgs.split(",");
        if (strList.length > 0) {
            // The argument field must start with an integer. If it is absent, strArgs stays empty,
            // splitting gives one empty item, and Integer.parseInt throws NumberFormatException.
            cell_cnt = Integer.parseInt(strList[0]);
        }
        if (strList.length > 1) {
            str_mon_sel = strList[1];
        }
        if (strList.length > 2) {
            str_units = strList[2];
        }
        // Set up arrays
        for (int cnt = 0; cnt <= cell_cnt; cnt++) {
            // The loop runs cell_cnt + 1 times because its test is <=, so a count of 3 gives four
            // entries in each list, all 0.0 with status REPLY_NEVER.
            raw_data_array.add(0.0);
            reply_data_array.add(0.0);
            reply_status_array.add(REPLY_NEVER);
        }
    }

    //***************** Properties ****************//
    private String str_units = "";
    private String str_mon_sel = "";
    private int cell_cnt = 0;
    private List<Double> raw_data_array = new ArrayList<>();
    private List<Double> reply_data_array = new ArrayList<>();
    private List<Integer> reply_status_array = new ArrayList<>();
    private UnitVar axis_unit = null;
    private LimitVar axis_limit = null;
}
