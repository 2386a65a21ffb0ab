/*
 * Drives Act_GenPrinter's ten-row list, the dialogs its rows open, and Printer_GEN itself in
 * Robolectric, checking the message each action reports and the bytes or bitmap data the printer
 * received. Picked images reach the screen through Gallery, a content provider that answers every
 * query with one file path, after bmp, putInt and write have built BMP files on disk. Bitmap sizes
 * are checked in bytes at 72 per row: 576 dots at eight dots per byte. Tests that call library()
 * skip the screen and build a Printer_GEN directly on BluetoothComm's streams.
 */
package com.brirario.legenddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirario.bluetooth.BluetoothComm;
import com.evolute.textimage.TextGenerator;
import com.gardenia.api.Licence;
import com.gardenia.api.Printer_GEN;
import com.gardenia.api.Setup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class GenPrinterTest extends PrinterTestBase {

    Act_GenPrinter screen;

    void open(boolean activated) {
        screen = Robolectric.buildActivity(Act_GenPrinter.class).setup().get();
        // The licence goes onto genSetup only after the activity is built, so it lands on the
        // setup the screen holds for its prints.
        if (activated) {
            Licence.set(Act_GenPrinter.genSetup, Setup.ActivationState.FULL_VERSION,
                    Setup.PrinterModel.BOTH_GEN_ESC);
        }
    }

    /** Clicks a row of the list and returns the dialog it opens, if any. */
    Dialog click(int row) {
        ListView list = screen.findViewById(R.id.lvGenerol);
        list.performItemClick(null, row, row);
        idle();
        // Rows that print at once open no dialog, and their callers ignore this return.
        return ShadowDialog.getLatestDialog();
    }

    static void select(Dialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position, false);
        idle();
    }

    @Test
    public void listShowsTheTenRowsWithDescriptions() {
        open(false);
        ListView list = screen.findViewById(R.id.lvGenerol);
        assertEquals(10, list.getAdapter().getCount());
        // Builds row 9 without recycling; titles are numbered from 1, so it reads [10].
        View row = list.getAdapter().getView(9, null, list);
        assertEquals("[10]QR-code", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("To print QR code", ((TextView) row.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void unicodeEntryLayoutReplacesTheList() {
        open(false);
        // onClick1 swaps the content view, so the list's id is no longer found.
        screen.onClick1();
        assertTrue(screen.findViewById(R.id.edtViewchar) instanceof EditText);
        assertEquals(null, screen.findViewById(R.id.lvGenerol));
    }

    @Test
    public void testPrintPaperFeedAndDiagnosticsReachThePrinter() throws Exception {
        open(true);
        // Rows 0, 6 and 7 each send their own command, which sent finds anywhere in the received
        // bytes.
        click(0);
        assertEquals("Printing Successful", awaitResult());
        assertTrue(sent((byte) 0x8A, (byte) 0xC1, (byte) 0x04));
        click(6);
        assertEquals("Paper feed Successful", awaitResult());
        assertTrue(sent((byte) 0x8A, (byte) 0xC2, (byte) 0x04));
        click(7);
        assertEquals("Printer is in good condition", awaitResult());
        assertTrue(sent((byte) 0x8A, (byte) 0xC0, (byte) 0x04));
    }

    @Test
    public void acmeLogoSendsTheBundledBitmap() throws Exception {
        open(true);
        click(1);
        assertEquals("Printing Successful", awaitResult());
        byte[] bitmap = bitmapData();
        // 72 * 48 is 48 rows of 72 bytes.
        assertEquals(72 * 48, bitmap.length);
        assertFalse("the logo prints no dots", Arrays.equals(new byte[bitmap.length], bitmap));
    }

    @Test
    public void customTextIsSentInTheChosenFont() throws Exception {
        open(true);
        Dialog dialog = click(2);
        select(dialog, R.id.spGFontsty, 1);
        dialog.findViewById(R.id.btnGOk).performClick();
        assertEquals("Printing Successful", awaitResult());
        byte[] line = ("\u0091Acme Devices").getBytes("ISO-8859-1");
        assertTrue(sent(line));
    }

    @Test
    public void emptyCustomTextIsRefused() throws Exception {
        open(true);
        Dialog dialog = click(2);
        ((EditText) dialog.findViewById(R.id.edtText)).setText("");
        dialog.findViewById(R.id.btnGOk).performClick();
        assertEquals("Enter Text", alertMessage());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void bitmapAndGrayscaleRowsPrintTheBundledImages() throws Exception {
        open(true);
        click(3).findViewById(R.id.Print_but).performClick();
        assertEquals("Printing Successful", awaitResult());
        assertEquals(72 * 48, bitmapBytes());
        // Cleared between prints so that bitmapBytes counts only the grayscale image, 96 rows
        // against the bitmap's 48.
        printer.clear();
        click(4).findViewById(R.id.Print_but).performClick();
        assertEquals("Printing Successful", awaitResult());
        assertEquals(72 * 96, bitmapBytes());
    }

    /** The gallery's answer: the path of the picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Set before each pick; it is static because Robolectric builds the provider instance
         * itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String order) {
            // Every query, whatever its uri, gets one row whose DATA column holds path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A BMP file of a width x 16 image in one colour. */
    static byte[] bmp(int width, int color) {
        Bitmap image = Bitmap.createBitmap(width, 16, Bitmap.Config.ARGB_8888);
        // One colour fills all pixels, 16 rows high, so a 576-wide image comes out as 72 * 16
        // bytes.
        image.eraseColor(color);
        return TextGenerator.bGetBmpFileData(image);
    }

    /** Writes a little-endian int into a BMP header. */
    static void putInt(byte[] bmp, int at, int value) {
        for (int i = 0; i < 4; i++) {
            // Byte i takes bits 8i to 8i+7: 122 becomes 7A 00 00 00, and -16 becomes F0 FF FF FF.
            bmp[at + i] = (byte) (value >> (8 * i));
        }
    }

    static File write(byte[] bmp) throws Exception {
        File file = File.createTempFile("picked", ".bmp");
        // The stream is closed before the file is returned, so the whole file is on disk before
        // any read.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bmp);
        }
        return file;
    }

    /** Picks the given BMP file in the bitmap dialog and prints it. */
    String printPicked(byte[] bmp) throws Exception {
        Gallery.path = write(bmp).getPath();
        // Registers Gallery under the authority gallery, the one in the uri handed back below.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Dialog dialog = click(3);
        dialog.findViewById(R.id.selectimage_but).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/1")));
        dialog.findViewById(R.id.Print_but).performClick();
        return awaitResult();
    }

    @Test
    public void pickedImageOf576PixelsPrints() throws Exception {
        open(true);
        assertEquals("Printing Successful", printPicked(bmp(576, Color.BLACK)));
        // 16 rows of 72 bytes.
        assertEquals(72 * 16, bitmapBytes());
    }

    @Test
    public void pickedImagesAreReadAsTheirHeadersSay() throws Exception {
        open(true);
        // A 108-byte info header: 68 bytes more (masks, then colour space "sRGB") before the pixels.
        byte[] plain = bmp(576, Color.WHITE);
        // 54 is the 14-byte file header plus the 40-byte info header; growing the info header to
        // 108 bytes moves the pixels from offset 54 to offset 122.
        byte[] v4 = new byte[plain.length + 68];
        System.arraycopy(plain, 0, v4, 0, 54);
        // Offset 70 is byte 56 of the info header, just after the four masks; written
        // little-endian, these bytes are read back as the colour-space tag.
        System.arraycopy("BGRs".getBytes(), 0, v4, 70, 4);
        System.arraycopy(plain, 54, v4, 122, plain.length - 54);
        // Offsets 2, 10 and 14 hold the file size, the pixel-data offset and the info-header size.
        putInt(v4, 2, v4.length);
        putInt(v4, 10, 122);
        putInt(v4, 14, 108);
        assertEquals("Printing Successful", printPicked(v4));
        // The image is white, so all-zero data shows the pixels were read from offset 122.
        assertTrue("header bytes printed as pixels", Arrays.equals(new byte[72 * 16], bitmapData()));
        // A negative height: rows stored from the top. The library refuses it without a crash.
        printer.clear();
        byte[] topDown = bmp(576, Color.BLACK);
        // Offset 22 holds the height.
        putInt(topDown, 22, -16);
        assertEquals("Printing failed", printPicked(topDown));
    }

    @Test
    public void pickedImageOfAnotherWidthIsRefused() throws Exception {
        open(true);
        // 500 is not the 576-dot width; the expected message ends in a space.
        assertEquals("Invalid Image ", printPicked(bmp(500, Color.BLACK)));
        assertEquals(0, printer.received().length);
    }

    @Test
    public void barcodesOfANumericAndATextStylePrint() throws Exception {
        open(true);
        Dialog dialog = click(5);
        ((EditText) dialog.findViewById(R.id.barcode_edt)).setText("12345");
        dialog.findViewById(R.id.btnBarcodeprint).performClick();
        assertEquals("Printing  Successful", awaitResult());
        // Style positions 0 and 2 send 0x92 and 0x90 before the data, and the byte 4 follows the
        // data.
        assertTrue(sent(new byte[]{(byte) 0x8A, (byte) 0xC4, (byte) 0x92, '1', '2', '3', '4', '5', 4}));
        dialog = click(5);
        select(dialog, R.id.spBarcode, 2);
        ((EditText) dialog.findViewById(R.id.barcode_edt)).setText("ACME-1");
        dialog.findViewById(R.id.btnBarcodeprint).performClick();
        assertEquals("Printing  Successful", awaitResult());
        assertTrue(sent(new byte[]{(byte) 0x8A, (byte) 0xC4, (byte) 0x90, 'A', 'C', 'M', 'E', '-', '1', 4}));
    }

    String barcode(int style, String code) {
        Dialog dialog = click(5);
        select(dialog, R.id.spBarcode, style);
        ((EditText) dialog.findViewById(R.id.barcode_edt)).setText(code);
        dialog.findViewById(R.id.btnBarcodeprint).performClick();
        return alertMessage();
    }

    @Test
    public void invalidBarcodesAreRefused() {
        open(true);
        // Position 0 with no text, position 1 with a letter and position 4 with 13 digits are each
        // refused by the dialog, so nothing is sent.
        assertEquals("Enter text", barcode(0, ""));
        assertEquals("Please enter numeric characters", barcode(1, "12A"));
        assertEquals("Enter data less than 13", barcode(4, "1234567890123"));
        assertEquals(0, printer.received().length);
    }

    String awaitAlert() throws InterruptedException {
        // Unicode prints are checked through an alert dialog; this idles until one is shown, then
        // reads its message.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return alertMessage();
    }

    @Test
    public void unicodeSamplePrintsAsABitmap() throws Exception {
        open(true);
        Dialog dialog = click(8);
        select(dialog, R.id.sp_SelectLanguage, 1);
        dialog.findViewById(R.id.btn_unicodeprnt).performClick();
        assertEquals("Printing Success", awaitAlert());
        assertTrue(bitmapBytes() > 0);
        // The data must be a whole number of 72-byte rows.
        assertEquals(0, bitmapBytes() % 72);
    }

    @Test
    public void unicodeCustomTextPrintsOnceConfirmed() throws Exception {
        open(true);
        Dialog dialog = click(8);
        select(dialog, R.id.sp_SelectLanguage, 5);
        ((EditText) dialog.findViewById(R.id.custom_edt)).setText("Hello");
        dialog.findViewById(R.id.btn_unicodeprnt).performClick();
        idle();
        assertEquals("Confirm Data once & print", ShadowToast.getTextOfLatestToast());
        // Printing before custom_btn confirms the text only shows a toast and sends nothing.
        assertEquals(0, printer.received().length);
        dialog.findViewById(R.id.custom_btn).performClick();
        dialog.findViewById(R.id.btn_unicodeprnt).performClick();
        assertEquals("Printing Success", awaitAlert());
        assertTrue(bitmapBytes() > 0);
    }

    @Test
    public void qrCodePrints() throws Exception {
        open(true);
        click(9);
        assertEquals("Printing Successful", awaitResult());
        // 576 rows of 72 bytes: a 576-by-576 dot image.
        assertEquals(72 * 576, bitmapBytes());
    }

    /** A GEN printer on the connected stand-in, made as Act_GenPrinter makes it. */
    static Printer_GEN library() throws Exception {
        Setup setup = new Setup();
        Licence.set(setup, Setup.ActivationState.FULL_VERSION, Setup.PrinterModel.BOTH_GEN_ESC);
        // Built without a screen, on whatever BluetoothComm holds, so the packet and serial calls
        // can be checked directly.
        return new Printer_GEN(setup, BluetoothComm.mosOut, BluetoothComm.misIn);
    }

    @Test
    public void logoPacketsHoldALongLastRow() throws Exception {
        // 36 rows alternately white and black, then a row of alternate dots, the last one encoded.
        Bitmap image = Bitmap.createBitmap(576, 37, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 37; y++) {
            for (int x = 0; x < 576; x++) {
                boolean dark = y < 36 ? y % 2 == 1 : x % 2 == 0;
                image.setPixel(x, y, dark ? Color.BLACK : Color.WHITE);
            }
        }
        Printer_GEN gen = library();
        assertNotNull(gen.bGenerateBmpPackets(write(TextGenerator.bGetBmpFileData(image))));
        // The return code must be SUCCESS as well as the packet data being non-null.
        assertEquals(Printer_GEN.SUCCESS, gen.iGetReturnCode());
    }

    @Test
    public void aSerialNumberReplyOfOneByteIsAFailure() throws Exception {
        // The printer stops answering the serial query, so the library must return null and report
        // FAILURE.
        printer.setSerialAnswered(false);
        Printer_GEN gen = library();
        assertNull(gen.sGetSerialNumber());
        assertEquals(Printer_GEN.FAILURE, gen.iGetReturnCode());
    }

    @Test
    public void paperOutIsReported() throws Exception {
        open(true);
        // Status byte 'A' is reported as paper out.
        printer.setStatus((byte) 'A');
        click(0);
        assertEquals("Paper out", awaitResult());
    }

    @Test
    public void asShippedTheLibraryIsNotActivated() throws Exception {
        open(false);
        // Not activated, the library sends nothing.
        click(0);
        assertEquals("Library not activated", awaitResult());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void withoutAConnectionTheDeviceIsNotConnected() throws Exception {
        BluetoothComm.misIn = null;
        // Both streams are cleared before open, so the screen's printer has none; the paper feed
        // path and the unicode path must each report this.
        BluetoothComm.mosOut = null;
        open(true);
        click(6);
        assertEquals("Device not connected", awaitResult());
        Dialog dialog = click(8);
        select(dialog, R.id.sp_SelectLanguage, 1);
        dialog.findViewById(R.id.btn_unicodeprnt).performClick();
        assertEquals("Device not connected", awaitAlert());
    }
}
