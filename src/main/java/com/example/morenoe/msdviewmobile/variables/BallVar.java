/*
 * Builds a ball variable from a semicolon-separated definition: field 1 is the Id, field 2 the
 * monitor selection and field 3 the data match, each read back through a getter. Missing fields
 * keep their empty-string defaults.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.Product.ProductForm;

public class BallVar extends Variable {

    public BallVar(String strPgn, ProductForm MyParent) {
        prefix = 'B';
        // // Find my position in the chain.
        ParentProduct = MyParent;
        // // Parse required strings.
        String[] strSemi = strPgn.split(";");
        if (strSemi.length > 1) {
            Id = strSemi[1];
        }
        if (strSemi.length > 2) {
            strMonVar = strSemi[2];
        }
        if (strSemi.length > 3) {
            strDataMatch = strSemi[3];
        }
    }

    public String GetMonitorSel() {
        return strMonVar;
    }
    public String GetDataMatch() {
        return strDataMatch;
    }

    private String strMonVar = "";
    private String strDataMatch = "";
}
