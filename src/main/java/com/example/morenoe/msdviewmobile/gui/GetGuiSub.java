package com.example.morenoe.msdviewmobile.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;
import com.example.morenoe.msdviewmobile.tables.TablesActivity;
import com.example.morenoe.msdviewmobile.variables.ButtonVar;
import com.example.morenoe.msdviewmobile.variables.FindVariables;
import com.example.morenoe.msdviewmobile.variables.LimitVar;
import com.example.morenoe.msdviewmobile.variables.PlotsVar;
import com.example.morenoe.msdviewmobile.variables.SettingsVar;
import com.example.morenoe.msdviewmobile.variables.StoreValues;
import com.example.morenoe.msdviewmobile.variables.TabVar;
import com.example.morenoe.msdviewmobile.variables.TextVar;
import com.example.morenoe.msdviewmobile.variables.UnitVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GetGuiSub extends DeviceControlActivity {

	public static ArrayList<List<String>> simpleTextSubAr = GetGui.simpleTextSubAr;
	public static ArrayList<String> tabsClickedVariables = GetGui.tabsClickedVariables;
	public static Stack<String> gui2UndoSettings;
    public static Stack<String> gui2RedoSettings;

	public ArrayList<String> listOfTabsSub = new ArrayList<String>();
	public ArrayList<String> listOfTabsSubModify = new ArrayList<String>();

	public ListView listOfTabsxSub;
	public static String settingToReplace = "";
	public static String valueToReplace="";
	public static String unitToReplace="";
	public static String unitToMultiply="";
	public static String value="";
	public static int value2=0;
	public static CharSequence infoRefresh="";
	public static String txtRefresh = "";
	public static int arg2Refresh =0;
	public static LinearLayout ll2;
	public static String valueTagResumeSub="";
	ArrayAdapter<String> adapterSub;
	HorizontalScrollView gridContents;
	public static int tabRow= 1;
	public boolean wasClickOnLabel=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);
		setContentView(R.layout.gui_main_sub);

		listOfTabsxSub = (ListView) findViewById(R.id.expandableListViewTabsSub);
		gridContents = (HorizontalScrollView) findViewById(R.id.gridViewTabs);
		Bundle extras = getIntent().getExtras();
		// value and value2 are static, so with no extras they keep the values of the previous
		// instance. A missing "info2" reads as 0.
		if(extras!=null) {
			value = extras.getString("info");
			value2 = extras.getInt("info2");

		}
		createHeaderSubTabsMenu();
		createTabs(value, value2);

		// With no tabs, the settings for value2 are built straight from the index "value2,1".
		if(listOfTabsSub.size()==0){
			System.out.println("GetGui Sub "+listOfTabsSub);

			List<String> screenResult = FindVariables.findIndex(Integer.toString(value2)+","+1);
			try{
				test(screenResult);
			}
			catch(NullPointerException npe){
				connectToExisting(lastDevice);
			}

		}

		adapterSub = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,listOfTabsSub);

		listOfTabsxSub.setAdapter(adapterSub);
		listOfTabsxSub.setOnItemClickListener(tabSelectedSub);

		createButtons();

		// Both stacks are emptied, so undo and redo start out empty on this screen.
		if(ModifyGui.undoSettings!=null)
		{
			ModifyGui.undoSettings.clear();
		}
		if(ModifyGui.redoSettings!=null)
		{
			ModifyGui.redoSettings.clear();
		}
		readingGui = false;
		startedReadingGui = false;
		System.gc();
	}

	private void createHeaderSubTabsMenu() {
		GridLayout grid = new GridLayout(getApplicationContext());

		gridContents.removeAllViews();

		for (int tabNo = 0; tabNo < tabsClickedVariables
				.size(); tabNo++) {
			Button tabButton = new Button(getApplicationContext());
			tabButton
			.setText(tabsClickedVariables.get(tabNo) + "  > ");
			tabButton.setTextColor(Color.LTGRAY);
			// The view id is the crumb's position in tabsClickedVariables.
			tabButton.setId(tabNo); 
			tabButton.setBackgroundColor(Color.TRANSPARENT);

			// the last entry is the current screen and is not clickable
			if (tabNo != tabsClickedVariables
					.size() - 1) {
				tabButton.setOnClickListener(menuTabsClick);
			}
			grid.addView(tabButton);

		}
		gridContents.addView(grid);

		gridContents.setVisibility(View.VISIBLE);


	}


	/**
	 * Fills listOfTabsSub from the rows whose level matches arg2. The list is not cleared first.
	 */
	private void createTabs(String info, int arg2) {
		TabVar tb = new TabVar();

		int _arg = arg2;
		int tabText =1;
		int tabLevel =0;
		String indexMFF3 = "R"+Integer.toString(tabText+arg2);


		if(simpleTextSubAr.size()!=0){
			for(int i =0; i<simpleTextSubAr.size();i++){
				// Only the first character of the level field is compared. A value2 of 10 or more
				// can never match this branch.
				if(simpleTextSubAr.get(i).get(tabLevel).substring(0,1).equals(Integer.toString(_arg))){
					// Rows without '@' end the method after the first match. Rows with '@' do not
					// return, so several matching '@' rows all add their tabs.
					if(!simpleTextSubAr.get(i).get(tabText).contains("@" ))
					{

						if(simpleTextSubAr.get(i).get(tabText).contains(","))
						{
							String [] pngs = simpleTextSubAr.get(i).get(tabText).toString().split(",");

							for(String item : pngs){

								listOfTabsSub.add(item);
							}
							return;
						}
						else{
							String tabx= simpleTextSubAr.get(i).get(tabText).toString();
							tabx = GetGui.removeChars(tabx);

							listOfTabsSub.add(tabx);
							return;
						}
					}
					else// has @
					{
				
						String atTxt = simpleTextSubAr.get(i).get(tabText).replace("@", "");

						ArrayList<String> tabs = TextVar.getText(atTxt);
						for(int t =0; t<tabs.size();t++){
							if(tabs.get(t).contains(",")){
							String [] namesList = tabs.get(t).split(",");
							for(String name: namesList){
								name = GetGui.removeChars(name);
								listOfTabsSub.add(name);
								}
							}
							else{
								String tabx= GetGui.removeChars(tabs.get(t));
								listOfTabsSub.add(tabx);
							}

						}
						
					}

				} 
				else if(simpleTextSubAr.get(i).get(tabLevel).length() >1
						&& simpleTextSubAr.get(i).get(tabLevel).substring(0,2).equals(indexMFF3))
				{
					if(simpleTextSubAr.get(i).get(tabText).contains(","))
					{
						String [] pngs = simpleTextSubAr.get(i).get(tabText).toString().split(",");

						for(String item : pngs){

							listOfTabsSub.add(tb.getTextMFF3(item));
						}
						return;

					}
					else{
						String tabx= simpleTextSubAr.get(i).get(tabText).toString();
						tabx = GetGui.removeChars(tabx);

						listOfTabsSub.add(tabx);

						return;
					}
				}
			}



		}

	}

	View.OnClickListener menuTabsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button button = (Button) v;
			Intent myIntent;
			String buttonText = button.getText().toString();
			int buttonId = button.getId();
			// HOME clears the whole breadcrumb, opens GetGui and finishes this screen.
			if (buttonText.contains("HOME")) {
				myIntent = new Intent(GetGuiSub.this,
						GetGui.class);
				tabsClickedVariables.clear();
				startActivity(myIntent);
				finish();



			} else {
				System.out.println("GO TO == "+ v + " - "+ buttonText);
				try{
					// Any other crumb steps back exactly one level, whichever one was tapped.
					if(GetGui.tabsClickedVariables.size() >0){
						GetGui.tabsClickedVariables.remove(GetGui.tabsClickedVariables.size()-1);}
				}catch(Exception ex){System.out.println(ex);}


				createHeaderSubTabsMenu();
				LinearLayout ll = (LinearLayout) findViewById(R.id.homeSubTabs);
				ll.setVisibility(View.GONE);
				listOfTabsxSub.setVisibility(View.VISIBLE);
				ll = (LinearLayout) findViewById(R.id.homeSubTabs);
				ll.removeAllViews();




			}

		}

	};



	private final AdapterView.OnItemClickListener tabSelectedSub = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, android.view.View view, int position,
				long id) {
			System.out.println("On Click Tabs Begin GetGuiSub "+position+" "+id);

			CharSequence info = ((TextView) view).getText();

			if (info != null) {
				System.out.println("INFO = "+ info+" tab index "+position+" View "+view+" arg 3  "+id+" tag "+view.getTag());
				System.out.println("GG1 create Screen -- simpleTextSubAr "+simpleTextSubAr);
				// The crumb is pushed before createScreen, so the header rebuilt there already
				// shows it.
				tabsClickedVariables.add(info.toString());

				String valueLabel="";
				createScreen(info,position, valueLabel,"");

			}

		}

	};

	private void createScreen(CharSequence info,
			int arg2, String valueLabel, String tag) {
		TabVar tb = new TabVar();
		System.out.println("GG1 create Screen --"+info+" "+arg2+" TAG "+tag +" value label "+valueLabel+" simpleTextSubAr "+simpleTextSubAr);
		listOfTabsSubModify.clear();
		// ref is the 1-based position of the tapped item. Example: value2=3 and position 0 give
		// the index "3,1" for '@' rows.
		int ref= 1+arg2;
		int tabText =1;
		int tabLevel =0;
		int labelIds=0;
		String valueReferenceMFF3="";
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ll2 = (LinearLayout) findViewById(R.id.homeSubTabs);
		ll2.setOrientation(LinearLayout.VERTICAL);
		List<String> screenResult;
		String buttonText = (String) info;
		// If no row matches, screenResult stays this empty list, and the tap opens ModifyGui.
		screenResult = new ArrayList<String>();

		String indexes ="";
		String indexMFF3 = "R";
		for(int i =0; i<simpleTextSubAr.size();i++){

			if(simpleTextSubAr.get(i).get(tabText).contains("@") 
					&& simpleTextSubAr.get(i).get(tabLevel).contains(String.valueOf(value2))){
					String tabNumber = value2+","+ref;
					screenResult = FindVariables.findIndex(tabNumber);
					System.out.println("GG1 INDEZES "+indexes+" why a for "+simpleTextSubAr+" sr "+screenResult );
					if(screenResult!=null){
						break;
					}

			} 
			if(simpleTextSubAr.get(i).get(tabText).contains(buttonText)){
					// The last character of the level field is swapped for ref. Example: level
					// "3,2" tapped at position 1 gives "3," plus 2, which is "3,2". This assumes
					// the last part of the level is a single character.
					indexes = simpleTextSubAr.get(i).get(tabLevel).substring(0,simpleTextSubAr.get(i).get(tabLevel).length()-1);
					
					indexes = indexes+ref;
					screenResult = FindVariables.findIndex(indexes);
					if(screenResult!=null){break;}
			

			}else if(simpleTextSubAr.get(i).get(tabText).contains(indexMFF3+71)){
				indexes = simpleTextSubAr.get(i).get(tabLevel).substring(0,simpleTextSubAr.get(i).get(tabLevel).length()-1);
				
				indexes = indexes+ref;
				screenResult = FindVariables.findIndex(indexes);
				System.out.println("contains R71 INDEZES "+indexes+" why a for "+simpleTextSubAr+" sr "+screenResult );
				valueReferenceMFF3 = indexMFF3 +71;
				if(screenResult!=null){break;}

			}

		}

	// A null result means there is another level of tabs, so GetGuiSub2 is opened.
	if(screenResult==null){
			System.out.println("goToSubSub "+screenResult);
			Intent goToSubSub = new Intent(GetGuiSub.this, GetGuiSub2.class);



			goToSubSub.putExtra("info", buttonText);
			goToSubSub.putExtra("info2", indexes);
			// info3 is sent as an int (ref) or as a String, so the receiving screen has to read
			// either type.
			if(valueReferenceMFF3.equals(""))
			{goToSubSub.putExtra("info3", ref);}
			else{
				goToSubSub.putExtra("info3", valueReferenceMFF3);
				
			}
			startActivity(goToSubSub);

		}
		else if(screenResult.size()==0){
			Intent myIntent = new Intent(GetGuiSub.this, ModifyGui.class);

			myIntent.putExtra("info", buttonText);
			myIntent.putExtra("info2", arg2);
			myIntent.putExtra("info3", valueLabel);
			myIntent.putExtra("info4", tag);
			valueTagResumeSub = tag;
			startActivity(myIntent);


		}


		else{
			System.out.println("Need to do something here");
			// In a non-empty result, entry 2 chooses the view: 'P' for a plot, 'T' for a table,
			// anything else for a settings list taken from entry 3.
			if(screenResult.get(2).toString().charAt(0)=='P'){
				// it is a plot
				String settingsVarPlot = screenResult.get(2);
				String mainPlotSend="";
				
				String mainPlot = "";
				int mainPlotIndex = screenResult.get(2).toString().indexOf(",");
				String plotActivePoisition = "";
				if(mainPlotIndex !=-1){
					// mainPlot is the text before the first comma. With no comma it stays "", no
					// part of the split equals it, and every plot goes through the non-main
					// branch.
					mainPlot = settingsVarPlot.substring(0,mainPlotIndex);
				} 
				String [] commasPlot = settingsVarPlot.split(",");

				for (String svPlot : commasPlot){
					if(GetGui.containsVar(svPlot)){

						String prefixPlot = FindVariables.getVarType(svPlot);
							String lb="";

							switch(prefixPlot)
							{
							case "S":
							{
								lb  = String.valueOf(SettingsVar.getText(svPlot));
								GetGui.removeChars(lb).equals("Active");
								break;
							}
							case "T":
							{
								ArrayList<String> tb1 = TextVar.getText(svPlot);
								lb = String.valueOf(tb1);
								break;
							}
							case "M":
							{
								lb = String.valueOf(ButtonVar.getText(svPlot));
								break;
							}
							case "P":
							{
								System.out.println("IT is a plot for "+svPlot+" - "+prefixPlot+" main "+mainPlot
										+" whole "+settingsVarPlot+" screenResult "+ screenResult);
								PlotsVar pv = new PlotsVar();
								if(svPlot.equals(mainPlot))
								{
									mainPlotSend = svPlot;
								
									plotActivePoisition = (String) PlotsVar.getPlotVariables(svPlot).get(1);
									
									pv.getTraces(svPlot);
									String plotActiveLimits;
									plotActiveLimits = (String) PlotsVar.getPlotVariables(svPlot).get(3);
							
									System.out.println(" IF PLOT"+plotActivePoisition+" plotActiveLimits "+plotActiveLimits);
									int commaIndex =0;
									PlotsVar.yMultiplyBy=null;
									PlotsVar.xMultiplyBy =null;

									if(plotActiveLimits.contains(",")){
										commaIndex =0;
										String [] commasPlotLimit = plotActiveLimits.split(",");
										for (String commaLimitPlot : commasPlotLimit)
										{

											// 0 is for x
											if(commaIndex==0){
												ArrayList<String>xLimits = LimitVar.getText(commaLimitPlot);


												if(UnitVar.getMultiplyby(xLimits.get(1)) instanceof Integer){
													int multby = (int) UnitVar.getMultiplyby(xLimits.get(1));
													PlotsVar.xMultiplyBy = (double) multby;}
												else{
													PlotsVar.xMultiplyBy = (Double) UnitVar.getMultiplyby(xLimits.get(1));
												}
												pv.setXNumberOfDecimals(svPlot, xLimits.get(1));
												PlotsVar.setXAxisLimits(pv.getPlotXlimit(svPlot));


											}
											else{
												//Y
												ArrayList<String>yLimits = LimitVar.getText(commaLimitPlot);
												if(UnitVar.getMultiplyby(yLimits.get(1)) instanceof Integer){
													int multby = (int) UnitVar.getMultiplyby(yLimits.get(1));
													PlotsVar.yMultiplyBy = (double) multby;}
												else{
													PlotsVar.yMultiplyBy = (Double) UnitVar.getMultiplyby(yLimits.get(1));
												}
												PlotsVar.setYAxisLimits (pv.getPlotYlimit(svPlot));
												pv.setYNumberOfDecimals(svPlot, yLimits.get(1));


											}



											commaIndex++;
										}

									}else {
										System.out.println("Limit Else "+ LimitVar.getTextLimits(plotActiveLimits));
									}

									PlotsVar.getPlotByteSize(plotActiveLimits);
								
									List<String> plotStrings = new ArrayList<String>();
									String poss = "";
									String previousIndex = "";

									for(int i =0; i<PlotsVar.guiPlotsValues.size(); i++){
										poss = PlotsVar.guiPlotsValues.get(i).get(2);
										// Only back-to-back repeats of the same leading index are
										// skipped. The same index further down is added again.
										// Each poss must contain a comma, or substring throws.
										if(poss.substring(0,poss.indexOf(",")).equals(previousIndex))
										{//to prevent repeating same index since there's more than one trace
											System.out.println("Equal "+poss.substring(0,poss.indexOf(","))+ " -- "+previousIndex);
										}
										else{

											plotStrings.add(PlotsVar.getPlotDotPositions(svPlot, poss.substring(0,poss.indexOf(",")),null));

										}

										previousIndex = poss.substring(0,poss.indexOf(","));
									}



									// This is called once before the per-trace grid calls, which
									// take the trace's position in plotStrings as their index.
									PlotsVar.checkGetPlotTraceGrid();

									for(int i=0; i<plotStrings.size();i++){
										PlotsVar.getPlotTraceGrid(plotStrings.get(i),i);

									}

									PlotsVar.getPlotReferenceLine(svPlot);

								}else {
								
									plotActivePoisition = pv.getPlotActivePosition(svPlot);
									pv.getTraces(svPlot);
								String	plotActiveLimits;
									
									try{
								plotActiveLimits = (String) PlotsVar.getPlotVariables(svPlot).get(3);
									}catch(Exception ex){plotActiveLimits = pv.getPlotActiveVariables(svPlot);}
									mainPlotSend = svPlot;
									// The multipliers are static and shared. They are reset here
									// so values left from an earlier plot do not carry over when a
									// limit part is missing.
									PlotsVar.yMultiplyBy=null;
									PlotsVar.xMultiplyBy =null;
									if(plotActiveLimits.contains(",")){
										int commaIndex=0;
										String [] commasPlotLimit = plotActiveLimits.split(",");
										for (String commaLimitPlot : commasPlotLimit)
										{

											// 0 is for x
											if(commaIndex==0){
												ArrayList<String>xLimits = LimitVar.getText(commaLimitPlot);

												// UnitVar may return an Integer or a Double. An
												// Integer is widened, because the field is a Double
												// and a direct cast would throw.
												if(UnitVar.getMultiplyby(xLimits.get(0)) instanceof Integer){
													int multby = (int) UnitVar.getMultiplyby(xLimits.get(0));
													PlotsVar.xMultiplyBy = (double) multby;}
												else{
													PlotsVar.xMultiplyBy = (Double) UnitVar.getMultiplyby(xLimits.get(0));
												}
												pv.setXNumberOfDecimals(svPlot, xLimits.get(0));
												PlotsVar.setXAxisLimits(pv.getPlotXlimit(svPlot));


											}
											else{
												//Y
												ArrayList<String>yLimits = LimitVar.getText(commaLimitPlot);
												if(UnitVar.getMultiplyby(yLimits.get(0)) instanceof Integer){
													int multby = (int) UnitVar.getMultiplyby(yLimits.get(0));
													PlotsVar.yMultiplyBy = (double) multby;}
												else{
													PlotsVar.yMultiplyBy = (Double) UnitVar.getMultiplyby(yLimits.get(0));
												}
											
												PlotsVar.setYAxisLimits (pv.getPlotYlimit(svPlot));
												pv.setYNumberOfDecimals(svPlot, yLimits.get(0));


											}

											commaIndex++;
										}

									}
									PlotsVar.getPlotByteSize(plotActiveLimits);
									// This break leaves the switch, so the outer break below is
									// reached only on the main-plot path.
									break;
								}
								
								break;
							}


							default:
								break;


							}




					}
				}

				Intent intentPlot = new Intent(GetGuiSub.this, PlotsActivity.class);


				intentPlot.putExtra("info",plotActivePoisition);
				intentPlot.putExtra("info2", mainPlotSend);
				intentPlot.putExtra("infoActivity", "GetGuiSub");
				startActivity(intentPlot);
			}// end if is a plot
			else if(screenResult.get(2).toString().charAt(0)=='T'){
				String tableVar = screenResult.get(2);
				System.out.println("IT IS A TABLE "+tableVar);
				
				Intent table = new Intent(GetGuiSub.this, TablesActivity.class);
				
				table.putExtra("info", tableVar);
				table.putExtra("infoActivity", "GetGuiSub");
				startActivity(table);
				
			} else{

				String settingsVar = screenResult.get(3);

				String [] commas = settingsVar.split(",");
				SettingsVar settingsV = new SettingsVar();

				for (String sv : commas){
					if(sv.equals("")){
						System.out.println("IT IS AN EMPTY SETTING");
					}
					else{
						System.out.println("Commas "+commas+ " settingsVar "+settingsVar+" SV "+sv);



						String btnContent = settingsV.getSettingsText(sv);
						System.out.println("BTNContent = "+sv +" = "+btnContent+" From Settings "+settingsV.getSettingsText(sv) +" test "+settingsV.getSettingsValue("S73"));

						Button txt = new Button(this);
						txt.setText(btnContent);

						txt.setBackgroundColor(Color.TRANSPARENT);
						txt.setTextColor(Color.WHITE);

						Display display = getWindowManager().getDefaultDisplay(); 
						int width = display.getWidth();
						txt.setWidth(width);
						txt.setGravity(Gravity.BOTTOM);
						txt.setPadding(20, 0, 0, 0);
						txt.setTag(sv);
						txt.setLayoutParams(lp);

						txt.setOnClickListener(modifyValues);

						TextView labelValue = new TextView(this);
						labelValue.setTextSize(20);
						labelValue.setId(labelIds);
						labelValue.setTag(sv);


						labelValue.setTextColor(Color.LTGRAY);
						labelValue.setGravity(Gravity.LEFT);

						labelValue.setPadding(40, 0, 0, 10);
						labelValue.setBackgroundResource(R.drawable.textlines);


						try{

							labelValue.setText(GetGuiLabels.getUnitValue(sv).toString());

							// labelIds goes up only when the label text was set, so ids stay
							// consecutive across failures.
							labelIds++;
						}
						catch(Exception ex){
							System.out.println("Label Value "+ex);
							labelValue.setText("labelValue exception");

						}
						List<String>ltxt = FindVariables.findVar(btnContent);
						System.out.println("LTXT "+ ltxt +"sv "+sv);
						List<String>ltxt2;
						String lb2;
						Object ml;
						String replacedMultiplyby;
						String tryingX;
						// When the variable field contains "[", the setting is looked up by its
						// own id, otherwise by that field.
						if(ltxt.get(1).contains("[")){
							ltxt2 = StoreValues.getValue(sv);
							lb2 = settingsV.getSettingsValue(sv);
							ml = settingsV.getSettingsMultiply(sv);
							settingsV.getSettingsNumberOfDec(sv);
							tryingX = settingsV.getSettingsLabel(sv);
							
						}else{
							ltxt2 = StoreValues.getValue(ltxt.get(1));
							lb2 = settingsV.getSettingsValue(ltxt.get(1));
							ml = settingsV.getSettingsMultiply(ltxt.get(1));
							settingsV.getSettingsNumberOfDec(ltxt.get(1));
							tryingX = settingsV.getSettingsLabel(ltxt.get(1));
							
						}
						System.out.println("LTXT2 "+ ltxt2);
						int intValue=0;
						Double mulValue = null;


						replacedMultiplyby = ml.toString().replace("*", "");
						
						boolean isSelectLabel=false;
						
						// For a Select label the numeric text is not written, so the label keeps
						// the text from GetGuiLabels.
						if(tryingX.equals("Select")){
							isSelectLabel=true;
							System.out.println("select GGS");

						}

						if(SettingsVar.isStringInteger(replacedMultiplyby.toString())){
							intValue = Integer.parseInt(replacedMultiplyby.toString());

						}else{
							mulValue = Double.parseDouble(replacedMultiplyby.toString());	

						}

						int lb = 0;
						// A value that is not hex also keeps the GetGuiLabels text.
						if(StoreValues.checkIsHex(lb2)){

							lb = StoreValues.transformToDec(lb2);
									System.out.println("UnitVar.getUnitTypeText(settingsListMain.get(c)) "+mulValue+ " 2 "+intValue+" --ltxt2 "+ltxt2+ " lb "+lb);

									Double xVal=0.0;
									if(!isSelectLabel){
										
									if(mulValue!=null){
										xVal = lb * mulValue;
										System.out.println("xvalD = "+xVal + " "+ tryingX);
										labelValue.setText(Double.toString(xVal)+" "+tryingX);

									}else{
										int xValD = lb * intValue;
										System.out.println("xvalD = "+xValD+ " "+ tryingX);
										labelValue.setText(Integer.toString(xValD)+" "+tryingX);
									}
									}


							}
						labelValue.setOnClickListener(modifyValues);

						// The button and its label are added as a pair in this order and carry the
						// same tag. onResume, onRefreshingData, onColorChange and modifyValues all
						// depend on that pairing and on the label coming straight after its
						// button.
						ll2.addView(txt);
						ll2.addView(labelValue);

					




					}





				}

			}





			ll2.setVisibility(View.VISIBLE);
			listOfTabsxSub.setVisibility(View.GONE);
			HorizontalScrollView gridContents = (HorizontalScrollView) findViewById(R.id.gridViewTabs);
			gridContents.removeAllViews();
			GridLayout grid = new GridLayout(
					getApplicationContext());

			// Unlike createHeaderSubTabsMenu, every crumb here gets the click listener, including
			// the current one.
			for (int i = 0; i < tabsClickedVariables
					.size(); i++) {
				Button b = new Button(
						getApplicationContext());
				b.setText(tabsClickedVariables.get(i)
						+ "  > ");
				b.setTextColor(Color.LTGRAY);

				b.setBackgroundColor(Color.TRANSPARENT);
				b.setId(i);
				b.setOnClickListener(menuTabsClick);

				grid.addView(b);

			}
			gridContents.addView(grid);

			gridContents.setVisibility(View.VISIBLE);



		}

	}

	View.OnClickListener modifyValues = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btnx= new Button(getApplicationContext());
			String buttonText;
			int buttonId;
			System.out.println("Compare Tags "+ v.getTag());
			// The Button check must come first, because a Button is also a TextView. A label tap
			// looks up the button with the same tag. If none is found, btnx stays a new empty
			// Button.
			if(v instanceof Button){
				btnx = (Button) v;
				wasClickOnLabel = true;
			}
			else if(v instanceof TextView){
				// a value label was clicked, find the button with the same tag
				for (int i=0; i<ll2.getChildCount();i++){

					try{
						if(ll2.getChildAt(i).getTag().toString().equals(v.getTag().toString()))
						{if(ll2.getChildAt(i) instanceof Button){
							btnx = (Button) ll2.getChildAt(i);
							break;
						}
						}
					}catch(Exception ex){System.out.println(ex);}


				}

				wasClickOnLabel = false;
			}
			buttonText = btnx.getText().toString();
			buttonId = btnx.getId();
			System.out.println("VIEW Mofify Values = " +v+" - "+buttonText +" "+ buttonId+" "+v.getTag().toString());

			String valueLabel="";

			// Setting buttons are never given an id, so buttonId is View.NO_ID (-1) here, and
			// createScreen works out ref as 0.
			createScreen(buttonText, buttonId, valueLabel, v.getTag().toString());



		}

	};

	@Override
	public void onBackPressed() {      


		LinearLayout llalertsLinearLayout = (LinearLayout) findViewById(R.id.alertsLinearLayout);

		// While the alerts panel is visible, back only hides it.
		if(llalertsLinearLayout.getVisibility()==View.VISIBLE)
		{
			llalertsLinearLayout.setVisibility(View.GONE);

			return; 
		}

		// From the tab list, back clears the breadcrumb and leaves the screen.
		if(listOfTabsxSub.getVisibility() == View.VISIBLE)
		{
			GetGui.tabsClickedVariables.clear();

			super.onBackPressed();
		}

		else{
			// From a settings view, back drops one crumb, clears the undo history, shows the tab
			// list again and removes the setting views.
			if(GetGui.tabsClickedVariables.size() >0){
				GetGui.tabsClickedVariables.remove(GetGui.tabsClickedVariables.size()-1);}

			if(ModifyGui.undoSettings!=null)
			{
				ModifyGui.undoSettings.clear();
				ModifyGui.redoSettings.clear();
				undoing.setIcon(R.drawable.undogray);
				redoing.setIcon(R.drawable.redogray);
			}
			refreshAnimationForced();
			createHeaderSubTabsMenu();

			LinearLayout ll = (LinearLayout) findViewById(R.id.homeSubTabs);
			ll.setVisibility(View.GONE);
			listOfTabsxSub.setVisibility(View.VISIBLE);
			ll = (LinearLayout) findViewById(R.id.homeSubTabs);

			ll.removeAllViews();



		}




	}


	@Override
	public void onResume(){
		synchronized (this) {
			super.onResume();
			System.out.println("RESUME GG2");

			// The handler is reused and pointed at this instance, so responses reach the visible
			// screen.
			if(mHandler==null)
			{mHandler = new BluetoothResponseHandler(this);
			}
			else
			{mHandler.setTarget(this);
			}

			monitorON=true;
			SettingsVar svRefresh = new SettingsVar();
			String vtp = "";
			String unitType = unitToReplace;
			if(SharedData.comingFromModify)
			{
				try {
					// This pause blocks the UI thread. The flag is reset, so it happens once each
					// time the flag is set.
					Thread.sleep(200);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SharedData.comingFromModify=false;
			}

			// With nothing changed, the only work left is stepping back out of a plot or table
			// view. The label refresh below is skipped.
			if(!ModifyGui.wereValuesChanged)
			{
				if(comingFromPlot)
				{
					onBackPressed();
					comingFromPlot=false;
				}
				if(TablesActivity.comingFromTable)
				{
					onBackPressed();
					TablesActivity.comingFromTable=false;
				}
				return;
			}

			// These flags are cleared after the step back, so a later resume does not step back
			// again.
			if(comingFromPlot)
			{
				onBackPressed();
				comingFromPlot=false;
			}
			if(TablesActivity.comingFromTable)
			{
				onBackPressed();
				TablesActivity.comingFromTable=false;
			}

			Double mulValue = null;
			int intValue=0;
			int lb = 0;
			try{
				String labelValue = svRefresh.getSettingsValue(valueTagResumeSub);
				Object labelMultiply = svRefresh.getSettingsMultiply(valueTagResumeSub);
				labelMultiply = labelMultiply.toString().replace("*", "");
				int nDecPoints = svRefresh.getSettingsNumberOfDec(valueTagResumeSub);
				svRefresh.getSettingsLabel(valueTagResumeSub);
				String widget = svRefresh.getSettingsWidgetType(valueTagResumeSub);
				if(StoreValues.checkIsHex(labelValue)){
					lb = StoreValues.transformToDec(labelValue);
				}
				else{
					vtp = labelValue;
				}

				// The multiplier has its '*' removed. An integer string gives an int product,
				// anything else a double. Example: hex value 1A is 26, and "*0.1" gives
				// Double.toString(2.6000000000000005). The decimal fitting then trims that to the
				// configured places. The int product lb*intValue wraps silently once it goes past
				// the int range.
				if(SettingsVar.isStringInteger(labelMultiply.toString())){
					intValue = Integer.parseInt(labelMultiply.toString());
				}else{
					mulValue = Double.parseDouble(labelMultiply.toString());
				}

				if(vtp.equals(""))
				{
					if(mulValue!=null){
						vtp = Double.toString(mulValue * lb);
					}else{
						vtp = Integer.toString(intValue*lb);
					}
				}

				// fit the value to the configured number of decimals
				if(vtp.contains("."))
				{int positionIndexPoint = vtp.length() -
						(vtp.indexOf(".")+1);
				// Example: vtp "12.5" with nDecPoints 3 gives 4-(2+1)=1 digit, so it is padded to
				// "12.500". "3.14159" with 2 gives 5 digits, so it is cut to substring(0,4), which
				// is "3.14". Digits are cut off, not rounded. A value with no '.' is left as it
				// is.
				if(positionIndexPoint>nDecPoints)
				{
					vtp= vtp.substring(0, vtp.indexOf(".")+1+nDecPoints);
				}else if (positionIndexPoint<nDecPoints)
				{
					for(int n = positionIndexPoint; n<nDecPoints; n++)
						vtp+="0";
				}
				}

				// combo boxes show the replaced value without unit
				if(widget.contains("C"))
				{
					vtp = valueToReplace;
					unitType = "";
				}
			}catch(NullPointerException ex){
				// no setting stored for this tag, keep what was computed so far
			}

			LinearLayout ll1 = (LinearLayout) findViewById(R.id.homeSubTabs);
			for(int i=0; i<ll1.getChildCount(); i++)
			{
				try{
					// The first child with a matching tag is the button, because it was added
					// before its label. That is why getChildAt(i+1) is the label. If the tagged
					// child is the last one, the lookup throws and the catch below logs it.
					if(ll1.getChildAt(i).getTag().toString().equals(settingToReplace))
					{
						if(ll1.getChildAt(i) instanceof TextView)
						{
							// the value label follows its button
							TextView myAwesomeTextView = (TextView) ll1.getChildAt(i+1);
							myAwesomeTextView.setText(vtp+" "+unitType);
							break;
						}
						else if(ll1.getChildAt(i) instanceof Spinner)
						{
							Spinner sp = (Spinner) ll1.getChildAt(i);
						}
					}
				}catch(Exception ex){
					System.out.println("Exception on GetGuiSub Resume,"+ex);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("OnStart GetGui "+SharedData.runningActivities+" GetGui");
		// The counter is shared by the activities. A count of 0 before the increment means none
		// were started, so this is where a pending disconnect is cancelled and the connection is
		// resumed.
		if (SharedData.runningActivities == 0) {

			if(connector!=null && !isConnected()){
				System.out.println("it should reconnect here GetGuiSub");

				connector.connect();
				timerDisconnect.cancel();
				getSupportActionBar().setSubtitle("Searching...");
				Toast.makeText(GetGuiSub.this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();

			}
			else if(isConnected()){timerDisconnect.cancel();}
		}

		SharedData.runningActivities++;

	}

	@Override
	public void onStop() {
		super.onStop();


		SharedData.freeMemory();
		SharedData.runningActivities--;
		// Only when the last started activity stops does the countdown to disconnect begin, and
		// not while the screen is recreated or a file is loading.
		if (SharedData.runningActivities == 0 && !isChangingConfigurations()) {
			if(!loadingFile){
				if(connector!=null){
					System.out.println("it should disconnect here GetGuiSub");
					isInBackground = true;
					timerDisconnect.start();
				}
			}
		}

	}

	/**
	 * Ticks once a second. When the countdown ends, the connector is stopped unless onStart
	 * cancelled it first.
	 */
	CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println("Ticking");
		}

		@Override
		public void onFinish() {
			isInBackground = true;

			if (connector != null)
				connector.stop();
		}
	};

	public static void onRefreshingData() {

		int lb = 0;

		final SettingsVar sv = new SettingsVar();

		if (ll2 != null) {
			for (int i = 0; i < ll2.getChildCount(); i++) {

				try {
					// Button is a subclass of TextView, so this test lets both the setting buttons
					// and their value labels through. Only the index parity below tells them
					// apart.
					if (!(ll2.getChildAt(i) instanceof TextView)) {
						if (ll2.getChildAt(i) instanceof Spinner) {
							Spinner sp = (Spinner) ll2.getChildAt(i);
						}
						continue;
					}
					TextView txChild = (TextView) ll2.getChildAt(i);
					String value = txChild.getTag().toString();
					int nDecPoints = sv.getSettingsNumberOfDec(value);

					String labelValue = sv.getSettingsValue(value);
					Object labelMultiply = sv.getSettingsMultiply(value);
					labelMultiply = labelMultiply.toString().replace("*", "");
					Double mulValue = null;
					int intValue=0;
					if(StoreValues.checkIsHex(labelValue)){
					lb = StoreValues.transformToDec(labelValue);
					}else lb = 0;

					// Same int-or-double choice as in onResume: the result is an integer string or
					// a Double.toString string, and the decimal fitting below acts only on the
					// latter.
					if(SettingsVar.isStringInteger(labelMultiply.toString())){
						intValue = Integer.parseInt(labelMultiply.toString());

					}else{
						mulValue = Double.parseDouble(labelMultiply.toString());	

					}

					String vtp;
					if(mulValue!=null)
					{
						double lbd = (double) lb;
						lbd*=mulValue;
						
						vtp = Double.toString(lbd);
					}else 
						vtp = Integer.toString(intValue*lb);
					
					if(vtp.contains("."))
					{int positionIndexPoint = vtp.length() -
							(vtp.indexOf(".")+1);
					if(positionIndexPoint>nDecPoints)
					{
						vtp= vtp.substring(0, vtp.indexOf(".")+1+nDecPoints);
					}else if (positionIndexPoint<nDecPoints)
					{
						for(int n = positionIndexPoint; n<nDecPoints; n++)
							vtp+="0";
					}
				
					}

					final String finalVtp = vtp;
					final String finalValue = value;
					final int finalLb = lb;
					// children alternate between button and value label
					if ((i & 1) == 0) {
						System.out.println("Even");
					}else
					{
						final TextView myAwesomeTextView= (TextView) ll2.getChildAt(i);
						System.out.println("Odd "+myAwesomeTextView.getText()+" finalValue "+finalValue+" finalVTP "+finalVtp);
						// setText is posted to the main looper, so the label change runs on the UI
						// thread whichever thread calls this method. The post holds final copies
						// of the value and tag.
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								if(sv.getSettingsLabel(finalValue).equals("Select")){
	
									// Select labels show the text for the raw value.
									myAwesomeTextView.setText(sv.getSettingsRightLabelSelect(finalValue, finalLb));
	
								}else
									myAwesomeTextView.setText(finalVtp+" "+sv.getSettingsLabel(finalValue));
							}
						});

					}
				} catch (Exception ex) {
					System.out.println("onRefreshingData Exception, "+ex);
				}
			}
		}

	}
	public static boolean onColorChange(final int colorInput){

		final SettingsVar sv = new SettingsVar();
		if (ll2 != null) {
			for (int i = 0; i < ll2.getChildCount(); i++){

				//if all went well it is only TextView and Spinner
				try{
					
				if(ll2.getChildAt(i) instanceof TextView){
					TextView txChild = (TextView) ll2.getChildAt(i);
					
					String value = txChild.getTag().toString();
					final String finalValue = value;

				
					final TextView myAwesomeTextView;
					// Only odd-index labels whose tag equals variableToChange change colour.
					// Spinners always get the new background.
					if((i & 1) == 0){
				
					}
					else{
						if(txChild.getTag().toString().equals(variableToChange)){
							myAwesomeTextView = (TextView) ll2.getChildAt(i);
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {

									
									if(sv.getSettingsLabel(finalValue).equals("Select")){

										myAwesomeTextView.setTextColor(colorInput);

									}else{
										myAwesomeTextView.setTextColor(colorInput);

									}
								}
							});}	
					}
					
				}
				else if(ll2.getChildAt(i) instanceof Spinner){
					Spinner myAwesomeTextView;
					myAwesomeTextView = (Spinner) ll2.getChildAt(i);
					myAwesomeTextView.setBackgroundColor(colorInput);
					
				}
				}
				catch(Exception ex){System.out.println("Exception on Refreshing data, "+ex);return false;}
			}
		}
		return true;
	}


	public void test(List<String> screenResult){
		// Uses the same layout and pairing as the settings branch of createScreen, but without
		// layout params or label ids.
		ll2 = (LinearLayout) findViewById(R.id.homeSubTabs);
		ll2.setOrientation(LinearLayout.VERTICAL);
		
		// screenResult must hold at least four entries. Entry 3 is a comma-separated list of
		// setting ids, and empty ids are skipped.
		String settingsVar = screenResult.get(3);

		String [] commas = settingsVar.split(",");
		SettingsVar settingsV = new SettingsVar();

		for (String sv : commas){
			if(sv.equals("")){
				System.out.println("IT IS AN EMPTY SETTING");
			}
			else{
				System.out.println("Commas "+commas+ " settingsVar "+settingsVar+" SV "+sv);



				String btnContent = settingsV.getSettingsText(sv);
				System.out.println("BTNContent = "+sv +" = "+btnContent+" From Settings "+settingsV.getSettingsText(sv) +" test "+settingsV.getSettingsValue("S73"));

				Button txt = new Button(this);
				txt.setText(btnContent);

				txt.setBackgroundColor(Color.TRANSPARENT);
				txt.setTextColor(Color.WHITE);

				Display display = getWindowManager().getDefaultDisplay(); 
				int width = display.getWidth();
				txt.setWidth(width);
				txt.setGravity(Gravity.BOTTOM);
				txt.setPadding(20, 0, 0, 0);
				txt.setTag(sv);

				txt.setOnClickListener(modifyValues);

				TextView labelValue = new TextView(this);
				labelValue.setTextSize(20);
				labelValue.setTag(sv);


				labelValue.setTextColor(Color.LTGRAY);
				labelValue.setGravity(Gravity.LEFT);

				labelValue.setPadding(40, 0, 0, 10);
				labelValue.setBackgroundResource(R.drawable.textlines);


				try{
					labelValue.setText(GetGuiLabels.getUnitValue(sv).toString());
				}
				catch(Exception ex){
					System.out.println("Label Value "+ex);
					labelValue.setText("labelValue exception");
				}
				List<String>ltxt = FindVariables.findVar(btnContent);
				System.out.println("LTXT "+ ltxt +"sv "+sv);
				List<String>ltxt2;
				String lb2;
				Object ml;
				String replacedMultiplyby;
				String tryingX;
				if(ltxt.get(1).contains("[")){
					ltxt2 = StoreValues.getValue(sv);
					lb2 = settingsV.getSettingsValue(sv);
					ml = settingsV.getSettingsMultiply(sv);
					settingsV.getSettingsNumberOfDec(sv);
					tryingX = settingsV.getSettingsLabel(sv);
					
				}else{
					ltxt2 = StoreValues.getValue(ltxt.get(1));
					lb2 = settingsV.getSettingsValue(ltxt.get(1));
					ml = settingsV.getSettingsMultiply(ltxt.get(1));
					settingsV.getSettingsNumberOfDec(ltxt.get(1));
					tryingX = settingsV.getSettingsLabel(ltxt.get(1));
					
				}
				System.out.println("LTXT2 "+ ltxt2);
				int intValue=0;
				Double mulValue = null;


				replacedMultiplyby = ml.toString().replace("*", "");
				boolean isSelectLabel=false;
				
				if(tryingX.equals("Select")){
					isSelectLabel=true;
					System.out.println("select GGS");

				}

				if(SettingsVar.isStringInteger(replacedMultiplyby.toString())){
					intValue = Integer.parseInt(replacedMultiplyby.toString());

				}else{
					mulValue = Double.parseDouble(replacedMultiplyby.toString());	

				}

				int lb = 0;
				if(StoreValues.checkIsHex(lb2)){

					lb = StoreValues.transformToDec(lb2);
									System.out.println("UnitVar.getUnitTypeText(settingsListMain.get(c)) "+mulValue+ " 2 "+intValue+" --ltxt2 "+ltxt2+ " lb "+lb);

									Double xVal=0.0;
									if(!isSelectLabel){
										
									if(mulValue!=null){
										xVal = lb * mulValue;
										System.out.println("xvalD = "+xVal + " "+ tryingX);
										labelValue.setText(Double.toString(xVal)+" "+tryingX);

									}else{
										int xValD = lb * intValue;
										System.out.println("xvalD = "+xValD+ " "+ tryingX);
										labelValue.setText(Integer.toString(xValD)+" "+tryingX);
									}
									}


							}
						labelValue.setOnClickListener(modifyValues);

						// Same pairing as in createScreen: button first, then the label with the
						// same tag.
						ll2.addView(txt);
						ll2.addView(labelValue);
						ll2.setVisibility(View.VISIBLE);
					}
				}

			}
	@Override
	public synchronized void onPause() {
		super.onPause();
		System.out.println("PAUSE GG ");
	}

}
