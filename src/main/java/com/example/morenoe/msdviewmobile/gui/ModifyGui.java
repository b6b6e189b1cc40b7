package com.example.morenoe.msdviewmobile.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.data.RetrieveFile;
import com.example.morenoe.msdviewmobile.interfaces.ProgressValue;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.network.NetworkStateReceiver;
import com.example.morenoe.msdviewmobile.variables.SettingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.StoreVariables;
import com.example.morenoe.msdviewmobile.variables.TextVar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class ModifyGui extends Activity {
	public static EditText edittext;
	public static Spinner spinner;
	public static ArrayList<List<String>> settings = StoreVariables.guiSettings;
	public static String limitT = new String();
	public static boolean isSpinner = false;
	public LinearLayout mainLayout;
	public static int initialVal;//raw value that is being modified
	public ImageView iv0;
	private static DeviceControlActivity write = new DeviceControlActivity();
	public SeekBar seekBar;
	public static String valueToReplace = "";
	public static String valueLabel = "";
	public static String valueTag = "";
	public static boolean wereValuesChanged = false;

	public RelativeLayout seekBarContainer;
	public ProgressValue timedValue;
	public static int numberOfMismatches = 3;
	public static boolean commingFromCheckData = false;
	public static boolean mismacth = false;
	public static boolean matchesCall = false;

	public static int unitLimitLow = 0;
	public static int unitLimitHigh = 0;
	public static boolean outOfLimiits = false;

	//variables to undo, and redo changes
	public static Stack<String> undoSettings;
	public static Stack<String> redoSettings;
	public static String valueToUndoear;
	public static SettingsVar svModify;

	//TextView.OnEditorActionListener activated after a change happens
	TextView.OnEditorActionListener changValueOnEnter = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
			changeValues(null);
			return true;
		}
	};

	//OnCreate Method
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);
		setContentView(R.layout.modify_gui);
		Bundle extras = getIntent().getExtras();
		String title = "";
		int cid = 0;
		valueLabel = "";
		svModify = new SettingsVar();
		
		//if bundle is not empty
		if (extras != null)  {
			title = extras.getString("info");
			cid = extras.getInt("info2");
			valueLabel = extras.getString("info3");
			valueTag = extras.getString("info4");
		}

		System.out.println("On Modify Gui value --- " + title +
				" -arg- " + cid + " -valuelabel- " + valueLabel + " tag " + valueTag);

		try {
			// Keeps only the text before the first space. With no space, indexOf returns -1,
			// substring throws, and valueLabel keeps its full text.
			if (!valueLabel.equals("") && valueLabel != null && !valueLabel.isEmpty()) {
				valueLabel = valueLabel.substring(0, valueLabel.indexOf(" "));
			}
		} catch (Exception e) {
			System.out.println("Exception on Modify Create " + e);
		}
		
		mainLayout = (LinearLayout) this.findViewById(R.id.hsvLinearLayoutSub);
		edittext = new EditText(this);
		spinner = new Spinner(this);
		seekBarContainer = (RelativeLayout) findViewById(R.id.seekerContainer);
		wereValuesChanged = false;
		// The tag being edited is copied here because changeValues and the verification build
		// their commands from valueToReplace.
		valueToReplace = valueTag;
		createWidgetToModify();
		
		setTitle(title);
		SharedData.comingFromModify = true;
		NetworkStateReceiver.dv.readingGui = false;
		NetworkStateReceiver.dv.startedReadingGui =false;
		// Must run after createWidgetToModify. It parses this setting's low and high limits, which
		// progressSetUp clamps against.
		seekingSeek();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
	}

	//Dynamically Create the widget to modify
	private void createWidgetToModify() {
    	//variable to get the type of Unit type e.g Temp deg C and convert into Degrees, etc.
    	String unitType = svModify.detailsSettingsLabel.get(valueTag);
    	//widget type e.g. N,c,b
    	String widget = svModify.getSettingsWidgetType(valueTag);
    	
    	//different limits - low limit - high limit - read only
    	String limit = ModifyGui.svModify.getSettingsLimit(valueTag);
    	
    	//text to display for units e.g. Off,On format element 3 but will choose on or off only depending of the value
    	String txtToReplace = svModify.getSettingsAtTxt(valueTag);
    	//value to replace in product settings
		String value;
		//this if is to check whether value is from file or not.
		if(!valueLabel.equals("") && valueLabel != null && !valueLabel.isEmpty()){
			if(valueLabel == ModifyGui.svModify.getSettingsValue(valueTag)){// if 2nd time that is modified
				value = ModifyGui.svModify.getSettingsValue(valueTag);
			}else{
				value = valueLabel;
			}
		}
		else{
			value = ModifyGui.svModify.getSettingsValue(valueTag);
		}
		System.out.println("settingsValue: " + value);
    	//multiply value
    	Object multiply = ModifyGui.svModify.getSettingsMultiply(valueTag);
    	// Without a multiplier no widget is built, and the screen stays empty.
    	if(multiply == null) {
    		return;
    	}
		multiply = multiply.toString().replace("*", "");

    	int dec = ModifyGui.svModify.getSettingsNumberOfDec(valueTag);
    	
    	int mul2 = 0;
    	Double mul = null;
    	
    	isSpinner = false;
    	
    	//Get how many decimals we are dealing with
    	if(SettingsVar.isStringInteger(multiply.toString())){
			mul2 = Integer.parseInt(multiply.toString());
    	}else {
    		mul = Double.parseDouble(multiply.toString());
    	}
    	
    	// Widget types containing a comma or "None" build no editor.
    	if(!widget.contains(",") && !widget.contains("None")) {
	    	if (widget.contains("N")) {//Creating Editext for user to modify

				seekBarContainer.setVisibility(View.VISIBLE);

	    		limitT = limit;

	    	edittext.setEms(5);
	    	edittext.setTextSize(20);
	    	edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);

	    	//Check data, check whether it is a number or HEX
	    	if(StoreValues.checkIsHex(value)){
				// A hex value becomes the raw initialVal that the seek bar steps. The display is
				// raw times multiplier, rounded to the setting's decimals but at least 2 places,
				// so 253 with *0.1 shows 25.3, or "25.30" when dec is 2, and 1234 with *0.001
				// shows 1.234.
				initialVal = StoreValues.transformToDec(value);

		    		System.out.println("FIRST Initial Value " + initialVal);
		    		Double val = Double.valueOf(0);
		    		if(mul != null){
		    			val = initialVal * mul;
						val = Math.round(val * Math.pow(10, Math.max(dec, 2))) / Math.pow(10, Math.max(dec, 2));
						DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
		    			
		    			if(dec == 2){
		    				edittext.setText(df.format(val).toString());
		    			}else if(dec == 1){
		    				edittext.setText(Double.toString((Double) val));
		    			}else{
		    				edittext.setText(val.toString());
		    			}
					}else{
						val = Double.valueOf((initialVal * mul2));
						edittext.setText(Integer.toString(val.intValue()));
					}
					
				}else{
					String r = value;
					if(r.contains(".")){
						// Non-hex text becomes raw by dropping the dot, so "25.3" sets initialVal
						// to 253.
						r = r.replace(".","");
					}
	    			initialVal = Integer.parseInt(r);
	    			edittext.setText(value);
				}
	
	    	TextView limitVar = new TextView(this);
	    	//set the value to replace the [?]
	    	if(!unitType.equals("")){
		    	limitVar.setText((String)getUnitTypesConvert(0, unitType, limit, 0));
		    	//Sets unit for GuiSub.Class
		    	GetGuiSub.unitToReplace = limitVar.getText().toString();
	    	}else{
				GetGuiSub.unitToReplace = "";
			}
	    	LinearLayout row = new LinearLayout(this);
	    	row.addView(edittext);
	    	edittext.setSelectAllOnFocus(true);
			edittext.setOnEditorActionListener(changValueOnEnter);
		    row.addView(limitVar);
		    mainLayout.addView(row);

	    	}
	    	else if(!widget.contains("B") && widget.contains("C")) {//Creating a Spinner from the txtToReplace
			isSpinner = true;	    		
    			//array where the items of the spinner will be filled
    			ArrayList<String> spinnerArray =  new ArrayList<>();
    			
    			//array to get the list from dictionary.
    			ArrayList<String> txtRev = new ArrayList<>();
    			
    			// "@" marks entries that are text keys looked up in TextVar. Several keys are
    			// comma separated.
    			if(txtToReplace.contains("@")) {
    				String replaced = txtToReplace.replace("@", "");
    				//Use case: @SENSOR,PRESENT,ACTIVE LOW,ACTIVE HIGH,
				
					if(replaced.contains(",")){
						String [] note = replaced.split(",");
						for (String n : note) {
							txtRev = TextVar.getText(n);
							for(int g = 0; g < txtRev.size(); g++) {
								//case ALL,A,B,C,
								if(txtRev.get(g).contains(",")) {
									String [] notA = txtRev.get(g).split(",");
									for (String nA : notA) {
										nA = GetGui.removeChars(nA);//remove [ ]
										spinnerArray.add(nA);
									}
								}else {
									String txtT = (GetGui.removeChars(txtRev.get(g)));
									spinnerArray.add(txtT);		
								}
							}
						}
		
					}else {
						txtRev = TextVar.getText(replaced);
					}
					
					// A single key only: the loop above has already added the items of several.
					for(int g = 0; !replaced.contains(",") && g < txtRev.size(); g++) {
							//FOR EXAMPLE ALL,A,B, Case		
							if(txtRev.get(g).contains(",")) {
								String [] notA = txtRev.get(g).split(",");
								for (String nA : notA) {
									nA = GetGui.removeChars(nA);//remove [ ]
									spinnerArray.add(nA);
								}
							}else {//Normal Case where remove from the array list the [ ]
								spinnerArray.add(GetGui.removeChars(txtRev.get(g)));	
							}
						}

    			}else if(txtToReplace.contains(",")) {
					//plain list of items separated by commas
					for (String n : txtToReplace.split(",")) {
						spinnerArray.add(n);
					}
    			}
			
			if(StoreValues.checkIsHex(value)) {//value is Hex, set the spinner to the saved position
					int notHex = StoreValues.transformToDec(value);
					int position = 0;
					if (mul != null) {
						mul = Double.parseDouble(multiply.toString());
					}else{
						mul2 = Integer.parseInt(multiply.toString());
						// The spinner position is raw times the integer multiplier. With a decimal
						// multiplier it stays 0.
						position = notHex * mul2;
					}
					final int  e = position;
					// Posted so the selection runs after setAdapter below has filled the spinner.
					spinner.post(new Runnable() {
						//run() method to set the selection to the saved value.
						@Override
						public void run() {
							spinner.setSelection(e);
							
						}
					});
					
				}else {
		    		edittext.setText(value);	
				}

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);
			if(mainLayout == null){
				mainLayout = (LinearLayout) this.findViewById(R.id.hsvLinearLayoutSub);
			}

			mainLayout.addView(spinner);
	    	}
    	}
		}

    //Convert raw Value dependent of the unit Type
	public static Object getUnitTypesConvert(int i, String unitType, String limit, int cases) {
		String value;
		Double value5;

		value = "";

        if(unitType.contains(",")) {
        	String[] parts = unitType.split(",");
			switch (cases){
				case 0:
					return GetGui.removeChars(parts[0]);
				case 1:
					return GetGui.removeChars(parts[1]);
				case 2:
					//multiplier of the value, e.g. *0.1
					value5 = Double.parseDouble(GetGui.removeChars(parts[2]).replace("*", ""));
					return value5;
				case 3:
					return GetGui.removeChars(parts[3]);
				default:
			}
        }else{
        	value = Integer.toString(i);
        }

        return value;
    }
    
  //Stores the new value in the device and updates the values 
	 public void changeValues(View v){

		 if(!DeviceControlActivity.isConnected() && !GetGui.isFileLoaded){
			 finish();
			 Intent alert = new Intent(ModifyGui.this, Alert.class);
			 alert.putExtra("info","SF");
			 alert.putExtra("info2", "");
			 alert.putExtra("info3", "Unit is Disconnected");
			 startActivity(alert);
			 return;
				}

		 //Undo and Redo
		 if(undoSettings == null){
			 undoSettings = new Stack<>();
			 redoSettings = new Stack<>();
		 }
		 
		 //Get Value from Edit Text
		 wereValuesChanged = true;
		 
		 String valueToModify;
		 String unitLimit;
		 String unitLimitLow;
		 String unitLimitHigh;
		 // Clears the response buffer before any command is sent. The match check in
		 // CheckProductSettingData then only sees replies to this change.
		 DeviceControlActivity.settingArrayString.setLength(0);
		 DeviceControlActivity dv = new DeviceControlActivity();
    	
    	//Get unit Limit
    	unitLimit = ModifyGui.svModify.getSettingsLimit(valueTag);
    	unitLimitLow = ModifyGui.svModify.getSettingsLowLimit(valueTag);
    	unitLimitHigh = ModifyGui.svModify.getSettingsHighLimit(valueTag);
		String value = ModifyGui.svModify.getSettingsValue(valueTag);
		valueToUndoear = value;

		Object multiply = ModifyGui.svModify.getSettingsMultiply(valueTag);
		int dec = ModifyGui.svModify.getSettingsNumberOfDec(valueTag);
		//Get how many decimals we are dealing with
		Double multiplyD = null;
		int multiplyI = 0;
		multiply = multiply.toString().replace("*", "");
		//Check whether value is an int or using a decimal value
		if(SettingsVar.isStringInteger(multiply.toString())){
			multiplyI = Integer.parseInt(multiply.toString());
		}else{//Using multiplier with Decimal places eg - 0.1
			multiplyD = Double.parseDouble(multiply.toString());
		}

		 int lowLimitInt = 0;
		 int highLimitInt = 0;
		 int valueToModifyI = 0;

    	//Outprint current values
		System.out.println("Changing " + valueTag + " changeValues Value " + ModifyGui.svModify.getSettingsValue(valueTag)
				+ " Limit " + unitLimit + " Low " + unitLimitLow + " High " + unitLimitHigh);

		//Check for spinner item selection
		String ss = "";
		// A Spinner with no adapter returns null here. The numeric widget never sets one, so only
		// the drop-down path enters this block.
		if(spinner.getItemAtPosition(0) != null){//This means that there are items in the spinner.
			int ss2 = (int) spinner.getSelectedItemId();
			ss = spinner.getItemAtPosition(ss2).toString();

			// The selected index itself is the value sent, prefixed with "0". Index 3 is sent as
			// "03".
			String commandString = "HF92B0203;" + valueToReplace  +";;0" + ss2 + ";";
			String ckSum = DeviceControlActivity.calculateCheckSum(commandString);
			commandString = commandString + ckSum + "\n";
			System.out.println("Command String -- " + commandString + " "
					+ DeviceControlActivity.disconnectedUser
					+ " ss " + ss + " ss2 " + ss2);

			//This validates that the user is working with a file
			if(GetGui.isFile() && !DeviceControlActivity.disconnectedUser) {
				System.out.println("it is a file");
				//Save the entered data, and return back to the main window
				RetrieveFile rf = new RetrieveFile();
				rf.findStringForSaveDoc(commandString);

				//Retrieve Values
				refreshValues(valueToReplace, "0" + ss2, ss);
				super.onBackPressed();
				return;
			}else{
				//Not connected, tell the user
				if(!DeviceControlActivity.isConnected()){
					openAlertNotConected();
					return;
				}

				System.out.println("Refresh on DropDown");
				dv.refreshAnimation();
				DeviceControlActivity.settingActive = true;
				//Send Command
				write.sendCommandRetrieve(commandString);
				//Perform a read command
				String lastCommandString = "HF92B0204;C4" + "\n";
				write.sendCommandRetrieve(lastCommandString);
				refreshSignal();
				CheckProductSettingData(commandString, "0" + ss2, ss);
				
				String lastCommandString1 = "HF92B0204;C4" + "\n";
				write.sendCommandRetrieve(lastCommandString1);
			}
		}
		
		valueToModify = edittext.getText().toString();
		if(ss.isEmpty()){
			
			// Incomplete numeric input closes the screen and changes nothing.
			if(valueToModify.equals("") || valueToModify.equals(".") || valueToModify.equals("-") 
					|| valueToModify.equals("-.")){
				super.onBackPressed();
				return;
			}

				// After this block valueToModify should be raw integer text. With dec 1 and *0.1,
				// input "25.3" keeps its decimal count and loses the dot later, giving "253".
				// Input "25.34" is first rounded to "25.3" and then scaled to "253". Input "25" is
				// scaled to "250".
				int decimalPlaces = dec;
				if(valueToModify.contains(".")) {
					DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
					if (dec == 2) {
						df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
					}else if (dec == 3){
						df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
					}
					df.setRoundingMode(RoundingMode.HALF_UP);
					int decimalPlacesValueToModify;
					// Digits after the dot. For "12.345" this is 6 - (2 + 1) = 3.
					decimalPlacesValueToModify = valueToModify.length() - (valueToModify.indexOf(".") + 1);
					
					System.out.println("valueToModify Initial " + valueToModify +
						" decimalPlacesValueToModify " + decimalPlacesValueToModify
						+ " valueToModify.indexOf(.) " + valueToModify.indexOf(".")
						+ " valueToModify.length() " + valueToModify.length()
						+ " Decimal Places " + decimalPlaces
							+ " mul " + multiplyD
							+ " mul2 " + multiplyI);

					if (decimalPlacesValueToModify == decimalPlaces) {
						System.out.println("valueToModify Initial 1 same number of dec YA ACABO " + valueToModify);
					} else {
						if(decimalPlacesValueToModify > decimalPlaces) {
							double d = Double.parseDouble(valueToModify);
							valueToModify = df.format(d);
							System.out.println("ISSUE here " + valueToModify + " " + d);
							//Test for case 1 for example -54.74, need 54
							if (decimalPlaces == 0 && valueToModify.contains(".")) {
								valueToModify = valueToModify.substring(0, valueToModify.indexOf("."));
							}
						}

						// Scaling only happens for multipliers that parse to exactly 1, 0.1, 0.01
						// or 0.001. Any other decimal multiplier leaves the text unscaled.
						if(multiplyD != null){
							if (multiplyD == 1) {
								Double vt1 = Double.parseDouble(valueToModify) * 1;
								valueToModify = Integer.toString(vt1.intValue());
								System.out.println("valueToModify Initial needs 1  " + vt1);
							}
							if (multiplyD == 0.1) {
								Double vt1 = Double.parseDouble(valueToModify) * 10;
								valueToModify = Integer.toString((int) Math.round(vt1));
							}
							if (multiplyD == 0.01) {
								Double vt1 = Double.parseDouble(valueToModify) * 100;
								valueToModify = Integer.toString((int) Math.round(vt1));
							} else if (multiplyD == 0.001) {
								Double vt1 = Double.parseDouble(valueToModify) * 1000;
								valueToModify = Integer.toString((int) Math.round(vt1));
							}
						}
					}
					System.out.println("Maybe ISSUE here " + valueToModify + " " + multiplyD);
				}else{
					try {
						//a value of 9 digits overflows the setting
						if (valueToModify.length() == 9) {
							System.out.println("Open Alert");
							openDialog("0000", "0000", "Overflow Value");
							wereValuesChanged = false;
							return;
						}
						if(multiplyD != null){
							if (multiplyD == 1) {
								int vt1 = Integer.parseInt(valueToModify) * 1;
								valueToModify = Integer.toString(vt1);
							}
							if (multiplyD == 0.1) {
								int vt1 = Integer.parseInt(valueToModify) * 10;
								valueToModify = Integer.toString(vt1);
							}
							if (multiplyD == 0.01) {
								int vt1 = Integer.parseInt(valueToModify) * 100;
								valueToModify = Integer.toString(vt1);
							} else if (multiplyD == 0.001) {
								int vt1 = Integer.parseInt(valueToModify) * 1000;
								valueToModify = Integer.toString(vt1);
							}
						}
					} catch (NumberFormatException nfe) {
						System.out.println("NumberFormatException " + nfe);
						Toast.makeText(DeviceControlActivity.cont, "Error Incorrect Number Format", Toast.LENGTH_SHORT).show();
						wereValuesChanged = false;
						cancelValues(null);
						return;
					} catch (ArithmeticException ae) {
						System.out.println("Can't divide a number by 0");
						Toast.makeText(DeviceControlActivity.cont, "BLAH BLAH Incorrect Number Format", Toast.LENGTH_SHORT).show();
					}
				}
			if(dec == 0){
				System.out.println("Not Decimals valueToModify Initial 1 " + valueToModify);
			}else{
				// With decimals, removing the dot turns display text into raw text, so "25.3"
				// becomes "253".
				valueToModify = valueToModify.replace(".", "");
			}

			//signed flag of the setting, the result is not used
			((Boolean) getValueLimit("signed", "null")).booleanValue();

	    	//Check value to modify
	    	if(valueToModify.equals("") || valueToModify.equals(".") || valueToModify.equals("-")
					|| valueToModify.equals("-.")) {
				valueToModify = "0";
			}

	    	int rawValue = 0;
	    	int iLow = 0;
	    	int iHigh = 0;
	    	try{  
	    		rawValue = Integer.parseInt(valueToModify);
	    		iLow = Integer.parseInt(unitLimitLow);
	    		iHigh = Integer.parseInt(unitLimitHigh);
	    		 	
	    	}catch(NumberFormatException nfe) {
	    			Toast.makeText(DeviceControlActivity.cont, "Error Incorrect Number Format", Toast.LENGTH_SHORT).show();
	    			//this prevent a change from taking place.
		    		wereValuesChanged = false;
					cancelValues(null); 
					return;
	    	}

			//Multiply value and limits
			String lLimit;
			String hLimit;
			try {
				// The value and limits are converted back to display units here only for the
				// out-of-limit dialog text. The limit check below still uses rawValue and the raw
				// limits.
				if(multiplyD != null) {
					Double vt = Double.parseDouble(valueToModify) * multiplyD;
					valueToModify = Double.toString(vt);
					Double lowLimit = Double.parseDouble(unitLimitLow) * multiplyD;
					Double highLimit = Double.parseDouble(unitLimitHigh) * multiplyD;
					lLimit = Double.toString(lowLimit);
					hLimit = Double.toString(highLimit);
				}else{
					int vt = Integer.parseInt(valueToModify) * multiplyI;
					valueToModify = Integer.toString(vt);
					lowLimitInt = Integer.parseInt(unitLimitLow) * multiplyI; //Multiply limits
					highLimitInt = Integer.parseInt(unitLimitHigh) * multiplyI; //Multiply limits
					lLimit = Integer.toString(lowLimitInt);
					hLimit = Integer.toString(highLimitInt);
				}
			} catch (NumberFormatException nfe) {
				System.out.println("NumberFormatException2 " + nfe);
				Toast.makeText(DeviceControlActivity.cont, "Error Incorrect Number Format22", Toast.LENGTH_SHORT).show();
				wereValuesChanged = false;
				cancelValues(null); 
				return;
			}

			//Adjust the decimal places to the setting
			if (valueToModify.contains(".")){
				int valueAfterDot;
				valueAfterDot = valueToModify.length() - (valueToModify.indexOf(".") + 1);
				if (valueAfterDot > dec){
					valueToModify = valueToModify.substring(0, valueToModify.indexOf(".") + 1 + dec);
				}else if (valueAfterDot < dec){
					for (int j = valueAfterDot; j < dec; j++){
						valueToModify += "0";
					}
				}
			}

			//Change value to Hex
			String valueSend = Integer.toHexString(rawValue).toUpperCase();

	    	//Check the limits
	    	if(unitLimitLow != null && unitLimitHigh != null) {

	    		//If it is within the limits go ahead and change the data
	    		if(rawValue >= iLow && rawValue <= iHigh) {
		    		String st = "";
		    		// Left-pads the hex with zeros to the length the setting reports. With size 4,
		    		// "FD" becomes "00FD". Longer values keep their last digits, so a negative
		    		// value's "FFFFFFFB" is sent as "FB" with size 2.
		    		int nByteSize = Integer.parseInt(ModifyGui.svModify.getSettingFinalByteSize(valueToReplace));
					for(int i = valueSend.length(); i < nByteSize; i++) {
			    		st = st + "0";
			    	}
					
					valueSend = (st + valueSend).substring(Math.max(0, valueSend.length() - nByteSize));

					//use this command as an example
			    	//100 = Temperature Unit 0 - C, 1 - F
			    	//106 = GPS unit 0 - Metric 1 - U.S.Standard
			    	String commandString = "HF92B0203;" + valueToReplace + ";;" + valueSend + ";";
			    	
			    	//Calculate the checksum
			    	String ckSum = DeviceControlActivity.calculateCheckSum(commandString);
			    	
			    	//now add the calculate checksum to the command
					commandString = commandString + ckSum + "\n";
					
					if(valueSend.equals("")){
						System.out.println("valueSend is empty");
						return;
					}else {
						System.out.println("Command String " + commandString);
						System.out.println("Command FILE 1 "
								+ GetGui.isFile() + " "
								+ DeviceControlActivity.disconnectedUser
								+ " - " + GetGui.isFileLoaded);
					}

					//Check for the last time if it was submitted on the file
					if(GetGui.isFile() && GetGui.isFileLoaded){
						System.out.println("Command FILE 1");
						RetrieveFile rf = new RetrieveFile();
						rf.findStringForSaveDoc(commandString);

						System.out.println("Command FILE 1.1");
						refreshValues(valueToReplace, valueSend, "");
						super.onBackPressed();
						return;
					}

					//Send the command
					if(DeviceControlActivity.isConnected()) {//This means that it is online
						System.out.println("Refresh on box1");
						dv.refreshAnimation();
						DeviceControlActivity.settingActive = true;
						//Send Command
						write.sendCommandRetrieve(commandString);
						//Perform a read command
						String lastCommandString = "HF92B0204;C4" + "\n";
						write.sendCommandRetrieve(lastCommandString);
						refreshSignal();
						CheckProductSettingData(commandString, valueSend, "");
					}else{
						//this should alert the user to load a file since it is not connected
						openAlertNotConected();
						return;
					}
	    		}

	    		else {
	    		//If it is outside of the limits, it will not change values, simply stop the code.
	    			System.out.println("Open Alert");
	    			// Shows the dialog in display units and keeps the stored value unchanged.
	    			openDialog(lLimit, hLimit, valueToModify);
					wereValuesChanged = false;
	    		}
	    	}
	    	else {
	    		
	    	//older limit behavior
			    if(valueToModifyI >= lowLimitInt && valueToModifyI <= highLimitInt) {
			    		
			    		if(valueSend.length() < 2){
							valueSend  = "000" + valueSend;
						}
			    		else if(valueSend.length() < 3){
							valueSend  = "00" + valueSend;
						}
			    		else if(valueSend.length() < 4) {
			    			valueSend  = "0" + valueSend;
			    		}
			    			
				    	String commandString = "HF92B0203;" + valueToReplace + ";;" + valueSend + ";";
						String commandString2 = "\n";
						String ckSum = DeviceControlActivity.calculateCheckSum(commandString);
				    	
				    	//now add the calculate checksum to the command
						commandString = commandString + ckSum + commandString2;
						System.out.println("Command String " + commandString);
				    	
						System.out.println("Command FILE 2 "
								+ GetGui.isFile() + " "
								+ !DeviceControlActivity.disconnectedUser
								+ " - " + GetGui.isFileLoaded);
					//Check for the last time if it was submitted on the file
						if(GetGui.isFile() && !DeviceControlActivity.disconnectedUser){
							RetrieveFile rf = new RetrieveFile();
							rf.findStringForSaveDoc(commandString);
						}else {
							//Send the command
							if (DeviceControlActivity.isConnected()) {
								System.out.println("Refresh on box2");
								dv.refreshAnimation();
								write.sendCommandRetrieve(commandString);
								//Perform a read command
								String lastCommandString = "HF92B0204;C4" + "\n";
								write.sendCommandRetrieve(lastCommandString);
								refreshSignal();
								CheckProductSettingData(commandString, valueSend, "");
							} else {
								System.out.println("IS not connected check for file");
								//this should alert the user to load a file since it is not connected
								openAlertNotConected();
								return;
							}
						}
			    }//end of low limits
		    	
			    else {
			    	openDialog(lowLimitInt, highLimitInt, valueToModify);
					wereValuesChanged = false;
			    }

	    	}//end of else if check
			
			//Perform a read command
			String lastCommandString = "HF92B0204;C4" + "\n";
			// A trailing read command is sent on every numeric path that reaches here, including
			// the out-of-limit one.
			write.sendCommandRetrieve(lastCommandString);
		}//end of validation
		
	}//End of change Values
	
	public void refreshValues(String settingTxV, String valueC, String spinnerSelection) {
		System.out.println("refreshValues label = " + settingTxV + " ID " + valueC 
				+ " spinner " + spinnerSelection + " is it? " + isSpinner);
		// Publishes the new value to the three list screens through their static fields. A
		// drop-down shows its label text there, while the stored setting always gets the raw
		// value.
		if (wereValuesChanged == true) {
			
			if(!spinnerSelection.equals("") && isSpinner == true) {
				GetGuiSub2.settingToReplace = settingTxV;
				GetGuiSub2.valueToReplace = spinnerSelection;
				
				GetGuiSub.settingToReplace = settingTxV;
				GetGuiSub.valueToReplace = spinnerSelection;
				
				GetGui.settingToReplace = settingTxV;
				GetGui.valueToReplace = spinnerSelection;
				
			}else {
				GetGuiSub2.settingToReplace = settingTxV;
				GetGuiSub2.valueToReplace = valueC;
				
				GetGuiSub.settingToReplace = settingTxV;
				GetGuiSub.valueToReplace = valueC;
				
				GetGui.settingToReplace = settingTxV;
				GetGui.valueToReplace = valueC;
			}
			
			//Update the stored setting value
			ModifyGui.svModify.setNewSettingsValue(settingTxV, valueC);
			
		}else {
			GetGuiSub2.settingToReplace = "";
			GetGuiSub2.valueToReplace = "";
			GetGuiSub.settingToReplace = "";
			GetGuiSub.valueToReplace = "";
			GetGui.settingToReplace = "";
			GetGui.valueToReplace = "";
		}
		
			//Sleep the thread
			try {
				// This sleeps whichever thread called it: the UI thread from changeValues, or the
				// Timer thread from the verification.
				Thread.sleep(200);
				cancelValues(null);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	//Get values from the limit string
	public Object getValueLimit(String key, String type){

		Double lowD;
		Double highD;
		int low;
		int high;
		String t;
		Boolean signed;
		int i;
		switch (type){
			case "double":
				lowD = Double.parseDouble(GetGuiSub.unitToMultiply);
				highD = Double.parseDouble(GetGuiSub.unitToMultiply);
				low = 0;
				high = 0;
				t ="";
				i = 0;
				signed = true;
				for (String c: limitT.split(",")) {
					c = GetGui.removeChars(c);
					if (i == 0) {
						t = c;
					}
					if (c.equals("U") && i == 1) {
						signed = false;
					}
					if (i == 2) {
						lowD = lowD*Double.parseDouble(c);
					}
					if (i == 3) {
						highD = highD*Double.parseDouble(c);
					}
					i++;
				}
				break;
			case "int":
				low = Integer.parseInt(GetGuiSub.unitToMultiply);
				high = Integer.parseInt(GetGuiSub.unitToMultiply);
				lowD = 0.0;
				highD = 0.0;
				t = "";
				signed = true;
				i = 0;
				for (String c: limitT.split(",")) {
					c = GetGui.removeChars(c);
					if (i == 0){
						t = c;
					}
					if (c.equals("U") && i == 1) {
						signed = false;
					}
					if (i == 2) {
						low = low* Integer.parseInt(c);
					}
					if (i == 3) {
						high = high* Integer.parseInt(c);
					}
					i++;
				}
				break;
			default:
				lowD = 0.0;
				highD = 0.0;
				low = 0;
				high = 0;
				t = "";
				signed = true;
		}
		switch(type){
			case "int":
				switch (key){
					case "low":
						return low;
					case "high":
						return high;
					case "signed":
						return signed;
					case "bytes":
						return t;
				}
				break;
			case "double":
				switch (key){
					case "low":
						return lowD;
					case "high":
						return highD;
					case "signed":
						return signed;
					case "bytes":
						return t;
				}
				break;
			// Type "null" never parses limitT, so "signed" is always true here. Unknown keys fall
			// through to null.
			case "null":
				switch (key){
							case "signed":
								return signed;
							case "bytes":
								return t;
				}
		}
		return null;
	}

	public void openAlertNotConected() {
		System.out.println("Not Connected save into a file");
		Intent alert = new Intent(ModifyGui.this, Alert.class);
        alert.putExtra("info","SF");
		alert.putExtra("info2", "");
		alert.putExtra("info3", "Unit is Disconnected");
        startActivity(alert); 
	}

		//Open Alert Dialog
	private void openDialog(Object lowL, Object highL, Object value) {
		System.out.println("Open alert " + lowL +" " + highL + " " + value);
		String value1 = value.toString();

			Intent alert = new Intent(ModifyGui.this, Alert.class);
			alert.putExtra("info", lowL.toString());
			alert.putExtra("info2", highL.toString());
			alert.putExtra("info3", value1);
			startActivity(alert);
	}
    		
	    
    //cancel modify function called when someone presses cancel
	 	public void cancelValues(View v){
		finish();

	 	}

		public int txView = 0;
		private int smoothnessFactor = 50;
	 	
		//Requests the setting from the product and checks that the sent value was taken
		public void CheckProductSettingData(final String commandString, final String id, final String spinner) {
			mismacth = false;
			String newCommands1;
			//Use command to retrieve data from product
			newCommands1 = "HF92B0201;0;07;" + valueToReplace + ",0,0;";
			
			String checksum = DeviceControlActivity.calculateCheckSum(newCommands1);
			//then add up the check sum to the command
			newCommands1 = newCommands1 + checksum + "\n";
			System.out.println(numberOfMismatches + "th Request Setting Command: " + newCommands1);

			//Perform the call
			write.sendCommandRetrieve(newCommands1);

			//Wait 300 milliseconds to send another command
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					//Perform the check
					System.out.println("Data sent: " + commandString + "\n if <-1 on Product: "
							+ DeviceControlActivity.settingArrayString.indexOf(commandString));
					System.out.println("Response ==> " +  DeviceControlActivity.settingArrayString + " ...");
						// The match is a plain substring search of the sent command, without its
						// newline, in everything received since the buffer was cleared.
						if(DeviceControlActivity.settingArrayString.indexOf(commandString.replace("\n","")) > -1){
							System.out.println("Everything matches Settings " + commandString);
							SharedData.notTakingChanges = false;
							NetworkStateReceiver.dv.timerColorThread.onFinish();

							matchesCall = true;
							numberOfMismatches = 3;
							//Modify the Value in the Settings
							refreshValues(ModifyGui.valueToReplace, id, spinner);

							//Undo Changes
							DeviceControlActivity.settingActive = false;
							// Undo entries are "tag,previous value". valueToUndoear was captured
							// in changeValues before the command was sent.
							undoSettings.push(ModifyGui.valueToReplace + "," + ModifyGui.valueToUndoear);

							// set undo icon
							if(undoSettings != null) {
								// Icon changes must run on the UI thread, but this code runs on
								// the Timer thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!undoSettings.isEmpty()) {
											DeviceControlActivity.undoing.setIcon(R.drawable.undo);
										} else {
											DeviceControlActivity.undoing.setIcon(R.drawable.undogray);
										}
									}
								});
							}

						}else{
							numberOfMismatches--;
							// After the last failed try, the unit's current value is shown and the
							// counter is reset to 3 for the next change.
							if(numberOfMismatches == 0){
								DeviceControlActivity.settingActive = false;
								mismacth = true;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(DeviceControlActivity.cont, "Value Could not be Updated, Please Try Again!", Toast.LENGTH_LONG).show();
										System.out.println("Mismatch Settings, value sent: " + commandString
												+ ", Response: " + DeviceControlActivity.settingArrayString.indexOf(commandString.replace("\n","")));
										String [] productVale  = DeviceControlActivity.settingArrayString.toString().split("\n");
										String productValeStr = "";
										for(int pv = 0; pv < productVale.length; pv++){
											// The reply line is picked by containing the tag
											// anywhere in it. If several lines match, the last one
											// wins. Field 3, counting from 0 after a ';' split, is
											// taken as the value.
											if(productVale[pv].contains(ModifyGui.valueToReplace)){//that setting
												String []  semi = productVale[pv].split(";");
												if(semi.length>3) {
													productValeStr = semi[3];//Get the platform Value
												}
											}
										}
										System.out.println("Value received: " + productValeStr
												+ " Items to update: " + ModifyGui.valueToReplace + " id " + id + " spin "+ spinner);
										DeviceControlActivity.variableToChange = ModifyGui.valueToReplace;
										DeviceControlActivity.valueToChange = productValeStr;
										// This is a string comparison with what was sent: the
										// padded hex for numbers, or "0" and the index for the
										// drop-down.
										if(!productValeStr.equals(id)){
											wereValuesChanged = true;
											System.out.println("wereValuesChanged1 " + wereValuesChanged);
											SharedData.notTakingChanges = true;//Show banner on red
											NetworkStateReceiver.dv.timerColorThread.start();
											if(productValeStr.equals("")){
												wereValuesChanged = false;
											}else {
												refreshValues(ModifyGui.valueToReplace, productValeStr, isSpinner ? ModifyGui.spinner.getItemAtPosition(StoreValues.transformToDec(productValeStr)).toString() : spinner);
											}
										}else{//the same
											wereValuesChanged = false;
											System.out.println("wereValuesChanged2 " + wereValuesChanged);
											SharedData.notTakingChanges = false;
										}
										matchesCall = false;
										cancelValues(null);
										System.out.println("numberOfMismatches " + numberOfMismatches);
									}
								});

								numberOfMismatches = 3;
								return;
							}
							//Request the setting again
							CheckProductSettingData(commandString, id, spinner);
						}
					}

				}, 300);

		}
		
		//Seek bar controller
		public void seekingSeek() {
			
			timedValue = new ProgressValue();
			
			seekBar = (SeekBar)findViewById(R.id.seekBar);
			
			unitLimitLow = Integer.parseInt(svModify.getSettingsLowLimit(valueTag));
			unitLimitHigh = Integer.parseInt(svModify.getSettingsHighLimit(valueTag));
			seekBar.setMax(99);
			seekBar.setProgress(50);
			//Listener for TouchTracker
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				
					//Pressed here
					hideKeyboard(ModifyGui.this);
					timerComeBack.onFinish();
					timerComeBack.cancel();
					// Maps the touch X position straight to progress, so a tap jumps the thumb
					// there. With max 99, width 1000 and x 250: test = 99 - 24 = 75, so
					// realProgress = 24, which is floor(99 * x / width).
					int test = seekBar.getMax() - (int) (seekBar.getMax() * (event.getX() / seekBar.getWidth()));
					int realProgress = seekBar.getMax() - test;
					seekBar.setProgress(realProgress);
					one = realProgress;
					if(timedValue.hasStarted == false){
						timedValue.timerIncrease.start();
						timedValue.setValue(one);
					}
					// Returning false lets the SeekBar run its own touch handling after this one.
					return false;
				}
			});
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progressVal;
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Integer division splits progress 0..99 into five bands, 0..4, and the -2
					// below gives a step of -2..2. For example 19 gives -2, 50 gives 0 and 99
					// gives 2.
					progressVal = (progress/20);
					int t = progressVal - 2;
					// Zero is the neutral middle band and is never passed to the repeating timer.
					if (t != 0) {
						timedValue.setValue(progressVal - 2);
					}
					txView = progressVal -2;
				}
				  
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
  
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					timerComeBack.start();
					// smoothnessFactor 50 is the resting middle. pos records which side the thumb
					// was released on, so timerComeBack knows which way to walk it back.
					if(seekBar.getProgress() > smoothnessFactor) {
						pos = true;
					}else {
						pos = false;
					}
					txView = progressVal -2;
					changeVal = progressVal - 2;
					progressSetUp(changeVal);// -2 - 2 range
					timedValue.timerIncrease.cancel();
					timedValue.doIincrease = false;
					timedValue.hasStarted = false;
				}
 
			});
		}
		
		public int one = 0;
	    public boolean pos = false;
		public boolean isTicking = false;
		public int changeVal = 0;
		
		/**
		 * Runs for 3000 ms with a tick every 10 ms, moving the thumb 2 steps per tick toward 50.
		 * onFinish snaps it to exactly 50.
		 */
		CountDownTimer timerComeBack = new CountDownTimer(3000, 10){
			
			@Override
			public void onTick(long millisUntilFinished) {
				isTicking = true;
				//Check progress
				if(pos) {//if pos is true then it will check on how to tick
					// Stops once the thumb has reached or passed the middle from above. The branch
					// below handles the same case from below.
					if(seekBar.getProgress() <= smoothnessFactor) {
						timerComeBack.onFinish();
						timerComeBack.cancel();
					}
					seekBar.setProgress(seekBar.getProgress() - 2); 
				}else {
					if(pos == false) {
						if(seekBar.getProgress() >= smoothnessFactor) {
							timerComeBack.onFinish();
							timerComeBack.cancel();
						}
						seekBar.setProgress(seekBar.getProgress() + 2); 
					}
				}
			}
			
			@Override
			public void onFinish() {
				isTicking = false;
				seekBar.setProgress(smoothnessFactor);
			}
		};

		//Change value based on the Progress Bar
		public static void progressSetUp(int progressBy) {
			// Steps the raw value and never leaves [unitLimitLow, unitLimitHigh]. Steps of 2 and
			// -2 move by 10 and clamp at the limit. With low 0 and initialVal 5, case -2 gives 0.
			// Steps of 1 and -1 do nothing at a limit. A step of 0 leaves the value unchanged but
			// still refreshes the text.
			switch (progressBy){
				case -2:
					// initialVal > low + 9 is the same as initialVal - 10 >= low, so the result
					// stays inside the limit.
					if(initialVal > unitLimitLow + 9){
						initialVal = initialVal - 10;
					}else{
						initialVal = unitLimitLow;
					}
					break;
				case -1: //substract one
					if(initialVal > unitLimitLow) {
						initialVal--;
					}
					break;
				case 1: //add one
					if(initialVal < unitLimitHigh) {
						initialVal++;
					}
					break;
				case 2:
					if(initialVal < unitLimitHigh - 9){
						initialVal = initialVal + 10;
					}else{
						initialVal = unitLimitHigh;
					}
					break;
			}
			updateEdit(initialVal);
		}
		
		//Update values on edit text:
		private static void updateEdit(int initvalue) {

			System.out.println("Initial RAW Value " + initvalue);

			//get multiple factor
			Object multiply = ModifyGui.svModify.getSettingsMultiply(valueTag);
			multiply = multiply.toString().replace("*", "");
			//get decimal places from setting
			int dec = ModifyGui.svModify.getSettingsNumberOfDec(valueTag);
			String valOnEditTXT;

			//Add the value based on the multiplier
				if(SettingsVar.isStringInteger(multiply.toString())){
				//multiplier was an int
				int mul2 = Integer.parseInt(multiply.toString());
				// Raw to display units. With an integer multiplier the result has no dot, so the
				// decimal handling below is skipped.
				int val = initvalue * mul2;
				valOnEditTXT = Integer.toString(val);
			}else{
				//there is a decimal place in multiplier
				Double mul = Double.parseDouble(multiply.toString());
				// With raw 253 and *0.1 this gives about 25.3. The double product can carry many
				// digits, which the formatting below rounds.
				double val = initvalue * mul;
				valOnEditTXT = String.valueOf(val);
			}

			//Check if this number has any decimal places
			if (valOnEditTXT.contains(".")){
				//change to show decimal places when it needs it

				System.out.println("contains--- " + valOnEditTXT);
				//get decimal places
				String pattern = "#.";
				// Builds "#." plus one "#" per decimal, so dec 2 gives "#.##".
				int iDec = dec;
				while(iDec > 0) {
					iDec--;
					pattern = pattern + "#";
				}

				DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
				df.setRoundingMode(RoundingMode.HALF_UP);
				int decimalPlacesValueToModify;
				// Counts the digits after the dot, so "25.34" gives 5 - 3 = 2.
				decimalPlacesValueToModify = valOnEditTXT.length() - (valOnEditTXT.indexOf(".") + 1);

				if (decimalPlacesValueToModify == dec) {
					System.out.println("Same number of decimal values " + valOnEditTXT);
				} else {
					if(decimalPlacesValueToModify > dec) {
						//make new value
						double d = Double.parseDouble(valOnEditTXT);
						valOnEditTXT = df.format(d);

						//Test for case 1 for example -54.74, need 54
						if (dec == 0 && valOnEditTXT.contains(".")) {
							// With no decimals allowed, any text from the dot onward is cut off.
							valOnEditTXT = valOnEditTXT.substring(0, valOnEditTXT.indexOf("."));
						}
					}
				}
				//show decimal values based on setting
				int f = valOnEditTXT.length() - (valOnEditTXT.indexOf(".") + 1);
				// Pads to the setting's decimal count, so "25.3" with dec 2 becomes "25.30".
				if (f < dec){
					for (int i = f; i < dec; i++){
						valOnEditTXT = valOnEditTXT + "0";
					}
				}
			}

			System.out.println("ISSUE here--- " + valOnEditTXT);
			//Display Value
			edittext.setText(valOnEditTXT);

		}
		
		//Hide keyboard
		public static void hideKeyboard(Activity context) {
		    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		    View view = context.getCurrentFocus();
		    if (view == null) {
		        // hideSoftInputFromWindow needs a view; a new view stands in when nothing has
		        // focus.
		        view = new View(context);
		    }
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		//Change the Colors
		private void changeRefreshColor (final boolean matches) {
			System.out.println("changeRefreshColor ++");
	    	if(matches) {
	    		NetworkStateReceiver.dv.refreshAnimationForced();
	    	}else{
	    		//Sets icon to Red
				DeviceControlActivity.refreshItem.setIcon(R.drawable.refreshred);
	    		
	    		// The refresh icon stays red for 5 seconds, then turns green again on the UI
	    		// thread.
	    		new Timer().schedule(new TimerTask() {
	    			@Override
	    			public void run() {
	    				runOnUiThread(new Runnable() {
	    					 @Override
	    					 public void run(){
	    						DeviceControlActivity.refreshItem.setIcon(R.drawable.refreshgreen);//Normal (Ready to be pressed again)
	    						NetworkStateReceiver.dv.timerColorThread.onFinish();
	    					    }
	    					});
	    			  }
	    			}, 5000);
	    	}
		}

		public void refreshSignal(){

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// After 1 second the save animation stops and the icon colour reflects
					// matchesCall from the verification.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										//Turn off the Saving
										NetworkStateReceiver.dv.refreshAnimation();
										changeRefreshColor(matchesCall);

									}catch(NullPointerException npe){
										System.out.println("stoping animation NUL ++++");
									}
								}
							});
						}
					}, 1000);
				}
			});
		}

	//disconnection after certain time has passed when user is in modify gui
	CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println("Ticking");
		}

		@Override
		public void onFinish() {
			if (DeviceControlActivity.connector != null) {
				DeviceControlActivity.connector.stop();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		DeviceControlActivity.onModifyActivity = true;

		// runningActivities counts started screens. Only the first start cancels a pending
		// disconnect and reconnects a dropped link.
		if(SharedData.runningActivities == 0){
			if(DeviceControlActivity.connector != null && !DeviceControlActivity.isConnected()){
				System.out.println("it should reconnect here ModifyGui");
				DeviceControlActivity.connector.connect();
				timerDisconnect.cancel();
				Toast.makeText(ModifyGui.this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();
			}else if(DeviceControlActivity.isConnected()){
				timerDisconnect.cancel();
			}
		}
		SharedData.runningActivities++;

	}

	@Override
	public void onStop(){
		DeviceControlActivity.monitorON = true;
		DeviceControlActivity.onModifyActivity = false;
		super.onStop();
		SharedData.freeMemory(); //Clean memory
		SharedData.runningActivities--;
		// When the last screen stops, the link is closed after SharedData.timeToDisconnect ms
		// unless a start cancels it first.
		if(SharedData.runningActivities == 0 && !isChangingConfigurations()){
			if(DeviceControlActivity.connector != null){
				System.out.println("it should disconnect here ModifyGui");
				timerDisconnect.start();
			}
		}
	}
}
