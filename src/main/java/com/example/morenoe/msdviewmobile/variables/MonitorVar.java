/*
 * Turns the monitor rows and gage line rows from StoreVariables into static lookup maps keyed by
 * monitor id (field 1 of a row), or by id plus "-" plus side for gage lines, and answers
 * per-monitor queries from them: text, unit, byte size, limits, dial settings, arc values and
 * screen position. The constructor fills every map, but only when guiMonitors has rows, so the
 * getters depend on at least one such construction. The maps are static and shared by all
 * instances, while the result fields are per instance and each getter overwrites one of them. Gage
 * arc values come from getRightEquation, which puts current setting and monitor values into an
 * equation, and compute, which evaluates it. storeMonitors separately parses incoming text into
 * monitorArrayValues.
 */
package com.example.morenoe.msdviewmobile.variables;

import android.preference.PreferenceManager;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.gui.GetGuiMonitors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonitorVar {

    /**
     * Captured once when the class loads, so it refers to the list StoreVariables held at that
     * moment. Field 2 of a row is a comma list whose parts 0, 1 and 2 are read as text, unit and
     * at-text by the methods below.
     */
    public static ArrayList<List<String>> guiMonitors = StoreVariables.guiMonitors;
	/**
	 * Rows are read as field 1 monitor id, fields 3 and 4 equations A and B, field 5 side and
	 * field 6 enable flag. A row with fewer than seven fields throws IndexOutOfBoundsException in
	 * the constructor.
	 */
	public static ArrayList<List<String>> guiMonitorsGageLine = StoreVariables.guiGageLineScreen;
	/**
	 * detailsMonitors and valueMonitors both map the id to the whole field 2 string; only
	 * getMonitorText cuts it to the first comma part.
	 */
	public static Map<String, String> detailsMonitors = new HashMap<String, String>();
	public static Map<String, String> valueMonitors = new HashMap<String, String>();
	public static Map<String, String> multiplyMonitors = new HashMap<String, String>();
	public static Map<String, String> unitMonitors = new HashMap<String, String>();
	/**
	 * Keyed by row index as text ("0", "1", ...), not by monitor id.
	 */
	public static Map<String, String> varMonitors = new HashMap<String, String>();
	public static Map<String, String> decimalMonitors = new HashMap<String, String>();
	public static Map<String, String> hexValMonitors = new HashMap<String, String>();
	public static Map<String, String> atTextMonitors = new HashMap<String, String>();

	/**
	 * Keys here are id, "-" and side, for example "M12-F". The getters below only look up the
	 * sides "F" and "B".
	 */
	public static Map<String, String> gageLineMEqA = new HashMap<String, String>();
	public static Map<String, String> gageLineMEqB = new HashMap<String, String>();
	public static Map<String, String> gageLineFunc = new HashMap<String, String>();
	public static Map<String, Boolean> gageLineEnable = new HashMap<String, Boolean>();

	/**
	 * xMonPos and yMonPos hold coordinates as text. setX and setY fill them from
	 * monitorPositionsToStart.
	 */
	public static Map<String, String> xMonPos = new HashMap<String, String>();

	public static Map<String, String> yMonPos = new HashMap<String, String>();

	public static Map<String, String> monVisible = new HashMap<String, String>();

	public static Map<String, String> monSize = new HashMap<String, String>();
	
	/**
	 * storeMonitors replaces this with a new list on each call, so rows from an earlier call are
	 * not kept.
	 */
	public static ArrayList<List<String>> monitorArrayValues = new ArrayList<List<String>>();
	
	/**
	 * Compares field 1 as strings, so "M10" sorts before "M9". A row that is too short or has a
	 * null field compares equal to every other row.
	 */
	static final Comparator<List<String>> comparator = new Comparator<List<String>>() {
		public int compare(List<String> pList1, List<String> pList2) {
			try {
				return pList1.get(1).compareTo(pList2.get(1));

			} catch (IndexOutOfBoundsException ie) {
				return 0;
			} catch (NullPointerException ie) {
				return 0;
			}
		}
	};

	/**
	 * Entries are ";"-separated: field 0 id, field 1 "x,y", field 3 size, field 4 visibility. The
	 * grid layout writes "id;x,y; ;0".
	 */
	public static ArrayList<String> monitorPositionsToStart = new ArrayList<String>();

	/**
	 * Each getter stores its answer in one of these before returning it, so they hold the last
	 * value asked for on this instance. getUnit also writes to monitorValue.
	 */
	public String monitorText = "";
	public String monitorTextAt = "";
	public String monitorValue = "";
	public String monitorAtText = "";
	public String monitorLabel = "";
	public String monitorHexValue = "";
	public String monitorMultiplyBy = "";
	public int monitorNumberOfDecimals = 0;
	public int monitorByteSize = 0;
	public int monitorLowLimit = 0;
	public int monitorHighLimit = 0;
	public UnitVar uv = new UnitVar();
	public String gageEqA = "";
	public String gageEqB = "";
	public String gageFunc = "";
	public boolean gageEnabled = false;
	public LimitVar lv = new LimitVar();

	public MonitorVar() {

		if(guiMonitors != null && !guiMonitors.isEmpty()){

			if (lv == null) {
				lv = new LimitVar();
			}
			if (uv == null) {
				uv = new UnitVar();
			}
			
			// setInitialPositions has to run before setX and setY, because they read the list it
			// fills. The maps are static, so each construction puts the same keys again, and ids
			// that are no longer in the rows keep their old entries.
			setInitialPositions();
			setMonitorVar();
			setMonitorText();
			setMonitorValue();
			setUnit();
			setMonitorAtText();
			setMonitorHexValue();
			setGageLineEquations();
			setGageLineFunction();
			setGageLineEnable();
			setX();
			setY();
		}

	}
	
	//Get the two arc equations of the GageLine for each position the user defined its own GageLine
	private void setGageLineEquations() {
		// Equation A comes from field 3 and equation B from field 4. For both, the key is built
		// from fields 1 and 5.
		for (int i = 0; i < guiMonitorsGageLine.size(); i++) {
			
			gageLineMEqA.put(guiMonitorsGageLine.get(i).get(1).toString() + "-"
					+ guiMonitorsGageLine.get(i).get(5).toString(), guiMonitorsGageLine.get(i).get(3).toString());
			gageLineMEqB.put(guiMonitorsGageLine.get(i).get(1).toString() + "-"
					+ guiMonitorsGageLine.get(i).get(5).toString(), guiMonitorsGageLine.get(i).get(4).toString());
			
		}
		
	}
	
	//Store the GageLine function of each monitor and side
	private void setGageLineFunction() {
		for (int i = 0; i < guiMonitorsGageLine.size(); i++) {
			
			// The stored value is the side itself, field 5, so the key already contains it.
			gageLineFunc.put(guiMonitorsGageLine.get(i).get(1).toString() + "-"
					+ guiMonitorsGageLine.get(i).get(5).toString(), guiMonitorsGageLine.get(i).get(5).toString());

			
		}
		
	}
	
	//A GageLine is enabled when its seventh field is blank
	private void setGageLineEnable() {

		for (int i = 0; i < guiMonitorsGageLine.size(); i++) {
			
			// The field must be exactly one space. An empty string or any other text stores false.
			if(guiMonitorsGageLine.get(i).get(6).toString().equals(" ")){
				gageLineEnable.put(guiMonitorsGageLine.get(i).get(1).toString() + "-"
					+ guiMonitorsGageLine.get(i).get(5).toString(), true);
			}
			else{
				gageLineEnable.put(guiMonitorsGageLine.get(i).get(1).toString() + "-"
						+ guiMonitorsGageLine.get(i).get(5).toString(), false);
			}
		}
		
	}

	public void setMonitorVar() {

		for (int i = 0; i < guiMonitors.size(); i++) {
			// A later row overwrites nothing here, because every index is a distinct key.
			varMonitors.put(Integer.toString(i), guiMonitors.get(i).get(2).toString());
			
		}

	}

	public void setMonitorText() {

		for (int i = 0; i < guiMonitors.size(); i++) {

			// When two rows share an id, the later row's string replaces the earlier one.
			detailsMonitors.put(guiMonitors.get(i).get(1).toString(), guiMonitors.get(i)
					.get(2).toString());
			
		}

	}

	public void setMonitorValue() {

		for (int i = 0; i < guiMonitors.size(); i++) {

			valueMonitors.put(guiMonitors.get(i).get(1).toString(), guiMonitors.get(i)
					.get(2).toString());
	
		}

	}

	public void setUnit() {

		for (int i = 0; i < guiMonitors.size(); i++) {
			// A field 2 without a comma has no unit, and no entry is stored.
			String[] values = guiMonitors.get(i).get(2).toString().split(",");
			if (values.length > 1) {
				unitMonitors.put(guiMonitors.get(i).get(1).toString(), values[1]);
			}
		}
	}

	public void setMonitorAtText() {

		for (int i = 0; i < guiMonitors.size(); i++) {
			// A field 2 with fewer than three comma parts throws IndexOutOfBoundsException, which
			// is caught, so that monitor gets no at-text entry.
			String[] values = guiMonitors.get(i).get(2).toString().split(",");
			try {
				atTextMonitors.put(guiMonitors.get(i).get(1).toString(), values[2]);
			} catch (IndexOutOfBoundsException ie) {
			}
		}

	}

	public void setMonitorByteSize(String monitorVar) {

		// Refills varMonitors in the same way as setMonitorVar. The byte size then comes only from
		// uv.getUnitsSelect, with no fallback to lv, so a unit without a select entry ends this
		// call in an exception.
		String monitorUnit = getUnit(monitorVar);

		for (int i = 0; i < guiMonitors.size(); i++) {

			varMonitors.put(Integer.toString(i), guiMonitors.get(i).get(2).toString());
			
		}
		// Like getMonitorByteSize, the first comma field of the select entry is the byte size.
		monitorByteSize = Integer.parseInt(uv.getUnitsSelect(monitorUnit).split(",")[0]);

	}

	public void setMonitorHexValue() {

		String hex = "";

		for (int i = 0; i < guiMonitors.size(); i++) {
			// Removes every "M" from the id before conversion, so "M12" is passed as "12". The map
			// key is still the unchanged id.
			hex = StoreValues.transformToHex(guiMonitors.get(i).get(1).toString().replace("M", ""), "2");

			hexValMonitors.put(guiMonitors.get(i).get(1), hex);
		}
	}

	public String getMonitorText(String monitorVar) {
		
		if (MonitorVar.detailsMonitors != null) {
			// The null check covers the map, not the entry. An unknown id makes get return null,
			// and split then throws NullPointerException.
			monitorText = MonitorVar.detailsMonitors.get(monitorVar).split(",")[0];
		}

		return monitorText;

	}

	public String getMonitorValue(String monitorVar) {
		monitorValue = MonitorVar.valueMonitors.get(monitorVar);
			
		return monitorValue;

	}

	public String getUnit(String monitorVar) {

		monitorValue = unitMonitors.get(monitorVar);

		return monitorValue;

	}

	public String getMonitorAtText(String monitorVar) {
		
		monitorAtText = atTextMonitors.get(monitorVar);

		return monitorAtText;
	}
	
	//The label of the monitor's unit
	public String getMonitorLabel(String monitorVar) {

		String monitorUnit = unitMonitors.get(monitorVar);
		
		// A limit unit without a type of its own takes the type of its unit. When that lookup also
		// fails, the label this instance returned last is returned again, and "" on the first call.
		try{
			// Part 0 of the convert entry is the label. Parts 1 and 2 are read as decimals and
			// multiplier by the methods below.
			String[] values = uv.getUnitsConvert(monitorUnit) == null ? null : uv.getUnitsConvert(monitorUnit).split(",");
			if(values == null){
				values = uv.getUnitsConvert(lv.getUnittoSize(monitorUnit)).toString().split(",");
			}
			monitorLabel = values[0];
		} catch(NullPointerException ie){
			System.out.println("Get Monitor Label Return "+monitorLabel+" "+monitorVar);
		}

		return monitorLabel;

	}

	public int getMonitorByteSize(String monitorVar) {

		String monitorUnit = getUnit(monitorVar);
		
		try{
			// Select entry parts are read as 0 byte size, 2 low limit and 3 high limit. A missing
			// select entry makes toString throw NullPointerException, which switches to part 0 of
			// lv.getLimitByteSize.
			String[] values = uv.getUnitsSelect(monitorUnit).toString().split(",");
			monitorByteSize = Integer.parseInt(values[0]);
			
		} catch(NullPointerException ie){
			String[] values = lv.getLimitByteSize(monitorUnit).toString().split(",");
			monitorByteSize = Integer.parseInt(values[0]);
		}
		
		
		return monitorByteSize;

	}

	public String getMonitorMultiply(String monitorVar) {

		String monitorUnit = getUnit(monitorVar);

		// A monitor with no unit returns "0" without looking at either table.
		if (monitorUnit == null){
			return "0";
		}
		
		try{
			// Part 2 of the convert entry is used, or part 0 of the limit entry when the convert
			// lookup is null.
			String[] values = uv.getUnitsConvert(monitorUnit).toString().split(",");
			monitorMultiplyBy = values[2];
		} catch (NullPointerException p){
			String[] values = lv.getLimitByteSize(monitorUnit).toString().split(",");
			monitorMultiplyBy = values[0];
		}
		
		// Every "*" is removed, so "*10" returns "10".
		if(monitorMultiplyBy.contains("*")){
			monitorMultiplyBy = monitorMultiplyBy.replace("*", "");
		}
		return monitorMultiplyBy;

	}

	public int getMonitorNumberOfDecimals(String monitorVar) {

		String monitorUnit = getUnit(monitorVar);

		try{
			String[] values = uv.getUnitsConvert(monitorUnit).toString().split(",");
			if (values == null){
				
					System.out.println("NULL Get Monitor Byte Size "+monitorVar);
			}
			// Decimals come from part 1 of the convert entry. Non-numeric text returns 0, but a
			// NumberFormatException thrown inside the NullPointerException handler is not caught
			// by the sibling catch and leaves the method.
			monitorNumberOfDecimals = Integer.parseInt(values[1]);
			
		} catch (NullPointerException p){
	
			String[] values = lv.getLimitByteSize(monitorUnit).toString().split(",");
			monitorNumberOfDecimals = Integer.parseInt(values[0]);
	
		} catch (NumberFormatException pg){
			return 0;
		}
		
		
		
		return monitorNumberOfDecimals;

	}

	public String getMonitorHexValue(String monitorVar) {

		monitorHexValue = hexValMonitors.get(monitorVar);

		return monitorHexValue;
	}
	
	/*****************Gage Dial Data Values ******************/

	//Get if Gage Dial
	public  boolean getGageDial(String monitorVar) {
		String monitorUnit = getUnit(monitorVar);
		
		// A dial needs more than one step: "12" gives true, "1" gives false. Non-numeric text
		// throws NumberFormatException.
		if (uv.getGageTotalSteps(monitorUnit) == null){
			return false;
		} else {
			return (Integer.parseInt(uv.getGageTotalSteps(monitorUnit)) > 1) ? true : false;
		}
	}
	
	//Get if Button Dial
	public  boolean getButtonDial(String monitorVar) {
		
		String monitorUnit = getUnit(monitorVar);
		// Each of the four settings adds 1 when it matches steps 1, step size 1, min 0 and max 1,
		// subtracts 1 when missing, and changes nothing otherwise. All four must match to reach 4;
		// for example, min "0" with max "2" scores 3 and gives false.
		int buttonMatches = 0;
		if (uv.getGageTotalSteps(monitorUnit) == null){
			buttonMatches--;
		} else
			if (Integer.parseInt(uv.getGageTotalSteps(monitorUnit)) == 1){
			buttonMatches++;
		}
		
		if (uv.getGageStepSize(monitorUnit) == null){
			buttonMatches--;
		} else if(Integer.parseInt(uv.getGageStepSize(monitorUnit)) == 1) {
			buttonMatches++;
		}

		if (uv.getGageDataMin(monitorUnit) == null){
			buttonMatches--;
		} else if(Integer.parseInt(uv.getGageDataMin(monitorUnit)) == 0){
			buttonMatches++;
		}

		if (uv.getGageDataMax(monitorUnit) == null){
			buttonMatches--;
		} else if(Integer.parseInt(uv.getGageDataMax(monitorUnit)) == 1){
			buttonMatches++;
		}

		return buttonMatches >= 4 ? true : false;
		
	
	}
	
	//Get how many Tics(lines are displayed between major tics)
	public  int getMonitorMinorTics(String monitorVar){
		String monitorUnit = getUnit(monitorVar);
		// A missing unit gives 0. A unit without a minor tics entry passes null to parseInt, which
		// throws NumberFormatException; the two methods below behave the same way.
		if(monitorUnit == null){
			return 0;
		} else {
			return Integer.parseInt(uv.getGageMinorTics(monitorUnit));
		}
	}

	//Get the MAx value the gage can display
	public  int getMonitorMaxData(String monitorVar){
		String monitorUnit = getUnit(monitorVar);
		if(monitorUnit == null){
			return 0;
		} else {
			return Integer.parseInt(uv.getGageDataMax(monitorUnit));
		}
	}

	
	//Get the Min value the gage can display
	public  int getMonitorMinData(String monitorVar){
		String monitorUnit = getUnit(monitorVar);
		if(monitorUnit == null){
			return 0;
		} else {
			return Integer.parseInt(uv.getGageDataMin(monitorUnit));
		}
	}

	/****************Monitor Limits**************************/
	//Get low limit value
	public int getMonitorLowLimit(String monitorVar) {

		// Part 2 of the select entry, or part 2 of the limit entry when the select lookup is null.
		String monitorUnit = getUnit(monitorVar);
		try{
			String[] values = uv.getUnitsSelect(monitorUnit).toString().split(",");
			monitorLowLimit = Integer.parseInt(values[2]);
		} catch(NullPointerException ie){
			String[] values = lv.getLimitByteSize(monitorUnit).toString().split(",");
			monitorLowLimit = Integer.parseInt(values[2]);
		}
			
		return monitorLowLimit;

	}

	//Get high limit value
	public int getMonitorHighLimit(String monitorVar) {

		String monitorUnit = getUnit(monitorVar);
		try{
			String[] values = uv.getUnitsSelect(monitorUnit).toString().split(",");
			// Part 3 of either entry, with the same fallback as the low limit.
			monitorHighLimit = Integer.parseInt(values[3]);
		} catch(NullPointerException ie){
			String[] values = lv.getLimitByteSize(monitorUnit).toString().split(",");
			monitorHighLimit = Integer.parseInt(values[3]);
		}
		

		return monitorHighLimit;

	}

	
	//gage Line Equations
	
	public String getGageLineEquationAFront(String monitorVar){
		// The four equation getters add "-F" or "-B" to the id. They return null when no gage line
		// row had that id and side.
		gageEqA = gageLineMEqA.get(monitorVar+"-F");
		
		return gageEqA;
	}
	
	public String getGageLineEquationABack(String monitorVar){
		gageEqA = gageLineMEqA.get(monitorVar+"-B");
		
		return gageEqA;
	}
	
	public String getGageLineEquationBFront(String monitorVar){
		gageEqB = gageLineMEqB.get(monitorVar+"-F");
		return gageEqB;
	}
	
	public String getGageLineEquationBBack(String monitorVar){
		gageEqB = gageLineMEqB.get(monitorVar+"-B");
		
		return gageEqB;
	}
	
	/**
	 * A missing equation gives 0.0. An equation with an operator is evaluated by getRightEquation
	 * and compute. A plain token starting with "S" reads a setting, one starting with "M" reads a
	 * current monitor value, and anything else is parsed as a number. The result is multiplied by
	 * multBy; for example, "50" with multBy "2" gives 100.0.
	 */
	public Double getGageFrontArcStart(String monitorVar, String multBy){
		String equationAFront = this.getGageLineEquationAFront(monitorVar);	

		Double newRefreshedVal = 0.0; 
		if(equationAFront != null){
		if (equationAFront.contains("-") || equationAFront.contains("+") || equationAFront.contains("/") || equationAFront.contains("*")){
			String equation = this.getRightEquation(equationAFront);
			double result = this.compute(equation);
			newRefreshedVal = result * Double.parseDouble(multBy);
		} else
		{



			// Only the first character picks the source. The whole token, such as "M12", is the
			// lookup key.
			String firstLetter = equationAFront.substring(0, 1); 
			String refreshedValue = "";
			switch(firstLetter){

			case "S": 
				refreshedValue = Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(equationAFront)));
				break;

			case "M": refreshedValue = Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(equationAFront)));
			break;

			default: refreshedValue = equationAFront;

			}



			newRefreshedVal = Double.parseDouble(refreshedValue) * Double.parseDouble(multBy);

		}

		}

		return newRefreshedVal;
	
	}
	
	/**
	 * Uses the same steps as getGageFrontArcStart, applied to equation A of side "B".
	 */
	public Double getGageFrontArcEnd(String monitorVar, String multBy){
		String equationABack = this.getGageLineEquationABack(monitorVar);	

		Double newRefreshedVal = 0.0; 
		if(equationABack != null){
		if (equationABack.contains("-") || equationABack.contains("+") || equationABack.contains("/") || equationABack.contains("*")){
			String equation = this.getRightEquation(equationABack);
			double result = this.compute(equation);
			newRefreshedVal = result * Double.parseDouble(multBy);
		} else
		{



			String firstLetter = equationABack.substring(0, 1); 
			String refreshedValue = "";
			switch(firstLetter){

			case "S": 
				refreshedValue = Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(equationABack)));
				break;

			case "M": refreshedValue = Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(equationABack)));
			break;

			default: refreshedValue = equationABack;

			}



			newRefreshedVal = Double.parseDouble(refreshedValue) * Double.parseDouble(multBy);

		}

		}

		return newRefreshedVal;
		
	}
	
	/**
	 * Uses the same steps as getGageFrontArcStart, applied to equation B of side "F".
	 */
	public Double getGageBackArcStart(String monitorVar, String multBy){
		
      String equationBFront = this.getGageLineEquationBFront(monitorVar);	
		
		Double newRefreshedVal = 0.0; 
		if(equationBFront != null){
		if (equationBFront.contains("-") || equationBFront.contains("+") || equationBFront.contains("/") || equationBFront.contains("*")){
			String equation = this.getRightEquation(equationBFront);
			double result = this.compute(equation);
			newRefreshedVal = result * Double.parseDouble(multBy);
		} else
		{



			String firstLetter = equationBFront.substring(0, 1); 
			String refreshedValue = "";
			switch(firstLetter){

			case "S": 
				refreshedValue = Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(equationBFront)));
				break;

			case "M": refreshedValue = Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(equationBFront)));
			break;

			default: refreshedValue = equationBFront;

			}



			newRefreshedVal = Double.parseDouble(refreshedValue) * Double.parseDouble(multBy);

		}

		}

		return newRefreshedVal;
		
	}
	
	/**
	 * Uses the same steps as getGageFrontArcStart, applied to equation B of side "B".
	 */
	public Double getGageBackArcEnd(String monitorVar, String multBy){
	
		String equationBBack = this.getGageLineEquationBBack(monitorVar);	
		
		Double newRefreshedVal = 0.0; 
		if(equationBBack != null){
		if (equationBBack.contains("-") || equationBBack.contains("+") || equationBBack.contains("/") || equationBBack.contains("*")){
			String equation = this.getRightEquation(equationBBack);
			double result = this.compute(equation);
			newRefreshedVal = result * Double.parseDouble(multBy);
		} else
		{



			String firstLetter = equationBBack.substring(0, 1); 
			String refreshedValue = "";
			switch(firstLetter){

			case "S": 
				refreshedValue = Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(equationBBack)));
				break;

			case "M": refreshedValue = Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(equationBBack)));
			break;

			default: refreshedValue = equationBBack;

			}



			newRefreshedVal = Double.parseDouble(refreshedValue) * Double.parseDouble(multBy);

		}

		}

		return newRefreshedVal;

	}
	
	//Replace the S and M variables of an equation with their decimal values
	public String getRightEquation(String equation){
		
		// Collects characters into a token until it reaches one of + - / *. A token containing "S"
		// is replaced by its setting value and one containing "M" by its monitor value, with S
		// checked first; any other token is copied. The operator follows each token. For example,
		// "10/M5" becomes "10/" and then the current decimal value of M5, such as "10/4".
		int len = equation.length();
		
		char c;
		String sbEquation = "";
		StringBuilder finalString = new StringBuilder();
		
		for(int i = 0; i < len; i++)
		{
			
			c = equation.charAt(i);
			
			if(c == '+')
				{
					if(sbEquation.contains("S"))
					{
					finalString.append(Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(sbEquation))));
					} else if(sbEquation.contains("M")){
						finalString.append(Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(sbEquation))));
					} else {
						finalString.append(sbEquation);
					}
					finalString.append(c);
					sbEquation = "";
				} else if(c == '-'){
					if(sbEquation.contains("S"))
					{
					finalString.append(Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(sbEquation))));
					} else if(sbEquation.contains("M")){
						finalString.append(Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(sbEquation))));
					} else {
						finalString.append(sbEquation);
					}
					finalString.append(c);
					sbEquation = "";
				} else if(c == '/'){
					if(sbEquation.contains("S"))
					{
					finalString.append(Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(sbEquation))));
					} else if(sbEquation.contains("M")){
						finalString.append(Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(sbEquation))));
					} else {
						finalString.append(sbEquation);
					}
					finalString.append(c);
					System.out.println(finalString);
					sbEquation = "";
				} else if(c == '*'){
					if(sbEquation.contains("S"))
					{
					finalString.append(Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(sbEquation))));
					} else if(sbEquation.contains("M")){
						finalString.append(Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(sbEquation))));
					} else {
						finalString.append(sbEquation);
					}
					finalString.append(c);
					sbEquation = "";
				} else {
					sbEquation += c;
				}
		}
		// The last token has no operator after it, so it is resolved here after the loop ends.
		if(sbEquation.contains("S"))
		{
			finalString.append(Integer.toString(StoreValues.transformToDec(SettingsVar.detailsSettingsValue.get(sbEquation))));
		} else if(sbEquation.contains("M")){
			finalString.append(Integer.toString(StoreValues.transformToDec(GetGuiMonitors.singleMonitorValues.get(sbEquation))));
		} else {
			finalString.append(sbEquation);
		}
		return finalString.toString();
	}
	
	public  double compute(String equation) {
		double result = 0;
		// Turning each "-" into "+-" makes a subtraction the addition of a negative term, so
		// splitting on "+" gives the terms to sum. Within a term, * binds across factors and / is
		// applied left to right within a factor. There are no parentheses. Example: "10-2*3/2"
		// gives the terms "10" and "-2*3/2", which are -2 times 1.5, so the result is 7.0.
		String[] byPluses = equation.replace("-", "+-").split("\\+");
        for (String s : byPluses){
            String[] byMultipl = s.split("\\*");
            double multiplResult = 1;
            for (String operand : byMultipl){
            	if(operand.contains("/")){
            		String[] division = operand.split("\\/");
            		double quotient = Double.parseDouble(division[0]);
            		for(int i = 1;i < division.length;i++){
            			quotient /= Double.parseDouble(division[i]);
            		}
            		multiplResult *= quotient;
            	} else {
                multiplResult *= Double.parseDouble(operand);
            	}
            }
            result += multiplResult;
        }
        return result;
    }

	public static void storeMonitors(StringBuilder monitorArrayString) {

		monitorArrayValues = new ArrayList<List<String>>();

		monitorArrayValues.clear();
		boolean exists = false;

		// Lines are split on newlines and fields on ";".
		String[] lines = monitorArrayString.toString().split("\n");
		
		for (String line : lines) {

			List<String> row = new ArrayList<String>();
			exists = false;

			String[] fields = line.toString().split(";");
			// A line is skipped only when it contains none of the three markers and the first line
			// also lacks the last one. So when the first line holds that marker, no line is
			// skipped.
			if(!line.contains("HF92B0205")&& !line.contains("HF9800205") && !line.contains(DeviceControlActivity.sa+"0205") && !lines[0].contains(DeviceControlActivity.sa+"0205")){
				if (!monitorArrayValues.isEmpty()){
					System.out.println("Receiving Extra Values, what to do? "+line);
				}
				continue;
			}

			for (String field : fields) {
					row.add(field);
					

					try {

						// exists becomes true when any field of the line, not only field 1, equals
						// field 1 of a stored row. A stored row with a single field makes get(1)
						// throw, and the method returns with the rows gathered so far.
						if (monitorArrayValues != null) {	
							for (int i = 0; i < monitorArrayValues.size(); i++) {

								if (monitorArrayValues.get(i).size() > 0) {

									if (monitorArrayValues.get(i).get(1).equals(field)) {
							
										exists = true;
									}
								}
							}
						}

					} catch (NullPointerException ie) {
						System.out.println("storeMonitors Exception, "+ie);
						return;
					} catch (IndexOutOfBoundsException ie) {
						System.out.println("storeMonitors Exception, "+ie);
						return;
					}

			}

			// A row is added at the end only when it is neither an equal row already stored nor a
			// row sharing an id.
			if (!monitorArrayValues.contains(row) && exists == false) {
				try{
					monitorArrayValues.add(monitorArrayValues.size(), row);
				} catch (ConcurrentModificationException ee){
					System.out.println("StoreMonitors ConcurrentModificationException, "+ee);
				} catch (IndexOutOfBoundsException ie){
					System.out.println("StoreMonitors Exception, "+ie);
				}
			}

			// The sort runs after every line, so the list stays ordered by field 1 throughout.
			Collections.sort(monitorArrayValues, comparator);
			
		}

		

	}

	/**********Monitors Position on the Screen***/
	
	// Load the saved monitor positions, or lay the monitors out in a grid
	// when none are saved.
	public  void setInitialPositions() {
		
		// DeviceControlActivity.cont must be set before this runs. A saved set is added only when
		// the list does not already contain all of it; otherwise a grid is laid out.
		if(PreferenceManager.getDefaultSharedPreferences(DeviceControlActivity.cont).getStringSet("monitorPositions", null) != null){
			if(!monitorPositionsToStart.containsAll(PreferenceManager.getDefaultSharedPreferences(DeviceControlActivity.cont).getStringSet("monitorPositions", null))){
			monitorPositionsToStart.addAll(PreferenceManager.getDefaultSharedPreferences(DeviceControlActivity.cont).getStringSet("monitorPositions", null));
			}
		} else {
			int pos = 0;
			int posY = 0;
			for (int i = 0; i < guiMonitors.size(); i++) {
				
				// The grid moves x by 400 for each monitor and wraps after indices 3, 6, 9 and so
				// on. Indices 0 to 3 get x 0, 400, 800 and 1200 at y 0, then index 4 gets x 400 at
				// y 200. The first row holds four monitors and later rows three, starting at x
				// 400.
				monitorPositionsToStart.add(guiMonitors.get(i).get(1)+ ";" + pos + "," + posY + "; ;0");

				if (i > 0 && i % 3 == 0) {
					pos = 0;
					posY += 200;
				}

				pos += 400;
				
			}
		}
	}
	
	public void setNonInitialPositions(Set<String> position){
	
		// A null or empty set leaves the list empty. setX and setY then change nothing, and the
		// old coordinates stay in xMonPos and yMonPos.
		monitorPositionsToStart.clear();

		if(position != null && !position.isEmpty()){
			monitorPositionsToStart.addAll(position);
		}

		setX();
		setY();
	}
	
	//Set X positions from the stored position strings
	public void setX(){

		if(!monitorPositionsToStart.isEmpty()){
			for(int i = 0; i < monitorPositionsToStart.size(); i++){
				String[] values = monitorPositionsToStart.get(i).split(";");
				// When two entries share an id, the later entry's x value is kept. An entry
				// without a "," in field 1 throws IndexOutOfBoundsException in setY.
				String[] xy = values[1].split(",");


				xMonPos.put(values[0], xy[0]);
			}
		}


	}

	public void setY(){
		
		if(!monitorPositionsToStart.isEmpty()){
			for(int i = 0; i < monitorPositionsToStart.size(); i++){
				String[] values = monitorPositionsToStart.get(i).split(";");
				String[] xy = values[1].split(",");
				yMonPos.put(values[0], xy[1]);
			}
		}
	}
	
	public String getX(String monitorVar){
		
		// An id with no position gets "0", so an unplaced monitor appears at the origin.
		String x = xMonPos.get(monitorVar);
		if(x == null){
			return "0";
		} else {
			return x;
		}
	}
	
	public String getY(String monitorVar){
	
		String y = yMonPos.get(monitorVar);
		if(y == null){
			return "0";
		} else {
			return y;
		}
	}
	
	public void setVisib(){

		if(!monitorPositionsToStart.isEmpty()){
			for(int i = 0; i < monitorPositionsToStart.size(); i++){
				String[] values = monitorPositionsToStart.get(i).split(";");
				// The constructor calls neither setVisib nor setSize, so monVisible and monSize
				// stay empty until these methods run.
				monVisible.put(values[0], values[4]);
			}
		}
	}
	
	public void setSize(){

		if(!monitorPositionsToStart.isEmpty()){
			for(int i = 0; i < monitorPositionsToStart.size(); i++){
				String[] values = monitorPositionsToStart.get(i).split(";");
				monSize.put(values[0], values[3]);
			}
		}
	}
	
	public int getVisib(String monitorVar){

	
		// An id with no visibility entry passes null to parseInt, which throws
		// NumberFormatException.
		return Integer.parseInt(monVisible.get(monitorVar));
	}

}
