/*
 * Builds the plot settings for the screen from rows in the shared store tables, and turns hex plot
 * data into integer x/y point lists. Constructing a PlotsVar runs setters that key those rows by
 * plot name (limits, traces, labels, grid, positions) into static maps. Every instance shares
 * these maps, and this class never clears them, so each new instance adds entries or overwrites
 * them. Getters read the maps, resolving limit-variable names through LimitVar and label pairs
 * through MonitorVar. For drawing, getPlotByteSize sets chunk widths and sign flags,
 * setXAxisLimits and setYAxisLimits scale the limits, and getPlotTraceGrid splits a hex string
 * into one of twenty x/y slot pairs, which checkGetPlotTraceGrid empties.
 */
package com.example.morenoe.msdviewmobile.variables;

import com.example.morenoe.msdviewmobile.data.XYaxis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static members are one shared state for the process. Instance fields such as plotXlimit only
 * cache the last result of that instance's own getter.
 */
public class PlotsVar {
    /**
     * guiPlots and guiPlotsVariables refer to the same list object that
     * StoreVariables.guiPlotsVariables held when this class was initialized. Rows are read by
     * column: column 1 is a plot key such as "P4,0" or a range "P[1 2 6],0", column 2 a trace and
     * column 3 the limit text "x,y".
     */
    public static ArrayList<List<String>> guiPlots = StoreVariables.guiPlotsVariables;
    public static ArrayList<List<String>> guiPlotsReadOnly = StoreVariables.guiPlotsVariablesReadOnly;
    /**
     * guiPlotsValues and guiPlotsArrayValue share StoreValues.valPlotsArrayValue, so rows written
     * by replaceValueOnPlotVariables are the ones getPlotDotPositions scans.
     */
    public static ArrayList<List<String>> guiPlotsValues = StoreValues.valPlotsArrayValue;
    /**
     * guiPlotsTraceValues and guiPlotsActiveTraces are the same list, so setTraces and
     * setPlotActiveTraces read the same rows.
     */
    public static ArrayList<List<String>> guiPlotsTraceValues = StoreVariables.guiPlotsTraceGrid;
    public static ArrayList<List<String>> guiPlotsActiveTraces = StoreVariables.guiPlotsTraceGrid;
    /**
     * Rows of guiPlotsArray hold a text key in column 1, the plot key in column 2, a comma pair of
     * label names in column 3 and the grid setting in column 4.
     */
    public static ArrayList<List<String>> guiPlotsArray = StoreVariables.guiPlotScreen;

    /**
     * Plot name such as "P3" to the limit text for one axis: either a literal or a limit-variable
     * name containing "L", which getPlotXlimit and getPlotYlimit resolve.
     */
    public static Map<String,String> plotXLimits = new HashMap<String,String>();
    public static Map<String,String> plotYLimits = new HashMap<String,String>();
    /**
     * Keyed by the full column 1 text, such as "P1,0", so getTraces can probe "P1,0", "P1,1" and
     * so on.
     */
    public static Map<String,String> plotTraces = new HashMap<String,String>();
    public static Map<String,String> plotTracesReadOnly = new HashMap<String,String>();
    public static Map<String,String> plotActiveTraces = new HashMap<String,String>();
    /**
     * plotActivePosition maps each expanded plot name to its name plus position, while
     * plotActiveVariables maps it to the limit text or the full key.
     */
    public static Map<String,String> plotActivePosition = new HashMap<String,String>();
    public static Map<String,String> plotActiveVariables = new HashMap<String,String>();
    /**
     * plotLabels maps a plot to its label pair "xName,yName", and plotGrid maps it to its grid
     * text.
     */
    public static Map<String,String> plotLabels = new HashMap<String,String>();
    public static Map<String,String> plotGrid = new HashMap<String,String>();
    /**
     * Plot name to the decimal count text, filled by setXNumberOfDecimals and setYNumberOfDecimals
     * and parsed on read.
     */
    public static Map<String,String> plotXNumberofDec = new HashMap<String,String>();
    public static Map<String,String> plotYNumberofDec = new HashMap<String,String>();
    /**
     * Trace name to point count. getNumberofPoints unboxes the entry, so it needs a prior
     * setNumberofPoints for that trace.
     */
    public static Map<String,Integer> traceNumberofPoints = new HashMap<String,Integer>();
    /**
     * Last hex setting value converted to decimal text by getActiveTracesValue.
     */
    public static String plotActiveTraceVariableSettingValue = "";

    /**
     * Trace names gathered by getTraces and getNewTraces. The list can be replaced by the one
     * FindVariables.getPlotTimings returns.
     */
    public static List<String> timingTraces = new ArrayList<>();
    public static int xDecimalPlaces = 0;
    public static int yDecimalPlaces = 0;
    public static int numberOfPoints = 0;
    /**
     * getPlotGridMaxPoints returns this for every plot.
     */
    public static int plotMaximumNumberOfPoints = 30;
    public static String activePosition = "";
    public static String activeVariables = "";

    /**
     * Scaled limits: the parsed text times xMultiplyBy, or times xMultiplyByInt when that is null.
     */
    public static Double xHighLimit = 0.0;
    public static Double xLowLimit = 0.0;
    public static Double yHighLimit = 0.0;
    public static Double yLowLimit = 0.0;
    /**
     * The same limits as integers before scaling, so "0,100" leaves 0 and 100 here.
     */
    public static int xHighLimitRaw = 0;
    public static int xLowLimitRaw = 0;
    public static int yHighLimitRaw = 0;
    public static int yLowLimitRaw = 0;
    /**
     * When xMultiplyBy is null, setXAxisLimits scales by the int field instead. With the int at
     * its default 0, both limits become 0.0.
     */
    public static Double xMultiplyBy = null;
    public static Double yMultiplyBy = null;
    public static int xMultiplyByInt = 0;
    public static int yMultiplyByInt = 0;
    /**
     * Width in hex characters of each x or y chunk in the plot data ("2", "4" or "8"). The first
     * decode replaces an empty value with "4".
     */
    public static String xByteSize = "";
    public static String yByteSize = "";
    public static String[] xLimits = new String[2];
    public static String[] yLimits = new String[2];

    /**
     * Set from an "S" in the unit text by getPlotByteSize. They make getPlotsByDrawing read chunks
     * as two's complement.
     */
    public static boolean xSign = false;
    public static boolean ySign = false;
    private boolean AddDp = false;

    /**
     * Flattened reference-line values from the last getPlotReferenceLine call.
     */
    public static List<String> referenceLines = new ArrayList<>();

    /**
     * Twenty x/y slot pairs: slot n is filled by getPlotTraceGrid with traceIndex n-1 and emptied
     * by checkGetPlotTraceGrid.
     */
    public static List<Integer> xTimingTrace  = new ArrayList<>();
    public static List<Integer> yTimingTrace  = new ArrayList<>();
    public static List<Integer> xTimingTrace2  = new ArrayList<>();
    public static List<Integer> yTimingTrace2  = new ArrayList<>();
    public static List<Integer> xTimingTrace3  = new ArrayList<>();
    public static List<Integer> yTimingTrace3  = new ArrayList<>();
    public static List<Integer> xTimingTrace4  = new ArrayList<>();
    public static List<Integer> yTimingTrace4  = new ArrayList<>();
    public static List<Integer> xTimingTrace5  = new ArrayList<>();
    public static List<Integer> yTimingTrace5  = new ArrayList<>();
    public static List<Integer> xTimingTrace6 = new ArrayList<>();
    public static List<Integer> yTimingTrace6 = new ArrayList<>();
    public static List<Integer> xTimingTrace7  = new ArrayList<>();
    public static List<Integer> yTimingTrace7  = new ArrayList<>();
    public static List<Integer> xTimingTrace8  = new ArrayList<>();
    public static List<Integer> yTimingTrace8  = new ArrayList<>();
    public static List<Integer> xTimingTrace9 = new ArrayList<>();
    public static List<Integer> yTimingTrace9 = new ArrayList<>();
    public static List<Integer> xTimingTrace10  = new ArrayList<>();
    public static List<Integer> yTimingTrace10  = new ArrayList<>();
    public static List<Integer> xTimingTrace11  = new ArrayList<>();
    public static List<Integer> yTimingTrace11  = new ArrayList<>();
    public static List<Integer> xTimingTrace12 = new ArrayList<>();
    public static List<Integer> yTimingTrace12 = new ArrayList<>();
    public static List<Integer> xTimingTrace13  = new ArrayList<>();
    public static List<Integer> yTimingTrace13  = new ArrayList<>();
    public static List<Integer> xTimingTrace14  = new ArrayList<>();
    public static List<Integer> yTimingTrace14 = new ArrayList<>();
    public static List<Integer> xTimingTrace15  = new ArrayList<>();
    public static List<Integer> yTimingTrace15  = new ArrayList<>();
    public static List<Integer> xTimingTrace16 = new ArrayList<>();
    public static List<Integer> yTimingTrace16  = new ArrayList<>();
    public static List<Integer> xTimingTrace17  = new ArrayList<>();
    public static List<Integer> yTimingTrace17  = new ArrayList<>();
    public static List<Integer> xTimingTrace18  = new ArrayList<>();
    public static List<Integer> yTimingTrace18 = new ArrayList<>();
    public static List<Integer> xTimingTrace19  = new ArrayList<>();
    public static List<Integer> yTimingTrace19  = new ArrayList<>();
    public static List<Integer> xTimingTrace20 = new ArrayList<>();
    public static List<Integer> yTimingTrace20 = new ArrayList<>();


    /**
     * Column 1 to column 2 of guiPlotsArray, filled by createTextVar.
     */
    public static  Map<String,String>  detailsPlot = new HashMap<String,String>();


    /**
     * Rows whose column 2 is a comma list; getMaxPoints reads its last part and getXPointsPerStep
     * its sixth.
     */
    public static ArrayList<List<String>> guiPlotsGridPoints = StoreVariables.guiGridArray;
    public static ArrayList<List<String>> guiPlotsVariables = StoreVariables.guiPlotsVariables;
    /**
     * Rows with a plot key in column 1 and comma lists of values in columns 2 and 3, flattened by
     * getPlotReferenceLineValues.
     */
    public static ArrayList<List<String>> guiPlotsReferenceLine  = StoreVariables.guiPlotsReferenceLine;
    public static ArrayList<List<String>> guiPlotsArrayValue = StoreValues.valPlotsArrayValue;

    /**
     * Per-instance caches of the last value each getter returned. getXLabel and getYLabel return
     * the old cache when the label has no comma.
     */
    public String plotXlimit = "";
    public String plotYlimit = "";
    public String plotXlabel = "";
    public String plotYlabel = "";
    public String plotTraceVariable = "";
    public String plotActiveTraceVariableSetting = "";
    private String str_x_units = "";
    private String str_y_units = "";

    /**
     * Runs every setter in turn, so a new instance reloads the shared maps from the store rows as
     * they are now.
     */
    public PlotsVar(){
        // An empty list may be an older one, so the field is pointed again at the list the store
        // holds now.
        if(guiPlotsValues.isEmpty()){
            guiPlotsValues = StoreValues.valPlotsArrayValue;
        }

        if(guiPlots != null && guiPlotsValues != null){

            System.out.println("New Plot Object  "+ guiPlotsValues);

            // setTraces runs before setPlotTraces, so where both write the same key, the guiPlots
            // row written later wins.
            this.setPlotXlimit();
            this.setPlotYlimit();
            this.setTraces();
            this.setPlotTraces();
            this.setPlotActiveTraces();
            this.setPlotLabels();
            this.setPlotTracesReadOnly();
            this.setPlotActivePosition();
            this.setPlotActiveVariables();
            this.setPlotGrid();
        }
    }

    /**
     * Fills plotXLimits with the first comma part of column 3 for each plot. A range row gives the
     * same limit to every plot it expands to.
     */
    public void setPlotXlimit(){

        for(int i=0; i < guiPlots.size(); i++){
            if(guiPlots.get(i).get(1).toString().contains("[")){
                // Range form "P[start step count]position" expands into P<start>, P<start+step>, ...
                String[] rangeParts = guiPlots.get(i).get(1).toString().split(" ");
                String plotKey;
                String limitSetting;
                String plotName;
                // Example "P[1 2 6],0": start 1 and step 2. rangeParts[2] is "6],0", so position
                // is ",0" and the span is 6, which gives P1, P3 and P5.
                int initialPlot = Integer.parseInt(rangeParts[0].replace("P[", ""));
                int stepsPlot = Integer.parseInt(rangeParts[1]);
                String position = rangeParts[2].substring(rangeParts[2].indexOf("]") + 1, rangeParts[2].length());
                int plotSpan = Integer.parseInt(rangeParts[2].replace("]", "").replace(position, ""));
                for(int iC=(initialPlot); iC<(initialPlot+plotSpan); iC=iC+stepsPlot){
                    plotName = "P"+iC;
                    // Only plotName is the key in this loop. A plot name repeated in a later row
                    // overwrites the earlier limit.
                    if(guiPlots.get(i).get(1).toString().contains(",")){
                        String[] commasPlot = guiPlots.get(i).get(1).toString().split(",");
                        plotKey = commasPlot[0];
                    }else{
                        plotKey = guiPlots.get(i).get(1).toString();
                    }
                    if(guiPlots.get(i).get(3).toString().contains(",")){
                        String[] commasPlot = guiPlots.get(i).get(3).toString().split(",");
                        limitSetting = commasPlot[0];
                    }else{
                        limitSetting = guiPlots.get(i).get(3).toString();
                    }

                    plotXLimits.put(plotName, limitSetting);

                }
            }else{
                String plotKey;
                String limitSetting;
                if(guiPlots.get(i).get(1).toString().contains(",")){
                    String[] commasPlot = guiPlots.get(i).get(1).toString().split(",");
                    plotKey = commasPlot[0];
                }else{
                    plotKey = guiPlots.get(i).get(1).toString();
                }
                // A plain row keys on the text before the first comma, so "P4,0" is stored as "P4"
                // with limit "L3" from "L3,L4".
                if(guiPlots.get(i).get(3).toString().contains(",")){
                    String[] commasPlot = guiPlots.get(i).get(3).toString().split(",");
                    limitSetting = commasPlot[0];
                }else{
                    limitSetting = guiPlots.get(i).get(3).toString();
                }

                plotXLimits.put(plotKey, limitSetting);
            }
        }
    }

    /**
     * Works like setPlotXlimit but stores the second comma part of column 3, so "L3,L4" gives
     * "L4". Text without a comma serves both axes.
     */
    public void setPlotYlimit(){

        for(int i=0; i < guiPlots.size(); i++){
            if(guiPlots.get(i).get(1).toString().contains("[")){
                String[] rangeParts = guiPlots.get(i).get(1).toString().split(" ");
                String plotKey;
                String limitSetting;
                String plotName;
                int initialPlot = Integer.parseInt(rangeParts[0].replace("P[", ""));
                int stepsPlot = Integer.parseInt(rangeParts[1]);
                String position = rangeParts[2].substring(rangeParts[2].indexOf("]") + 1, rangeParts[2].length());
                int plotSpan = Integer.parseInt(rangeParts[2].replace("]", "").replace(position, ""));
                for(int iC=(initialPlot); iC<(initialPlot+plotSpan); iC=iC+stepsPlot){
                    plotName = "P"+iC;
                    if(guiPlots.get(i).get(1).toString().contains(",")){
                        String[] commasPlot = guiPlots.get(i).get(1).toString().split(",");
                        plotKey = commasPlot[0];
                    }else{
                        plotKey = guiPlots.get(i).get(1).toString();
                    }
                    if(guiPlots.get(i).get(3).toString().contains(",")){
                        String[] commasPlot = guiPlots.get(i).get(3).toString().split(",");
                        limitSetting = commasPlot[1];
                    }else{
                        limitSetting = guiPlots.get(i).get(3).toString();
                    }

                    plotYLimits.put(plotName, limitSetting);

                }
            }else{
                String plotKey;
                String limitSetting;
                if(guiPlots.get(i).get(1).toString().contains(",")){
                    String[] commasPlot = guiPlots.get(i).get(1).toString().split(",");
                    plotKey = commasPlot[0];
                }else{
                    plotKey = guiPlots.get(i).get(1).toString();
                }
                if(guiPlots.get(i).get(3).toString().contains(",")){
                    String[] commasPlot = guiPlots.get(i).get(3).toString().split(",");
                    limitSetting = commasPlot[1];
                }else{
                    limitSetting = guiPlots.get(i).get(3).toString();
                }

                plotYLimits.put(plotKey, limitSetting);
            }
        }
    }

    /**
     * Pairs row i of the trace grid with row i of guiPlots by index. guiPlots needs at least as
     * many rows, or get throws IndexOutOfBoundsException.
     */
    public void setTraces(){
        for(int i=0; i < guiPlotsTraceValues.size(); i++){
            plotTraces.put(guiPlotsTraceValues.get(i).get(1),guiPlots.get(i).get(2));
        }
    }

    /**
     * Keys each row by its full column 1 text with the trace in column 2. The key is not cut at
     * the comma, unlike the limit maps.
     */
    public void setPlotTraces(){
        for(int i=0; i < guiPlots.size(); i++){
            plotTraces.put(guiPlots.get(i).get(1),guiPlots.get(i).get(2));
        }
    }

    /**
     * Same keying as setPlotTracesReadOnly's writable counterpart, read from the read-only
     * variable rows into their own map.
     */
    public void setPlotTracesReadOnly(){
        for(int i=0; i < guiPlotsReadOnly.size(); i++){
            plotTracesReadOnly.put(guiPlotsReadOnly.get(i).get(1),guiPlotsReadOnly.get(i).get(2));
        }
    }

    /**
     * Maps the trace grid's column 1 to its column 2 setting name, which getActiveTracesValue
     * looks up and converts.
     */
    public void setPlotActiveTraces(){
        for(int i=0; i < guiPlotsActiveTraces.size(); i++){
            plotActiveTraces.put(guiPlotsActiveTraces.get(i).get(1),guiPlotsActiveTraces.get(i).get(2));
        }
    }

    /**
     * Any plotVar containing "P" is accepted; anything else changes nothing. Each row written has
     * five parts: a fixed command text, plot, position, value and checksum.
     */
    public static void replaceValueOnPlotVariables(String plotVar, String pos, String newValue, String ckSum){
        if(plotVar.contains("P")){
            List<String> commandString = new ArrayList<>();
            commandString.add("HF92B0203");
            commandString.add(plotVar);
            commandString.add(pos);
            commandString.add(newValue);
            commandString.add(ckSum);
            // Rows match by plot and position, so a new value replaces the last row stored for
            // them, and a new position is appended.
            int at = -1;
            for(int i=0; i < StoreValues.valPlotsArrayValue.size(); i++){
                if(StoreValues.valPlotsArrayValue.get(i).size() > 2 && StoreValues.valPlotsArrayValue.get(i).subList(1,3).equals(commandString.subList(1,3))) at = i;
            }
            if(at < 0) {
                StoreValues.valPlotsArrayValue.add(commandString);
            }else{
                StoreValues.valPlotsArrayValue.set(at,commandString);
            }
        }
    }

    /**
     * Key is column 2 up to its first comma, so "P2,0" stores "P2". The label pair in column 3 is
     * split later by getXLabel and getYLabel.
     */
    public void setPlotLabels(){
        for(int i=0; i < guiPlotsArray.size(); i++){
            if(guiPlotsArray.get(i).get(2).contains(",")) {
                String[] commas = guiPlotsArray.get(i).get(2).split(",");
                plotLabels.put(commas[0], guiPlotsArray.get(i).get(3));
            }else {
                plotLabels.put(guiPlotsArray.get(i).get(2), guiPlotsArray.get(i).get(3));
            }
        }
    }

    /**
     * Same keying as setPlotLabels, with the grid text from column 4.
     */
    public void setPlotGrid(){
        for(int i=0; i < guiPlotsArray.size(); i++){
            if(guiPlotsArray.get(i).get(2).contains(",")) {
                String[] commas = guiPlotsArray.get(i).get(2).split(",");
                plotGrid.put(commas[0], guiPlotsArray.get(i).get(4));
            }else {
                plotGrid.put(guiPlotsArray.get(i).get(2), guiPlotsArray.get(i).get(4));
            }
        }
    }

    /**
     * With a comma, the second part is stored, so "3,2" stores "2". setYNumberOfDecimals does the
     * same.
     */
    public void setXNumberOfDecimals(String plotVar, String x){
        if(x.contains(",")){
            String[] commas = x.split(",");
            plotXNumberofDec.put(plotVar,commas[1]);
        }else {
            plotXNumberofDec.put(plotVar, x);
        }
    }

    public void setYNumberOfDecimals(String plotVar, String y){
        if(y.contains(",")){
            String[] commas = y.split(",");
            plotYNumberofDec.put(plotVar,commas[1]);
        }else {
            plotYNumberofDec.put(plotVar, y);
        }
    }

    public void setNumberofPoints(String traceN, int numberOfPoints){
        traceNumberofPoints.put(traceN,numberOfPoints);
    }

    /**
     * Range rows are expanded as in setPlotXlimit. "P[1 2 6],0" maps P1 to "P1,0", P3 to "P3,0"
     * and P5 to "P5,0".
     */
    private void setPlotActivePosition(){
        for(int i=0; i < guiPlots.size(); i++){
            if(guiPlots.get(i).get(1).contains("[")){
                String[] rangeParts = guiPlots.get(i).get(1).toString().split(" ");
                String plotName;
                int initialPlot = Integer.parseInt(rangeParts[0].replace("P[", ""));
                int stepsPlot = Integer.parseInt(rangeParts[1]);
                String position = rangeParts[2].substring(rangeParts[2].indexOf("]") + 1, rangeParts[2].length());
                int plotSpan = Integer.parseInt(rangeParts[2].replace("]", "").replace(position, ""));
                for(int iC=(initialPlot); iC<(initialPlot+plotSpan); iC=iC+stepsPlot){
                    plotName = "P"+iC;
                    plotActivePosition.put(plotName,plotName+position);
                }
            }else{
                // A plain row needs a comma in column 1. With none, indexOf gives -1 and substring
                // throws StringIndexOutOfBoundsException.
                plotActivePosition.put(guiPlots.get(i).get(1).substring(0,guiPlots.get(i).get(1).indexOf(",")),guiPlots.get(i).get(1));
            }
        }
    }

    /**
     * For range rows the value is the limit text from column 3. For plain rows it is the full
     * column 1 key, as in setPlotActivePosition.
     */
    private void setPlotActiveVariables(){
        for(int i=0; i < guiPlots.size(); i++){
            if(guiPlots.get(i).get(1).contains("[")){
                String[] rangeParts = guiPlots.get(i).get(1).toString().split(" ");
                String plotName;
                int initialPlot = Integer.parseInt(rangeParts[0].replace("P[", ""));
                int stepsPlot = Integer.parseInt(rangeParts[1]);
                String position = rangeParts[2].substring(rangeParts[2].indexOf("]") + 1, rangeParts[2].length());
                int plotSpan = Integer.parseInt(rangeParts[2].replace("]", "").replace(position, ""));
                for(int iC=(initialPlot); iC<(initialPlot+plotSpan); iC=iC+stepsPlot){
                    plotName = "P"+iC;
                    plotActiveVariables.put(plotName,guiPlots.get(i).get(3));
                }
            }else{
                plotActiveVariables.put(guiPlots.get(i).get(1).substring(0,guiPlots.get(i).get(1).indexOf(",")),guiPlots.get(i).get(1));
            }
        }
    }

    /**
     * The plot must have an X limit entry, or contains is called on null. Text with "L" is taken
     * as a limit-variable name and replaced by its details from LimitVar.
     */
    public String getPlotXlimit(String plot){
        plotXlimit = plotXLimits.get(plot);
        if(plotXlimit.contains("L")){
            plotXlimit = LimitVar.detailsLimit.get(plotXLimits.get(plot));
        }
        return plotXlimit;
    }

    /**
     * Y counterpart of getPlotXlimit: same lookup and the same "L" resolution through
     * LimitVar.detailsLimit.
     */
    public String getPlotYlimit(String plot) {
        plotYlimit = plotYLimits.get(plot);

        if (plotYlimit.contains("L")) {
            plotYlimit = LimitVar.detailsLimit.get(plotYLimits.get(plot));
        }
        return plotYlimit;
    }

    /**
     * Clears timingTraces and collects the traces stored under "plotVar,0", "plotVar,1" and so on,
     * in index order.
     */
    public void getTraces(String plotVar){
        timingTraces.clear();
        // The bound is the size of the whole map, covering all plots. With keys P1,0, P1,1 and
        // P2,0 it probes indexes 0 to 2, and missing ones are skipped.
        for(int i=0; i < plotTraces.size(); i++){
            if(plotTraces.get(plotVar+","+Integer.toString(i)) != null) {
                if (plotTraces.get(plotVar + "," + Integer.toString(i)).contains("@")) {
                    // A trace containing "@" replaces the whole list with the timings
                    // FindVariables returns. Traces added before it are dropped, and later ones go
                    // onto the returned list.
                    timingTraces = FindVariables.getPlotTimings(plotTraces.get(plotVar + "," + Integer.toString(i)));
                } else {
                    timingTraces.add(plotTraces.get(plotVar + "," + Integer.toString(i)));
                }
            }
        }
    }

    public String getActiveTraces(String plotActiveVar){
        plotActiveTraceVariableSetting = plotActiveTraces.get(plotActiveVar);
        return plotActiveTraceVariableSetting;
    }

    /**
     * Looks up the setting name for the trace, reads its value through SettingsVar and parses it
     * as hex: "1A" gives "26". An empty map gives null.
     */
    public static String getActiveTracesValue(String plotActiveVar){
        if(plotActiveTraces.size() == 0) return null;
        String setting = plotActiveTraces.get(plotActiveVar);
        SettingsVar sv = new SettingsVar();
        try {
            int value = Integer.parseInt(sv.getSettingsValue(setting), 16);
            plotActiveTraceVariableSettingValue = Integer.toString(value);

        }catch( java.lang.NumberFormatException numberFormatException ){
            return null;
        }
        return plotActiveTraceVariableSettingValue;
    }

    /**
     * The label pair "a,b" gives the text and label of monitor a, joined by a space. getYLabel
     * uses b. The plot must have a label entry, or contains is called on null.
     */
    public String getXLabel(String plotVar){

        if(plotLabels.get(plotVar).contains(",")) {
            String[] commas = plotLabels.get(plotVar).split(",");
            MonitorVar mv = new MonitorVar();
            plotXlabel = mv.getMonitorText(commas[0]);
            plotXlabel = plotXlabel+" "+mv.getMonitorLabel(commas[0]);
        }
        // Without a comma the field is unchanged, so this returns the previous x label of this
        // instance, "" at first.
        return plotXlabel;
    }

    public String getYLabel(String plotVar){

        if(plotLabels.get(plotVar).contains(",")) {
            String[] commas = plotLabels.get(plotVar).split(",");
            MonitorVar mv = new MonitorVar();
            plotYlabel = mv.getMonitorText(commas[1]);
            plotYlabel = plotYlabel+" "+mv.getMonitorLabel(commas[1]);
        }
        return plotYlabel;
    }

    /**
     * Appends the trace to timingTraces even when the lookup is null.
     */
    public String getNewTraces(String plotVar){
        plotTraceVariable = plotTraces.get(plotVar);
        timingTraces.add(plotTraceVariable);
        return plotTraceVariable;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a plot with no stored count, since the
     * lookup gives null.
     */
    public int getXNumberOfDecimals(String plotVar){
        xDecimalPlaces = Integer.parseInt(plotXNumberofDec.get(plotVar));
        return xDecimalPlaces;
    }

    public int getYNumberOfDecimals(String plotVar){
        yDecimalPlaces = Integer.parseInt(plotYNumberofDec.get(plotVar));
        return yDecimalPlaces;
    }

    /**
     * Counts non-null elements, so {a, null, b} gives 2.
     */
    public static <T> int getRealLength(T[] arr) {
        int count = 0;
        for (T el : arr)
            if (el != null) ++count;
        return count;
    }

    public int getNumberofPoints(String trace){
        System.out.println("Number of points for "+trace+" "+traceNumberofPoints);
        // Unboxing a missing entry throws NullPointerException.
        numberOfPoints = traceNumberofPoints.get(trace);
        return numberOfPoints;
    }

    /**
     * Returns null for a trace the constructor did not register.
     */
    public String getPlotActivePosition(String trace){
        activePosition = plotActivePosition.get(trace);
        return activePosition;
    }

    public  String getPlotActiveVariables(String trace){
        activeVariables = plotActiveVariables.get(trace);
        return activeVariables;
    }

    public int getPlotGridMaxPoints(String plotVar){

        // The result is the static maximum, 30 unless reassigned, whatever plotVar holds.
        return plotMaximumNumberOfPoints;
    }

    /**
     * Keys detailsPlot by column 1 of guiPlotsArray, with column 2 as the value.
     */
    public static void createTextVar(){
        for(int i=0; i < guiPlotsArray.size(); i++){
            detailsPlot.put(guiPlotsArray.get(i).get(1).toString(),guiPlotsArray.get(i).get(2).toString());
        }
    }

    public static  ArrayList<String> getText(String textVar){
        ArrayList<String> varReturn = new ArrayList<>();
        for(int i=0; i < guiPlotsArray.size(); i++){
            guiPlotsArray.get(i).get(0).equals(textVar);
        }
        return varReturn;
    }

    public static List<String> getPlotVariables(String plotVar){
        List<String> varReturn = new ArrayList<>();
        for(int i=0; i < guiPlotsVariables.size(); i++){
            // Both branches take the row: the name itself, or the name followed by a position such
            // as "P1,0" (never "P10,0"). The last matching row wins, and the stored row itself is
            // returned.
            if(guiPlotsVariables.get(i).get(1).equals(plotVar)){
                varReturn = guiPlotsVariables.get(i);
            }else if(guiPlotsVariables.get(i).get(1).startsWith(plotVar + ",")){
                varReturn = guiPlotsVariables.get(i);
            }
        }
        return varReturn;
    }

    /**
     * Takes the last row keyed by plotVar or by plotVar followed by a comma, as getPlotVariables
     * does. The stored referenceLines is overwritten on every call.
     */
    public static List<String> getPlotReferenceLine(String plotVar){
        List<String> varReturn = new ArrayList<>();
        for(int i=0; i < guiPlotsReferenceLine.size(); i++){
            if(guiPlotsReferenceLine.get(i).get(1).equals(plotVar)){
                varReturn = guiPlotsReferenceLine.get(i);
            }else if(guiPlotsReferenceLine.get(i).get(1).startsWith(plotVar + ",")){
                varReturn = guiPlotsReferenceLine.get(i);
            }
        }
        // A plot with no reference line row gets an empty list.
        referenceLines = getPlotReferenceLineValues( varReturn);
        return referenceLines;
    }

    /**
     * Joins the comma parts of columns 2 and 3 into one list: a row with "10,20" and "30" gives
     * [10, 20, 30].
     */
    private static List<String> getPlotReferenceLineValues(List<String> varReturn){
        List<String> references = new ArrayList<>();
        if(varReturn != null && !varReturn.isEmpty()){
            String[] commas = varReturn.get(2).split(",");
            for(String c : commas){
                references.add(c);
            }
            String[] commas2 = varReturn.get(3).split(",");
            for(String c : commas2){
                references.add(c);
            }
        }
        return references;
    }

    public static void checkGetPlotTraceGrid(){
        // All twenty slots are cleared here. Each y list is cleared only when its x list is
        // non-empty.
        if(!xTimingTrace.isEmpty()){xTimingTrace.clear();
            yTimingTrace.clear();}
        if(!xTimingTrace2.isEmpty()){xTimingTrace2.clear();
            yTimingTrace2.clear();}
        if(!xTimingTrace3.isEmpty()){xTimingTrace3.clear();
            yTimingTrace3.clear();}
        if(!xTimingTrace4.isEmpty()){xTimingTrace4.clear();
            yTimingTrace4.clear();}
        if(!xTimingTrace5.isEmpty()){xTimingTrace5.clear();
            yTimingTrace5.clear();}
        if(!xTimingTrace6.isEmpty()){xTimingTrace6.clear();
            yTimingTrace6.clear();}
        if(!xTimingTrace7.isEmpty()){xTimingTrace7.clear();
            yTimingTrace7.clear();}
        if(!xTimingTrace8.isEmpty()){xTimingTrace8.clear();
            yTimingTrace8.clear();}
        if(!xTimingTrace9.isEmpty()){xTimingTrace9.clear();
            yTimingTrace9.clear();}
        if(!xTimingTrace10.isEmpty()){xTimingTrace10.clear();
            yTimingTrace10.clear();}
        if(!xTimingTrace11.isEmpty()){xTimingTrace11.clear();
            yTimingTrace11.clear();}
        if(!xTimingTrace12.isEmpty()){xTimingTrace12.clear();
            yTimingTrace12.clear();}
        if(!xTimingTrace13.isEmpty()){xTimingTrace13.clear();
            yTimingTrace13.clear();}
        if(!xTimingTrace14.isEmpty()){xTimingTrace14.clear();
            yTimingTrace14.clear();}
        if(!xTimingTrace15.isEmpty()){xTimingTrace15.clear();
            yTimingTrace15.clear();}
        if(!xTimingTrace16.isEmpty()){xTimingTrace16.clear();
            yTimingTrace16.clear();}
        if(!xTimingTrace17.isEmpty()){xTimingTrace17.clear();
            yTimingTrace17.clear();}
        if(!xTimingTrace18.isEmpty()){xTimingTrace18.clear();
            yTimingTrace18.clear();}
        if(!xTimingTrace19.isEmpty()){xTimingTrace19.clear();
            yTimingTrace19.clear();}
        if(!xTimingTrace20.isEmpty()){xTimingTrace20.clear();
            yTimingTrace20.clear();}
    }

    /**
     * plotVar carries the hex data itself, copied into sPlot, which the decoding consumes.
     */
    public static void getPlotTraceGrid(String plotVar, int traceIndex){
        StringBuilder sPlot = new StringBuilder();
        int i = 0;
        sPlot.append(plotVar);
        String keyraw = "P1," + Integer.toString(i+1);
        Map<String,List<Integer>> rawDataPlot = new HashMap<String,List<Integer>>();
        // traceIndex selects one of twenty slots, 0 for the first trace list up to 19 for the twentieth.
        // Any other value does nothing.
        switch (traceIndex) {
            // Decoded values are appended to the slot lists. The slot fields are then pointed at
            // XYaxis.xAxis and yAxis, the same lists getPlotsByDrawing stored there.
            case 0: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace, yTimingTrace);
                xTimingTrace = XYaxis.xAxis;
                yTimingTrace = XYaxis.yAxis;
                if(!xTimingTrace.isEmpty()) {
                    rawDataPlot.put(keyraw, xTimingTrace);
                }
                System.out.println("getPlotTraceGrid "+plotVar+" x "+traceIndex+" x "+sPlot+" x "+xTimingTrace+" x "+yTimingTrace);
                break;
            case 1: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace2, yTimingTrace2);
                xTimingTrace2 = XYaxis.xAxis;
                yTimingTrace2 = XYaxis.yAxis;
                if(!xTimingTrace2.isEmpty()) {
                    if(!rawDataPlot.containsKey(keyraw)) {
                        rawDataPlot.put(keyraw, xTimingTrace2);
                    }
                }
                break;
            case 2: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace3, yTimingTrace3);
                xTimingTrace3 = XYaxis.xAxis;
                yTimingTrace3 = XYaxis.yAxis;
                if(!xTimingTrace3.isEmpty()) {
                    rawDataPlot.put(keyraw, xTimingTrace3);
                }
                break;
            case 3: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace4, yTimingTrace4);
                xTimingTrace4 = XYaxis.xAxis;
                yTimingTrace4 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace4);
                break;
            case 4: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace5, yTimingTrace5);
                xTimingTrace5 = XYaxis.xAxis;
                yTimingTrace5 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace5);
                break;
            case 5: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace6, yTimingTrace6);
                xTimingTrace6 = XYaxis.xAxis;
                yTimingTrace6 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace6);
                break;
            case 6: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace7, yTimingTrace7);
                xTimingTrace7 = XYaxis.xAxis;
                yTimingTrace7 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace7);
                break;
            case 7: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace8, yTimingTrace8);
                xTimingTrace8 = XYaxis.xAxis;
                yTimingTrace8 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace8);
                break;
            case 8: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace9, yTimingTrace9);
                xTimingTrace9 = XYaxis.xAxis;
                yTimingTrace9 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace9);
                break;
            case 9: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace10, yTimingTrace10);
                xTimingTrace10 = XYaxis.xAxis;
                yTimingTrace10 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace10);
                break;
            case 10: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace11, yTimingTrace11);
                xTimingTrace11 = XYaxis.xAxis;
                yTimingTrace11 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace11);
                break;
            case 11: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace12, yTimingTrace12);
                xTimingTrace12 = XYaxis.xAxis;
                yTimingTrace12 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace12);
                break;
            case 12: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace13, yTimingTrace13);
                xTimingTrace13 = XYaxis.xAxis;
                yTimingTrace13 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace13);
                break;
            case 13: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace14, yTimingTrace14);
                xTimingTrace14 = XYaxis.xAxis;
                yTimingTrace14 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace14);
                break;
            case 14: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace15, yTimingTrace15);
                xTimingTrace15 = XYaxis.xAxis;
                yTimingTrace15 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace15);
                break;
            case 15: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace16, yTimingTrace16);
                xTimingTrace16 = XYaxis.xAxis;
                yTimingTrace16 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace16);
                break;
            case 16: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace17, yTimingTrace17);
                xTimingTrace17 = XYaxis.xAxis;
                yTimingTrace17 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace17);
                break;
            case 17: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace18, yTimingTrace18);
                xTimingTrace18 = XYaxis.xAxis;
                yTimingTrace18 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace18);
                break;
            case 18: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace19, yTimingTrace19);
                xTimingTrace19 = XYaxis.xAxis;
                yTimingTrace19 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace19);
                break;
            case 19: getPlotsByDrawing(traceIndex, sPlot, xTimingTrace20, yTimingTrace20);
                xTimingTrace20 = XYaxis.xAxis;
                yTimingTrace20 = XYaxis.yAxis;
                rawDataPlot.put(keyraw, xTimingTrace20);
                break;
            default:
                break;
        }
    }

    public static void setRawPlotData(){

    }

    // Consumes sPlot alternately as x and y hex values of the configured byte sizes.
    public static void getPlotsByDrawing(int traceIndex,StringBuilder sPlot, List<Integer>xTrace, List<Integer>yTrace ) {
        int i = 0;
        // Example with xByteSize "4" and yByteSize "2": "000A05001403" is read as chunks "000A",
        // "05", "0014", "03", going to x, y, x, y.
        while(sPlot.length() > 0) {
            if (i % 2 == 0) {
                // The default is written back to the static field, so later plots also use "4"
                // until getPlotByteSize changes it.
                if(xByteSize.equals("")){
                    xByteSize = "4";
                }
                // The remaining text must hold a full chunk, or substring throws
                // StringIndexOutOfBoundsException.
                String xDot = sPlot.substring(0,Integer.parseInt(xByteSize));
                if (xSign) {
                    xTrace.add(convertToSignDec(xDot));
                } else if (StoreValues.checkIsHex(xDot)) {
                    xTrace.add(StoreValues.transformToDec(xDot));
                }
                sPlot.delete(0, Integer.parseInt(xByteSize));
            } else {
                if(yByteSize.equals("")){
                    yByteSize = "4";
                }
                String yDot = sPlot.substring(0, Integer.parseInt(yByteSize));
                if (ySign) {
                    yTrace.add(convertToSignDec(yDot));
                } else if (StoreValues.checkIsHex(yDot)) {
                    yTrace.add(StoreValues.transformToDec(yDot));
                }
                sPlot.delete(0, Integer.parseInt(yByteSize));
            }
            i++;
        }
        // XYaxis then refers to the lists passed in, not copies, and sPlot is left empty.
        XYaxis.xAxis = xTrace;
        XYaxis.yAxis = yTrace;
    }

    // Interprets the hex value as two's complement over its width: a value with the top bit set
    // gives -(onesComplement + 1), any other value is returned as it is.
    private static int convertToSignDec(String hexValue) {
        // Two widths short-circuit to zero before parsing.
        if (hexValue.equals("0000") || hexValue.equals("00"))
            return 0;

        // Read as a long, so an 8-character value above 7FFFFFFF, such as "FFFFFFFE", fits.
        long num = Long.parseLong(hexValue, 16);
        // Top bit clear: "0005" gives 5.
        if (num < 1L << (hexValue.length() * 4 - 1))
            return (int) num;

        // With the top bit set the binary text spans the whole width. "FFFE" gives
        // 1111111111111110, complement 1, result -2.
        String binary = Long.toBinaryString(num);
        StringBuilder onesComplementBuilder = new StringBuilder();
        for (char c : binary.toCharArray())
            onesComplementBuilder.append(c == '0' ? 1 : 0);

        // The complement has a leading 0, so for values up to 8 characters it stays below 2^31 and
        // fits an int.
        int converted = Integer.valueOf(onesComplementBuilder.toString(), 2);

        return -(converted + 1);
    }

    /**
     * Concatenates column 3 of every row whose plot equals value and whose position before the
     * first comma equals position, in row order. byteSize is not read.
     */
    public static String getPlotDotPositions(String value, String position, String byteSize){
        String valueReturned = "";
        String dotPosition;

        for(int i=0; i < guiPlotsArrayValue.size(); i++){
            if(guiPlotsArrayValue.get(i).get(1).toString().equals(value)){
                // Matching rows need a comma in column 2, or substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                dotPosition = guiPlotsArrayValue.get(i).get(2).toString().substring(0,guiPlotsArrayValue.get(i).get(2).toString().indexOf(","));
                if(dotPosition.equals(position)){
                    // Example: rows ("P1", "0,1", "00AA") and ("P1", "0,2", "00BB") with position
                    // "0" give "00AA00BB".
                    valueReturned = valueReturned + guiPlotsArrayValue.get(i).get(3);
                }
            }
        }
        return valueReturned;
    }

    /**
     * This sets the x axis pair from "low,high"; setYAxisLimits sets the y axis the same way. Text
     * without a comma changes nothing. Only the first two parts are used.
     */
    public static void setXAxisLimits(String textLimits){
        System.out.println("Plot Limit X "+textLimits+" Multiply by "+xMultiplyBy+" Or "+xMultiplyByInt);
        if(textLimits.contains(",")) {
            String[] commas = textLimits.split(",");
            int i = 0;
            for(String c:commas){
                if(i == 0){
                    xLowLimit = Double.parseDouble(c);
                    // Each part is parsed as both double and int, so a part like "1.5" throws
                    // NumberFormatException at parseInt after xLowLimit has already changed.
                    xLowLimitRaw = Integer.parseInt(c);
                }else if(i == 1){
                    xHighLimit = Double.parseDouble(c);
                    xHighLimitRaw = Integer.parseInt(c);
                }
                i++;
            }
            String text = "";
            // With xMultiplyBy null and the int at 0, both limits become 0.0 and text stays "".
            if(xMultiplyBy == null){
                xLowLimit = xLowLimit * xMultiplyByInt;
                xHighLimit = xHighLimit * xMultiplyByInt;
            }else{
                xLowLimit = xLowLimit * xMultiplyBy;
                xHighLimit = xHighLimit * xMultiplyBy;
                text = Double.toString(Math.abs(xMultiplyBy));
            }
            // Counts digits after the point in the multiplier: "0.01" gives 4 - 1 - 1 = 2, so the
            // flag is set, while "0.5" gives 1. Empty text gives 0 - (-1) - 1 = 0. This method
            // only ever sets the flag true.
            int integerPlaces = text.indexOf('.');
            int decimalPlaces = text.length() - integerPlaces - 1;
            if(decimalPlaces > 1){
                UnitVar.numberOfdecimalX = true;
            }
        }
    }

    /**
     * Y counterpart of setXAxisLimits, with the same parsing, scaling and decimal test, setting
     * UnitVar.numberOfdecimalY.
     */
    public static void setYAxisLimits(String textLimits){

        if(textLimits.contains(",")) {
            String[] commas = textLimits.split(",");
            int i = 0;
            for(String c:commas){
                if(i == 0){
                    yLowLimit = Double.parseDouble(c);
                    yLowLimitRaw = Integer.parseInt(c);
                }else if(i == 1){
                    yHighLimit = Double.parseDouble(c);
                    yHighLimitRaw = Integer.parseInt(c);
                }
                i++;
            }
            String text = "";
            if(yMultiplyBy == null){
                yLowLimit = yLowLimit * yMultiplyByInt;
                yHighLimit = yHighLimit * yMultiplyByInt;
            }else{
                yLowLimit = yLowLimit * yMultiplyBy;
                yHighLimit = yHighLimit * yMultiplyBy;
                text = Double.toString(Math.abs(yMultiplyBy));
            }

            int integerPlaces = text.indexOf('.');
            int decimalPlaces = text.length() - integerPlaces - 1;
            if(decimalPlaces > 1){
                UnitVar.numberOfdecimalY = true;
            }
        }
    }

    /**
     * Needs a comma in limitV; without one, sizes and signs are left as they were.
     */
    public static void getPlotByteSize(String limitV){
        System.out.println("getPlotByteSize "+limitV);

        int i = 0;
        if(limitV.contains(",")) {
            // Each plot starts unsigned; an "S" in its unit below sets the flag again.
            xSign = false;
            ySign = false;
            String[] unitCommas;
            String[] commas = limitV.split(",");
            // The first part sets x and every later part sets y. i counts every part, so a first
            // part that fails the test never sets x.
            for(String limit:commas){

                String numRegex = ".*[0-9].*";
                String alphaRegex = ".*[A-Z].*";
                // Only parts with both a digit and an uppercase letter, such as "L3", are looked
                // up as variables; plain numbers are skipped.
                if(limit.matches(numRegex) && limit.matches(alphaRegex)) {
                    String unitLimit = FindVariables.getVarByteSize(limit);
                    if(unitLimit != null && unitLimit.contains(",")) {
                        unitCommas = unitLimit.split(",");
                        for(String c:unitCommas){
                            // A unit text such as "4,S" sets the size to "4" and marks the axis
                            // signed.
                            if(i == 0){
                                // Only sizes 8, 4 and 2 are taken; any other size leaves the
                                // previous one.
                                if(c.equals("8")||c.equals("4")||c.equals("2")) {
                                    xByteSize = c;
                                }
                                if(c.equals("S")){
                                    xSign = true;
                                }
                            }else {
                                if(c.equals("8")||c.equals("4")||c.equals("2")) {
                                    yByteSize = c;
                                }
                                if(c.equals("S")){
                                    ySign = true;
                                }
                            }
                        }
                    }
                }
                i++;
            }
        }
        System.out.println("getPlotByteSize Ends "+ xByteSize +" "+ yByteSize);
    }

    /**
     * Returns the last comma part of the last grid row, so "1,2,3,4,5,0.5,60" gives "60". No rows,
     * or an empty last part, gives "30".
     */
    public static String getMaxPoints(){
        String maxPoints = "";

        for(int i=0; i < guiPlotsGridPoints.size(); i++) {
            String[] commas = guiPlotsGridPoints.get(i).get(2).toString().split(",");

            maxPoints = commas[commas.length-1];

        }
        if(maxPoints.length() == 0){
            return "30";
        }
        return maxPoints;
    }

    public static String getXPointsPerStep(){
        String pointsPerStep = "";

        for(int i=0; i < guiPlotsGridPoints.size(); i++) {
            // Takes the sixth part from the last row, "0.5" in the example above. A row with fewer
            // than six parts throws ArrayIndexOutOfBoundsException.
            pointsPerStep = guiPlotsGridPoints.get(i).get(2).toString().split(",")[5];
        }
        if(pointsPerStep.length() == 0){
            return "0.01";
        }
        System.out.println("Max Points per step "+guiPlotsGridPoints+" "+pointsPerStep+"-.-");
        return pointsPerStep;
    }

    /**
     * Only x is checked: Integer gives "i", Float "f" and Double "d". Anything else, null
     * included, gives null.
     */
    public static String getInstancesXY(Object x, Object y){
        if (x instanceof Integer)
        {
            return "i";
        }
        else if (x instanceof Float)
        {
            return "f";
        }
        else if (x instanceof Double)
        {
            return "d";
        }
        return null;
    }

    /**
     * Same test as getInstancesXY, on x only.
     */
    public static String getInstancesPosNeg(Object x, Object y){
        if (x instanceof Integer)
        {
            return "i";
        }
        else if (x instanceof Float)
        {
            return "f";
        }
        else if (x instanceof Double)
        {
            return "d";
        }
        return null;
    }

    /**
     * Each repeat is recorded once per extra occurrence, using equals and hashCode: [a, b, a, a]
     * gives [a, a].
     */
    public static <T> List getDuplicate(Collection<T> list) {

        final List<T> duplicatedObjects = new ArrayList<T>();
        // The overridden add checks contains before super.add, so only the second and later copies
        // of an element are recorded.
        Set<T> set = new HashSet<T>() {
            @Override
            public boolean add(T e) {
                if (contains(e)) {
                    duplicatedObjects.add(e);
                }
                return super.add(e);
            }
        };
        for (T t : list) {
            set.add(t);
        }
        System.out.println("duplicatedObjects "+duplicatedObjects+" list "+list);
        return duplicatedObjects;
    }

    public static <T> boolean hasDuplicate(Collection<T> list) {
        // True as soon as any element appears twice. getDuplicate also prints the duplicates and
        // the list.
        if (getDuplicate(list).isEmpty())
            return false;
        return true;
    }

}
