package com.example.morenoe.msdviewmobile.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.ConnectActivity;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.bluetooth.DeviceListActivity;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;
import com.example.morenoe.msdviewmobile.network.NetworkStateReceiver;
import com.example.morenoe.msdviewmobile.plots.PlotsActivity;

/**
 * Screen for alerts and prompts. The "info" extra picks which message and buttons are shown, and
 * button handlers share state with other screens through the static fields below.
 */
public class Alert extends Activity {

	

	public static boolean setting = false;
	public static boolean comingFromDefaultsClick = false;
	public static boolean comingFromRestore = false;
	
	public static Button saveBtn,cancelBtn,undoBtn,okBtn,okBtnNtw,helpBtn,reImport,defaultsBtn,helpBtnDaq,okBtnNtwPlot,defaultsBtnPlot,unitsOk,discoverableBtn;
	public static TextView error,daqHelpText;
	public static ToggleButton units;
	public static LinearLayout daqHelpLayout,unitsLayout;
	
	public static LinearLayout mainAlert;
	
	/**
	 * Stops the connector SharedData.timeToDisconnect ms after the app stops being visible. It
	 * ticks once per second only to log; onStart cancels it if the link is still up.
	 */
	CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

		public void onTick(long millisUntilFinished) {
			System.out.println("Ticking");
		}

		public void onFinish() {
			if (DeviceControlActivity.connector != null) {
				// When not visible disconnect
				System.out.println("AL STOP");
				DeviceControlActivity.connector.stop();
				
				
			}

		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.alerts);
		System.out.println("On Alert Activity ");
		
		// These stay empty when no extras are sent; callers are expected to always supply all
		// three.
		String info = "", info2 = "", info3 = "";
		
		// Bundle.get returns null for an absent key, so "info", "info2" and "info3" must all be
		// present or toString throws.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			info = extras.get("info").toString();
			info2 = extras.get("info2").toString();
			info3 = extras.get("info3").toString();
			System.out.println("On Alert Activity "+info+" "+info2+" "+info3+" "+extras.get("info")+" "+extras.get("info2"));
		}
		
		
		error = (TextView) findViewById(R.id.errorLabel);
		okBtn = (Button) findViewById(R.id.dialog_cancel);
		okBtnNtw = (Button) findViewById(R.id.dialog_save_google_drive);
		okBtnNtwPlot = (Button) findViewById(R.id.dialog_save_google_drive_plot);
		helpBtn = (Button) findViewById(R.id.dialog_help);
		helpBtnDaq = (Button) findViewById(R.id.dialog_help_daq);
		saveBtn = (Button) findViewById(R.id.dialog_save);
		undoBtn = (Button) findViewById(R.id.undo_changes);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		defaultsBtn = (Button) findViewById(R.id.dialog_defaults);
		defaultsBtnPlot = (Button) findViewById(R.id.dialog_defaults_plot);
		reImport = (Button) findViewById(R.id.dialog_reimport);
		daqHelpLayout = (LinearLayout) findViewById(R.id.daqHelpLayout);
		daqHelpText = (TextView) findViewById(R.id.daqHelpText);
		units = (ToggleButton) findViewById(R.id.units);
		unitsOk = (Button) findViewById(R.id.dialog_units_ok);
		unitsLayout = (LinearLayout) findViewById(R.id.unitsLayout);
		mainAlert = (LinearLayout) findViewById(R.id.mainAlert);
		discoverableBtn = (Button) findViewById(R.id.dialog_discoverable);
		
		// Records the units flag as it was when the screen opened; it sets the toggle now and
		// decides the vibration at the end of onCreate.
		boolean unidades = false;
		if(DeviceControlActivity.unitsDialog.isBoo()){
			unidades = true;
			units.setChecked(true);
		
		}

		// Any code not listed here is treated as a numeric range. For example, info "0", info2
		// "100" and info3 "150" show "Out of Range, Data: 150", "Minimum: 0.0" and "Maximum:
		// 100.0".
		if(info.equals("NC")){
			displayNotConnectionError(info2, info3);
		}else if(info.equals("NF")){
			displayNotMFFError(info2, info3);
		}else if(info.equals("SF")){
			displaySaveFile(info2, info3);
		}else if(info.equals("DU")){
			getErrorDuplicates(info2, info3);
		}else if(info.equals("plot")){
			getErrorPlot(info2, info3);
		}else if(info.equals("setting")){
			// The static flag is only ever set true here, so it stays true for later Alert
			// instances; undo() reads it.
			setting = true;
			getErrorPlot(info2, info3);
		}else if(info.equals("defaults")){
			displaySetDefaults(info2, info3);
		}else if(info.equals("notNetwork")){
			displayNotNetwork(info2, info3,"");
		}else if(info.equals("notNetworkPlot")){
			displayNotNetwork(info2, info3,"plot");
		}else if(info.equals("daqFileFound")){
			displayDaqFileFound(info2, info3);
		}else if(info.equals("UPG")){
			displayUpgrade(info2, info3);
		}else if(info.equals("units")){
			displayunits(info2, info3);
		}else if(info.equals("discoverable")){
			displaydiscoverable(info2, info3);
		}else if(info.equals("loading")){
			displayLoadError(info2, info3);
		}
		else{
			getError(Double.parseDouble(info), Double.parseDouble(info2), info3);
		}
		
		// Vibrates for 500 ms only when the units flag was already set on opening.
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		if(unidades){
			v.vibrate(500);


		}
		
		
			
	}

	private void displayDaqFileFound(String info2, String info3) {
		setTitle(info2);
		error.setPadding(10, 10, 10, 10);
		error.setText(info3);
		reImport.setVisibility(View.VISIBLE);
		helpBtnDaq.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
	}
	
	private void displayUpgrade(String info2, String info3) {
		setTitle(info2);
		error.setPadding(10, 10, 10, 10);
		error.setText(info3);
		cancelBtn.setVisibility(View.VISIBLE);
	}

	private void displaySaveFile(String info2, String info3) {
		setTitle(info3);
		error.setPadding(10, 10, 10, 10);
		cancelBtn.setText("Discard Changes");
		if(DeviceControlActivity.deviceName == null){
			error.setText("Product is disconnected.\n Save changes to a file?");
		}else{
			error.setText(DeviceControlActivity.deviceName+" disconnected.\n Save changes to a file?");
		}
		
		saveBtn.setVisibility(View.VISIBLE);
	}
	
	private void displaydiscoverable(String info2, String info3) {
		// Hides the alert, shows a cancellable progress dialog and polls
		// DeviceListActivity.discovering once a second on a background thread. When it turns
		// false, the dialog is dismissed and this screen closes on the UI thread.
		discoverableBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainAlert.setVisibility(View.GONE);
				final ProgressDialog progDailog = new ProgressDialog(Alert.this);
				progDailog.setTitle("Waiting for new pairing");
				progDailog.setMessage("Please wait....");
				progDailog.setCanceledOnTouchOutside(true);
				progDailog.setCancelable(true);
				// Clearing discovering is what ends the polling loop below.
				progDailog.setButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
						DeviceListActivity.discovering = false;
						
					}
				});
				progDailog.show();
				
				Thread timeoutx = new Thread() {

					public void run() {
						try {
							// The loop ends only when discovering turns false. An interrupt or
							// other exception also falls through to the dismiss.
							while(DeviceListActivity.discovering){
								sleep(1000);
								System.out.println("onwhile "+DeviceListActivity.hasNewPair+" "+DeviceListActivity.discovering);
							}
										
						} catch (Exception e) {

						}

						progDailog.dismiss();
						runOnUiThread(new Runnable() {							
							
							public void run() {								
								cancel(null);
								
							}
						});
						
					}

				};
				timeoutx.start();
				
				
				
			}
		});
		
		
		setTitle(info3);
		error.setPadding(20, 10, 10, 10);
		error.setText("Use the MSD View software on a PC, connected to an MSD product, via USB cable, to initiate pairing between your mobile device and the MSD product.\nOnce paired, select this MSD product from the list.");
		discoverableBtn.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.GONE);
	}
	
	private void displayLoadError(String info2, String info3) {
		setTitle(info2);
		error.setPadding(20, 10, 10, 10);
		error.setText(info3);
		
		cancelBtn.setVisibility(View.VISIBLE);
	}

	private void displayNotMFFError(String info2, String info3) {
		setTitle(info3);
		error.setPadding(10, 10, 10, 10);
		error.setText("Please Open a valid File Extension...");
	}

	private void displaySetDefaults(String info2, String info3) {
		setTitle(info2);
		error.setPadding(10, 10, 10, 10);
		error.setText(info3);
		cancelBtn.setVisibility(View.VISIBLE);
		
		System.out.println("displaySetDefaults "+PlotsActivity.reloadTraces);
		defaultsBtn.setVisibility(View.VISIBLE);
		
	}

	private void displayNotNetwork(String info2, String info3,String plot) {
		setTitle(info2);
		error.setPadding(10, 10, 10, 10);
		error.setText(info3);
		cancelBtn.setVisibility(View.VISIBLE);
		if(plot.equals("")){
			
			okBtnNtw.setVisibility(View.VISIBLE);
		}else{
			okBtnNtwPlot.setVisibility(View.VISIBLE);
		}
		
	}

	private void displayNotConnectionError(String info2, String info3) {
		setTitle(info3);
		error.setPadding(10, 10, 10, 10);
		error.setText(info2);
		helpBtn.setVisibility(View.VISIBLE);
		okBtn.setText("OK");
	}

	private void displayunits(String info2, String info3) {
		setTitle(info3);
		error.setPadding(10, 10, 10, 10);
		units.setVisibility(View.VISIBLE);
		unitsOk.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.GONE);
		unitsLayout.setVisibility(View.VISIBLE);
		units.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					DeviceControlActivity.unitsDialog.setBoo(true);
				}else{
					DeviceControlActivity.unitsDialog.setBoo(false);
				}
			}
		});
	}
	
	private void getErrorPlot(String info2,String info3){
		
		setTitle("Error!");
		error.setPadding(10, 10, 10, 10);
		error.setText("Product not receiving Data! \n You can undo changes or wait until product becomes available.");
		undoBtn.setVisibility(View.VISIBLE);
		okBtn.setText("Wait");
	}
	
	private void getError(Double info, Double info2, String info3) {

		if (info == null && info2 == null) {
			System.out.println("Error, values are not valid!!!"+info+" - - "+info2+" -- "+info3);
			setTitle("Error!");
			error.setText("Error, " + info3);
		} else {
			setTitle("Error!");
			error.setPadding(10, 10, 10, 10);
			error.setText("Out of Range, Data: " + info3 + "\nMinimum: "
					+ info + "\nMaximum: " + info2);
		}

	}

	private void getErrorDuplicates(String info2, String info3) {
		setTitle("Error!");
		error.setPadding(10, 10, 10, 10);
		error.setText("Duplicate X data detected " + "\n New Data: " + info3
				+ "\nOld Data: " + info2);

	}
	
	/**
	 * Every button handler calls this first, so the alert closes before its action runs. Failures
	 * of the back-press are only logged.
	 */
	public void cancel(View v){
		  try{
			  super.onBackPressed();
		  }catch(Exception x){
			  System.out.println("went to connect "+x);
		  }
	  }
	
	public void help(View v){
		Intent connect = new Intent(this, ConnectActivity.class);
		startActivity(connect);
	}

	/**
	 * Closes the alert, then asks the device to restore defaults and reloads the settings. The
	 * readingGui, reloadTraces and comingFromDefaultsClick flags are set so other screens can tell a
	 * defaults reload is in progress.
	 */
	public void defaults(View v){
		cancel(v);
		DeviceControlActivity dv = new DeviceControlActivity();
		// Show loading
		dv.refreshAnimation();
		dv.sendCommandRetrieve("HF9" + DeviceControlActivity.sa + "0201;0;04;BD\n");
		DeviceControlActivity.readingGui = true;
		PlotsActivity.reloadTraces = true;
		comingFromDefaultsClick = true;
		dv.refreshSettingsValues();
	}
	public void save(View v){
		cancel(v);
		DeviceControlActivity dv = new DeviceControlActivity();
		dv.saveAsDialogOpen("");
	}
	
	public void unitsOk(View v){
		cancel(v);
		// The screens read the units again and show the chosen column
		GetGui.onRefreshingData();
		GetGuiSub.onRefreshingData();
		GetGuiSub2.onRefreshingData();
	}
	
	public void saveOnNtw(View v){
		NetworkStateReceiver.uploadWhenConnected = true;
		cancel(v);
	}
	
	public void saveOnNtwPlot(View v){
		NetworkStateReceiver.plotUploadWhenConnected = true;
		cancel(v);
	}

	public void undo(View v) {
		cancel(v);
		// Settings are reloaded only when this alert was opened with the "setting" code.
		if(setting){
			DeviceControlActivity dv = new DeviceControlActivity();
			dv.onOptionsItemSelected(DeviceControlActivity.refreshItem);
		}
	}
	public void reImport(View v){
		cancel(v);
	}
	
	public void helpDaq(View v){
		String helpDaqMessage = "A .dqi recording file with the identical name exists! \n\n*Select Re_Import to re-create recording properties.\n\t\t (may overwrite existing recording properties)";
		// Each press toggles the help panel; the text is set again on every press.
		if(daqHelpLayout.getVisibility() == View.VISIBLE){
			daqHelpLayout.setVisibility(View.GONE);
		}else{
			daqHelpLayout.setVisibility(View.VISIBLE);
		}
		daqHelpText.setText(helpDaqMessage);
	}
	
	/**
	 * SharedData.runningActivities counts visible activities across the app. Only the first one to
	 * become visible cancels the pending disconnect and reconnects. The increment comes after the
	 * check, so zero means no other activity was visible.
	 */
	public void onStart() {
		super.onStart();
		System.out.println("OnStart GetGui "+SharedData.runningActivities+" GetGui");

		if (SharedData.runningActivities == 0) {
			// When visible make sure to connect
			if (DeviceControlActivity.connector != null  && !DeviceControlActivity.isConnected()) {
				System.out.println("it should reconnect here Alert");
				DeviceControlActivity.connector.connect();
				timerDisconnect.cancel();
				Toast.makeText(this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();
			}else if(DeviceControlActivity.isConnected()){
				System.out.println("disconnection Cancel");
				timerDisconnect.cancel();
			}
			
		} 
		SharedData.runningActivities++;
	}

	/**
	 * When the last visible activity stops, a delayed disconnect starts instead of an immediate
	 * stop, so switching quickly between screens keeps the link. A recreated screen starts none.
	 */
	public void onStop() {
		super.onStop();

		SharedData.runningActivities--;
		// When not visible disconnect
		if (SharedData.runningActivities == 0 && !isChangingConfigurations() && DeviceControlActivity.connector != null) {
				System.out.println("it should disconnect here Alert");
				timerDisconnect.start();
			
		}

	}
	
}
