// Simulated 8771 unit: a Robolectric shadow that hands the app's RFCOMM socket to the simulated unit.
package com.example.morenoe.msdviewmobile.unit;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric shadow that connects each RFCOMM socket to the {@link SimulatedUnit} of the
 * device's address: a new socket per call, like a real reconnect. Use it with
 * {@code @Config(shadows = UnitDeviceShadow.class)}.
 */
@Implements(BluetoothDevice.class)
public class UnitDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        SimulatedUnit unit = SimulatedUnit.get(device.getAddress());
        // Fails here when off, whereas Android only builds an unconnected socket and fails in
        // connect().
        if (unit.off) {
            throw new IOException("unit is off");
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        unit.attach(socket, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        return socket;
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // Unlike Android, no separate insecure (unauthenticated) socket is made.
        return createRfcommSocketToServiceRecord(uuid);
    }
}
