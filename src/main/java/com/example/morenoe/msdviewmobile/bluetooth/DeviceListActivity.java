/*
 * Shows the Bluetooth units a user can connect to, in three lists: bonded units whose name
 * contains 8771 or 8772, recently connected units, and units found by a discovery scan. onCreate
 * builds the adapters and list views and registers one receiver for scan results, then chooses a
 * start state from the connection state and scan mode. The scan button and waitPairedTimer work
 * together: each timer tick animates the subtitle and re-reads the bonded set, so newly paired
 * units appear while the timer runs. A tap on any list moves the entry to the top of the recent
 * list and either connects, reconnects or closes the screen. onStart and onStop share a
 * running-activity counter with other screens to decide when to reconnect or schedule a
 * disconnect.
 */
package com.example.morenoe.msdviewmobile.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;
import com.example.morenoe.msdviewmobile.gui.Alert;
import com.example.morenoe.msdviewmobile.interfaces.SharedData;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists paired devices, most recently connected devices and devices
 * detected in the area after discovery. When a device is chosen by the
 * user, a connection to it is set up.
 */
public class DeviceListActivity extends DeviceControlActivity {
    // Debugging
    private static final String TAG = "DeviceListActivity";
    private static final boolean D = false;
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    //
    public static boolean onDeviceScreen = true;
    /**
     * Set true on every tick of waitPairedTimer and false in its onFinish; doDiscovery starts the
     * timer only while this is false, so a second scan does not restart a running countdown.
     */
    public static boolean discovering = false;
    public DeviceControlActivity dv = new DeviceControlActivity();

    // Member fields
    public static BluetoothAdapter mBtAdapter;
    /**
     * Holds "name\naddress" strings for bonded units, or the single none-paired placeholder when
     * nothing is bonded.
     */
    public ArrayAdapter<String> pairedDevicesAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    public ArrayAdapter<String> mostRecentDevicesAdapter;

    /**
     * Set true whenever getPairedDevices adds a new bonded entry to the paired list.
     */
    public static boolean hasNewPair = false;

    // Setted flags for elements
    private final Set<String> mNewDevicesSet = new HashSet<>();
    /**
     * Each set holds addresses already shown in its list; the receiver checks both, so a unit
     * already listed as paired is not added again as new.
     */
    private final Set<String> mPairedDevicesSet = new HashSet<>();
    //

    // Layout elements
    public static ListView pairedListView;
    private ListView newDevicesListView;
    public static ListView recentDevicesListView;
    /**
     * Cycles 0, 1, 2 so the subtitle grows by one dot per tick and then starts over.
     */
    public int dotPosition = 0;
    public String stringDotPosition = "Discovering";
    private Button scanButton;

    public BluetoothDevice deviceKnown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every view lookup would
        // come back null.
        super.onCreate(savedInstanceState);

        // Setup the Activity window and adds the window title
        setContentView(R.layout.device_list_mod);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The first launch, found by a missing or false "firstTime" preference, asks for the
        // location permission and runs addGoogleDrive once. commit writes the flag synchronously,
        // so a quick restart does not repeat these steps.
        if(!prefs.getBoolean("firstTime", false)){
            requestAccessLocationPermission();
            addGoogleDrive();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTime", true);
            editor.commit();
        }


        // Set result CANCELED incase the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Set on every create, because onStop clears it whenever this screen leaves the
        // foreground.
        onDeviceScreen = true;
        // Initialize the button to perform device discovery
        scanButton = findViewById(R.id.button_scan);
        // While a scan runs the button is disabled, dimmed and made unclickable. The
        // discovery-finished broadcast and waitPairedTimer.onFinish both restore it.
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
                scanButton.setEnabled(false);
                scanButton.setAlpha(.5f);
                scanButton.setClickable(false);
            }
        });

        // Initialize array adapters. One for already paired devices and
        // one for newly discovered devices
        pairedDevicesAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        // Recent entries use a separate row layout from the paired and new lists, but they hold
        // the same "name\naddress" strings.
        mostRecentDevicesAdapter = new ArrayAdapter<>(this, R.layout.device_name_image);

        // Find and set up the ListView for paired devices
        pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        // Los Que se conectaron
        mostRecentDevicesAdapter.addAll(recentDevicesList);
        // The recent adapter is filled from the inherited recentDevicesList, so the list keeps the
        // order stored there, newest first.
        recentDevicesListView = findViewById(R.id.available_devices);
        recentDevicesListView.setAdapter(mostRecentDevicesAdapter);
        recentDevicesListView.setOnItemClickListener(mDeviceClickListener);


        // Find and set up the ListView for newly discovered devices
        newDevicesListView = findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered for both actions and branches on the intent action;
        // onDestroy unregisters it once.
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter there is no list to load and the scan button keeps its layout state.
        // doDiscovery dereferences mBtAdapter directly, so it depends on this adapter being
        // present.
        if (mBtAdapter == null) {// No Bluetooth capable
            Toast.makeText(this, "No Bluetooth capable", Toast.LENGTH_SHORT).show();
        } else {
            // Search for already paired devices
            getPairedDevices(pairedListView, pairedDevicesAdapter); // Loading BT devices
            // When a link is up or being re-established, any running scan is cancelled, because
            // discovery competes with the connection for the radio.
            if (isConnected() || DeviceConnector.isReconnecting) {
                mBtAdapter.cancelDiscovery();
            } else if (mBtAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                // If the phone is already discoverable, pairing may happen without a scan, so the
                // timer is started to poll the bonded set and the button stays off until the timer
                // finishes.
                Toast.makeText(this, "Device is on Discoverable Mode", Toast.LENGTH_SHORT).show();
                scanButton.setEnabled(false);
                scanButton.setAlpha(.5f);
                scanButton.setClickable(false);
                waitPairedTimer.start();
            } else {
                scanButton.setEnabled(true);
                scanButton.setAlpha(1f); // opaque
                scanButton.setClickable(true);
            }
        }
    }


    /**
     * Rebuilds the paired list from the adapter's bonded set. It works on the two objects passed
     * in, but it also uses mostRecentDevicesAdapter and mPairedDevicesSet, which must already
     * exist. It runs once on create and again on each waitPairedTimer tick.
     */
    public void getPairedDevices(ListView pairedListView, ArrayAdapter<String> pairedDevicesAdapter) {
        final String noDevices = getResources().getText(R.string.none_paired).toString();

        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
         // With no bonded units, both the recent and paired lists are cleared, and the paired list
         // shows only a disabled placeholder row.
         if (pairedDevices == null || pairedDevices.isEmpty()) {
            mostRecentDevicesAdapter.clear();
            pairedListView.setEnabled(false);
            pairedListView.setAdapter(pairedDevicesAdapter);
            pairedDevicesAdapter.clear();
            pairedDevicesAdapter.add(noDevices);
        } else {
            System.out.println("Updating List" + pairedDevices + " is it discovering? " + discovering);
            // Removes the placeholder left by an earlier empty pass before real entries are added.
            pairedDevicesAdapter.remove(noDevices);
            pairedListView.setEnabled(true);
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

            // Only units whose name contains 8771 or 8772 are listed
            for (BluetoothDevice device : pairedDevices) {
                // Units with no name are skipped, and the name check is a substring match, so
                // "XY-8772-B" also qualifies.
                if (device.getName() != null
                        && (device.getName().contains("8771") || device.getName().contains("8772"))) {
                    String address = device.getAddress();
                    // An address already listed, or already shown in the recent list under the
                    // same "name\naddress" key, is skipped so each unit appears in only one list.
                    // The key format must match what the click listener stores in recentDevicesList.
                    if (!mPairedDevicesSet.contains(address) && !recentDevicesList.contains(device.getName() + "\n" + address)) {
                        mPairedDevicesSet.add(address);
                        System.out.println("Updating List2" + address);
                        pairedDevicesAdapter.add(device.getName() + "\n" + address);
                        hasNewPair = true;
                    }
                }
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The button is re-enabled before the scan is cancelled; the receiver is unregistered last
        // so the finished broadcast cannot reach views that are being torn down.
        scanButton.setEnabled(true);

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null)
            mBtAdapter.cancelDiscovery();

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }


    /**
     * Start device discover with the BluetoothAdapter
     */
    public void doDiscovery() {
        // Starts a scan after showing a pairing alert. It clears the new-device list and set so
        // that results from an earlier scan do not hide units found again.
        Intent alert = new Intent(this, Alert.class);
        alert.putExtra("info", "discoverable");
        alert.putExtra("info2", "");
        alert.putExtra("info3", "Initiate Pairing");
        startActivity(alert);

        // Clearing the set as well as the adapter matters, because the receiver skips any address
        // still in mNewDevicesSet.
        mNewDevicesArrayAdapter.clear();
        mNewDevicesSet.clear();

        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();
        // Discovery only finds other devices. To let a unit find this phone, the system is also
        // asked to make it discoverable for 100 seconds, unless it already is.
        if (mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 100);
            startActivity(discoverableIntent);
        }


        // discovering becomes true only on the first tick, so a second tap before that tick could
        // start the timer again.
        if(!discovering)
            waitPairedTimer.start();

    }


    /**
     * Called from each timer tick. The list refresh is posted to the UI thread, because it changes
     * views and adapters.
     */
    private void foundNewPairDevice() {
        // Refresh the paired devices list on the UI thread
        this.runOnUiThread(new Runnable() {
            public void run() {
                System.out.println("updating list");

                // The paired view is hidden, looked up again, given the adapter and listener, then
                // shown, before the bonded set is merged in by getPairedDevices.
                pairedListView.setVisibility(View.GONE);
                pairedListView = findViewById(R.id.paired_devices);
                pairedListView.setAdapter(pairedDevicesAdapter);
                pairedListView.setOnItemClickListener(mDeviceClickListener);
                pairedListView.setVisibility(View.VISIBLE);
                pairedDevicesAdapter.notifyDataSetChanged();
                getPairedDevices(pairedListView, pairedDevicesAdapter);
            }
        });
    }

    // Event Handler
    CountDownTimer waitPairedTimer = new CountDownTimer(SharedData.pairedTimer, 500) {

        // Runs every 500 ms for SharedData.pairedTimer milliseconds. Each tick marks a scan as
        // running, advances the dot animation and refreshes the paired list.
        public void onTick(long millisUntilFinished) {
            System.out.println("Disvoreing ...");
            discovering = true;

            // Trace of the animation: a dotPosition of 0 shows "Discovering." and moves to 1, 1
            // shows two dots and moves to 2, and 2 shows three dots and resets to 0, giving a
            // three-tick cycle.
            switch(dotPosition) {
                case 0:
                    stringDotPosition= "Discovering."; dotPosition++;
                    break;
                case 1:
                    stringDotPosition= "Discovering.."; dotPosition++;
                    break;
                case 2:
                    stringDotPosition= "Discovering...";
                    dotPosition=0;
                    break;
            }

            // The subtitle is set as HTML so it can be colored and bold; Html.fromHtml turns the
            // markup into styled text.
            getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#ffea07\"><b>" + stringDotPosition + "</b></font>"));
            System.out.println(stringDotPosition);
            foundNewPairDevice();
        }

        // Ends the scan state, shows either the connected unit's name or MSG_NOT_CONNECTED in the
        // subtitle, and turns the scan button back on.
        public void onFinish() {
            if (!isConnected())
                getSupportActionBar().setSubtitle(MSG_NOT_CONNECTED);
            discovering = false;

            if(isConnected()) {
                if(deviceName!=null || !deviceName.equals(null) || !deviceName.equals("")) {
                    String subtitle = "Connected to: " + deviceName;
                    getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#00A859\"><b>" + subtitle + "</b></font>"));
                }}else {
                getSupportActionBar().setSubtitle(MSG_NOT_CONNECTED);
            }
            scanButton.setEnabled(true);
            scanButton.setAlpha(1f); // opaque
            scanButton.setClickable(true);
        }
    };


    /**
     * The on-click listener for all devices in the ListViews
     */
    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        // Shared by all three lists. Each row's text has the form "name\naddress", so the text
        // alone is enough to find the unit and move it to the top of the recent list.
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();
            scanButton.setEnabled(true);
            // Get the device MAC address, which is the last 17 chars in the View
            CharSequence info = ((TextView) v).getText();

            // Removing the existing copy before the insert below keeps each entry in the recent
            // adapter only once.
            if (mostRecentDevicesAdapter.getPosition(info.toString()) > -1)
                mostRecentDevicesAdapter.remove(info.toString());

            // The backing recent list is deduplicated the same way, so both stay in the same
            // order.
            if (recentDevicesList.contains(info.toString())) {
                recentDevicesList.remove(info.toString());
                System.out.println("set remove=---- " + recentDevicesList);
            }

            if (info != null) {
                // Add most recent connected device
                mostRecentDevicesAdapter.insert(info.toString(), 0);
                // recentDevicesList is kept in the same order as mostRecentDevicesAdapter, with the
                // newest entry first.
                recentDevicesList.add(0, info.toString());

                // Split the entry into name and address
                CharSequence address = info.toString().substring(info.length() - 17);
                // The address is the last 17 characters, the length of a colon-separated MAC
                // address, and the name is everything before the newline. For "Unit
                // 8771\n00:11:22:33:44:55" (27 chars), the address is taken from index 10 and the
                // name is substring(0, 27-17-1=9), which gives "Unit 8771".
                CharSequence name = info.toString().substring(0, info.length() - address.length() - 1);
                System.out.println("on Item Tap " + info);
                System.out.println("actual connected address: " + deviceAddress);
                System.out.println("actual connected name: " + name);

                // setOfRecentConnected has no order and is what onStop saves to preferences.
                if(!setOfRecentConnected.contains(info.toString())) {
                    setOfRecentConnected.add(info.toString());
                }

                // If the tapped address differs from the current deviceAddress, the existing link
                // is stopped before the new connection starts. disconnectedUser is set first so
                // that stopping is treated as a user action.
                if (!address.toString().equals(DeviceControlActivity.deviceAddress)) {
                    System.out.println("Requesting Different Unit Connection " + name);
                    endOfDataReceived = false;
                    disconnectedUser = true;
                    deviceName = name.toString();
                    stopConnection();
                    if(deviceName!=null || !deviceName.isEmpty() || deviceName.length()>0) {
                        String subtitle = "Searching for: " + deviceName;
                        getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#0078ff\"><b>" + subtitle + "</b></font>"));
                    }
                    // Counts the attempt and clears userWantsToConnect before connectToDevice
                    // looks up the bonded unit.
                    connectionAttempts++;
                    userWantsToConnect=false;
                    connectToDevice(address);
                }else {
                    System.out.println("Requesting SAME Unit Connection ");
                    // If the tapped unit is the one already linked, the screen just closes, with
                    // userWantsToConnect set; otherwise it reconnects to the same address.
                    if(isConnected()) {
                        System.out.println("Just go, need timer to finish parsing info");
                        userWantsToConnect = true;
                        finish();

                    }else{
                        System.out.println("Requesting SAME Unit, It is not connected");
                        connectToDevice(address);
                    }
                }
            }

        }
    };

    // The BroadcastReceiver that listens for discovered devices and
// changes the title when discovery is finished
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each address is shown at most once per scan, and never if it is already in the
                // paired list. Nameless units get the empty-name label.
                if (device != null) {
                    String address = device.getAddress();
                    if (!mNewDevicesSet.contains(address) && !mPairedDevicesSet.contains(address)) {
                        newDevicesListView.setEnabled(true);
                        mNewDevicesSet.add(address);
                        String name = device.getName();
                        if(name == null || name.isEmpty())
                            name = getString(R.string.empty_device_name);
                        mNewDevicesArrayAdapter.add(name + "\n" + device.getAddress());
                    }
                }

                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The finished broadcast comes from the system scan, not from the timer. With zero
                // results it adds a disabled none-found row and always re-enables the scan button.
                System.out.println("ACTION_DISCOVERY_FINISHED");
                setTitle(R.string.select_device);
                if (mNewDevicesSet.isEmpty()) {
                    String noDevices = getResources().getText(R.string.none_found).toString();
                    mNewDevicesArrayAdapter.add(noDevices);
                    newDevicesListView.setEnabled(false);
                }
                scanButton.setEnabled(true);
                scanButton.setAlpha(1f); // opaque
                scanButton.setClickable(true);
            }
        }
    };


    /**
     * Only bonded units can be connected here. An address that is not in the bonded set does
     * nothing and gives no message.
     */
    private void connectToDevice(CharSequence address) {
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices == null || pairedDevices.isEmpty()) {
        } else {
            for (BluetoothDevice device : pairedDevices) {
                // String.equals only matches another String, so this works because callers pass a
                // substring of the row text, which is a String.
                if (device.getAddress().equals(address)) {

                    // lastDevice is recorded before setupConnector, so it holds the unit this
                    // connection was made for.
                    lastDevice = device;
                    setupConnector(device);
                }
            }
        }
    }

    /**
     * Delays the disconnect after the app goes to the background by SharedData.timeToDisconnect
     * milliseconds. onStart cancels it if the user returns first.
     */
    CountDownTimer timerDisconnect = new CountDownTimer(SharedData.timeToDisconnect, 1000) {

        public void onTick(long millisUntilFinished) {
            System.out.println("Ticking");
        }

        public void onFinish() {
            // The background flag is set before the connector is stopped; with no connector, only
            // the flag changes.
            isInBackground = true;
            if (connector != null) {
                System.out.println("DAL STOP");
                connector.stop();
            }
        }

    };


    /**
     * Marks this screen as in the foreground and may reconnect before it adds itself to the shared
     * counter.
     */
    public void onStart() {
        super.onStart();
        onDeviceScreen = true;
        System.out.println("OnStart devicelist activity " + SharedData.runningActivities);
            // SharedData.runningActivities counts started activities, so 0 means the app is coming
            // back from the background. A pending disconnect is cancelled,
            // and a dropped link is reconnected.
            if (SharedData.runningActivities == 0) {
                if (connector != null && !isConnected()) {
                    System.out.println("it should reconnect here devicelistactivity");
                    connector.connect();
                    timerDisconnect.cancel();
                    getSupportActionBar().setSubtitle("Searching...");
                } else if (isConnected()) {
                    timerDisconnect.cancel();
                }
            }
        // Incremented after the zero check, so the check sees the count as it was before this
        // screen started.
        SharedData.runningActivities++;
    }

    @Override
    public void onStop() {
        // Mirrors onStart. The counter is decremented, and when it reaches zero, and the stop is
        // not caused by a rotation or a file load, the delayed disconnect is started.
        super.onStop();
        SharedData.freeMemory();
        SharedData.runningActivities--;
        onDeviceScreen = false;

        if (SharedData.runningActivities == 0 && !isChangingConfigurations() && !loadingFile){
            if(connector!=null) {
                System.out.println("it should disconnect here devicelistactivity");
                timerDisconnect.start();

            }}

        // The recent-device set is saved on every stop, so it survives a process kill such as the
        // one in onBackPressed.
        PreferenceManager.getDefaultSharedPreferences(cont).edit().putStringSet("mostRecentConnectedDevices", setOfRecentConnected).apply();

    }

    @Override
    public synchronized void onPause() {
        super.onPause();

    }


    /**
     * The first back press only shows a toast and sets the flag. A later press, with the flag set,
     * closes every activity in the task and ends the process.
     */
    public void onBackPressed() {
        if (this.doubleBackToExitPressedOnce) {
            finish();

            finishAffinity();
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            return;
        } else {
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        }
        this.doubleBackToExitPressedOnce = true;

    }


    /**
     * Called from a button in the layout. It requests the location permission and sets openingFile
     * before pickFile opens the file chooser.
     */
    public void openFromButton(View v){
        System.out.println("Open File");
        requestAccessLocationPermission();
        openingFile = true;
        pickFile();
    }

}
