/*
 * Declares ModifyPlotViewTraces as an empty class with no fields or methods.
 */
package com.example.morenoe.msdviewmobile.plots;

public class ModifyPlotViewTraces {
}
