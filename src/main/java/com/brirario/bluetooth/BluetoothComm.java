package com.brirario.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connects to a paired Bluetooth printer and publishes the streams that the printer screens use.
 */
public class BluetoothComm {

    /** The serial port profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static InputStream misIn;
    public static OutputStream mosOut;

    /**
     * Opens an RFCOMM socket to the device, connects it and publishes its streams in misIn and
     * mosOut. The socket is closed when connecting fails.
     *
     * @return true when connected
     */
    public static boolean createConn(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            misIn = socket.getInputStream();
            mosOut = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
            }
            return false;
        }
    }
}
