package com.brirario.legenddemoapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.brirario.bluetooth.BluetoothComm;
import com.brirario.standin.PrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Connects BluetoothComm to the printer stand-in, as the start screen does, and reads what the
 * screens then say.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTestBase {

    PrinterStandIn printer;

    @Before
    public void connect() throws Exception {
        printer = PrinterStandIn.pair();
        assertTrue(BluetoothComm.createConn(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterStandIn.ADDRESS)));
    }

    @After
    public void disconnect() {
        BluetoothComm.misIn = null;
        BluetoothComm.mosOut = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /** The message of the progress dialog once its task has ended. */
    static String awaitResult() throws InterruptedException {
        idleUntil(() -> !progressMessage().startsWith("Please"));
        return progressMessage();
    }

    static String progressMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    static String alertMessage() {
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    boolean sent(byte... command) {
        return indexOf(printer.received(), command, 0) >= 0;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    /** The bitmap data the app sent in GEN block commands (8A C6 9A). */
    byte[] bitmapData() {
        byte[] data = printer.received();
        byte[] block = {(byte) 0x8A, (byte) 0xC6, (byte) 0x9A};
        ByteArrayOutputStream bitmap = new ByteArrayOutputStream();
        for (int i = indexOf(data, block, 0); i >= 0; ) {
            int length = ((data[i + 3] & 0xFF) << 8) | (data[i + 4] & 0xFF);
            bitmap.write(data, i + 5, length);
            i = indexOf(data, block, i + 6 + length);
        }
        return bitmap.toByteArray();
    }

    /** The bytes of bitmap data the app sent in GEN block commands. */
    int bitmapBytes() {
        return bitmapData().length;
    }
}
