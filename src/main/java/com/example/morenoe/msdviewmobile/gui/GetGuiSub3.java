package com.example.morenoe.msdviewmobile.gui;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;

import java.util.Stack;

/**
 * Device control screen that keeps the shared connect/disconnect lifecycle through the
 * running-activities counter.
 */
public class GetGuiSub3 extends DeviceControlActivity{
	public static Stack<String> gui3UndoSettings,gui3RedoSettings;


	CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

		public void onTick(long millisUntilFinished) {
			System.out.println("Ticking");
		}

		public void onFinish() {
			if (connector != null) {
				// When not visible disconnect
				connector.stop();

			}

		}
	};
	
	public void onStart() {
		super.onStart();
		System.out.println("OnStart GetGuiSub3 "+SharedData.runningActivities+" GetGuiSub3");

		// Only the first activity to become visible cancels its pending disconnect and reconnects.
		if (SharedData.runningActivities == 0) {
			// When visible make sure to connect
			if (connector != null  && !isConnected()) {
				System.out.println("it should reconnect here GetGuiSub3");
				connector.connect();
				timerDisconnect.cancel();
				Toast.makeText(this, "Please Wait until unit reconnects.", Toast.LENGTH_LONG).show();
			}else if(isConnected()){
				System.out.println("disconnection Cancel");
				timerDisconnect.cancel();
			}
			
		} 
		SharedData.runningActivities++;
	}

	public void onStop() {
		super.onStop();

		SharedData.runningActivities--;
		// When not visible disconnect
		if (SharedData.runningActivities == 0 && !isChangingConfigurations() && !loadingFile) {
			if (connector != null) {
				
				System.out.println("it should disconnect here GetGuiSub3");
				timerDisconnect.start();
			
			}
			
		}

	}
	
	public synchronized void onResume() {
		super.onResume();
	}


}
