/*
 * Drives the ESC list and its four screens in Robolectric against the printer object of
 * PrinterTestBase, checking both the message each screen reports and the bytes the printer
 * received. Each test opens its screen through the list, so Act_EscList.onCreate builds a fresh
 * Printer_ESC on BluetoothComm's streams. The test optionally activates that printer, then types,
 * selects and clicks, reading the outcome with awaitResult or alertMessage.
 */
package com.brirario.legenddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.brirario.bluetooth.BluetoothComm;
import com.gardenia.api.Licence;
import com.gardenia.api.Printer_ESC;
import com.gardenia.api.Setup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EscScreensTest extends PrinterTestBase {

    /** Opens the ESC list, sets the state when asked, and opens screen row of the list. */
    Activity open(int row, boolean activated) {
        Act_EscList list = Robolectric.buildActivity(Act_EscList.class).setup().get();
        // Activation must follow building the list, because onCreate makes a new Setup and
        // Printer_ESC each time; Licence.of reaches the setup behind ptrEsc.
        if (activated) {
            Licence.set(Licence.of(Act_EscList.ptrEsc), Setup.ActivationState.FULL_VERSION,
                    Setup.PrinterModel.BOTH_GEN_ESC);
        }
        list.getListView().performItemClick(null, row, row);
        // The row click only records an intent, so the screen is built by hand from that intent's
        // class and idled so its setup work finishes.
        Intent started = shadowOf(list).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) shadowOf(started).getIntentClass(), started).setup().get();
        idle();
        return screen;
    }

    static void select(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position, false);
        idle();
    }

    String print(Activity screen, int editId, String text, int buttonId) throws Exception {
        ((EditText) screen.findViewById(editId)).setText(text);
        screen.findViewById(buttonId).performClick();
        return awaitResult();
    }

    /** Whether first was sent, and then second. */
    boolean sentInOrder(byte[] first, byte[] second) {
        int at = indexOf(printer.received(), first, 0);
        // The second array is searched only from the end of the first match, so text sent before
        // the setting does not count.
        return at >= 0 && indexOf(printer.received(), second, at + first.length) >= 0;
    }

    /** Chooses a setting on screen row, prints a text, and checks both reached the printer. */
    void settingThenText(int row, int spinnerId, byte[] setting, int editId, int buttonId,
                         String success) throws Exception {
        Activity screen = open(row, true);
        // Spinner position 2 is the choice whose bytes each test passes as setting.
        select(screen, spinnerId, 2);
        assertEquals(success, print(screen, editId, "Hello", buttonId));
        // The text goes out followed by a carriage return.
        assertTrue(sentInOrder(setting, "Hello\r".getBytes()));
    }

    @Test
    public void justificationIsSetThenTheTextPrinted() throws Exception {
        settingThenText(0, R.id.jusitifi_sp, new byte[]{0x1b, 0x61, 0x02}, R.id.jusitifi_edt,
                R.id.jusitifi_print_btn, "Printing Successful");
    }

    @Test
    public void fontPropertyIsSetThenTheTextPrinted() throws Exception {
        settingThenText(1, R.id.spFontproperty, new byte[]{0x1b, 0x21, 0x02}, R.id.edtFontproperty,
                R.id.btnFonproPrint, "Printing successful");
    }

    @Test
    public void fontStyleIsSetThenTheTextPrinted() throws Exception {
        settingThenText(2, R.id.spChngfontSty, new byte[]{0x1d, 0x42, 0x01}, R.id.edtFont,
                R.id.btntTextPrint, "Printing Successful");
    }

    @Test
    public void barcodeHeightIsSetThenTheBarcodePrinted() throws Exception {
        Activity screen = open(3, true);
        ((EditText) screen.findViewById(R.id.edtEbarheight)).setText("150");
        assertEquals("Barcode Print Successful", print(screen, R.id.edtEBarcode, "12345", R.id.btnBarheiPrint));
        // Height 150 fits in one unsigned byte and is sent as (byte) 150; the barcode bytes carry
        // the count 5 before the five digits.
        assertTrue(sentInOrder(new byte[]{0x1d, 0x68, (byte) 150},
                new byte[]{0x1d, 0x6b, 0x02, 0x05, '1', '2', '3', '4', '5'}));
    }

    @Test
    public void withoutAPrinterTheJustificationScreenOpensAndSaysSo() throws Exception {
        // Streams and ptrEsc are cleared before opening, so the list's Printer_ESC gets null
        // streams, and ptrEsc stays null rather than holding an earlier test's printer if
        // construction fails.
        BluetoothComm.misIn = null;
        BluetoothComm.mosOut = null;
        Act_EscList.ptrEsc = null;
        Activity screen = open(0, false);
        assertEquals("Device not connected", print(screen, R.id.jusitifi_edt, "Hello", R.id.jusitifi_print_btn));
    }

    @Test
    public void emptyTextAndABlankPageModeLineAreParameterErrors() {
        open(0, true);
        // Calls the library directly, without a screen: empty text is refused at once, and a
        // page-mode line of spaces leaves PARAM_ERROR as the return code.
        assertEquals(Printer_ESC.PARAM_ERROR, Act_EscList.ptrEsc.iTextPrint(""));
        Act_EscList.ptrEsc.vAddDataToPageMode("  ");
        assertEquals(Printer_ESC.PARAM_ERROR, Act_EscList.ptrEsc.iGetReturnCode());
    }

    @Test
    public void emptyTextIsRefused() {
        Activity screen = open(0, true);
        // Clears anything sent while opening, so the zero-length check sees only the click with an
        // empty edit.
        printer.clear();
        screen.findViewById(R.id.jusitifi_print_btn).performClick();
        assertEquals("Enter Text", alertMessage());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void barcodeHeightOutsideTheRangeIsRefused() {
        Activity screen = open(3, true);
        printer.clear();
        ((EditText) screen.findViewById(R.id.edtEbarheight)).setText("256");
        ((EditText) screen.findViewById(R.id.edtEBarcode)).setText("12345");
        screen.findViewById(R.id.btnBarheiPrint).performClick();
        // 256 is one past the accepted range, and the screen refuses it with a toast before any
        // byte goes out.
        assertEquals("Enter Height greater than 119 and less than 256", ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void paperOutIsReported() throws Exception {
        Activity screen = open(0, true);
        // The printer answers with status byte 'A', which the screen reports as paper out.
        printer.setStatus((byte) 'A');
        assertEquals("Paper out", print(screen, R.id.jusitifi_edt, "Hello", R.id.jusitifi_print_btn));
    }

    @Test
    public void asShippedTheLibraryIsNotActivated() throws Exception {
        // Without Licence.set the library stays unactivated and nothing reaches the printer.
        Activity screen = open(0, false);
        assertEquals("Library not Activated", print(screen, R.id.jusitifi_edt, "Hello", R.id.jusitifi_print_btn));
        assertEquals(0, printer.received().length);
    }

    @Test
    public void aPrinterThatNeverAnswersGivesNoResponse() throws Exception {
        Activity screen = open(3, true);
        // A silent printer lets the reply wait run out.
        printer.setSilent(true);
        assertEquals("No response from Legend device", print(screen, R.id.edtEBarcode, "12345", R.id.btnBarheiPrint));
    }
}
