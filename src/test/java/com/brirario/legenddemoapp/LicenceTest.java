package com.brirario.legenddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.brirario.standin.PrinterStandIn;
import com.gardenia.api.Licence;
import com.gardenia.api.Printer_ESC;
import com.gardenia.api.Setup;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The library's activation states, each set by the test itself, as the screens meet them.
 */
public class LicenceTest extends PrinterTestBase {

    Act_GenPrinter screen;

    String gen(int row, Setup.ActivationState state, Setup.PrinterModel model, String... serials)
            throws Exception {
        screen = Robolectric.buildActivity(Act_GenPrinter.class).setup().get();
        Licence.set(Act_GenPrinter.genSetup, state, model, serials);
        ((ListView) screen.findViewById(R.id.lvGenerol)).performItemClick(null, row, row);
        idle();
        return awaitResult();
    }

    Printer_ESC esc(Setup.ActivationState state, Setup.PrinterModel model, String... serials) {
        Robolectric.buildActivity(Act_EscList.class).setup();
        Licence.set(Licence.of(Act_EscList.ptrEsc), state, model, serials);
        return Act_EscList.ptrEsc;
    }

    @Test
    public void theShippedLicenceDoesNotActivate() {
        Setup setup = new Setup();
        assertFalse(setup.blActivateLibrary(
                Robolectric.buildActivity(Act_GenPrinter.class).get(), R.raw.licence));
        assertFalse(setup.isActivated());
    }

    @Test
    public void demoModeRefusesPrintingButRunsDiagnostics() throws Exception {
        assertEquals("Library in demo version",
                gen(1, Setup.ActivationState.DEMO_MODE, Setup.PrinterModel.LEGEND_GEN));
        assertEquals("Printer is in good condition",
                gen(7, Setup.ActivationState.DEMO_MODE, Setup.PrinterModel.LEGEND_GEN));
        assertEquals(Printer_ESC.DEMO_VERSION,
                esc(Setup.ActivationState.DEMO_MODE, Setup.PrinterModel.LEGEND_ESC).iTextPrint("Hi"));
    }

    @Test
    public void aModelOfTheOtherProtocolIsNotSupported() throws Exception {
        assertEquals(Printer_ESC.NOT_SUPPORTED,
                esc(Setup.ActivationState.FULL_VERSION, Setup.PrinterModel.LEGEND_GEN).iTextPrint("Hi"));
        assertEquals("Not Supported",
                gen(0, Setup.ActivationState.FULL_VERSION, Setup.PrinterModel.LEGEND_ESC));
    }

    @Test
    public void deviceListCoversOnlyTheListedPrinters() throws Exception {
        assertEquals("Printing Successful", gen(0, Setup.ActivationState.DEVICE_LIST,
                Setup.PrinterModel.LEGEND_GEN, "LG0000", PrinterStandIn.SERIAL));
        assertEquals("Connected  device is not authenticated.",
                gen(0, Setup.ActivationState.DEVICE_LIST, Setup.PrinterModel.LEGEND_GEN, "LG0000"));
        assertEquals(Printer_ESC.SUCCESS, esc(Setup.ActivationState.DEVICE_LIST,
                Setup.PrinterModel.LEGEND_ESC, PrinterStandIn.SERIAL).iTextPrint("Hi"));
        assertEquals(Printer_ESC.INVALID_DEVICE_ID, esc(Setup.ActivationState.DEVICE_LIST,
                Setup.PrinterModel.LEGEND_ESC, "LG0000").iTextPrint("Hi"));
    }
}
