/*
 * Holds a list of string rows with its maximum row and column counts.
 */
package com.example.morenoe.msdviewmobile.variables;

import java.util.List;

public class List2D {
    private List<List<String>> DataList = null;
    private int MaxRow = 0;
    private int MaxCol = 0;
}
