package com.example.morenoe.msdviewmobile.gui;

import com.example.morenoe.msdviewmobile.variables.LimitVar;
import com.example.morenoe.msdviewmobile.variables.SettingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.TextVar;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the displayed value of a settings item from its stored raw value.
 */
public class GetGuiLabels {
	public static List<String> xValues = new ArrayList<String>();
	public static String valueToGet = new String();
	
	/**
	 * Reads the item's label, widget type, text and unit. Numeric ("N") and choice ("C") widgets
	 * get a converted label. Types containing "," or "None", and "B" widgets, return an empty
	 * string.
	 */
	public static Object getUnitValue(	String  modifyItems) {
		
		SettingsVar sv = new SettingsVar();
		
		String widgetUnitsType = "";
		ArrayList<String> texts = new ArrayList<String>();
	    ArrayList<String> spinnerArray;
	    String widget   = "";
	    String txtValue = "";
	    String txtLimit = "";
	    widgetUnitsType = sv.getSettingsLabel(modifyItems);
		widget          = sv.getSettingsWidgetType(modifyItems);
		txtValue        = sv.getSettingsAtTxt(modifyItems);
		txtLimit        = sv.getSettingsUnit(modifyItems);
		
		String finalLabel = "";
		 // Checked first so that "None", which contains "N", never reaches the numeric branch.
		 if( widget.contains(",") || widget.contains("None") ){
			 
		 }
		 else if(widget.contains("N")){
			 String unitLimit = "";
			 // A unit limit applies only when the unit text is non-empty and has no "U"; the first
			 // LimitVar entry is used.
			 if(!txtLimit.contains("U") && !txtLimit.equals("")){
					ArrayList<String> limit  = LimitVar.getText(txtLimit);
					unitLimit = limit.get(0);
					
					
				}
			
			 int xVal = 0;
			 // valueToGet must be set by the caller before this call. The raw value is entry 3, so
			 // the stored list needs at least four entries.
			 xValues = getVarValue(valueToGet);
				System.out.println("xValues "+xValues);
				
				// A hex value is converted to decimal and scaled by the conversion factor. For
				// example, "0A" gives 10, and a factor of 0.5 returns "5.0".
				if(StoreValues.checkIsHex(xValues.get(3))){					
					xVal = StoreValues.transformToDec(xValues.get(3)); // transform to decimal from hex.
					
					double d = Double.valueOf(xVal);
					
					double xValD = d
							*
							(Double) ModifyGui.getUnitTypesConvert(xVal, widgetUnitsType, unitLimit, 2);
					
					System.out.println("Labels xvalD = "+xValD);
					return Double.toString(xValD);
				}else{
					finalLabel = xValues.get(3);
					if(!widgetUnitsType.equals("")){
						// xVal is still 0 here because the value was not hex.
						finalLabel = (String) ModifyGui.getUnitTypesConvert(xVal, widgetUnitsType, unitLimit, 0);
						
					}
					
				}
			 
		 }
		 else if(widget.contains("B")){
				
				
			}
			 
		
		else if(widget.contains("C")){
			spinnerArray = new ArrayList<String>();
			 texts = new ArrayList<String>();
			
			// "@" marks text ids resolved through TextVar. Comma-separated lists become one
			// spinner item per part.
			if(txtValue.contains("@")){																				
				String atTxt = txtValue.replace("@", "");
				
				if(atTxt.contains(",")){

					String[] commas = atTxt.split(",");
					for (String c:commas){
						texts = TextVar.getText(c);
						System.out.println("TextVar "+texts);
						for(int g=0;g<texts.size();g++){
														
							if(texts.get(g).contains(",")){
								String[] commas2 = texts.get(g).split(",");
								
								for (String c2:commas2){
									
									
									c2 = GetGui.removeChars(c2);
									spinnerArray.add(c2);
								}
							}else{			
								String txtT = GetGui.removeChars(texts.get(g));
								spinnerArray.add(txtT);
								
							}
							
						}
						
					}
					
				}else{
					texts = TextVar.getText(atTxt);
				}
				
																	
				System.out.println("@ Widget 3 "+widget+" TXT Values "+txtValue+" atTXT "+atTxt+" txtRev "+texts);
				
				// Entries holding commas are split into separate spinner items, for a single id
				// only: the loop above has already added the items of several.
				for(int g=0;!atTxt.contains(",") && g<texts.size();g++){
												
					if(texts.get(g).contains(",")){
						String[] commas = texts.get(g).split(",");
						for (String c:commas){
							
							c = GetGui.removeChars(c);
							spinnerArray.add(c);
							}
						}
					}											
					
								
								
			}else{
													
								
				String atTxt = txtValue;
								
				if(atTxt.contains(",")){
					String[] commas = atTxt.split(",");
					for (String c:commas){
						
						spinnerArray.add(c);
						}
				}else{
					texts = TextVar.getText(atTxt);
				}
								
								
								
								
							
			}
			
			
			// A hex setting value is a zero-based index into the choices, so "02" returns the
			// third entry. spinnerArray is used when filled, otherwise texts.
			finalLabel = sv.getSettingsValue(modifyItems);
			 
			 if(StoreValues.checkIsHex(finalLabel)){
				 
				 if(spinnerArray.size() > 0 ){
					 return spinnerArray.get(StoreValues.transformToDec(finalLabel));
				 }else{
					 return texts.get(StoreValues.transformToDec(finalLabel));
				 }
			 }
			 
			 return finalLabel;
			 
			
			} 
			return finalLabel;
		

		
				 
				}
		 
  
	private static List<String> getVarValue(String valueToGet) {
		
		System.out.println(valueToGet+" Labels Found Here == "+StoreValues.getValue(valueToGet));
		return StoreValues.getValue(valueToGet);
	}
}
