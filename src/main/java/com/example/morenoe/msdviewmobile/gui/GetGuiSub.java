/*
 * This is an Android screen for one level of a nested settings menu for a connected device.
 * onCreate reads a tab name and index from the intent and builds a breadcrumb row from the shared
 * tabsClickedVariables list. It then fills a list from the rows of simpleTextSubAr. Tapping an
 * item runs createScreen, which looks up an index through FindVariables and then does one of four
 * things: opens a deeper level in GetGuiSub2, opens the ModifyGui editor, opens a plot or a table,
 * or fills settingsLayout with button and value-label pairs. settingsLayout is static, so the
 * static onRefreshingData and onColorChange can update the labels; both rely on the children
 * alternating button then label. onStart and onStop keep a shared count of running activities,
 * which starts or cancels a disconnect countdown.
 */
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

/**
 * Extends DeviceControlActivity and uses fields and methods that class provides, such as
 * lastDevice, connector, mHandler, the undoing and redoing menu items, loadingFile and the
 * readingGui flags.
 */
public class GetGuiSub extends DeviceControlActivity {

	/**
	 * Both lists are bound to GetGui's fields when this class loads, so they name the same list
	 * objects as GetGui as long as those fields are not reassigned. A crumb added here is seen
	 * through GetGui.tabsClickedVariables too.
	 */
	public static ArrayList<List<String>> simpleTextSubAr = GetGui.simpleTextSubAr;
	public static ArrayList<String> tabsClickedVariables = GetGui.tabsClickedVariables;
	public static Stack<String> gui2UndoSettings;
    public static Stack<String> gui2RedoSettings;

	/**
	 * Backing list of adapterSub. createTabs fills it before the adapter is built in onCreate, and
	 * the adapter then shows these same entries.
	 */
	public ArrayList<String> listOfTabsSub = new ArrayList<String>();
	public ArrayList<String> listOfTabsSubModify = new ArrayList<String>();

	public ListView tabsListViewSub;
	/**
	 * onResume finds the child whose tag equals settingToReplace and writes the new value into the
	 * label that follows it. valueToReplace is shown in place of the value for combo widgets, and
	 * unitToReplace is the default unit suffix.
	 */
	public static String settingToReplace = "";
	public static String valueToReplace="";
	public static String unitToReplace="";
	public static String unitToMultiply="";
	public static String tabName="";
	public static int tabIndex=0;
	public static CharSequence infoRefresh="";
	public static String txtRefresh = "";
	public static int positionRefresh =0;
	/**
	 * Set by createScreen and showSettings and read by the static refresh and colour methods. It
	 * stays null until one of those two has run, and both static methods do nothing while it is
	 * null.
	 */
	public static LinearLayout settingsLayout;
	/**
	 * The setting tag passed to ModifyGui. onResume uses it to recompute the edited value after
	 * the editor returns.
	 */
	public static String valueTagResumeSub="";
	ArrayAdapter<String> adapterSub;
	HorizontalScrollView gridContents;
	public static int tabRow= 1;
	/**
	 * Set true when the tapped view is a Button and false when it is a plain value label.
	 */
	public boolean wasClickOnLabel=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);
		setContentView(R.layout.gui_main_sub);

		// Both views must be found before createHeaderSubTabsMenu runs, because it writes into
		// gridContents.
		tabsListViewSub = findViewById(R.id.expandableListViewTabsSub);
		gridContents = findViewById(R.id.gridViewTabs);
		Bundle extras = getIntent().getExtras();
		// tabName and tabIndex are static, so with no extras they keep the values of the previous
		// instance. A missing "info2" reads as 0.
		if(extras!=null) {
			tabName = extras.getString("info");
			tabIndex = extras.getInt("info2");

		}
		// The header is built from the crumbs as they stand. createTabs then adds to listOfTabsSub
		// before the adapter below wraps that list.
		createHeaderSubTabsMenu();
		createTabs(tabName, tabIndex);

		// With no tabs, the settings for tabIndex are built straight from the index "tabIndex,1".
		if(listOfTabsSub.size()==0){
			System.out.println("GetGui Sub "+listOfTabsSub);

			// findIndex returns a list whose element 3 holds the settings string. A null result
			// makes showSettings throw NullPointerException, which is caught here and handled by
			// reconnecting to lastDevice.
			List<String> screenResult = FindVariables.findIndex(Integer.toString(tabIndex)+","+1);
			try{
				showSettings(screenResult);
			}
			catch(NullPointerException npe){
				connectToExisting(lastDevice);
			}

		}

		// The adapter is given the list itself, so it shows what createTabs already added.
		adapterSub = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,listOfTabsSub);

		tabsListViewSub.setAdapter(adapterSub);
		tabsListViewSub.setOnItemClickListener(tabSelectedSub);

		createButtons();

		// A new sub screen starts with empty undo and redo history in ModifyGui.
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

	/**
	 * Rebuilds the breadcrumb row. It clears gridContents and adds a fresh GridLayout with one
	 * button per entry of tabsClickedVariables, in order. Each button's id is its position.
	 */
	private void createHeaderSubTabsMenu() {
		GridLayout grid = new GridLayout(getApplicationContext());

		gridContents.removeAllViews();

		for (int tabNo = 0; tabNo < tabsClickedVariables
				.size(); tabNo++) {
			Button tabButton = new Button(getApplicationContext());
			tabButton
			.setText(tabsClickedVariables.get(tabNo) + "  > ");
			tabButton.setTextColor(Color.LTGRAY);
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
	 * Fills listOfTabsSub from the rows of the given level. The list is not cleared first.
	 */
	private void createTabs(String info, int level) {
		// Element 0 of each row of simpleTextSubAr is its level field and element 1 is its text.
		// Rows are scanned in order. A plain match or an R-prefixed match adds names and returns
		// at once. An '@' match adds names and keeps scanning, so several '@' rows can all
		// contribute.
		TabVar tabVar = new TabVar();

		int tabText =1;
		int tabLevel =0;
		// This prefix is for rows keyed one level down with an R. For example, level 2 gives "R3",
		// which is compared with the first two characters of the level field.
		String indexMFF3 = "R"+Integer.toString(tabText+level);


		// With no rows nothing is added, and onCreate then falls back to showSettings.
		if(simpleTextSubAr.size()!=0){
			for(int i =0; i<simpleTextSubAr.size();i++){
				// Only the first character of the level field is compared. A tabIndex of 10 or more
				// can never match this branch.
				if(simpleTextSubAr.get(i).get(tabLevel).substring(0,1).equals(Integer.toString(level))){
					if(!simpleTextSubAr.get(i).get(tabText).contains("@" ))
					{

						if(simpleTextSubAr.get(i).get(tabText).contains(","))
						{
							// Names from a comma list are added as they are, without the
							// removeChars cleanup used for a single name.
							String [] tabNames = simpleTextSubAr.get(i).get(tabText).toString().split(",");

							for(String item : tabNames){

								listOfTabsSub.add(item);
							}
							return;
						}
						else{
							String singleName= simpleTextSubAr.get(i).get(tabText).toString();
							singleName = GetGui.removeChars(singleName);

							listOfTabsSub.add(singleName);
							return;
						}
					}
					else// has @
					{
				
						// The '@' is stripped and the rest is passed to TextVar.getText. Each
						// returned text may itself be a comma list, and every part is cleaned and
						// added.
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
								String singleName= GetGui.removeChars(tabs.get(t));
								listOfTabsSub.add(singleName);
							}

						}
						
					}

				} 
				else if(simpleTextSubAr.get(i).get(tabLevel).length() >1
						&& simpleTextSubAr.get(i).get(tabLevel).substring(0,2).equals(indexMFF3))
				{
					// Comma-separated names from an R-prefixed row go through tabVar.getTextMFF3
					// one by one. A single name is only cleaned.
					if(simpleTextSubAr.get(i).get(tabText).contains(","))
					{
						String [] tabNames = simpleTextSubAr.get(i).get(tabText).toString().split(",");

						for(String item : tabNames){

							listOfTabsSub.add(tabVar.getTextMFF3(item));
						}
						return;

					}
					else{
						String singleName= simpleTextSubAr.get(i).get(tabText).toString();
						singleName = GetGui.removeChars(singleName);

						listOfTabsSub.add(singleName);

						return;
					}
				}
			}



		}

	}

	/**
	 * Breadcrumb handler. The HOME crumb empties the crumb list and returns to GetGui, finishing
	 * this screen. Any other crumb drops only the last crumb, whichever one was tapped, and
	 * switches back from the settings view to the tab list.
	 */
	View.OnClickListener menuTabsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button button = (Button) v;
			Intent myIntent;
			String buttonText = button.getText().toString();
			int buttonId = button.getId();
			if (buttonText.contains("HOME")) {
				myIntent = new Intent(GetGuiSub.this,
						GetGui.class);
				// The crumbs are cleared before GetGui starts, so it opens with an empty trail.
				tabsClickedVariables.clear();
				startActivity(myIntent);
				finish();



			} else {
				System.out.println("GO TO == "+ v + " - "+ buttonText);
				try{
					if(GetGui.tabsClickedVariables.size() >0){
						GetGui.tabsClickedVariables.remove(GetGui.tabsClickedVariables.size()-1);}
				}catch(Exception ex){System.out.println(ex);}


				createHeaderSubTabsMenu();
				LinearLayout homeSubTabs = findViewById(R.id.homeSubTabs);
				homeSubTabs.setVisibility(View.GONE);
				tabsListViewSub.setVisibility(View.VISIBLE);
				homeSubTabs = findViewById(R.id.homeSubTabs);
				// Emptying the settings layout matters because createScreen only adds children.
				// Without this the next screen would append to the old buttons.
				homeSubTabs.removeAllViews();




			}

		}

	};



	/**
	 * Adds the tapped label to the crumbs before createScreen, so the breadcrumb row built there
	 * ends with the new level. The position passed on is 0-based.
	 */
	private final AdapterView.OnItemClickListener tabSelectedSub = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, android.view.View view, int position,
				long id) {
			System.out.println("On Click Tabs Begin GetGuiSub "+position+" "+id);

			CharSequence info = ((TextView) view).getText();

			if (info != null) {
				System.out.println("INFO = "+ info+" tab index "+position+" View "+view+" arg 3  "+id+" tag "+view.getTag());
				System.out.println("GG1 create Screen -- simpleTextSubAr "+simpleTextSubAr);
				tabsClickedVariables.add(info.toString());

				String valueLabel="";
				createScreen(info,position, valueLabel,"");

			}

		}

	};

	private void createScreen(CharSequence info,
			int position, String valueLabel, String tag) {
		// Works out which screen a tap leads to. It scans the rows for an index, stops at the
		// first non-null lookup, and branches on the result: null opens GetGuiSub2, an empty list
		// opens ModifyGui, and otherwise element 2 or 3 decides between a plot, a table or a
		// settings list. If no row matches at all, screenResult stays the empty list set below, so
		// the tap opens ModifyGui.
		TabVar tabVar = new TabVar();
		System.out.println("GG1 create Screen --"+info+" "+position+" TAG "+tag +" value label "+valueLabel+" simpleTextSubAr "+simpleTextSubAr);
		listOfTabsSubModify.clear();
		// ref is the 1-based position of the tapped item. Example: tabIndex=3 and position 0 give
		// the index "3,1" for '@' rows.
		int ref= 1+position;
		int tabText =1;
		int tabLevel =0;
		int labelIds=0;
		String valueReferenceMFF3="";
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		settingsLayout = findViewById(R.id.homeSubTabs);
		settingsLayout.setOrientation(LinearLayout.VERTICAL);
		List<String> screenResult;
		String buttonText = (String) info;
		screenResult = new ArrayList<String>();

		String indexes ="";
		String indexMFF3 = "R";
		for(int i =0; i<simpleTextSubAr.size();i++){

			// String.valueOf(tabIndex) is matched anywhere in the level field, so tabIndex 1 also
			// matches a level field such as "12".
			if(simpleTextSubAr.get(i).get(tabText).contains("@") 
					&& simpleTextSubAr.get(i).get(tabLevel).contains(String.valueOf(tabIndex))){
					String tabNumber = tabIndex+","+ref;
					screenResult = FindVariables.findIndex(tabNumber);
					System.out.println("GG1 INDEZES "+indexes+" why a for "+simpleTextSubAr+" sr "+screenResult );
					if(screenResult!=null){
						break;
					}

			} 
			if(simpleTextSubAr.get(i).get(tabText).contains(buttonText)){
					// The last character of the level field is replaced by ref. For example, level
					// "3,2" with position 0 becomes "3," plus 1, which gives "3,1".
					indexes = simpleTextSubAr.get(i).get(tabLevel).substring(0,simpleTextSubAr.get(i).get(tabLevel).length()-1);
					
					indexes = indexes+ref;
					screenResult = FindVariables.findIndex(indexes);
					if(screenResult!=null){break;}
			

			}else if(simpleTextSubAr.get(i).get(tabText).contains(indexMFF3+71)){
				// Rows whose text holds "R71" get the same index rule. They also record "R71",
				// which is then passed on to GetGuiSub2 in place of ref.
				indexes = simpleTextSubAr.get(i).get(tabLevel).substring(0,simpleTextSubAr.get(i).get(tabLevel).length()-1);
				
				indexes = indexes+ref;
				screenResult = FindVariables.findIndex(indexes);
				System.out.println("contains R71 INDEZES "+indexes+" why a for "+simpleTextSubAr+" sr "+screenResult );
				valueReferenceMFF3 = indexMFF3 +71;
				if(screenResult!=null){break;}

			}

		}

	// info3 is an int ref in one case and a String reference in the other, so GetGuiSub2 must read
	// it by the matching type. indexes is still "" when the null result came from the '@' rule.
	if(screenResult==null){
			System.out.println("goToSubSub "+screenResult);
			Intent goToSubSub = new Intent(GetGuiSub.this, GetGuiSub2.class);



			goToSubSub.putExtra("info", buttonText);
			goToSubSub.putExtra("info2", indexes);
			if(valueReferenceMFF3.equals(""))
			{goToSubSub.putExtra("info3", ref);}
			else{
				goToSubSub.putExtra("info3", valueReferenceMFF3);
				
			}
			startActivity(goToSubSub);

		}
		else if(screenResult.size()==0){
			// The tag is saved in valueTagResumeSub so that onResume, after the editor closes,
			// knows which setting to recompute.
			Intent myIntent = new Intent(GetGuiSub.this, ModifyGui.class);

			myIntent.putExtra("info", buttonText);
			myIntent.putExtra("info2", position);
			myIntent.putExtra("info3", valueLabel);
			myIntent.putExtra("info4", tag);
			valueTagResumeSub = tag;
			startActivity(myIntent);


		}


		else{
			System.out.println("Need to do something here");
			// The first character of element 2 selects the kind of screen: 'P' for a plot, 'T' for
			// a table, anything else for a settings list taken from element 3.
			if(screenResult.get(2).toString().charAt(0)=='P'){
				// it is a plot
				String settingsVarPlot = screenResult.get(2);
				String mainPlotSend="";
				
				String mainPlot = "";
				// mainPlot is the text before the first comma of element 2. With no comma it stays
				// "", so every plot variable goes through the non-main branch.
				int mainPlotIndex = screenResult.get(2).toString().indexOf(",");
				String plotActivePosition = "";
				if(mainPlotIndex !=-1){
					mainPlot = settingsVarPlot.substring(0,mainPlotIndex);
				} 
				String [] commasPlot = settingsVarPlot.split(",");

				// Each comma part is used only if GetGui.containsVar accepts it. Its type letter
				// from FindVariables.getVarType picks the case.
				for (String svPlot : commasPlot){
					if(GetGui.containsVar(svPlot)){

						String prefixPlot = FindVariables.getVarType(svPlot);
							String label="";

							switch(prefixPlot)
							{
							case "S":
							{
								label  = String.valueOf(SettingsVar.getText(svPlot));
								GetGui.removeChars(label).equals("Active");
								break;
							}
							case "T":
							{
								ArrayList<String> texts = TextVar.getText(svPlot);
								label = String.valueOf(texts);
								break;
							}
							case "M":
							{
								label = String.valueOf(ButtonVar.getText(svPlot));
								break;
							}
							case "P":
							{
								System.out.println("IT is a plot for "+svPlot+" - "+prefixPlot+" main "+mainPlot
										+" whole "+settingsVarPlot+" screenResult "+ screenResult);
								PlotsVar plotsVar = new PlotsVar();
								if(svPlot.equals(mainPlot))
								{
									mainPlotSend = svPlot;
								
									// For the main plot, getPlotVariables supplies the active
									// position at index 1 and the limits string at index 3.
									plotActivePosition = PlotsVar.getPlotVariables(svPlot).get(1);
									
									plotsVar.getTraces(svPlot);
									String plotActiveLimits;
									plotActiveLimits = PlotsVar.getPlotVariables(svPlot).get(3);
							
									System.out.println(" IF PLOT"+plotActivePosition+" plotActiveLimits "+plotActiveLimits);
									int commaIndex =0;
									// Both multipliers are reset first, so a limits string without
									// a comma leaves them null for the plot screen.
									PlotsVar.yMultiplyBy=null;
									PlotsVar.xMultiplyBy =null;

									// The first comma part sets the x scale and decimals, and
									// every later part sets y. With more than two parts the last
									// one decides y. Units are taken from element 1 of each
									// LimitVar.getText result, and an Integer multiplier is
									// widened to double.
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
												plotsVar.setXNumberOfDecimals(svPlot, xLimits.get(1));
												PlotsVar.setXAxisLimits(plotsVar.getPlotXlimit(svPlot));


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
												PlotsVar.setYAxisLimits (plotsVar.getPlotYlimit(svPlot));
												plotsVar.setYNumberOfDecimals(svPlot, yLimits.get(1));


											}



											commaIndex++;
										}

									}else {
										System.out.println("Limit Else "+ LimitVar.getTextLimits(plotActiveLimits));
									}

									PlotsVar.getPlotByteSize(plotActiveLimits);
								
									List<String> plotStrings = new ArrayList<String>();
									String tracePosition = "";
									String previousIndex = "";

									// One dot-position string is collected per run of traces
									// sharing a leading index. The grid calls below number them 0,
									// 1, 2 in that order.
									for(int i =0; i<PlotsVar.guiPlotsValues.size(); i++){
										tracePosition = PlotsVar.guiPlotsValues.get(i).get(2);
										// Only back-to-back repeats of the same leading index are
										// skipped. The same index further down is added again.
										// Each tracePosition must contain a comma, or substring throws.
										if(tracePosition.substring(0,tracePosition.indexOf(",")).equals(previousIndex))
										{//to prevent repeating same index since there's more than one trace
											System.out.println("Equal "+tracePosition.substring(0,tracePosition.indexOf(","))+ " -- "+previousIndex);
										}
										else{

											plotStrings.add(PlotsVar.getPlotDotPositions(svPlot, tracePosition.substring(0,tracePosition.indexOf(",")),null));

										}

										previousIndex = tracePosition.substring(0,tracePosition.indexOf(","));
									}



									// Called once before the numbered getPlotTraceGrid calls.
									PlotsVar.checkGetPlotTraceGrid();

									for(int i=0; i<plotStrings.size();i++){
										PlotsVar.getPlotTraceGrid(plotStrings.get(i),i);

									}

									PlotsVar.getPlotReferenceLine(svPlot);

								}else {
								
									// For non-main plots the limits come from index 3, or from
									// getPlotActiveVariables when that lookup throws. The unit is
									// read from element 0 of each limit, not element 1. The break
									// below leaves only the switch, so the remaining comma parts
									// are still processed.
									plotActivePosition = plotsVar.getPlotActivePosition(svPlot);
									plotsVar.getTraces(svPlot);
								String	plotActiveLimits;
									
									try{
								plotActiveLimits = PlotsVar.getPlotVariables(svPlot).get(3);
									}catch(Exception ex){plotActiveLimits = plotsVar.getPlotActiveVariables(svPlot);}
									mainPlotSend = svPlot;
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

												if(UnitVar.getMultiplyby(xLimits.get(0)) instanceof Integer){
													int multby = (int) UnitVar.getMultiplyby(xLimits.get(0));
													PlotsVar.xMultiplyBy = (double) multby;}
												else{
													PlotsVar.xMultiplyBy = (Double) UnitVar.getMultiplyby(xLimits.get(0));
												}
												plotsVar.setXNumberOfDecimals(svPlot, xLimits.get(0));
												PlotsVar.setXAxisLimits(plotsVar.getPlotXlimit(svPlot));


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
											
												PlotsVar.setYAxisLimits (plotsVar.getPlotYlimit(svPlot));
												plotsVar.setYNumberOfDecimals(svPlot, yLimits.get(0));


											}

											commaIndex++;
										}

									}
									PlotsVar.getPlotByteSize(plotActiveLimits);
									break;
								}
								
								break;
							}


							default:
								break;


							}




					}
				}

				// If no 'P' part was handled, position and main plot are sent as empty strings.
				// infoActivity tells the plot screen which activity opened it.
				Intent intentPlot = new Intent(GetGuiSub.this, PlotsActivity.class);


				intentPlot.putExtra("info",plotActivePosition);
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

				// Element 3 is a comma list of setting names. Empty entries are skipped, so
				// "S1,,S2" builds two pairs. Each name adds a Button and then its value label,
				// both tagged with the name. That keeps buttons at even child indexes and labels
				// at odd ones.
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

							// This is the initial label text. Below it is replaced by a computed
							// value when the stored value is hex and the unit is not "Select".
							labelValue.setText(GetGuiLabels.getUnitValue(sv).toString());

							labelIds++;
						}
						catch(Exception ex){
							System.out.println("Label Value "+ex);
							labelValue.setText("labelValue exception");

						}
						List<String>foundVar = FindVariables.findVar(btnContent);
						System.out.println("LTXT "+ foundVar +"sv "+sv);
						List<String>storedValues;
						String settingValue;
						Object multiply;
						String replacedMultiplyby;
						String unitText;
						// When the found variable contains '[', the lookups use the setting name
						// itself. Otherwise they use the variable that FindVariables returns.
						if(foundVar.get(1).contains("[")){
							storedValues = StoreValues.getValue(sv);
							settingValue = settingsV.getSettingsValue(sv);
							multiply = settingsV.getSettingsMultiply(sv);
							settingsV.getSettingsNumberOfDec(sv);
							unitText = settingsV.getSettingsLabel(sv);
							
						}else{
							storedValues = StoreValues.getValue(foundVar.get(1));
							settingValue = settingsV.getSettingsValue(foundVar.get(1));
							multiply = settingsV.getSettingsMultiply(foundVar.get(1));
							settingsV.getSettingsNumberOfDec(foundVar.get(1));
							unitText = settingsV.getSettingsLabel(foundVar.get(1));
							
						}
						System.out.println("LTXT2 "+ storedValues);
						int intValue=0;
						Double mulValue = null;


						// Removing '*' turns "*10" into the int 10, while "*0.5" falls to
						// Double.parseDouble.
						replacedMultiplyby = multiply.toString().replace("*", "");
						
						boolean isSelectLabel=false;
						
						if(unitText.equals("Select")){
							isSelectLabel=true;
							System.out.println("select GGS");

						}

						if(SettingsVar.isStringInteger(replacedMultiplyby.toString())){
							intValue = Integer.parseInt(replacedMultiplyby.toString());

						}else{
							mulValue = Double.parseDouble(replacedMultiplyby.toString());	

						}

						int labelValueInt = 0;
						// Example: stored value "0C" is 12, and with multiplier "*0.5" the label
						// becomes "6.0" plus the unit. Unlike onResume, no decimal fitting is done
						// here.
						if(StoreValues.checkIsHex(settingValue)){

							labelValueInt = StoreValues.transformToDec(settingValue);
									System.out.println("UnitVar.getUnitTypeText(settingsListMain.get(c)) "+mulValue+ " 2 "+intValue+" --ltxt2 "+storedValues+ " lb "+labelValueInt);

									Double xVal=0.0;
									if(!isSelectLabel){
										
									if(mulValue!=null){
										xVal = labelValueInt * mulValue;
										System.out.println("xvalD = "+xVal + " "+ unitText);
										labelValue.setText(Double.toString(xVal)+" "+unitText);

									}else{
										int xValD = labelValueInt * intValue;
										System.out.println("xvalD = "+xValD+ " "+ unitText);
										labelValue.setText(Integer.toString(xValD)+" "+unitText);
									}
									}


							}
						labelValue.setOnClickListener(modifyValues);

						settingsLayout.addView(txt);
						settingsLayout.addView(labelValue);

					




					}





				}

			}





			// This runs after every branch, including those that start another activity. It shows
			// the settings view, hides the list and rebuilds the crumbs, with every crumb
			// clickable, the last one included.
			settingsLayout.setVisibility(View.VISIBLE);
			tabsListViewSub.setVisibility(View.GONE);
			HorizontalScrollView gridContents = findViewById(R.id.gridViewTabs);
			gridContents.removeAllViews();
			GridLayout grid = new GridLayout(
					getApplicationContext());

			for (int i = 0; i < tabsClickedVariables
					.size(); i++) {
				Button crumb = new Button(
						getApplicationContext());
				crumb.setText(tabsClickedVariables.get(i)
						+ "  > ");
				crumb.setTextColor(Color.LTGRAY);

				crumb.setBackgroundColor(Color.TRANSPARENT);
				crumb.setId(i);
				crumb.setOnClickListener(menuTabsClick);

				grid.addView(crumb);

			}
			gridContents.addView(grid);

			gridContents.setVisibility(View.VISIBLE);



		}

	}

	/**
	 * A tapped button or label reopens createScreen with the setting name as the tag. Buttons
	 * built here never get an id, so getId gives View.NO_ID (-1), which makes ref 0 inside
	 * createScreen.
	 */
	View.OnClickListener modifyValues = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button clickedButton= new Button(getApplicationContext());
			String buttonText;
			int buttonId;
			System.out.println("Compare Tags "+ v.getTag());
			// The Button check must come first, because a Button is also a TextView. A label tap
			// looks up the button with the same tag. If none is found, clickedButton stays a new empty
			// Button.
			if(v instanceof Button){
				clickedButton = (Button) v;
				wasClickOnLabel = true;
			}
			else if(v instanceof TextView){
				// a value label was clicked, find the button with the same tag
				for (int i=0; i<settingsLayout.getChildCount();i++){

					try{
						if(settingsLayout.getChildAt(i).getTag().toString().equals(v.getTag().toString()))
						{if(settingsLayout.getChildAt(i) instanceof Button){
							clickedButton = (Button) settingsLayout.getChildAt(i);
							break;
						}
						}
					}catch(Exception ex){System.out.println(ex);}


				}

				wasClickOnLabel = false;
			}
			buttonText = clickedButton.getText().toString();
			buttonId = clickedButton.getId();
			System.out.println("VIEW Mofify Values = " +v+" - "+buttonText +" "+ buttonId+" "+v.getTag().toString());

			String valueLabel="";

			// The view's own tag is passed rather than the button's, so a label tap still carries
			// its setting name.
			createScreen(buttonText, buttonId, valueLabel, v.getTag().toString());



		}

	};

	/**
	 * Back works in three steps. An open alerts panel is only closed. While the tab list shows,
	 * the crumbs are cleared and the activity closes. While a settings view shows, the last crumb
	 * is dropped, undo and redo are cleared and their icons greyed, and the list is shown again
	 * with the settings layout emptied.
	 */
	@Override
	public void onBackPressed() {      


		LinearLayout alertsLayout = findViewById(R.id.alertsLinearLayout);

		if(alertsLayout.getVisibility()==View.VISIBLE)
		{
			alertsLayout.setVisibility(View.GONE);

			return; 
		}

		if(tabsListViewSub.getVisibility() == View.VISIBLE)
		{
			GetGui.tabsClickedVariables.clear();

			super.onBackPressed();
		}

		else{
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

			LinearLayout homeSubTabs = findViewById(R.id.homeSubTabs);
			homeSubTabs.setVisibility(View.GONE);
			tabsListViewSub.setVisibility(View.VISIBLE);
			homeSubTabs = findViewById(R.id.homeSubTabs);

			homeSubTabs.removeAllViews();



		}




	}


	@Override
	public void onResume(){
		// The whole resume runs under this activity's lock. The Bluetooth handler is created once
		// and afterwards only retargeted to the current activity.
		synchronized (this) {
			super.onResume();
			System.out.println("RESUME GG2");

			if(mHandler==null)
			{mHandler = new BluetoothResponseHandler(this);
			}
			else
			{mHandler.setTarget(this);
			}

			monitorON=true;
			SettingsVar svRefresh = new SettingsVar();
			String valueText = "";
			String unitType = unitToReplace;
			if(SharedData.comingFromModify)
			{
				try {
					// The main thread is paused for 200 ms once after returning from the editor,
					// and then the flag is cleared.
					Thread.sleep(200);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SharedData.comingFromModify=false;
			}

			// With no values changed, returning from a plot or a table only steps back to the tab
			// list and skips the refresh.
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
			int labelValueInt = 0;
			try{
				// These lookups are keyed by the tag saved when ModifyGui opened. A null from any
				// of them lands in the NullPointerException catch below.
				String labelValue = svRefresh.getSettingsValue(valueTagResumeSub);
				Object labelMultiply = svRefresh.getSettingsMultiply(valueTagResumeSub);
				labelMultiply = labelMultiply.toString().replace("*", "");
				int nDecPoints = svRefresh.getSettingsNumberOfDec(valueTagResumeSub);
				svRefresh.getSettingsLabel(valueTagResumeSub);
				String widget = svRefresh.getSettingsWidgetType(valueTagResumeSub);
				// A non-hex stored value is shown as it is instead of being scaled.
				if(StoreValues.checkIsHex(labelValue)){
					labelValueInt = StoreValues.transformToDec(labelValue);
				}
				else{
					valueText = labelValue;
				}

				// The multiplier has its '*' removed. An integer string gives an int product,
				// anything else a double. Example: hex value 1A is 26, and "*0.1" gives
				// Double.toString(2.6000000000000005). The decimal fitting then trims that to the
				// configured places. The int product labelValueInt*intValue wraps silently once it goes past
				// the int range.
				if(SettingsVar.isStringInteger(labelMultiply.toString())){
					intValue = Integer.parseInt(labelMultiply.toString());
				}else{
					mulValue = Double.parseDouble(labelMultiply.toString());
				}

				if(valueText.equals(""))
				{
					if(mulValue!=null){
						valueText = Double.toString(mulValue * labelValueInt);
					}else{
						valueText = Integer.toString(intValue*labelValueInt);
					}
				}

				// fit the value to the configured number of decimals
				if(valueText.contains("."))
				{int positionIndexPoint = valueText.length() -
						(valueText.indexOf(".")+1);
				// Example: valueText "12.5" with nDecPoints 3 gives 4-(2+1)=1 digit, so it is padded to
				// "12.500". "3.14159" with 2 gives 5 digits, so it is cut to substring(0,4), which
				// is "3.14". Digits are cut off, not rounded. A value with no '.' is left as it
				// is.
				if(positionIndexPoint>nDecPoints)
				{
					valueText= valueText.substring(0, valueText.indexOf(".")+1+nDecPoints);
				}else if (positionIndexPoint<nDecPoints)
				{
					for(int n = positionIndexPoint; n<nDecPoints; n++)
						valueText+="0";
				}
				}

				// combo boxes show the replaced value without unit
				if(widget.contains("C"))
				{
					valueText = valueToReplace;
					unitType = "";
				}
			}catch(NullPointerException ex){
				// no setting stored for this tag, keep what was computed so far
			}

			LinearLayout homeSubTabs = findViewById(R.id.homeSubTabs);
			for(int i=0; i<homeSubTabs.getChildCount(); i++)
			{
				try{
					// The button comes before its label and has the same tag. Since a Button is a
					// TextView, the first match is the button, and the label at i+1 gets the text.
					if(homeSubTabs.getChildAt(i).getTag().toString().equals(settingToReplace))
					{
						if(homeSubTabs.getChildAt(i) instanceof TextView)
						{
							// the value label follows its button
							TextView labelView = (TextView) homeSubTabs.getChildAt(i+1);
							labelView.setText(valueText+" "+unitType);
							break;
						}
						else if(homeSubTabs.getChildAt(i) instanceof Spinner)
						{
							Spinner spinner = (Spinner) homeSubTabs.getChildAt(i);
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

		// The count goes up after the check, so only the first activity to start sees 0.
		SharedData.runningActivities++;

	}

	@Override
	public void onStop() {
		super.onStop();


		// A stop brings the count down, and this method's own start brought it up.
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
	 * The duration is read from SharedData.timeToDisconnect when the activity object is built.
	 * Each tick comes once a second, and on finish the connector is stopped.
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

	/**
	 * Recomputes every value label from the stored settings and posts the new text to the main
	 * thread, so it may be called from a worker thread. Each child is handled in its own try, so a
	 * failing child is logged and the loop moves on.
	 */
	public static void onRefreshingData() {

		int labelValueInt = 0;

		final SettingsVar sv = new SettingsVar();

		if (settingsLayout != null) {
			for (int i = 0; i < settingsLayout.getChildCount(); i++) {

				try {
					// Spinners and other non-text children are skipped. Buttons pass this check
					// because a Button is a TextView, and the parity test below then sets them
					// aside.
					if (!(settingsLayout.getChildAt(i) instanceof TextView)) {
						if (settingsLayout.getChildAt(i) instanceof Spinner) {
							Spinner spinner = (Spinner) settingsLayout.getChildAt(i);
						}
						continue;
					}
					TextView childTextView = (TextView) settingsLayout.getChildAt(i);
					String value = childTextView.getTag().toString();
					int nDecPoints = sv.getSettingsNumberOfDec(value);

					String labelValue = sv.getSettingsValue(value);
					Object labelMultiply = sv.getSettingsMultiply(value);
					labelMultiply = labelMultiply.toString().replace("*", "");
					Double mulValue = null;
					int intValue=0;
					// A non-hex stored value counts as 0 here, unlike onResume, which shows such a
					// value as it is.
					if(StoreValues.checkIsHex(labelValue)){
					labelValueInt = StoreValues.transformToDec(labelValue);
					}else labelValueInt = 0;

					if(SettingsVar.isStringInteger(labelMultiply.toString())){
						intValue = Integer.parseInt(labelMultiply.toString());

					}else{
						mulValue = Double.parseDouble(labelMultiply.toString());	

					}

					String valueText;
					if(mulValue!=null)
					{
						// The raw int is widened to double before scaling. For example, 26 times
						// 0.1 gives "2.6000000000000005", which the decimal fitting below cuts to
						// the configured places.
						double scaledDouble = labelValueInt;
						scaledDouble*=mulValue;
						
						valueText = Double.toString(scaledDouble);
					}else 
						valueText = Integer.toString(intValue*labelValueInt);
					
					if(valueText.contains("."))
					{int positionIndexPoint = valueText.length() -
							(valueText.indexOf(".")+1);
					if(positionIndexPoint>nDecPoints)
					{
						valueText= valueText.substring(0, valueText.indexOf(".")+1+nDecPoints);
					}else if (positionIndexPoint<nDecPoints)
					{
						for(int n = positionIndexPoint; n<nDecPoints; n++)
							valueText+="0";
					}
				
					}

					final String finalValueText = valueText;
					final String finalValue = value;
					final int finalLabelValueInt = labelValueInt;
					// children alternate between button and value label
					if ((i & 1) == 0) {
						System.out.println("Even");
					}else
					{
						// Only odd children, the value labels, get new text. The final copies let
						// the posted Runnable read this iteration's values.
						final TextView labelView= (TextView) settingsLayout.getChildAt(i);
						System.out.println("Odd "+labelView.getText()+" finalValue "+finalValue+" finalVTP "+finalValueText);
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								if(sv.getSettingsLabel(finalValue).equals("Select")){
	
									// Select labels show the text for the raw value.
									labelView.setText(sv.getSettingsRightLabelSelect(finalValue, finalLabelValueInt));
	
								}else
									labelView.setText(finalValueText+" "+sv.getSettingsLabel(finalValue));
							}
						});

					}
				} catch (Exception ex) {
					System.out.println("onRefreshingData Exception, "+ex);
				}
			}
		}

	}
	/**
	 * Recolours the value label whose tag equals variableToChange and sets the background of every
	 * Spinner. It returns false at the first exception, which ends the loop, and true otherwise,
	 * including when settingsLayout is null.
	 */
	public static boolean onColorChange(final int colorInput){

		final SettingsVar sv = new SettingsVar();
		if (settingsLayout != null) {
			for (int i = 0; i < settingsLayout.getChildCount(); i++){

				//if all went well it is only TextView and Spinner
				try{
					
				if(settingsLayout.getChildAt(i) instanceof TextView){
					TextView childTextView = (TextView) settingsLayout.getChildAt(i);
					
					String value = childTextView.getTag().toString();
					final String finalValue = value;

				
					final TextView labelView;
					// Even children are the buttons, which keep their colour.
					if((i & 1) == 0){
				
					}
					else{
						if(childTextView.getTag().toString().equals(variableToChange)){
							labelView = (TextView) settingsLayout.getChildAt(i);
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {

									
									if(sv.getSettingsLabel(finalValue).equals("Select")){

										labelView.setTextColor(colorInput);

									}else{
										labelView.setTextColor(colorInput);

									}
								}
							});}	
					}
					
				}
				else if(settingsLayout.getChildAt(i) instanceof Spinner){
					Spinner spinner;
					spinner = (Spinner) settingsLayout.getChildAt(i);
					spinner.setBackgroundColor(colorInput);
					
				}
				}
				catch(Exception ex){System.out.println("Exception on Refreshing data, "+ex);return false;}
			}
		}
		return true;
	}


	/**
	 * Builds the button and label pairs for the settings string at element 3, in the same way as
	 * the settings branch of createScreen. It sets no layout params or label ids and makes the
	 * layout visible after each pair. A null screenResult throws NullPointerException at the
	 * get(3) call, which onCreate catches.
	 */
	public void showSettings(List<String> screenResult){
		settingsLayout = findViewById(R.id.homeSubTabs);
		settingsLayout.setOrientation(LinearLayout.VERTICAL);
		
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
				List<String>foundVar = FindVariables.findVar(btnContent);
				System.out.println("LTXT "+ foundVar +"sv "+sv);
				List<String>storedValues;
				String settingValue;
				Object multiply;
				String replacedMultiplyby;
				String unitText;
				if(foundVar.get(1).contains("[")){
					storedValues = StoreValues.getValue(sv);
					settingValue = settingsV.getSettingsValue(sv);
					multiply = settingsV.getSettingsMultiply(sv);
					settingsV.getSettingsNumberOfDec(sv);
					unitText = settingsV.getSettingsLabel(sv);
					
				}else{
					storedValues = StoreValues.getValue(foundVar.get(1));
					settingValue = settingsV.getSettingsValue(foundVar.get(1));
					multiply = settingsV.getSettingsMultiply(foundVar.get(1));
					settingsV.getSettingsNumberOfDec(foundVar.get(1));
					unitText = settingsV.getSettingsLabel(foundVar.get(1));
					
				}
				System.out.println("LTXT2 "+ storedValues);
				int intValue=0;
				Double mulValue = null;


				replacedMultiplyby = multiply.toString().replace("*", "");
				boolean isSelectLabel=false;
				
				if(unitText.equals("Select")){
					isSelectLabel=true;
					System.out.println("select GGS");

				}

				if(SettingsVar.isStringInteger(replacedMultiplyby.toString())){
					intValue = Integer.parseInt(replacedMultiplyby.toString());

				}else{
					mulValue = Double.parseDouble(replacedMultiplyby.toString());	

				}

				int labelValueInt = 0;
				if(StoreValues.checkIsHex(settingValue)){

					labelValueInt = StoreValues.transformToDec(settingValue);
									System.out.println("UnitVar.getUnitTypeText(settingsListMain.get(c)) "+mulValue+ " 2 "+intValue+" --ltxt2 "+storedValues+ " lb "+labelValueInt);

									Double xVal=0.0;
									if(!isSelectLabel){
										
									if(mulValue!=null){
										xVal = labelValueInt * mulValue;
										System.out.println("xvalD = "+xVal + " "+ unitText);
										labelValue.setText(Double.toString(xVal)+" "+unitText);

									}else{
										int xValD = labelValueInt * intValue;
										System.out.println("xvalD = "+xValD+ " "+ unitText);
										labelValue.setText(Integer.toString(xValD)+" "+unitText);
									}
									}


							}
						labelValue.setOnClickListener(modifyValues);

						settingsLayout.addView(txt);
						settingsLayout.addView(labelValue);
						settingsLayout.setVisibility(View.VISIBLE);
					}
				}

			}
	@Override
	public synchronized void onPause() {
		super.onPause();
		System.out.println("PAUSE GG ");
	}

}
