package com.example.morenoe.msdviewmobile.data;

import java.util.List;

/**
 *
 * This classes is used to add X and Y axis Values
 * which belongs to a graph of Open Msd file
 * they can be assigned and then their values
 * are retrieved from another Class.
 *
 */
public class XYaxis {
    public   static List<Integer> xAxis;
    public  static List<Integer> yAxis;

    /**
     * The fields are static, so each new instance replaces the lists for all readers. The lists
     * passed in are kept, not copied.
     */
    public XYaxis(List<Integer> xAxisValues, List<Integer> yAxisValues){
        xAxis = xAxisValues;
        yAxis = yAxisValues;

    }
}
