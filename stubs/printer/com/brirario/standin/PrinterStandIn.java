/*
 * Printer stand-in, not the real printer: it plays the Bluetooth thermal printer on the other end
 * of Robolectric's Bluetooth socket, for the tests and the start command only. It keeps all that
 * the app sends for a test to read and answers each command the app writes: the serial number
 * and firmware version queries with its own, everything else with one status byte. It prints
 * nothing.
 */
package com.brirario.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brirario.bluetooth.BluetoothComm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * Takes the place of the socket's output stream, so that each command is answered while the app
 * writes it: the app waits for the reply holding the lock of the socket's input pipe, which a
 * reply written after that could not pass.
 */
public class PrinterStandIn extends PipedOutputStream {

    public static final String NAME = "Legend Printer";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String SERIAL = "LG20260001";
    public static final String VERSION = "LGD-V1.02";
    public static final byte SUCCESS = (byte) 0x80;

    private static final byte[] GEN_SERIAL = {(byte) 0x8A, (byte) 0xCD, (byte) 0x99, 0x04};
    private static final byte[] ESC_SERIAL = {0x1d, 0x49, 0x01};
    private static final byte[] ESC_VERSION = {0x1d, 0x49, 0x02};

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final PipedOutputStream toApp;
    private volatile byte status = SUCCESS;
    private volatile boolean silent;
    private volatile boolean serialAnswered = true;

    private PrinterStandIn(PipedOutputStream toApp) {
        this.toApp = toApp;
    }

    /**
     * Pairs the stand-in printer and puts it behind the Bluetooth socket that the app connects
     * to.
     */
    public static PrinterStandIn pair() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothComm.SPP_UUID);
        PrinterStandIn printer = new PrinterStandIn(shadowOf(socket).getInputStreamFeeder());
        shadowOf(socket).setOutputStream(printer);
        return printer;
    }

    /** The status byte answered from now on, such as 'A' for paper out. */
    public void setStatus(byte status) {
        this.status = status;
    }

    /** Whether the printer stops answering. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Whether the GEN serial number query gets the serial number; when not, it gets the status
     * byte alone.
     */
    public void setSerialAnswered(boolean serialAnswered) {
        this.serialAnswered = serialAnswered;
    }

    /** All that the app has sent so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public synchronized void clear() {
        received.reset();
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] command = Arrays.copyOfRange(b, off, off + len);
        synchronized (this) {
            received.write(command, 0, len);
        }
        if (silent) {
            return;
        }
        if (serialAnswered && Arrays.equals(command, GEN_SERIAL)) {
            toApp.write(new byte[]{(byte) 0x8A, (byte) 0xCD, (byte) 0x99});
            toApp.write(("SN:" + SERIAL).getBytes());
        } else if (Arrays.equals(command, ESC_SERIAL)) {
            toApp.write(SERIAL.getBytes());
        } else if (Arrays.equals(command, ESC_VERSION)) {
            toApp.write(VERSION.getBytes());
        } else {
            toApp.write(status);
        }
        toApp.flush();
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
