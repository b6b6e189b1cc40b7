package com.example.morenoe.msdviewmobile.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The serial (SPP) link to one unit. Connecting and reading run on a thread of their own; every
 * received line, with its line end, goes to the handler. connect() works again after stop().
 */
public class DeviceConnector {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** True while a link that was up before is being set up again. */
    public static boolean isReconnecting = false;

    private final BluetoothDevice device;
    private final Handler handler;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private BluetoothSocket socket;
    private int state = STATE_NONE;
    private boolean wasConnected = false;

    public DeviceConnector(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(DeviceControlActivity.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    public synchronized void connect() {
        if (state != STATE_NONE) return;
        isReconnecting = wasConnected;
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            public void run() {
                link();
            }
        }, "DeviceConnector").start();
    }

    private void link() {
        BluetoothSocket s;
        InputStream in;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            in = s.getInputStream();
        } catch (IOException e) {
            synchronized (this) {
                if (state == STATE_CONNECTING) {
                    isReconnecting = false;
                    setState(STATE_NONE);
                    handler.obtainMessage(DeviceControlActivity.MESSAGE_CONNECTION_FAILED).sendToTarget();
                }
            }
            return;
        }
        synchronized (this) {
            if (state != STATE_CONNECTING) {
                close(s);
                return;
            }
            socket = s;
            wasConnected = true;
            setState(STATE_CONNECTED);
        }
        StringBuilder line = new StringBuilder();
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                for (int i = 0; i < n; i++) {
                    line.append((char) (buffer[i] & 0xFF));
                    if (buffer[i] == '\n') {
                        handler.obtainMessage(DeviceControlActivity.MESSAGE_READ, line.toString()).sendToTarget();
                        line.setLength(0);
                    }
                }
            }
        } catch (IOException e) {
            // the socket was closed or the unit went away
        }
        synchronized (this) {
            if (socket == s) {
                socket = null;
                close(s);
                setState(STATE_NONE);
            }
        }
    }

    public void write(final byte[] data) {
        final BluetoothSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) return;
        writer.execute(new Runnable() {
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    System.out.println("Exception on DeviceConnector write, " + e);
                }
            }
        });
    }

    /** Drops the link without waiting for the reader to end. */
    public synchronized void stop() {
        BluetoothSocket s = socket;
        socket = null;
        if (state != STATE_NONE) setState(STATE_NONE);
        if (s != null) close(s);
    }

    private static void close(BluetoothSocket s) {
        try {
            s.close();
        } catch (IOException e) {
            System.out.println("Exception on DeviceConnector close, " + e);
        }
    }
}
