package com.brirario.legenddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.brirario.bluetooth.BluetoothComm;
import com.brirario.standin.PrinterStandIn;
import com.gardenia.api.Licence;
import com.gardenia.api.Setup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The start screen, from the paired printers to the protocol's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    PrinterStandIn printer;
    Act_SelectPrinter start;

    @Before
    public void start() throws Exception {
        printer = PrinterStandIn.pair();
        start = Robolectric.buildActivity(Act_SelectPrinter.class).setup().get();
    }

    @After
    public void disconnect() {
        BluetoothComm.misIn = null;
        BluetoothComm.mosOut = null;
    }

    void clickPrinter() throws InterruptedException {
        start.getListView().performItemClick(null, 0, 0);
        PrinterTestBase.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || ShadowToast.getTextOfLatestToast() != null);
    }

    Intent choose(int protocol) throws InterruptedException {
        clickPrinter();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(protocol);
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void listsThePairedPrinter() {
        ListView list = start.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(PrinterStandIn.NAME + "\n" + PrinterStandIn.ADDRESS, list.getAdapter().getItem(0));
    }

    @Test
    public void genOpensTheGeneralPrinterConnectedToThePrinter() throws Exception {
        Intent gen = choose(0);
        assertEquals(Act_GenPrinter.class.getName(), gen.getComponent().getClassName());
        Act_GenPrinter screen = Robolectric.buildActivity(Act_GenPrinter.class, gen).setup().get();
        ((ListView) screen.findViewById(R.id.lvGenerol)).performItemClick(null, 0, 0);
        assertEquals("Library not activated", PrinterTestBase.awaitResult());
        Licence.set(Act_GenPrinter.genSetup, Setup.ActivationState.FULL_VERSION,
                Setup.PrinterModel.BOTH_GEN_ESC);
        ((ListView) screen.findViewById(R.id.lvGenerol)).performItemClick(null, 0, 0);
        assertEquals("Printing Successful", PrinterTestBase.awaitResult());
        assertTrue(PrinterTestBase.indexOf(printer.received(), new byte[]{(byte) 0x8A, (byte) 0xC1, 4}, 0) >= 0);
    }

    @Test
    public void escOpensTheEscList() throws Exception {
        assertEquals(Act_EscList.class.getName(), choose(1).getComponent().getClassName());
    }

    @Test
    public void aFailedConnectionIsSaidAndOpensNothing() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(PrinterStandIn.ADDRESS).createRfcommSocketToServiceRecord(BluetoothComm.SPP_UUID);
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close();
        clickPrinter();
        assertEquals("Unable to connect to " + PrinterStandIn.NAME, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertNull(BluetoothComm.mosOut);
    }

    @Test
    public void backAndYesOnTheGeneralPrinterClearTheStreams() throws Exception {
        Act_GenPrinter screen = Robolectric.buildActivity(Act_GenPrinter.class, choose(0)).setup().get();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("back alone closed the screen", screen.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BluetoothComm.misIn);
        assertNull(BluetoothComm.mosOut);
        assertTrue(screen.isFinishing());
    }
}
