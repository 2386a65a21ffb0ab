/*
 * Drives a printer over two byte streams. Queued text and fixed-width binary lines, barcodes, and
 * 576-pixel-wide 24- or 32-bit BMP images (optionally dithered) become frames that start with
 * 0x8A, most answered by one status byte. Most public methods check Setup (permission where
 * required, changed streams, checkDevice) and hand off to private senders. Those reset the static
 * aborted flag, start the response timer, write, poll available() until a byte arrives or aborted
 * turns true, and map the byte through checkResponse. The queue, current font and timer are
 * static, so all instances share them. Text is queued with iAddData, printed by iStartPrinting,
 * and cleared only by iFlushBuf.
 */
package com.gardenia.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Printer_GEN {
    /**
     * Font choices 1 to 16. The mapping code turns 1 to 8 into printer font bytes 0x90 to 0x97,
     * and 9 to 16 into 0xD0 to 0xD7, which isRotatedFont reports as rotated. The range check
     * compares against FONT_LARGE_NORMAL and FONT_180_UL_SMALL_BOLD, so the values must stay
     * contiguous.
     */
    public static final byte FONT_LARGE_NORMAL = 1;
    public static final byte FONT_LARGE_BOLD = 2;
    public static final byte FONT_SMALL_NORMAL = 3;
    public static final byte FONT_SMALL_BOLD = 4;
    public static final byte FONT_UL_LARGE_NORMAL = 5;
    public static final byte FONT_UL_LARGE_BOLD = 6;
    public static final byte FONT_UL_SMALL_NORMAL = 7;
    public static final byte FONT_UL_SMALL_BOLD = 8;

    public static final byte FONT_180_LARGE_NORMAL = 9;
    public static final byte FONT_180_LARGE_BOLD = 10;
    public static final byte FONT_180_SMALL_NORMAL = 11;
    public static final byte FONT_180_SMALL_BOLD = 12;
    public static final byte FONT_180_UL_LARGE_NORMAL = 13;
    public static final byte FONT_180_UL_LARGE_BOLD = 14;
    public static final byte FONT_180_UL_SMALL_NORMAL = 15;
    public static final byte FONT_180_UL_SMALL_BOLD = 16;

    /**
     * Return codes: 0 is success and every error is negative. checkResponse produces SUCCESS,
     * FAILURE and the five printer states from -2 to -7; the others come from argument, file,
     * queue and Setup checks.
     */
    public static final int FAILURE = -1;
    public static final int SUCCESS = 0;
    public static final int PAPER_OUT = -2;
    public static final int PLATEN_OPEN = -3;
    public static final int HIGH_HEADTEMP = -4;
    public static final int LOW_HEADTEMP = -5;
    public static final int IMPROPER_VOLTAGE = -7;
    public static final int NO_DATA = -8;
    public static final int BMP_FILE_ERROR = -9;
    public static final int PARAM_ERROR = -10;
    public static final int NO_RESPONSE = -11;
    public static final int LIMIT_EXCEEDED = -12;
    public static final int FONT_ORIENTATION_MISMATCH = -13;
    public static final int CHARACTER_NOT_SUPPORTED = -14;
    public static final int ENGLISH = -20;
    public static final int HINDI = -21;
    public static final int DEMO_VERSION = -51;
    public static final int NOT_ACTIVATED = -50;
    public static final int NOT_SUPPORTED = -52;
    public static final int INVALID_DEVICE_ID = -53;

    /**
     * Barcode types 1 to 5. printBarcode answers PARAM_ERROR for 0, for negative values and for
     * anything above BARCODE_EAN_13_STANDARD, and picks the third command byte and the data rules
     * from the type.
     */
    public static final byte BARCODE_2OF5_COMPRESSED = 1;
    public static final byte BARCODE_2OF5_UNCOMPRESSED = 2;
    public static final byte BARCODE_3OF9_COMPRESSED = 3;
    public static final byte BARCODE_3OF9_UNCOMPRESSED = 4;
    public static final byte BARCODE_EAN_13_STANDARD = 5;

    private static final String LOG_TAG = "Acme SDK Printer-GEN ";
    /**
     * Copied from Setup.help once, when the class is initialised, and gates every log call; a
     * later change to Setup.help does not reach it unless this field is assigned again.
     */
    static volatile boolean help = Setup.help;

    /**
     * Closes every frame built by wrapPacket, buildCommand and buildBlockCommand, and the short
     * status commands; END_MARKER holds the same value.
     */
    private static final byte TERMINATOR = 0x04;
    /**
     * Set by the font mapping and copied straight into the new PrintItem, so it only carries the
     * last font chosen. Being static, it is shared by all instances.
     */
    private static byte currentFont;
    /**
     * True for the small fonts, whose font byte has bit 1 set. It selects the wider layout: 63
     * characters per line instead of 36 when text is split and when binary data is padded.
     */
    private static boolean tallFont;
    byte lastFont = 0;
    /**
     * Written only by some paths: array- and string-returning methods, abort paths, and timer or
     * junk-reader failures. Methods that return an int on success leave it as it was.
     */
    int returnCode = 0;

    private static boolean silent;
    Setup setup;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Shared by every instance; each constructor replaces it with an empty vector. Items keep
     * insertion order and are removed only by iFlushBuf, never by printing.
     */
    private static Vector<PrintItem> printQueue;

    byte[] pendingPacket;
    byte[] spareBuffer;

    JunkReader junkReader;
    private Timer junkTimer;
    private TimerTask junkTask;
    /**
     * Delay, in milliseconds, before the junk timer task runs after startJunkReader schedules it.
     */
    private long junkDelay = 200L;
    /**
     * Ends flushJunkData's wait and the JunkReader loop. Volatile because JunkReader reads and
     * writes it on its own thread while the caller polls it.
     */
    volatile boolean junkDone = false;
    /**
     * Static, so a timeout started by one instance can be cancelled by another. startTimeout
     * creates a new Timer for every wait and cancelTimeout discards it.
     */
    private static Timer responseTimer;
    private TimerTask timeoutTask;
    /**
     * Set to false before each wait for a reply; every wait loop returns NO_RESPONSE as soon as it
     * reads true. Volatile so a change from another thread ends the busy loops.
     */
    static volatile boolean aborted;
    /**
     * 12 seconds: the delay after which the task scheduled by startTimeout runs.
     */
    private long timeoutMillis = 12000L;

    /**
     * Second byte of text frames: wrapPacket and buildCommand both build 0x8A 0xC3, payload, 0x04.
     */
    private static final byte COMMAND_CODE = (byte) 0xC3;
    private static final byte START_MARKER = (byte) 0x8A;
    private static final byte END_MARKER = 0x04;
    /**
     * Upper bound, in bytes, for a batch of encoded image lines before it is closed into its own
     * frame. Batches closed inside the row loop stay within it; the final batch can pass it by one
     * encoded line, which is why pack3 has 194 extra slots.
     */
    private static final int PACKET_LIMIT = 144;
    /**
     * Thresholds of a 3 x 3 dither cell in row-major order; ditherPixels compares each pixel's
     * band with the weight at the same position.
     */
    private static final int[] DITHER_WEIGHTS = new int[]{1, 8, 4, 7, 6, 3, 5, 2, 9};

    /**
     * Frames built by getPrintCommands for the queue item that printAllPackets is currently
     * sending.
     */
    private byte[][] commandPackets;

    /**
     * Filled by readBitmapHeader. Later code reads only imageWidth, imageHeight and is24Bit, so
     * these must come from the header of the same stream that is decoded afterwards.
     */
    private int fileType;
    private int fileSize;
    private int dataOffset;
    private int headerSize;
    private int imageWidth;
    private int imageHeight;
    private int bitsPerPixel;
    private int imageDataSize;
    /**
     * True for 24-bit pixels (3 bytes each) and false for 32-bit pixels (4 bytes each);
     * readBitmapHeader rejects every other depth.
     */
    private boolean is24Bit = false;

    /**
     * The constructor that needs to be used in the program to do the printing
     *
     * @param setup        The setup object of the connected printer
     * @param outputStream The stream used to send data to the printer
     * @param inputStream  The stream used to read responses from the printer
     * @throws Exception Throws Exception when "Null Parameters" exception occurs
     */
    public Printer_GEN(Setup setup, OutputStream outputStream, InputStream inputStream) throws Exception {
        // A null argument aborts construction, so the three fields below are always non-null right
        // after the constructor returns.
        if (setup == null || outputStream == null || inputStream == null) {
            throw new Exception("Null Parameters");
        }
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        // Replaces the static queue, which drops anything queued through an older instance.
        printQueue = new Vector<>();
        this.setup = setup;
        // The streams passed in are the current ones, so the flag that would trigger reinitStreams
        // is cleared.
        this.setup.setStreamsChanged(false);
    }

    /**
     * Maps the first reply byte to a return code. 0x80 is SUCCESS; five status letters map to
     * their errors after a 3 second pause. Any other byte gives FAILURE, including the 0 left in a
     * fresh read buffer when no byte was read.
     */
    private int checkResponse(byte tStatus) {
        if (help) Log.d("RETURNCODE", "INSIDE VERIFY" + tStatus);
        if (tStatus == (byte) 0x80) {// 0x80 Ok
            return SUCCESS;
        }
        if (tStatus == 'A') {// A Paper out
            delay();
            return PAPER_OUT;
        }
        if (tStatus == 'B') {// B Platen open
            delay();
            return PLATEN_OPEN;
        }
        if (tStatus == 'H') {// H Head hot
            delay();
            return HIGH_HEADTEMP;
        }
        if (tStatus == 'D') {// D Head cold
            delay();
            return LOW_HEADTEMP;
        }
        if (tStatus == 'P') {// P Improper voltage
            delay();
            return IMPROPER_VOLTAGE;
        }
        return FAILURE;
    }

    /**
     * Queues text like iAddData(byte, String), but checks permission first, skips the orientation
     * check, and turns newlines into spaces at queue time instead of splitting them at print time.
     */
    private int addText(byte fontType, String msg) {
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        // Streams are refreshed only while setup reports a connection; otherwise the current
        // streams are kept as they are.
        if (setup.isConnected()) {
            if (setup.isStreamsChanged()) {
                reinitStreams();
            }
        }

        if (msg == null || msg.length() == 0) {
            return PARAM_ERROR;
        }

        // checkDevice runs before the font range check, so an invalid font still goes through the
        // device check first.
        int status = checkDevice();
        if (status != SUCCESS) return status;
        if (help) Log.d(LOG_TAG, "printer mode add text");
        if (fontType < FONT_LARGE_NORMAL || fontType > FONT_180_UL_SMALL_BOLD) {
            return FAILURE;
        }
        // Bit 1 of each font byte is set exactly for the small fonts, the ones with tallFont true;
        // the rotated variants keep the low nibble and use 0xD in the high nibble instead of 0x9.
        if (fontType == FONT_LARGE_NORMAL) {
            currentFont = (byte) 0x90;
            tallFont = false;
        } else if (fontType == FONT_LARGE_BOLD) {
            currentFont = (byte) 0x91;
            tallFont = false;
        } else if (fontType == FONT_SMALL_NORMAL) {
            currentFont = (byte) 0x92;
            tallFont = true;
        } else if (fontType == FONT_SMALL_BOLD) {
            currentFont = (byte) 0x93;
            tallFont = true;
        } else if (fontType == FONT_UL_LARGE_NORMAL) {
            currentFont = (byte) 0x94;
            tallFont = false;
        } else if (fontType == FONT_UL_LARGE_BOLD) {
            currentFont = (byte) 0x95;
            tallFont = false;
        } else if (fontType == FONT_UL_SMALL_NORMAL) {
            currentFont = (byte) 0x96;
            tallFont = true;
        } else if (fontType == FONT_UL_SMALL_BOLD) {
            currentFont = (byte) 0x97;
            tallFont = true;
        } else if (fontType == FONT_180_LARGE_NORMAL) {
            currentFont = (byte) 0xD0;
            tallFont = false;
        } else if (fontType == FONT_180_LARGE_BOLD) {
            currentFont = (byte) 0xD1;
            tallFont = false;
        } else if (fontType == FONT_180_SMALL_NORMAL) {
            currentFont = (byte) 0xD2;
            tallFont = true;
        } else if (fontType == FONT_180_SMALL_BOLD) {
            currentFont = (byte) 0xD3;
            tallFont = true;
        } else if (fontType == FONT_180_UL_LARGE_NORMAL) {
            currentFont = (byte) 0xD4;
            tallFont = false;
        } else if (fontType == FONT_180_UL_LARGE_BOLD) {
            currentFont = (byte) 0xD5;
            tallFont = false;
        } else if (fontType == FONT_180_UL_SMALL_NORMAL) {
            currentFont = (byte) 0xD6;
            tallFont = true;
        } else if (fontType == FONT_180_UL_SMALL_BOLD) {
            currentFont = (byte) 0xD7;
            tallFont = true;
        }

        // Each newline becomes a run of spaces, 42 for small fonts and 24 for large ones, so the
        // whole message stays in one queue item.
        String newMsg = msg.replace("\n", (tallFont ? "                                          " : "                        "));
        if (newMsg.contains("\n")) {
            String newl[] = tokenize(newMsg, "\n");
            if (help) Log.e(LOG_TAG, "Newlines found : " + newl.length);
            for (int i = 0; i < newl.length; i++) {
                PrintItem pi = new PrintItem();
                pi.font = currentFont;
                if (newl[i].length() == 0) {
                    newl[i] = " ";
                }
                if (help) Log.e(LOG_TAG, "Adding Data : " + newl[i]);
                pi.text = newl[i];
                pi.wide = tallFont;
                printQueue.addElement(pi);
            }
            return SUCCESS;
        } else {
            PrintItem pi = new PrintItem();
            pi.font = currentFont;
            pi.text = newMsg;
            pi.wide = tallFont;
            printQueue.addElement(pi);
            if (help) Log.d(LOG_TAG, ">> Add text :\n" + pi.text);
            return SUCCESS;
        }
    }

    private int printQueued(int iCopies) {
        // An empty queue returns NO_DATA before the junk flush, so nothing is sent and no time is
        // spent draining.
        if (printQueue.isEmpty()) {
            return NO_DATA;
        }
        // Discards bytes already waiting on the input stream, so the first reply read below
        // belongs to the first frame sent.
        flushJunkData();
        int iRet = SUCCESS;
        for (int i = 0; i < iCopies; i++) {
            // The first queued item's font decides the layout for the whole queue; iAddData
            // refuses items of the other orientation, so it stands for all of them. Rotated fonts
            // go one line per frame, the others up to four lines per frame.
            if (isRotatedFont(printQueue.get(0).font)) {
                iRet = printReversedSingle();
            } else {
                iRet = printReversedQuad();
            }
            // Each copy rebuilds and resends the whole queue; the first failing copy ends the loop
            // with its code.
            if (iRet != SUCCESS) return iRet;
        }
        return iRet;
    }

    /**
     * Reads the pixel data that follows the header, keeps one dark or light bit per pixel and
     * sends the rows through printPacketsFromPixels, which compresses them. Only 576-pixel-wide
     * images are accepted.
     */
    private int printBitmapFile(File fBmpFile, OutputStream os, InputStream bmpFile) {
        int byteCnt = 4;
        int[] oldData = new int[4];

        try {
            if (help) {
                Log.e(LOG_TAG, "The Image Width: " + imageWidth + " Height: " + imageHeight);
            }

            // 72 bytes per 576-pixel row. A negative imageHeight makes this size negative; the
            // exception reaches the outer catch and gives FAILURE.
            int[] bmpBuffer = new int[imageWidth * imageHeight / 8];
            if (is24Bit) {//for 24 bit bmp
                if (help) Log.e(LOG_TAG, "bytecnt " + 0);
                // 24-bit pixels are 3 bytes apart; 32-bit pixels stay 4 apart, and their fourth
                // byte is stepped over.
                byteCnt = 3;
            } else if (help) {//for 32 bit bmp
                Log.e(LOG_TAG, "bytecnt " + 0);
            }
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 1 >....!");
            int readSize = 0;
            byte[] readBuffer = new byte[8192];
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 2 >....!");
            ByteBuffer byteBuffer = new ByteBuffer();
            // Reads the whole rest of the stream into memory; the pixel loop below walks it with
            // one flat index.
            while ((readSize = bmpFile.read(readBuffer)) >= 0) {
                byteBuffer.appendBytes(readBuffer, readSize);
            }
            readBuffer = byteBuffer.getBuffer();
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 3 >....!");

            if (help) Log.e(LOG_TAG, "Check..........>>>>    con 1   >>>");

            // The width test comes after the full read, so a wrong width still costs reading the
            // entire stream.
            if (imageWidth != 576) {//only for 576 size
                if (help) Log.e(LOG_TAG, "File size not supported");
                bmpFile.close();
                return BMP_FILE_ERROR;
            }

            int index = 0, j = 0, k = 128, m = 0;
            // No row padding is skipped, and none is needed: a 576-pixel row is 1728 bytes at 24
            // bits or 2304 at 32 bits, both multiples of 4, so BMP rows carry no padding and the
            // flat index stays aligned.
            for (int a = 0; a < (imageWidth * imageHeight); a++) {
                oldData[0] = readBuffer[index];
                oldData[1] = readBuffer[index + 1];
                oldData[2] = readBuffer[index + 2];
                index += byteCnt;

                // The bytes are sign-extended, so (b ^ 0xFF) > 100 holds exactly for b from 0x00
                // to 0x7F: 0x7F gives 128, while 0x80 becomes -128 and gives -129. A pixel is
                // dark, and its bit set, only when all three channel bytes are below 0x80.
                if (((oldData[0] ^ 0xFF) > 100) && ((oldData[1] ^ 0xFF) > 100) && ((oldData[2] ^ 0xFF) > 100)) {
                    // k walks 128, 64, ..., 1, so the first pixel of each group of eight lands in
                    // bit 7; after the eighth pixel the byte is stored and k restarts at 128.
                    j = j | k;
                }
                k >>= 1;
                if (k == 0) {
                    bmpBuffer[m] = j;
                    m++;
                    j = 0;
                    k = 128;
                }
            }
            try {
                if (bmpFile != null) {
                    bmpFile.close();
                }
            } catch (Exception e2) {
            }
            if (help) Log.d(LOG_TAG, "Going to printPacketsFromPixels Data : " + bmpBuffer.length);
            // The rows are still in stored order here; printPacketsFromPixels walks them from the
            // last stored row to the first.
            int retValue = printPacketsFromPixels(bmpBuffer, os);
            if (help) Log.d(LOG_TAG, "Retvalue : " + retValue);
            return retValue;
        } catch (Exception e3) {
            e3.printStackTrace();
            return FAILURE;
        }
    }

    /**
     * Decodes the pixel data that follows the header already consumed by readBitmapHeader. It
     * produces 72 bytes per row (a set bit is a dark pixel, with the leftmost pixel in bit 7),
     * flips the row order and sends the result in block commands. imageWidth, imageHeight and
     * is24Bit must come from readBitmapHeader on this same stream.
     */
    private int iBmpPrinter576(InputStream inputStream, boolean toDither) {
        if (help) Log.d(LOG_TAG, ">>>>>>>>> convertAndPrintNew   576...");

        int byteCnt = 4;
        int[] oldData = new int[4];

        try {
            if (help) {
                Log.e(LOG_TAG, "INFO About width: " + imageWidth + ", height: " + imageHeight);
            }

            // One bit per pixel for the black-and-white path; on the dither path it stays zero and
            // bmpBufferDither gets a new array below.
            int[] bmpBuffer = new int[imageWidth * imageHeight / 8];
            if (help) Log.d(LOG_TAG, "About to start printing.......!\n");
            if (is24Bit) {//for 24 bit bmp
                byteCnt = 3;
            }
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 1 >....!");
            int readSize = 0;
            byte[] readBuffer = new byte[8192];
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 2 >....!");
            ByteBuffer byteBuffer = new ByteBuffer();
            // The whole remaining stream is buffered before anything else; the width test below
            // runs only after this full read.
            while ((readSize = inputStream.read(readBuffer)) >= 0) {
                byteBuffer.appendBytes(readBuffer, readSize);
            }
            readBuffer = byteBuffer.getBuffer();
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 3 >....!");
            if (help) Log.e(LOG_TAG, "Check..........>>>>    con 1   >>>");

            // Only width 576, 72 bytes per row, is accepted; any other width closes the stream and
            // gives BMP_FILE_ERROR.
            if (imageWidth != 576) {//only for 576 size
                if (help) Log.e(LOG_TAG, "File size not supported");
                inputStream.close();
                return BMP_FILE_ERROR;
            }
            if (help) Log.e(LOG_TAG, "Not Yet printing.......!\n" + is24Bit + " , " + byteCnt);
            // Gray level per pixel, filled only on the dither path, in the stored row order of the
            // file.
            int[] grayBuffer = new int[imageWidth * imageHeight];

            int index = 0, j = 0, k = 128, m = 0;
            for (int a = 0; a < (imageWidth * imageHeight); a++) {
                oldData[0] = readBuffer[index];
                oldData[1] = readBuffer[index + 1];
                oldData[2] = readBuffer[index + 2];
                index += byteCnt;

                if (toDither) {//for grayscale
                    // Here the channel bytes are masked to 0..255 before use, unlike the
                    // black-and-white test below, so the gray value is the plain midpoint of the
                    // largest and smallest channel.
                    int low = midpointOf3((oldData[0] & 0xff), (oldData[1] & 0xff), (oldData[2] & 0xff));
                    if (low < 0) {
                        low = 0;
                    }
                    if (low > 255) {
                        low = 255;
                    }
                    grayBuffer[a] = low;
                } else {//for black and white bmp
                    // Same test as printBitmapFile: a pixel is dark only when all three channel
                    // bytes are below 0x80.
                    if (((oldData[0] ^ 0xFF) > 100) && ((oldData[1] ^ 0xFF) > 100) && ((oldData[2] ^ 0xFF) > 100)) {
                        j = j | k;
                    }
                    k >>= 1;
                    if (k == 0) {
                        bmpBuffer[m] = j;
                        m++;
                        j = 0;
                        k = 128;
                    }
                }
            }

            //For dithering grayscale
            int[] bmpBufferDither = bmpBuffer;
            if (toDither) {
                try {
                    // Rounds the height up to a multiple of 3 so every band of three rows fits in
                    // the arrays. Example: height 100 gives 100 % 3 = 1, so 2 rows are added and
                    // paddedHeight is 102.
                    int paddedHeight = imageHeight;
                    if (imageHeight % 3 != 0) {
                        paddedHeight += 3 - imageHeight % 3;
                    }

                    int[] paddedGray = new int[paddedHeight * 576];
                    bmpBufferDither = new int[paddedHeight * 72];
                    // paddedGray holds the gray values in stored order; the rows added by rounding
                    // stay 0.
                    System.arraycopy(grayBuffer, 0, paddedGray, 0, grayBuffer.length);
                    ByteBuffer ditheredRows = new ByteBuffer();

                    int pos = 0;
                    // Runs imageHeight / 3 bands, full bands only. With height 100 that is 33
                    // bands, 99 rows; the remaining rows of bmpBufferDither keep their 0.
                    for (int y = 0; y < (imageHeight / 3); y++) {
                        ByteBuffer bbLine1 = new ByteBuffer();
                        ByteBuffer bbLine2 = new ByteBuffer();
                        ByteBuffer bbLine3 = new ByteBuffer();
                        int bitPos = 0, i1 = 0, i2 = 0, i3 = 0;

                        // Steps three pixels at a time: 192 steps per 576-pixel row, each reading
                        // a 3 x 3 block from this row and the next two.
                        for (int idx = 0; idx < imageWidth; idx += 3) {
                            int p1 = grayToBand(paddedGray[pos]);
                            int p2 = grayToBand(paddedGray[pos + 1]);
                            int p3 = grayToBand(paddedGray[pos + 2]);
                            // pos + 576 and pos + 1152 are the same three columns one and two rows
                            // further on.
                            int p4 = grayToBand(paddedGray[pos + 576]);
                            int p5 = grayToBand(paddedGray[pos + 577]);
                            int p6 = grayToBand(paddedGray[pos + 578]);
                            int p7 = grayToBand(paddedGray[pos + 1152]);
                            int p8 = grayToBand(paddedGray[pos + 1153]);
                            int p9 = grayToBand(paddedGray[pos + 1154]);
                            pos += 3;

                            // Each returned int holds one 3-pixel slice of the block in bits 23 to
                            // 21, left pixel highest.
                            int[] ditherArray = ditherPixels(p1, p2, p3, p4, p5, p6, p7, p8, p9);
                            int n1 = ditherArray[0];
                            int n2 = ditherArray[1];
                            int n3 = ditherArray[2];

                            // bitPos only takes 0, 3, ..., 21 before resetting at 24, so the test
                            // always passes and each slice lands 3 bits further right: the first
                            // block fills bits 23 to 21, the eighth bits 2 to 0.
                            int shift = bitPos % 24;
                            if (shift == 0 || shift == 3 || shift == 6 || shift == 9 || shift == 12 || shift == 15
                                    || shift == 18 || shift == 21) {
                                i1 |= n1 >> shift;
                                i2 |= n2 >> shift;
                                i3 |= n3 >> shift;
                            }
                            bitPos += 3;
                            // After 8 blocks, 24 pixels, each 24-bit accumulator is written as
                            // three bytes, highest first, one set per row of the band; 192 blocks
                            // give 24 such writes, 72 bytes per row.
                            if (bitPos == 24) {
                                bbLine1.appendByte((byte) ((i1 >> 16) & 0xFF));
                                bbLine2.appendByte((byte) ((i2 >> 16) & 0xFF));
                                bbLine3.appendByte((byte) ((i3 >> 16) & 0xFF));
                                bbLine1.appendByte((byte) ((i1 >> 8) & 0xFF));
                                bbLine2.appendByte((byte) ((i2 >> 8) & 0xFF));
                                bbLine3.appendByte((byte) ((i3 >> 8) & 0xFF));
                                bbLine1.appendByte((byte) (i1 & 0xFF));
                                bbLine2.appendByte((byte) (i2 & 0xFF));
                                bbLine3.appendByte((byte) (i3 & 0xFF));
                                bitPos = 0;
                                i1 = 0;
                                i2 = 0;
                                i3 = 0;
                            }
                        }
                        // skip the two rows already consumed
                        pos += 1152;

                        byte[] bLine1 = bbLine1.getBuffer();
                        byte[] bLine2 = bbLine2.getBuffer();
                        byte[] bLine3 = bbLine3.getBuffer();
                        if (help) {
                            Log.d(LOG_TAG, "DITHER bLine1 = :" + bLine1.length);
                            Log.d(LOG_TAG, "DITHER bLine2 = :" + bLine2.length);
                            Log.d(LOG_TAG, "DITHER bLine3 = :" + bLine3.length);
                        }
                        // The three rows of a band are appended in order, so ditheredRows keeps
                        // the stored row order that the flip below expects.
                        ditheredRows.appendBytes(bLine1);
                        ditheredRows.appendBytes(bLine2);
                        ditheredRows.appendBytes(bLine3);
                    }
                    byte[] dithered = ditheredRows.getBuffer();
                    if (help) {
                        Log.d(LOG_TAG, "DITHER Ends.... : " + dithered.length + ", LenExp: " + bmpBufferDither.length);
                    }
                    // Copies the dithered bytes into the front of bmpBufferDither; entries past
                    // dithered.length keep their 0.
                    for (int c1 = 0; c1 < dithered.length; c1++) {
                        bmpBufferDither[c1] = (dithered[c1] & 0xFF);
                    }
                } catch (Exception ex) {
                    if (help) {
                        Log.e(LOG_TAG, "DIETHER RELATIVE IDEA FAILED....!");
                        ex.printStackTrace();
                    }
                    return FAILURE;
                }
            }
            if (help) Log.e(LOG_TAG, "Printing Starts.......!");
            // The source stream is closed before sending; a close failure ends the call with
            // FAILURE before any frame goes out.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    if (help) Log.d(LOG_TAG, "Image Pack Exception in packet formation\n" + e2);
                    return FAILURE;
                }
            }
            int mod72 = bmpBufferDither.length % 72;
            if (help) Log.d(LOG_TAG, "~~~~~~~~~~~~~~~~~~~~");
            if (help)
                Log.d(LOG_TAG, "infoWidth : " + imageWidth + ", infoHeight : " + imageHeight);
            if (help)
                Log.d(LOG_TAG, "The bmpbuffer after decoding - Length: " + bmpBufferDither.length + ", is multiple of 72....> " + mod72);
            if (help) Log.d(LOG_TAG, "~~~~~~~~~~~~~~~~~~~~");
            if (mod72 != 0) {
                if (help) Log.d(LOG_TAG, "Not multiple of 72");
                return BMP_FILE_ERROR;
            }
            // Narrows the ints to bytes; every value is 0..255, so the mask drops nothing.
            byte[] bmpBufferNew = new byte[bmpBufferDither.length];
            byte[] flipped = new byte[bmpBufferDither.length];
            for (int i = 0; i < bmpBufferDither.length; i++) {
                bmpBufferNew[i] = (byte) (bmpBufferDither[i] & 0xFF);
            }
            if (help)
                Log.d(LOG_TAG, "The Decoded Content:\n" + HexString.bufferToHex(bmpBufferNew, 0, 20));
            if (help) Log.d(LOG_TAG, "TRY....\n");
            // For dithered data the flip covers only imageHeight rows. The extra rows from
            // rounding up end up at the end of flipped as zeros.
            int ix = 0;
            // bitmap rows are stored bottom-up, reverse them
            for (int ih = imageHeight - 1; ih >= 0; ih--) {
                for (int i5 = 0; i5 < (imageWidth / 8); i5++) {
                    flipped[ix] = bmpBufferNew[(imageWidth / 8) * ih + i5];
                    ix++;
                }
            }
            if (help)
                Log.d(LOG_TAG, "The Decoded INVERTED Content:\n" + HexString.bufferToHex(flipped, 0, 20));
            if (help)
                Log.e(LOG_TAG, "FILE IS SUCCESSFULLY DECODED............! >>>>> ");
            if (help) Log.d(LOG_TAG, "\n OlD is stoppedTRY....\n");
            if (help) Log.d(LOG_TAG, "The Command is: ");
            // Each block command carries whole rows: 2880 bytes is 40 rows of 72, and the dither
            // limit 72 * 138 is 138 rows.
            int blockLimit = 2880;
            if (toDither) {
                blockLimit = 72 * 138;
            }
            if (help) Log.d(LOG_TAG, "BigFile: " + flipped.length);
            // Ceiling division. Example: a 576 x 50 image is 3600 bytes, so lim is 1 with
            // remainder 720, rounded up to 2 blocks of 2880 and 720 bytes.
            int lim = flipped.length / blockLimit;
            int rem = flipped.length % blockLimit;
            if (rem > 0) {
                lim++;
            }
            byte[][] blocks = new byte[lim][];
            int totlen = flipped.length;
            if (help)
                Log.d(LOG_TAG, ">Limits: lim:" + lim + ", rem: " + rem + ", totBufLen: " + totlen);
            for (int i = 0; i < lim; i++) {
                int blockLength;
                // Every block but the last takes blockLimit bytes; the last takes what remains.
                if (totlen > blockLimit) {
                    blockLength = blockLimit;
                } else {
                    blockLength = totlen;
                }
                blocks[i] = new byte[blockLength];
                System.arraycopy(flipped, blockLimit * i, blocks[i], 0, blockLength);
                // totlen can go negative after the last block; the loop is bounded by lim, so that
                // value is not read again.
                totlen -= blockLimit;
                if (help)
                    Log.d(LOG_TAG, "i: " + i + ", currlen: " + blockLength + ", Left totlen: " + totlen);
            }
            // With no blocks, as for height 0, the send loop does not run and FAILURE is returned.
            int iRet = FAILURE;
            for (int i = 0; i < lim; i++) {
                if (help) Log.d(LOG_TAG, "Curr packet len: " + blocks[i].length);
                // Wraps the block as 0x8A 0xC6 0x9A, two length bytes, the data and 0x04, then
                // waits for that block's status byte before the next block is sent.
                byte[] iCurPacket = buildBlockCommand(blocks[i]);
                if (help) Log.d(LOG_TAG, ">>>>>>>>>> i: " + (i + 1));
                iRet = printSinglePacket(outputStream, iCurPacket);
                if (help) Log.d(LOG_TAG, "Next Loop iRet: " + iRet);
                // A 20 ms pause follows each block, before its status is checked.
                SystemClock.sleep(20L);
                if (help) Log.e(LOG_TAG, "Next Loop");
                if (iRet != SUCCESS) {
                    return iRet;
                }
            }
            return iRet;
        } catch (Exception exception) {
            exception.printStackTrace();
            return FAILURE;
        }
    }

    /**
     * Validates the type and data, builds one frame and waits for one status byte. Null streams or
     * null data fall through to PARAM_ERROR at the end, as do types 0 and below.
     */
    private int printBarcode(OutputStream outputStream, InputStream inputStream, byte barcodeType, String barcodeData) {
        byte[] readBuffer = new byte[1];
        if (inputStream != null && outputStream != null && barcodeData != null) {
            if (barcodeData.length() == 0) {
                return PARAM_ERROR;
            }
            if (barcodeType > 0) {
                if (barcodeType > BARCODE_EAN_13_STANDARD) {
                    return PARAM_ERROR;
                }
                flushJunkData();
                // Cleared here so the wait below starts with no abort pending.
                aborted = false;
                byte[] command = new byte[0];

                if (barcodeType == BARCODE_2OF5_COMPRESSED) {
                    // Per type: 2 of 5 compressed takes up to 38 digits, uncompressed up to 19
                    // digits; 3 of 9 takes 38 or 19 characters from isPrintableChar's set; EAN-13
                    // takes up to 12 digits. Length errors are reported before character errors.
                    if (barcodeData.length() > 38) {
                        return LIMIT_EXCEEDED;
                    }
                    if (!isDigitsWithin(barcodeData, 38)) {
                        return CHARACTER_NOT_SUPPORTED;
                    }
                    // Frame: 0x8A 0xC4, a type byte (0x92, 0x93, 0x90, 0x91 or 0x94 by barcode
                    // type), the data bytes, then 0x04.
                    command = HexString.hexToBuffer("8AC492" + HexString.stringToHex(barcodeData) + "04");
                    if (help)
                        Log.d(LOG_TAG, "Barcode print 1 command :\n" + HexString.bufferToHex(command));
                } else if (barcodeType == BARCODE_2OF5_UNCOMPRESSED) {
                    if (barcodeData.length() > 19) {
                        return LIMIT_EXCEEDED;
                    }
                    if (!isDigitsWithin(barcodeData, 19)) {
                        return CHARACTER_NOT_SUPPORTED;
                    }
                    command = HexString.hexToBuffer("8AC493" + HexString.stringToHex(barcodeData) + "04");
                    if (help)
                        Log.d(LOG_TAG, "Barcode print 2 command :\n" + HexString.bufferToHex(command));
                } else if (barcodeType == BARCODE_3OF9_COMPRESSED) {
                    if (barcodeData.length() > 38) {
                        return LIMIT_EXCEEDED;
                    }
                    if (!isPrintableBytes(barcodeData.getBytes())) {
                        return CHARACTER_NOT_SUPPORTED;
                    }
                    command = HexString.hexToBuffer("8AC490" + HexString.stringToHex(barcodeData) + "04");
                    if (help)
                        Log.d(LOG_TAG, "Barcode print 3 command :\n" + HexString.bufferToHex(command));
                } else if (barcodeType == BARCODE_3OF9_UNCOMPRESSED) {
                    if (barcodeData.length() > 19) {
                        return LIMIT_EXCEEDED;
                    }
                    if (!isPrintableBytes(barcodeData.getBytes())) {
                        return CHARACTER_NOT_SUPPORTED;
                    }
                    command = HexString.hexToBuffer("8AC491" + HexString.stringToHex(barcodeData) + "04");
                    if (help)
                        Log.d(LOG_TAG, "Barcode print 4 command :\n" + HexString.bufferToHex(command));
                } else if (barcodeType == BARCODE_EAN_13_STANDARD) {
                    if (barcodeData.length() > 12) {
                        return LIMIT_EXCEEDED;
                    }
                    if (!isDigitsWithin(barcodeData, 12)) {
                        return CHARACTER_NOT_SUPPORTED;
                    }
                    command = HexString.hexToBuffer("8AC494" + HexString.stringToHex(barcodeData) + "04");
                    if (help)
                        Log.d(LOG_TAG, "Barcode print 5 command :\n" + HexString.bufferToHex(command));
                }

                try {
                    startTimeout();
                    outputStream.flush();
                    outputStream.write(command);
                    // Sleeps 500 ms after the write, then spins on available() without sleeping
                    // until a byte arrives or aborted is set.
                    SystemClock.sleep(500L);

                    // Holds the stream's lock, the same one JunkReader takes, so the drain thread
                    // cannot read the reply byte between available() and read().
                    synchronized (inputStream) {
                        do {
                            if (aborted) {
                                this.returnCode = NO_RESPONSE;
                                cancelTimeout();
                                return NO_RESPONSE;
                            }
                        } while (inputStream.available() <= 0);
                        cancelTimeout();
                        inputStream.read(readBuffer);
                    }

                    if (help) {
                        Log.d(LOG_TAG, "barcode print success" + HexString.bufferToHex(readBuffer));
                    }
                } catch (IOException e) {
                    // An IOException leaves readBuffer[0] at 0, so checkResponse below turns it
                    // into FAILURE.
                    if (help) Log.d(LOG_TAG, "Exception Generated...!");
                    e.printStackTrace();
                    cancelTimeout();
                }

                return checkResponse(readBuffer[0]);
            }
        }
        return PARAM_ERROR;
    }

    /**
     * Runs printAllPackets noOfEntries times with 100 ms before each run, stopping at the first
     * failure; a count of 1, 0 or below runs it once. It also replaces the instance streams with
     * the ones given.
     */
    private int printCopies(OutputStream os, InputStream inputStream, int noOfEntries) {
        pendingPacket = null;
        this.outputStream = os;
        this.inputStream = inputStream;
        int iRet;
        if (noOfEntries > 1) {
            if (help)
                Log.d(LOG_TAG, "no of prints first " + noOfEntries);
            iRet = SUCCESS;
            for (int i = 0; i < noOfEntries; i++) {
                SystemClock.sleep(100L);
                iRet = handlePrinting();
                if (iRet != SUCCESS) {
                    break;
                }
            }
        } else {
            iRet = handlePrinting();
        }
        if (help)
            Log.d(LOG_TAG, "Loop continious : " + iRet);
        return iRet;
    }

    private int printBitmapStream(OutputStream outputStream,
                                  InputStream inputStream, boolean toDither) {

        if (help) Log.e(LOG_TAG, "iBmpPrint Starting");
        // Passes null for the File; readBitmapHeader reads only from the stream and leaves it
        // positioned at the pixel data.
        if (!readBitmapHeader(null, inputStream)) {
            if (help) Log.d(LOG_TAG, "getBitmapInformation Failed");
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            return BMP_FILE_ERROR;
        }
        if (help) Log.d(LOG_TAG, "getBitmapInformation Obtained");
        // The junk flush comes after the header read and just before decoding and sending, so
        // bytes the printer sent earlier are dropped first.
        flushJunkData();
        int tRet = iBmpPrinter576(inputStream, toDither);
        if (help) Log.d(LOG_TAG, "Value reg" + tRet);
        return tRet;
    }

    /**
     * Sends 0x8A 0xB1 0xFF, the caller's bytes unchanged, then 0x8F, and waits for one status
     * byte. An empty array is accepted and sends just the four framing bytes.
     */
    private int printUnicode(OutputStream outputStream, InputStream inputStream, byte[] unicodeData) {
        byte[] readBuffer = new byte[1];

        if (inputStream == null || outputStream == null || unicodeData == null) {
            return PARAM_ERROR;
        }

        flushJunkData();
        aborted = false;
        byte[] last = new byte[1];
        last[0] = (byte) 0x8F;
        byte[] command = new byte[3];
        command[0] = START_MARKER;
        command[1] = (byte) 0xB1;
        command[2] = (byte) 0xFF;

        ByteBuffer buff = new ByteBuffer();
        buff.appendBytes(command);
        buff.appendBytes(unicodeData);
        buff.appendBytes(last);
        byte[] mCommand = buff.getBuffer();
        if (help) Log.d(LOG_TAG, "Unicode data print 1 command :\n" + HexString.bufferToHex(mCommand));
        try {
            startTimeout();
            outputStream.flush();
            outputStream.write(mCommand);
            SystemClock.sleep(500L);

            // Same locked busy wait as printBarcode, with no sleep inside the loop.
            synchronized (inputStream) {
                do {
                    if (aborted) {
                        this.returnCode = NO_RESPONSE;
                        cancelTimeout();
                        return NO_RESPONSE;
                    }
                } while (inputStream.available() <= 0);
                cancelTimeout();
                inputStream.read(readBuffer);
            }
            if (help) {
                Log.d(LOG_TAG, "Unicode print success" + HexString.bufferToHex(readBuffer));
            }
        } catch (IOException e) {
            if (help) Log.d(LOG_TAG, "Exception Generated...!");
            e.printStackTrace();
            cancelTimeout();
        }
        return checkResponse(readBuffer[0]);
    }

    /**
     * Prints the logo packets on the printer.
     *
     * @param iLogoPackets The Packet that is going to print on printer .
     * @return Return one of the usual errors during printing of logo.
     */
    private int printLogo(OutputStream os, InputStream is, byte[][] iLogoPackets) {
        // Sends the packets one at a time, each waiting for one reply. The loop stops at the first
        // reply other than 0x80, and that reply decides the result. Up to 10 reply bytes are read,
        // but only the first is checked. An IOException gives FAILURE.
        byte[] readBuffer = new byte[10];
        if (is == null || os == null || iLogoPackets == null) {
            return PARAM_ERROR;
        }
        try {
            int iReadCount = 0;
            // With an empty packet array the loop does not run and readBuffer[0] stays 0, giving
            // FAILURE.
            for (int j = 0; j < iLogoPackets.length; j++) {
                // aborted is reset for every packet, since each packet has its own timer and wait.
                aborted = false;
                os.flush();
                startTimeout();
                os.write(iLogoPackets[j]);
                if (help)
                    Log.d(LOG_TAG, ">>> printLogoPacket, Length: "
                            + iLogoPackets.length + "\n"
                            + HexString.bufferToHex(iLogoPackets[j]));
                if (iLogoPackets[j].length > 1000 && help) {
                    Log.d(LOG_TAG,
                            ">>> Complete data Not Displayed,\n>>> End Data is :\n"
                                    + HexString.bufferToHex(iLogoPackets[j], iLogoPackets[j].length - 50, 50));
                }
                synchronized (is) {
                    do {
                        if (aborted) {
                            this.returnCode = NO_RESPONSE;
                            cancelTimeout();
                            return NO_RESPONSE;
                        }
                    } while (is.available() <= 0);
                    cancelTimeout();
                    // After the first byte shows up, 100 ms passes before the read so more reply
                    // bytes can collect in the 10-byte buffer.
                    SystemClock.sleep(100L);
                    iReadCount = is.read(readBuffer);
                }
                if (readBuffer[0] != (byte) 0x80) {
                    break;
                }
            }

            if (help)
                Log.d(LOG_TAG, "Logo print Result: "
                        + HexString.bufferToHex(readBuffer, 0, iReadCount));
        } catch (IOException e) {
            if (help)
                Log.d(LOG_TAG, "Exception Generated...!");
            e.printStackTrace();
            // The packets left were not printed, whatever an earlier reply said.
            cancelTimeout();
            return FAILURE;
        }
        return checkResponse(readBuffer[0]);
    }

    /**
     * Sends one frame and waits for its status byte on the instance's inputStream, not a
     * parameter. An IOException before the read leaves readBuffer[0] at 0, which becomes FAILURE;
     * an abort returns NO_RESPONSE without touching returnCode.
     */
    private int printSinglePacket(OutputStream outputStream, byte[] iCommand) {
        byte[] readBuffer = new byte[10];
        aborted = false;
        try {
            outputStream.flush();
            startTimeout();
            outputStream.write(iCommand);

            if (help)
                Log.d(LOG_TAG, ">>> printSinglePacket, Length: "
                        + iCommand.length + "\n"
                        + HexString.bufferToHex(iCommand));
            if (iCommand.length > 1000 && help) {
                Log.d(LOG_TAG,
                        ">>> Complete data Not Displayed,\n>>> End Data is :\n"
                                + HexString.bufferToHex(iCommand, iCommand.length - 50, 50));
            }
            // 5 ms pause after the write before the busy wait on available().
            SystemClock.sleep(5L);
            int readSize;
            synchronized (this.inputStream) {
                do {
                    if (aborted) {
                        cancelTimeout();
                        return NO_RESPONSE;
                    }
                } while (this.inputStream.available() <= 0);
                cancelTimeout();
                readSize = this.inputStream.read(readBuffer);
            }
            if (help)
                Log.d(LOG_TAG, ">>> printSinglePacket, Response: "
                        + HexString.bufferToHex(readBuffer, 0, readSize));
        } catch (IOException e) {
            e.printStackTrace();
            cancelTimeout();
        }

        return checkResponse(readBuffer[0]);
    }

    /**
     * Accepts the image path to be printed on the printer.
     *
     * @param imagePath The imagePath which is going to be printed on the printer.
     * @return Returns {@link #SUCCESS}, {@link #BMP_FILE_ERROR} or one of the usual errors.
     */
    private int printBmpPath(String imagePath) {
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (setup.isConnected()) {
            if (setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        int tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        // Both streams must be set; otherwise FAILURE. A file that cannot be opened gives
        // BMP_FILE_ERROR before anything is sent.
        if (inputStream != null && this.outputStream != null) {
            FileInputStream fis;
            try {
                File f = new File(imagePath);
                fis = new FileInputStream(f);
            } catch (Exception e) {
                if (help) Log.e(LOG_TAG, "iBmpPrint FileInputStream Exp");
                return BMP_FILE_ERROR;
            }
            // Black-and-white path: toDither is false.
            return printBitmapStream(this.outputStream, fis, false);
        }
        return FAILURE;
    }

    /**
     * Returns the two bytes as an unsigned value from 0 to 65535. isTopDown false reads them
     * little-endian: 42 4D gives 0x4D42 = 19778, the value the header check compares with.
     */
    private int readShort(byte[] data, int offset, boolean isTopDown) {
        byte[] temp = new byte[2];
        if (isTopDown) {
            temp[0] = data[offset];
            temp[1] = data[offset + 1];
        } else {
            temp[0] = data[offset + 1];
            temp[1] = data[offset];
        }
        return Integer.parseInt(HexString.bufferToHex(temp), 16);
    }

    /**
     * XOR of the first bufferLength entries; the frame builders then fold in 0xD, the payload
     * length and 4. Example: payload {1, 2}, length 2: 1 ^ 2 = 3, 3 ^ 0xD = 14, 14 ^ 2 = 12, 12 ^
     * 4 = 8.
     */
    private int xorChecksum(int[] dataBuffer, int bufferLength) {
        int checkSum = 0;
        for (int i = 0; i < bufferLength; i++) {
            checkSum = checkSum ^ dataBuffer[i];
        }
        return checkSum;
    }

    /**
     * Compresses the 1-bit rows line by line and sends frames of 0x8A 0xC6 0x94, a two-byte
     * length, the payload and 0x04. A frame goes out through printSinglePacket whenever a batch of
     * encoded lines fills up, and the rest goes out after the loop; the first failing frame ends
     * the method with its code.
     */
    private int printPacketsFromPixels(int[] bmp, OutputStream os) {
        if (help) Log.d(LOG_TAG, "printPacketsFromPixels");
        int[] packetHeader = new int[5];
        int returnStatus = SUCCESS;
        packetHeader[0] = 0x8A;
        packetHeader[1] = 0xC6;
        packetHeader[2] = 0x94;
        packetHeader[3] = 0x00;
        int[] checkBytes = new int[2];
        // q holds the current row's 72 bytes and r the literal bytes waiting to be written with a
        // 0x24 command; rc counts them.
        int[] q = new int[72];//576 by 8
        int[] r = new int[72];
        int[] pack2 = new int[194];// previous encoded line
        int[] pack1 = new int[194];// current encoded line
        int[] pack3 = new int[PACKET_LIMIT + 194];// collected payload and the last line
        // ih starts at the last stored row, so lines are encoded in the reverse of stored order.
        int ih = imageHeight - 1;
        int ix = 0;
        int pktLen = 0;
        while (ih >= 0) {
            for (int i5 = 0; i5 < (imageWidth / 8); i5++) {
                q[i5] = bmp[(imageWidth / 8) * ih + i5];
            }
            // st: 0 none, 1 zero run, 2 0xFF run, 3 literal data
            int st = 0, rc = 0, in = 0, ip = 1, rg = 0;
            // in counts the current run of zero bytes and rg the run of 0xFF bytes; ip starts at 1
            // because pack1[0] is kept for the repeat count. While a run follows pending literals
            // (rc > 0) it stays at 1 or 2: its third byte flushes the literals and the run goes on
            // alone.
            for (int io = 0; io < imageWidth / 8; io++) {
                int value = q[io];
                if (value == 0) {
                    if (st == 0) {
                        rg = 0;
                        in = 1;
                        rc = 0;
                    } else if (st == 1) {
                        // Third zero after pending literals: the literals are written as 0x24,
                        // count, bytes, and the zero run continues on its own with in = 3.
                        if (rc != 0 && in == 2) {
                            in++;
                            pack1[ip++] = 0x24;//copy
                            pack1[ip++] = rc;
                            for (int i5 = 0; i5 < rc; i5++) {
                                pack1[ip++] = r[i5];
                            }
                            rg = 0;
                            rc = 0;
                        } else {
                            in++;
                        }
                    } else if (st == 2) {
                        // A zero ends a 0xFF run. With pending literals, the 1 or 2 0xFF bytes
                        // join them; without any, a run of 3 or more becomes 0x40 count, and a
                        // shorter one becomes pending literals.
                        if (rc != 0) {
                            if (rg > 3) {
                                pack1[ip++] = 0x24;//copy
                                pack1[ip++] = rc;
                                for (int i5 = 0; i5 < rc; i5++) {
                                    pack1[ip++] = r[i5];
                                }
                                pack1[ip++] = 0x40;//repeat 0xFF
                                pack1[ip++] = rg;
                                rg = 0;
                                in = 1;
                                rc = 0;
                            } else {
                                for (int i5 = 0; i5 < rg; i5++) {
                                    r[rc + i5] = 255;
                                }
                                rc += rg;
                                rg = 0;
                                in = 1;
                            }
                        } else {
                            // A 0xFF run of 1 or 2 before the zero becomes pending literal bytes;
                            // r[1] is written even for a run of 1, but rc limits what is used.
                            if (rg < 3) {
                                r[0] = 255;
                                r[1] = 255;
                                rc = rg;
                            } else {
                                pack1[ip++] = 0x40;//repeat 0xFF
                                pack1[ip++] = rg;
                            }
                            rg = 0;
                            in = 1;
                        }
                    } else {
                        in = 1;
                    }
                    st = 1;
                } else if (value == 255) {
                    if (st == 0) {
                        rg = 1;
                        in = 0;
                        rc = 0;
                    } else if (st == 2) {
                        // Third 0xFF after pending literals: the literals are written and the 0xFF
                        // run continues alone with rg = 3.
                        if (rc != 0 && rg == 2) {
                            rg++;
                            pack1[ip++] = 0x24;//copy
                            pack1[ip++] = rc;
                            for (int i5 = 0; i5 < rc; i5++) {
                                pack1[ip++] = r[i5];
                            }
                            in = 0;
                            rc = 0;
                        } else {
                            rg++;
                        }
                    } else if (st == 1) {
                        // A 0xFF ends a zero run. Pending literals absorb 1 or 2 zeros; without
                        // literals, 3 or more zeros become 0x5E count and fewer become pending
                        // zero literals.
                        if (rc != 0) {
                            if (in > 3) {
                                pack1[ip++] = 0x24;//copy
                                pack1[ip++] = rc;
                                for (int i5 = 0; i5 < rc; i5++) {
                                    pack1[ip++] = r[i5];
                                }
                                pack1[ip++] = 0x5E;//zero run length
                                pack1[ip++] = in;
                                rg = 1;
                                in = 0;
                                rc = 0;
                            } else {
                                for (int i5 = 0; i5 < in; i5++) {
                                    r[rc + i5] = 0;
                                }
                                rc += in;
                                rg = 1;
                                in = 0;
                            }
                        } else {
                            if (in < 3) {
                                r[0] = 0;
                                r[1] = 0;
                                rc = in;
                            } else {
                                pack1[ip++] = 0x5E;//zero run length
                                pack1[ip++] = in;
                            }
                            rg = 1;
                            in = 0;
                        }
                    } else {
                        rg = 1;
                    }
                    st = 2;
                } else {//anything other than 0xFF or 0x00
                    int nextIn = 0;
                    if (st == 0) {
                        r[0] = value;
                        rg = 0;
                        rc = 1;
                    } else if (st == 1) {
                        // Literal after a zero run with nothing pending: 1 or 2 zeros become
                        // literals in front of the value, 3 or more are written as 0x5E count and
                        // the value starts a fresh literal run.
                        if (rc == 0) {
                            if (in < 3) {
                                r[0] = 0;
                                if (in == 2) {
                                    r[1] = 0;
                                    r[2] = value;
                                    rc = 3;
                                } else {
                                    r[1] = value;
                                    rc = 2;
                                }
                                rg = 0;
                            } else {
                                pack1[ip++] = 0x5E;//zero run length
                                pack1[ip++] = in;
                                r[0] = value;
                                rg = 0;
                                rc = 1;
                            }
                        } else if (in > 3) {
                            pack1[ip++] = 0x24;//copy
                            pack1[ip++] = rc;
                            for (int i5 = 0; i5 < rc; i5++) {
                                pack1[ip++] = r[i5];
                            }
                            pack1[ip++] = 0x5E;//zero run length
                            pack1[ip++] = in;
                            r[0] = value;
                            rg = 0;
                            rc = 1;
                        } else {
                            r[rc++] = 0;
                            if (in == 2) {
                                r[rc++] = 0;
                            }
                            r[rc++] = value;
                            rg = 0;
                        }
                    } else if (st == 2) {
                        // Literal after a 0xFF run that follows pending literals: the run is 1 or
                        // 2 long, so its 0xFF bytes and the value are appended to the literals.
                        if (rc != 0) {
                            if (rg <= 3) {
                                r[rc++] = 255;
                                if (rg == 2) {
                                    r[rc++] = 255;
                                }
                                r[rc++] = value;
                                rg = 0;
                            } else {
                                pack1[ip++] = 0x24;//copy
                                pack1[ip++] = rc;
                                for (int i5 = 0; i5 < rc; i5++) {
                                    pack1[ip++] = r[i5];
                                }
                                pack1[ip++] = 0x40;//repeat 0xFF
                                pack1[ip++] = rg;
                                r[0] = value;
                                rg = 0;
                                rc = 1;
                            }
                        } else if (rg < 3) {
                            r[0] = 255;
                            if (rg == 2) {
                                r[1] = 255;
                                r[2] = value;
                                rc = 3;
                            } else {
                                r[1] = value;
                                rc = 2;
                            }
                            rg = 0;
                        } else {
                            pack1[ip++] = 0x40;//repeat 0xFF
                            pack1[ip++] = rg;
                            r[0] = value;
                            rg = 0;
                            rc = 1;
                        }
                    } else if (st != 3) {
                        nextIn = in;
                    } else {
                        // Inside literal data the byte is simply added; rc can reach 72 for a row
                        // with no run of three equal bytes.
                        r[rc++] = value;
                        rg = 0;
                    }
                    in = nextIn;
                    st = 3;
                }
            }
            // end of line
            if (st == 1) {
                if (rc != 0) {
                    if (in > 2) {
                        pack1[ip++] = 0x24;//copy
                        pack1[ip++] = rc;
                        for (int i5 = 0; i5 < rc; i5++) {
                            pack1[ip++] = r[i5];
                        }
                        pack1[ip++] = 0x5E;//zero run length
                        pack1[ip++] = in;
                    } else {
                        pack1[ip++] = 0x24;//copy
                        // Example: pending literal 0F followed by a final run of two zeros gives
                        // 24 03 0F 00 00.
                        pack1[ip++] = rc + in;
                        for (int i5 = 0; i5 < rc; i5++) {
                            pack1[ip++] = r[i5];
                        }
                        pack1[ip++] = 0x0;
                        if (in == 2) {
                            pack1[ip++] = 0x0;
                        }
                    }
                } else if (in > 2) {
                    pack1[ip++] = 0x5E;//zero run length
                    pack1[ip++] = in;
                } else {
                    pack1[ip++] = 0x24;//copy
                    pack1[ip++] = in;
                    pack1[ip++] = 0x0;
                    if (in == 2) {
                        pack1[ip++] = 0x0;
                    }
                }
            } else if (st != 2) {
                // The row ended in literal data: everything pending goes out in one 0x24 command.
                pack1[ip++] = 0x24;//copy
                pack1[ip++] = rc;
                for (int i5 = 0; i5 < rc; i5++) {
                    pack1[ip++] = r[i5];
                }
            } else if (rc != 0) {
                // The row ended in a 0xFF run: 3 or more become 0x40 count after the literals; 1
                // or 2 are added to the literal command.
                if (rg > 2) {
                    pack1[ip++] = 0x24;//copy
                    pack1[ip++] = rc;
                    for (int i5 = 0; i5 < rc; i5++) {
                        pack1[ip++] = r[i5];
                    }
                    pack1[ip++] = 0x40;//repeat 0xFF
                    pack1[ip++] = rg;
                } else {
                    pack1[ip++] = 0x24;//copy
                    pack1[ip++] = rc + rg;
                    for (int i5 = 0; i5 < rc; i5++) {
                        pack1[ip++] = r[i5];
                    }
                    pack1[ip++] = 0xFF;
                    if (rg == 2) {
                        pack1[ip++] = 0xFF;
                    }
                }
            } else if (rg <= 2) {
                pack1[ip++] = 0x24;//copy
                pack1[ip++] = rg;
                pack1[ip++] = 0xFF;
                if (rg == 2) {
                    pack1[ip++] = 0xFF;
                }
            } else {
                pack1[ip++] = 0x40;//repeat 0xFF
                pack1[ip++] = rg;
            }

            // Example: a row of 0x0F followed by 71 zero bytes encodes as 24 01 0F 5E 47 25, six
            // bytes after the count slot, so packetBuffLength is 7.
            pack1[ip++] = 0x25;//end of line
            int packetBuffLength = ip;
            // same line as the previous one: only the repeat counter in pack2[0] grows
            boolean sameLine = false;
            // Only lines of equal length can match; index 0 is skipped because it holds the repeat
            // count, not line data.
            if (pktLen == packetBuffLength) {
                sameLine = true;
                for (int x = 1; x < packetBuffLength; x++) {
                    if (pack2[x] != pack1[x]) {
                        sameLine = false;
                        break;
                    }
                }
            }

            byte[] lastHead = null;
            byte[] lastBmp = null;
            byte[] lastBlock = null;
            // A different line closes the previous one: pack2, with its repeat count in slot 0, is
            // appended to the batch in pack3. When that would push the batch past PACKET_LIMIT,
            // the batch is first turned into a frame and ix restarts at 0.
            if (!sameLine) {
                if (pktLen != 0) {
                    // Example: with ix = 130 and a previous line of 20 entries, 150 > 144, so the
                    // 130 collected entries become a frame and the line starts a new batch.
                    if (ix + pktLen > PACKET_LIMIT) {
                        // The payload length goes big-endian into header slots 3 and 4: 130 gives
                        // 0x00 0x82.
                        packetHeader[4] = (byte) (ix % 256);
                        packetHeader[3] = (byte) (ix / 256);
                        try {
                            lastHead = new byte[packetHeader.length];
                            for (int i5 = 0; i5 < packetHeader.length; i5++) {
                                lastHead[i5] = (byte) packetHeader[i5];
                            }
                            // The checksum over the payload is folded with 0xD, the length and 4,
                            // and fills the second of the two trailing bytes after the 0x04.
                            int checkSum = xorChecksum(pack3, ix) ^ 0xD ^ ix ^ 4;
                            lastBmp = new byte[ix];
                            for (int i5 = 0; i5 < ix; i5++) {
                                lastBmp[i5] = (byte) pack3[i5];
                            }
                            checkBytes[0] = 4;
                            checkBytes[1] = checkSum;
                            lastBlock = new byte[2];
                            for (int i5 = 0; i5 < 2; i5++) {
                                lastBlock[i5] = (byte) checkBytes[i5];
                            }
                            ix = 0;
                        } catch (Exception e2) {
                            return FAILURE;
                        }
                    }
                    // The previous line, count included, goes into the batch at ix.
                    System.arraycopy(pack2, 0, pack3, ix, pktLen);
                    ix += pktLen;
                }
                for (int i5 = 0; i5 < packetBuffLength; i5++) {
                    pack2[i5] = pack1[i5];
                }
                // The new line starts with a repeat count of 1.
                pack2[0] = 1;
            } else {
                // A repeat count of 60 is the most one line entry carries. Example: 61 identical
                // rows give one entry with count 60 in the batch and a pending one with count 1.
                if (pack2[0] >= 60) {
                    if (ix + packetBuffLength > PACKET_LIMIT) {
                        packetHeader[4] = (byte) (ix % 256);
                        packetHeader[3] = (byte) (ix / 256);
                        try {
                            lastHead = new byte[packetHeader.length];
                            for (int i5 = 0; i5 < packetHeader.length; i5++) {
                                lastHead[i5] = (byte) packetHeader[i5];
                            }
                            int checkSum = xorChecksum(pack3, ix) ^ 0xD ^ ix ^ 4;
                            lastBmp = new byte[ix];
                            for (int i5 = 0; i5 < ix; i5++) {
                                lastBmp[i5] = (byte) pack3[i5];
                            }
                            checkBytes[0] = 4;
                            checkBytes[1] = checkSum;
                            lastBlock = new byte[2];
                            for (int i5 = 0; i5 < 2; i5++) {
                                lastBlock[i5] = (byte) checkBytes[i5];
                            }
                            ix = 0;
                        } catch (Exception e2) {
                            return FAILURE;
                        }
                    }
                    // The entry goes into the batch with its count at 60; the count is set to 0 so
                    // the ++ below leaves 1 for the pending entry.
                    System.arraycopy(pack2, 0, pack3, ix, packetBuffLength);
                    ix += packetBuffLength;
                    pack2[0] = 0;
                }
                pack2[0]++;
            }

            int total = 0;
            // lastHead, lastBmp and lastBlock are set only when a batch was closed on this row;
            // otherwise total stays 0 and nothing is sent.
            if (lastHead != null && lastHead.length > 0) {
                total += lastHead.length;
            }
            if (lastBmp != null && lastBmp.length > 0) {
                total += lastBmp.length;
            }
            if (lastBlock != null && lastBlock.length > 0) {
                total += lastBlock.length;
            }
            byte[] packet = new byte[total];
            int pos = 0;
            if (lastHead != null && lastHead.length > 0) {
                System.arraycopy(lastHead, 0, packet, pos, lastHead.length);
                pos += lastHead.length;
            }
            if (lastBmp != null && lastBmp.length > 0) {
                System.arraycopy(lastBmp, 0, packet, pos, lastBmp.length);
                pos += lastBmp.length;
            }
            if (lastBlock != null && lastBlock.length > 0) {
                System.arraycopy(lastBlock, 0, packet, pos, lastBlock.length);
            }
            // The trailing checksum byte is cut off, so the frame sent ends with 0x04. Frames go
            // out only on rows that closed a batch.
            if (packet.length > 0) {
                byte[] lastStringBlock = new byte[packet.length - 1];
                System.arraycopy(packet, 0, lastStringBlock, 0, packet.length - 1);
                if (help) {
                    Log.e(LOG_TAG, "Loop 1st call.... printSinglePacket");
                }
                int status = printSinglePacket(os, lastStringBlock);
                if (status != SUCCESS) {
                    return status;
                }
            }
            ih--;
            // The next row compares its encoded line against this length.
            pktLen = packetBuffLength;
            returnStatus = SUCCESS;
        }
        // The pending line is appended without a limit check, so the final payload can pass
        // PACKET_LIMIT by up to one line; pack3's extra 194 slots hold it.
        System.arraycopy(pack2, 0, pack3, ix, pktLen);
        int finalLength = ix + pktLen;
        packetHeader[4] = (byte) (finalLength % 256);
        packetHeader[3] = (byte) (finalLength / 256);
        byte[] lastHead;
        byte[] lastBmp;
        byte[] lastBlock;
        try {
            lastHead = new byte[packetHeader.length];
            for (int i5 = 0; i5 < packetHeader.length; i5++) {
                lastHead[i5] = (byte) packetHeader[i5];
            }
            int checkSum = xorChecksum(pack3, finalLength) ^ 0xD ^ finalLength ^ 4;
            lastBmp = new byte[finalLength];
            for (int i5 = 0; i5 < finalLength; i5++) {
                lastBmp[i5] = (byte) pack3[i5];
            }
            checkBytes[0] = 4;
            checkBytes[1] = checkSum;
            lastBlock = new byte[2];
            for (int i5 = 0; i5 < 2; i5++) {
                lastBlock[i5] = (byte) checkBytes[i5];
            }
        } catch (Exception e2) {
            return FAILURE;
        }
        int total = 0;
        if (lastHead != null && lastHead.length > 0) {
            total += lastHead.length;
        }
        if (lastBmp != null && lastBmp.length > 0) {
            total += lastBmp.length;
        }
        if (lastBlock != null && lastBlock.length > 0) {
            total += lastBlock.length;
        }
        byte[] packet = new byte[total];
        int pos = 0;
        if (lastHead != null && lastHead.length > 0) {
            System.arraycopy(lastHead, 0, packet, pos, lastHead.length);
            pos += lastHead.length;
        }
        if (lastBmp != null && lastBmp.length > 0) {
            System.arraycopy(lastBmp, 0, packet, pos, lastBmp.length);
            pos += lastBmp.length;
        }
        if (lastBlock != null && lastBlock.length > 0) {
            System.arraycopy(lastBlock, 0, packet, pos, lastBlock.length);
        }
        // Always true here: the 5 header bytes and 2 trailing bytes are always present, so a frame
        // goes out even for an image of height 0, sent as 8A C6 94 00 00 04.
        if (packet.length > 0) {
            byte[] lastStringBlock = new byte[packet.length - 1];
            System.arraycopy(packet, 0, lastStringBlock, 0, packet.length - 1);
            if (help) {
                Log.e(LOG_TAG, "Loop LAST call.... printSinglePacket");
            }
            returnStatus = printSinglePacket(os, lastStringBlock);
            if (help)
                Log.d("value2", "value1" + returnStatus);
        }
        // SUCCESS unless the final frame failed; a failing earlier frame has already returned.
        return returnStatus;
    }

    /**
     * Sends the packets in order, each after a flush and a 50 ms pause, and waits for one reply
     * byte per packet. A packet whose write or read throws IOException is skipped and the next one
     * is tried. The first non-0x80 reply stops the loop, and the result comes from the last reply
     * byte read; a 0x80 gives FAILURE when a packet was skipped.
     */
    private int sendPackets(byte[][] packets) {
        byte[] readBuffer = new byte[10];
        boolean skipped = false;
        for (int i = 0; i < packets.length; i++) {
            if (help)
                Log.e(LOG_TAG, "<<<Packet>>>\n" + HexString.bufferToHex(packets[i]));

            // Each packet gets a fresh abort flag and its own timer.
            aborted = false;
            byte status;
            try {
                outputStream.flush();
                // A 50 ms pause after the flush and before the timer starts, for every packet.
                SystemClock.sleep(50L);
                startTimeout();
                outputStream.write(packets[i]);
                SystemClock.sleep(5L);
                // Locked wait on the shared input stream, so JunkReader cannot take the reply
                // between available() and read().
                synchronized (inputStream) {
                    do {
                        if (aborted) {
                            cancelTimeout();
                            return NO_RESPONSE;
                        }
                    } while (inputStream.available() <= 0);
                    cancelTimeout();
                    inputStream.read(readBuffer);
                }
                if (help)
                    Log.d(LOG_TAG, " sendPrinterPackets success" + HexString.bufferToHex(readBuffer));
                status = readBuffer[0];
            } catch (IOException e) {
                if (help) Log.d(LOG_TAG, "exception in send data");
                e.printStackTrace();
                cancelTimeout();
                skipped = true;
                // The packet is skipped and readBuffer keeps the previous reply.
                continue;
            }
            if (status != (byte) 0x80) {
                break;
            }
        }
        // With an empty packet array no reply is read and readBuffer[0] is 0, so the result is
        // FAILURE.
        if (readBuffer[0] == (byte) 0x80) {
            if (help) Log.d(LOG_TAG, "Packet Print Success");
            return skipped ? FAILURE : SUCCESS;
        }
        return checkResponse(readBuffer[0]);
    }

    /**
     * Sends 8A CD 99 04 and reads at most 30 reply bytes, polling every 200 ms and reading 100 ms
     * after the first byte shows up. The first three reply bytes are skipped and the text after
     * the first ':' is returned. Without a ':', indexOf gives -1 and the whole text is returned.
     * A reply of fewer than three bytes gives null with FAILURE.
     */
    private String readSerialNumber(OutputStream outputStream, InputStream inputStream) {
        byte[] buf = new byte[30];
        byte[] command = {START_MARKER, (byte) 0xCD, (byte) 0x99, TERMINATOR};

        if (inputStream == null || outputStream == null) {
            returnCode = FAILURE;
            return null;
        }
        try {
            aborted = false;
            outputStream.flush();
            startTimeout();
            SystemClock.sleep(200L);
            outputStream.write(command);
            SystemClock.sleep(50L);
            int readCount;
            synchronized (inputStream) {
                while (true) {
                    if (aborted) {
                        returnCode = NO_RESPONSE;
                        cancelTimeout();
                        return null;
                    }
                    // Polls every 200 ms instead of spinning, and waits 100 ms after the first
                    // byte so up to 30 bytes can be taken in one read.
                    SystemClock.sleep(200L);
                    if (inputStream.available() > 0) {
                        cancelTimeout();
                        SystemClock.sleep(100L);
                        readCount = inputStream.read(buf);
                        break;
                    }
                }
            }

            if (readCount >= 3) {
                // bufTemp is readCount long but receives readCount - 3 bytes, so its last three
                // bytes stay 0. Those NUL characters are at most U+0020, and trim() removes them.
                // Example: 10 bytes read give 7 text bytes and 3 zeros.
                byte[] bufTemp = new byte[readCount];
                System.arraycopy(buf, 3, bufTemp, 0, readCount - 3);
                String str = new String(bufTemp);
                int index = str.indexOf(":");
                String strSerial = str.substring(index + 1).trim();
                if (help) Log.d(LOG_TAG, "Serial No : " + strSerial);

                return strSerial;
            } else {
                returnCode = FAILURE;
                return null;
            }
        } catch (IOException e) {
            if (help) Log.d(LOG_TAG, "Exception Generated...!");
            e.printStackTrace();
            cancelTimeout();
            returnCode = FAILURE;
            return null;
        }
    }

    /**
     * Cuts str into pieces of splitAt characters and joins them with newlines, last piece first
     * when fromlast is true. Example: abcdefg with 3 gives abc, def, g in that order, or g, def,
     * abc from last. An empty string gives an empty result; splitAt 0 throws ArithmeticException.
     */
    private static String splitToString(String str, int splitAt, boolean fromlast) {
        String tot = "";
        int len = str.length() / splitAt;
        int rem = str.length() % splitAt;
        len += rem == 0 ? 0 : 1;
        String strAry[] = new String[len];
        for (int i = 0; i < len; i++) {
            strAry[i] = str.substring(i * splitAt, Math.min((i + 1) * splitAt, str.length()));
        }
        if (fromlast) {
            for (int i = strAry.length - 1; i >= 0; i--) {
                tot += i == 0 ? strAry[i] : strAry[i] + "\n";
            }
        } else {
            for (int i = 0; i < strAry.length; i++) {
                tot += i == strAry.length - 1 ? strAry[i] : strAry[i] + "\n";
            }
        }
        return tot;
    }

    /**
     * Feeds linesToFeed blank lines through sendPackets unless silent is set; the result code is
     * discarded. A negative count makes buildBlankLines throw NegativeArraySizeException.
     */
    private void sendCommand(short linesToFeed) {
        if (!silent) {
            sendPackets(buildBlankLines(linesToFeed));
        }
    }

    /**
     * Returns a new array one longer than bytes, with firstByte at index 0; used to put the font
     * byte in front of each line.
     */
    private static byte[] prependByte(byte firstByte, byte[] bytes) {
        byte[] temp = new byte[(bytes.length + 1)];
        temp[0] = firstByte;
        System.arraycopy(bytes, 0, temp, 1, bytes.length);
        return temp;
    }

    /**
     * Returns an array of the given length with every byte set to filler; length 0 gives an empty
     * array.
     */
    private static byte[] filledBytes(int length, byte filler) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < bytes.length; i += 1) {
            bytes[i] = filler;
        }
        return bytes;
    }

    /**
     * Frame for one text packet: 0x8A 0xC3, the payload, 0x04, three bytes more than the payload,
     * the same layout as wrapPacket.
     */
    private byte[] buildCommand(byte[] command) {
        try {
            ByteBuffer bd = new ByteBuffer();
            bd.appendByte(START_MARKER);
            bd.appendByte(COMMAND_CODE);
            bd.appendBytes(command);
            bd.appendByte(TERMINATOR);/* terminating byte */
            return bd.getBuffer();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A 3 x 3 ordered dither: a cell gets its dot when its band (0..9 from grayToBand) is at most
     * the weight at that position. Example: nine pixels in band 4 set the cells weighted 4..9,
     * which is six dots; band 0 sets all nine.
     */
    private int[] ditherPixels(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        int[] levelsList = new int[3];
        int mask;

        // Masks use bits 23, 22 and 21 for the left, middle and right pixel of a row, so the
        // caller can shift a 3-pixel slice into any position of a 24-bit group.
        mask = 0;
        if (i1 <= DITHER_WEIGHTS[0]) {
            mask = 0x800000;
        }
        if (i2 <= DITHER_WEIGHTS[1]) {
            mask |= 0x400000;
        }
        if (i3 <= DITHER_WEIGHTS[2]) {
            mask |= 0x200000;
        }
        levelsList[0] = mask;

        mask = 0;
        if (i4 <= DITHER_WEIGHTS[3]) {
            mask = 0x800000;
        }
        if (i5 <= DITHER_WEIGHTS[4]) {
            mask |= 0x400000;
        }
        if (i6 <= DITHER_WEIGHTS[5]) {
            mask |= 0x200000;
        }
        levelsList[1] = mask;

        mask = 0;
        if (i7 <= DITHER_WEIGHTS[6]) {
            mask = 0x800000;
        }
        if (i8 <= DITHER_WEIGHTS[7]) {
            mask |= 0x400000;
        }
        if (i9 <= DITHER_WEIGHTS[8]) {
            mask |= 0x200000;
        }
        levelsList[2] = mask;
        return levelsList;
    }

    /**
     * Splits data into chunks of width characters and pads the last to width with spaces. Example:
     * abcdefgh with width 3 gives abc, def and gh plus one space. An empty string gives one string
     * of width spaces, so an empty row still prints as a blank line.
     */
    private static String[] splitAndPad(String data, int width) {
        if (data.length() == 0) {
            String[] blank = {""};
            for (int i = 0; i < width; i++) {
                blank[0] = blank[0].concat(" ");
            }
            return blank;
        }
        String str[] = new String[(int) Math.ceil((double) data.length() / width)];
        int j = str.length - 1, offset = 0, i = 0;
        while (i < j) {
            int tempOffset = offset + width;
            str[i] = data.substring(offset, tempOffset);
            i++;
            offset = tempOffset;
        }
        str[j] = data.substring(offset);
        // Padding works on the default-charset bytes of the last chunk: bytes beyond width are cut
        // and the rest is filled with spaces, so multi-byte characters change the count.
        if (str[j].length() != width) {
            // pad the last chunk with spaces
            byte[] padded = new byte[width];
            byte[] bytes = str[j].getBytes();
            int length = bytes.length;
            if (length > width) {
                length = width;
            }
            System.arraycopy(bytes, 0, padded, 0, length);
            for (int k = width - 1; k >= length; k--) {
                padded[k] = ' ';
            }
            str[j] = new String(padded);
            return str;
        }
        return str;
    }

    /**
     * Splits on any of the delimiter characters; StringTokenizer skips empty tokens, so two
     * newlines in a row produce no empty token.
     */
    private static String[] tokenize(String msg, String demarcator) {
        StringTokenizer tokenizer = new StringTokenizer(msg, demarcator);
        ArrayList<String> tokens = new ArrayList<>(msg.length());
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens.toArray(new String[0]);
    }

    /**
     * Decodes the pixels into 1-bit rows like printBitmapFile and builds frames with
     * buildPacketsFromPixels instead of sending them. The header must already have been read from
     * bmpFile. returnCode gets BMP_FILE_ERROR for a width other than 576, FAILURE on an exception,
     * SUCCESS otherwise.
     */
    private byte[][] readBmpPackets(File fBmpFile, InputStream bmpFile) {
        if (help) Log.d(LOG_TAG, "convertAndPrintNew...");
        int byteCnt = 4;
        int[] oldData = new int[4];
        byte[][] packets;
        try {
            int[] bmpBuffer = new int[imageWidth * imageHeight / 8];
            if (is24Bit) {
                byteCnt = 3;
            }
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 1 >....!");
            int readSize;
            byte[] readBuffer = new byte[8192];
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 2 >....!");
            ByteBuffer byteBuffer = new ByteBuffer();
            while ((readSize = bmpFile.read(readBuffer)) >= 0) {
                byteBuffer.appendBytes(readBuffer, readSize);
            }
            readBuffer = byteBuffer.getBuffer();
            if (help) Log.d(LOG_TAG, ">>>>>>>> AFTER new size.....< 3 >....!");
            if (help) Log.e(LOG_TAG, "Check..........>>>>    con 1   >>>");
            if (imageWidth != 576) {
                if (help) Log.e(LOG_TAG, "File size not supported");
                bmpFile.close();
                this.returnCode = BMP_FILE_ERROR;
                return null;
            }
            int index = 0, j = 0, k = 128, m = 0;
            for (int a = 0; a < (imageWidth * imageHeight); a++) {
                oldData[0] = readBuffer[index];
                oldData[1] = readBuffer[index + 1];
                oldData[2] = readBuffer[index + 2];
                index += byteCnt;
                if (((oldData[0] ^ 0xFF) > 100) && ((oldData[1] ^ 0xFF) > 100) && ((oldData[2] ^ 0xFF) > 100)) {
                    j = j | k;
                }
                k >>= 1;
                if (k == 0) {
                    bmpBuffer[m] = j;
                    m++;
                    j = 0;
                    k = 128;
                }
            }
            // A close failure is only logged; the frames are still built.
            if (bmpFile != null) {
                try {
                    bmpFile.close();
                } catch (Exception e) {
                    if (help) Log.d(LOG_TAG, "Image Pack Exception in packet formation\n");
                }
            }
            packets = buildPacketsFromPixels(bmpBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            this.returnCode = FAILURE;
            return null;
        }
        this.returnCode = SUCCESS;
        return packets;
    }

    /**
     * Splits the text into 63- or 36-character chunks without padding, puts the font byte in front
     * of each, and packs linesPerPacket chunks per 0x8A 0xC3 ... 0x04 frame. Example: 10 chunks
     * with 4 per packet give 3 frames of 4, 4 and 2. Empty text makes splitStringAt throw.
     */
    private byte[][] getPrintCommands(String text, byte font, byte linesPerPacket, boolean wide) {
        if (help) Log.e(LOG_TAG, ">>>getPrintCommands : \n" + HexString.bufferToHex(text.getBytes()));
        String[] lines = splitStringAt(text, wide ? 63 : 36);
        byte[][] lineBytes = new byte[lines.length][];
        if (help) Log.e(LOG_TAG, "No of Lines :" + lineBytes.length);
        for (int i = 0; i < lineBytes.length; i++) {
            lineBytes[i] = lines[i].getBytes();
            if (help) Log.e(LOG_TAG, "<" + i + "> Line data :" + new String(lineBytes[i]));
        }
        byte[] fonts = filledBytes(lineBytes.length, font);
        for (int i = 0; i < lineBytes.length; i++) {
            lineBytes[i] = prependByte(fonts[i], lineBytes[i]);
        }
        int lineCount = lineBytes.length;
        // Ceiling of lineCount / linesPerPacket.
        int packetCount = lineCount % linesPerPacket == 0 ? lineCount / linesPerPacket : lineCount / linesPerPacket + 1;
        byte[][] packets = new byte[packetCount][];
        int lineIndex = 0;
        for (int p = 0; p < packetCount; p++) {
            // The last frame takes whatever lines are left, linesPerPacket or fewer.
            if (p == packetCount - 1) {
                linesPerPacket = (byte) (lineCount - lineIndex);
            }
            ByteBuffer buffer = new ByteBuffer();
            for (int k = 0; k < linesPerPacket; k++) {
                buffer.appendBytes(lineBytes[lineIndex]);
                lineIndex++;
            }
            packets[p] = wrapPacket(buffer.getBuffer());
            if (help) Log.d(LOG_TAG, "Packet : <" + p + "> : " + HexString.bufferToHex(packets[p]));
        }
        if (isRotatedFont(font)) {
            // rotated fonts are printed bottom-up
            byte[][] reversed = new byte[packetCount][];
            int target = packetCount - 1;
            for (int p = 0; p < packetCount; p++) {
                reversed[target] = packets[p];
                target--;
            }
            return reversed;
        }
        return packets;
    }

    private static byte[][] splitLines(String text, boolean wide) {
        Vector<String> lines = new Vector<>();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            lines.addElement(text.substring(start, end));
            if (end == text.length()) {
                return toFixedWidthLines(lines, wide ? (byte) 42 : (byte) 24);
            }
            start = end + 1;
        }
    }

    /**
     * Builds a lines.size() by width byte matrix; each row gets its line's default-charset bytes,
     * cut at width, then spaces up to width.
     */
    private static byte[][] toFixedWidthLines(Vector<String> lines, byte width) {
        int[] dimensions = {lines.size(), width};
        // Array.newInstance with two dimensions allocates every row at full width, so each row
        // exists before the copy.
        byte[][] rows = (byte[][]) Array.newInstance(byte.class, dimensions);
        for (int i = 0; i < rows.length; i++) {
            byte[] bytes = lines.elementAt(i).getBytes();
            int length = bytes.length;
            if (length > width) {
                length = width;
            }
            System.arraycopy(bytes, 0, rows[i], 0, length);
            for (int k = width - 1; k >= length; k--) {
                rows[i][k] = ' ';
            }
        }
        return rows;
    }

    /**
     * Same line encoding and batching as printPacketsFromPixels, but frames are stored instead of
     * sent, up to 2000; a 2001st throws ArrayIndexOutOfBoundsException, which readBmpPackets turns
     * into FAILURE. Each frame is returned without its last byte, the checksum, ready for
     * iBmpPrint(byte[][]).
     */
    private byte[][] buildPacketsFromPixels(int[] bmpArray) {
        if (help) Log.d(LOG_TAG, "buildPacketsFromPixels...");
        byte[][] packetlist = new byte[2000][];
        int[] packetHeader = new int[5];
        int logIndex = 0;
        packetHeader[0] = 0x8A;
        int logNumber = 1;
        packetHeader[1] = 0xC6;
        packetHeader[2] = 0x94;
        int[] checkBytes = new int[2];
        int[] q = new int[72];//72(576 by 8)
        int[] r = new int[72];
        int[] pack2 = new int[194];// previous encoded line
        int[] pack1 = new int[194];// current encoded line
        int[] pack3 = new int[PACKET_LIMIT + 194];// collected payload and the last line
        int ih = imageHeight - 1;
        int ix = 0;
        int pktLen = 0;
        int packetLogNo = 1;
        int packetNo = 0;
        while (ih >= 0) {
            for (int i5 = 0; i5 < (imageWidth / 8); i5++) {
                q[i5] = bmpArray[(imageWidth / 8) * ih + i5];
            }
            // st: 0 none, 1 zero run, 2 0xFF run, 3 literal data
            int st = 0, ip = 1, rc = 0, in = 0, rg = 0;
            // The run and literal rules below are those of printPacketsFromPixels, with some cases
            // tested in a different order; the comments there trace them.
            for (int io = 0; io < imageWidth / 8; io++) {
                int value = q[io];
                if (value == 0) {
                    if (st == 0) {
                        in = 1;
                        rg = 0;
                        rc = 0;
                    } else if (st == 1) {
                        if (rc != 0 && in == 2) {
                            in++;
                            pack1[ip++] = 0x24;//copy
                            pack1[ip++] = rc;
                            for (int i5 = 0; i5 < rc; i5++) {
                                pack1[ip++] = r[i5];
                            }
                            rg = 0;
                            rc = 0;
                        } else {
                            in++;
                        }
                    } else if (st == 2) {
                        if (rc != 0) {
                            if (rg > 3) {
                                pack1[ip++] = 0x24;//copy
                                pack1[ip++] = rc;
                                for (int i5 = 0; i5 < rc; i5++) {
                                    pack1[ip++] = r[i5];
                                }
                                pack1[ip++] = 0x40;//repeat 0xFF
                                pack1[ip++] = rg;
                                in = 1;
                                rg = 0;
                                rc = 0;
                            } else {
                                for (int i5 = 0; i5 < rg; i5++) {
                                    r[rc + i5] = 255;
                                }
                                rc += rg;
                                in = 1;
                                rg = 0;
                            }
                        } else {
                            if (rg < 3) {
                                r[0] = 255;
                                r[1] = 255;
                                rc = rg;
                            } else {
                                pack1[ip++] = 0x40;//repeat 0xFF
                                pack1[ip++] = rg;
                            }
                            in = 1;
                            rg = 0;
                        }
                    } else {
                        in = 1;
                    }
                    st = 1;
                } else if (value == 255) {
                    if (st == 0) {
                        in = 0;
                        rg = 1;
                        rc = 0;
                    } else if (st == 2) {
                        if (rc != 0 && rg == 2) {
                            rg++;
                            pack1[ip++] = 0x24;//copy
                            pack1[ip++] = rc;
                            for (int i5 = 0; i5 < rc; i5++) {
                                pack1[ip++] = r[i5];
                            }
                            in = 0;
                            rc = 0;
                        } else {
                            rg++;
                        }
                    } else if (st == 1) {
                        if (rc != 0) {
                            if (in > 3) {
                                pack1[ip++] = 0x24;//copy
                                pack1[ip++] = rc;
                                for (int i5 = 0; i5 < rc; i5++) {
                                    pack1[ip++] = r[i5];
                                }
                                pack1[ip++] = 0x5E;//zero run length
                                pack1[ip++] = in;
                                in = 0;
                                rg = 1;
                                rc = 0;
                            } else {
                                for (int i5 = 0; i5 < in; i5++) {
                                    r[rc + i5] = 0;
                                }
                                rc += in;
                                in = 0;
                                rg = 1;
                            }
                        } else {
                            if (in >= 3) {
                                pack1[ip++] = 0x5E;//zero run length
                                pack1[ip++] = in;
                            } else {
                                r[0] = 0;
                                r[1] = 0;
                                rc = in;
                            }
                            in = 0;
                            rg = 1;
                        }
                    } else {
                        rg = 1;
                    }
                    st = 2;
                } else {//anything other than 0xFF or 0x00
                    int nextIn = 0;
                    if (st == 0) {
                        r[0] = value;
                        rg = 0;
                        rc = 1;
                    } else if (st == 2) {
                        if (rc == 0) {
                            if (rg < 3) {
                                r[0] = 255;
                                if (rg == 2) {
                                    r[1] = 255;
                                    r[2] = value;
                                    rc = 3;
                                } else {
                                    r[1] = value;
                                    rc = 2;
                                }
                                rg = 0;
                            } else {
                                pack1[ip++] = 0x40;//repeat 0xFF
                                pack1[ip++] = rg;
                                r[0] = value;
                                rg = 0;
                                rc = 1;
                            }
                        } else if (rg > 3) {
                            pack1[ip++] = 0x24;//copy
                            pack1[ip++] = rc;
                            for (int i5 = 0; i5 < rc; i5++) {
                                pack1[ip++] = r[i5];
                            }
                            pack1[ip++] = 0x40;//repeat 0xFF
                            pack1[ip++] = rg;
                            r[0] = value;
                            rg = 0;
                            rc = 1;
                        } else {
                            r[rc++] = 255;
                            if (rg == 2) {
                                r[rc++] = 255;
                            }
                            r[rc++] = value;
                            rg = 0;
                        }
                    } else if (st == 1) {
                        if (rc != 0) {
                            if (in > 3) {
                                pack1[ip++] = 0x24;//copy
                                pack1[ip++] = rc;
                                for (int i5 = 0; i5 < rc; i5++) {
                                    pack1[ip++] = r[i5];
                                }
                                pack1[ip++] = 0x5E;//zero run length
                                pack1[ip++] = in;
                                r[0] = value;
                                rg = 0;
                                rc = 1;
                            } else {
                                r[rc++] = 0;
                                if (in == 2) {
                                    r[rc++] = 0;
                                }
                                r[rc++] = value;
                                rg = 0;
                            }
                        } else if (in < 3) {
                            r[0] = 0;
                            if (in == 2) {
                                r[1] = 0;
                                r[2] = value;
                                rc = 3;
                            } else {
                                r[1] = value;
                                rc = 2;
                            }
                            rg = 0;
                        } else {
                            pack1[ip++] = 0x5E;//zero run length
                            pack1[ip++] = in;
                            r[0] = value;
                            rg = 0;
                            rc = 1;
                        }
                    } else if (st != 3) {
                        nextIn = in;
                    } else {
                        r[rc] = value;
                        rc++;
                        rg = 0;
                    }
                    in = nextIn;
                    st = 3;
                }
            }
            // end of line
            if (st == 1) {
                if (rc != 0) {
                    if (in > 2) {
                        pack1[ip++] = 0x24;//copy
                        pack1[ip++] = rc;
                        for (int i5 = 0; i5 < rc; i5++) {
                            pack1[ip++] = r[i5];
                        }
                        pack1[ip++] = 0x5E;//zero run length
                        pack1[ip++] = in;
                    } else {
                        pack1[ip++] = 0x24;//copy
                        pack1[ip++] = rc + in;
                        for (int i5 = 0; i5 < rc; i5++) {
                            pack1[ip++] = r[i5];
                        }
                        pack1[ip++] = 0x0;
                        if (in == 2) {
                            pack1[ip++] = 0x0;
                        }
                    }
                } else if (in > 2) {
                    pack1[ip++] = 0x5E;//zero run length
                    pack1[ip++] = in;
                } else {
                    pack1[ip++] = 0x24;//copy
                    pack1[ip++] = in;
                    pack1[ip++] = 0x0;
                    if (in == 2) {
                        pack1[ip++] = 0x0;
                    }
                }
            } else if (st != 2) {
                pack1[ip++] = 0x24;//copy
                pack1[ip++] = rc;
                for (int i5 = 0; i5 < rc; i5++) {
                    pack1[ip++] = r[i5];
                }
            } else if (rc != 0) {
                if (rg > 2) {
                    pack1[ip++] = 0x24;//copy
                    pack1[ip++] = rc;
                    for (int i5 = 0; i5 < rc; i5++) {
                        pack1[ip++] = r[i5];
                    }
                    pack1[ip++] = 0x40;//repeat 0xFF
                    pack1[ip++] = rg;
                } else {
                    pack1[ip++] = 0x24;//copy
                    pack1[ip++] = rc + rg;
                    for (int i5 = 0; i5 < rc; i5++) {
                        pack1[ip++] = r[i5];
                    }
                    pack1[ip++] = 0xFF;
                    if (rg == 2) {
                        pack1[ip++] = 0xFF;
                    }
                }
            } else if (rg > 2) {
                pack1[ip++] = 0x40;//repeat 0xFF
                pack1[ip++] = rg;
            } else {
                pack1[ip++] = 0x24;//copy
                pack1[ip++] = rg;
                pack1[ip++] = 0xFF;
                if (rg == 2) {
                    pack1[ip++] = 0xFF;
                }
            }

            pack1[ip++] = 0x25;//end of line
            int packetBuffLength = ip;
            // same line as the previous one: only the repeat counter in pack2[0] grows
            boolean sameLine = false;
            if (pktLen == packetBuffLength) {
                sameLine = true;
                for (int x = 1; x < packetBuffLength; x++) {
                    if (pack2[x] != pack1[x]) {
                        sameLine = false;
                        break;
                    }
                }
            }

            byte[] lastHead = null;
            byte[] lastBmp = null;
            byte[] lastBlock = null;
            // Batches close exactly as in printPacketsFromPixels; the resulting frame goes into
            // packetlist instead of out to the printer.
            if (!sameLine) {
                if (pktLen != 0) {
                    if (ix + pktLen > PACKET_LIMIT) {
                        packetHeader[4] = (byte) (ix % 256);
                        packetHeader[3] = (byte) (ix / 256);
                        try {
                            lastHead = new byte[packetHeader.length];
                            for (int i5 = 0; i5 < packetHeader.length; i5++) {
                                lastHead[i5] = (byte) packetHeader[i5];
                            }
                            int checkSum = xorChecksum(pack3, ix) ^ 0xD ^ ix ^ 4;
                            lastBmp = new byte[ix];
                            for (int i5 = 0; i5 < ix; i5++) {
                                lastBmp[i5] = (byte) pack3[i5];
                            }
                            checkBytes[0] = 4;
                            checkBytes[1] = checkSum;
                            lastBlock = new byte[2];
                            for (int i5 = 0; i5 < 2; i5++) {
                                lastBlock[i5] = (byte) checkBytes[i5];
                            }
                        } catch (Exception e2) {
                            lastBlock = null;
                        }
                        ix = 0;
                    }
                    System.arraycopy(pack2, 0, pack3, ix, pktLen);
                    ix += pktLen;
                }
                for (int i5 = 0; i5 < packetBuffLength; i5++) {
                    pack2[i5] = pack1[i5];
                }
                pack2[0] = 1;
            } else {
                // Same cap of 60 repeats per entry as in printPacketsFromPixels.
                if (pack2[0] >= 60) {
                    if (ix + packetBuffLength > PACKET_LIMIT) {
                        packetHeader[4] = (byte) (ix % 256);
                        packetHeader[3] = (byte) (ix / 256);
                        try {
                            lastHead = new byte[packetHeader.length];
                            for (int i5 = 0; i5 < packetHeader.length; i5++) {
                                lastHead[i5] = (byte) packetHeader[i5];
                            }
                            int checkSum = xorChecksum(pack3, ix) ^ 0xD ^ ix ^ 4;
                            lastBmp = new byte[ix];
                            for (int i5 = 0; i5 < ix; i5++) {
                                lastBmp[i5] = (byte) pack3[i5];
                            }
                            checkBytes[0] = 4;
                            checkBytes[1] = checkSum;
                            lastBlock = new byte[2];
                            for (int i5 = 0; i5 < 2; i5++) {
                                lastBlock[i5] = (byte) checkBytes[i5];
                            }
                        } catch (Exception e2) {
                            lastBlock = null;
                        }
                        ix = 0;
                    }
                    System.arraycopy(pack2, 0, pack3, ix, packetBuffLength);
                    ix += packetBuffLength;
                    pack2[0] = 0;
                }
                pack2[0]++;
            }

            int total = 0;
            if (lastHead != null && lastHead.length > 0) {
                total += lastHead.length;
            }
            if (lastBmp != null && lastBmp.length > 0) {
                total += lastBmp.length;
            }
            if (lastBlock != null && lastBlock.length > 0) {
                total += lastBlock.length;
            }
            byte[] packet = new byte[total];
            int pos = 0;
            if (lastHead != null && lastHead.length > 0) {
                System.arraycopy(lastHead, 0, packet, pos, lastHead.length);
                pos += lastHead.length;
            }
            if (lastBmp != null && lastBmp.length > 0) {
                System.arraycopy(lastBmp, 0, packet, pos, lastBmp.length);
                pos += lastBmp.length;
            }
            if (lastBlock != null && lastBlock.length > 0) {
                System.arraycopy(lastBlock, 0, packet, pos, lastBlock.length);
            }
            // Only rows that closed a batch add a frame to the list.
            if (packet.length > 0) {
                if (help) {
                    Log.d(LOG_TAG, "==================================================");
                }
                if (help) {
                    Log.d(LOG_TAG, "Packet :" + packetLogNo++ + " Length : " + packet.length);
                }
                if (help) {
                    Log.d(LOG_TAG, "Packet Data :\n" + HexString.bufferToHex(packet, 0, packet.length));
                }
                packetlist[packetNo] = new byte[packet.length];
                System.arraycopy(packet, 0, packetlist[packetNo], 0, packet.length);
                packetNo++;
            }
            ih--;
            pktLen = packetBuffLength;
            logIndex = 0;
            logNumber = 1;
        }
        // The last line is appended without a limit check, and the final frame is always built.
        System.arraycopy(pack2, 0, pack3, ix, pktLen);
        int finalLength = ix + pktLen;
        packetHeader[4] = (byte) (finalLength % 256);
        packetHeader[3] = (byte) (finalLength / 256);
        byte[] lastHead = null;
        byte[] lastBmp = null;
        byte[] lastBlock = null;
        try {
            lastHead = new byte[packetHeader.length];
            for (int i5 = 0; i5 < packetHeader.length; i5++) {
                lastHead[i5] = (byte) packetHeader[i5];
            }
            int checkSum = xorChecksum(pack3, finalLength) ^ 0xD ^ finalLength ^ 4;
            lastBmp = new byte[finalLength];
            for (int i5 = 0; i5 < finalLength; i5++) {
                lastBmp[i5] = (byte) pack3[i5];
            }
            checkBytes[0] = 4;
            checkBytes[1] = checkSum;
            lastBlock = new byte[2];
            for (int i5 = 0; i5 < 2; i5++) {
                lastBlock[i5] = (byte) checkBytes[i5];
            }
        } catch (Exception e2) {
            lastBlock = null;
        }
        int total = 0;
        if (lastHead != null && lastHead.length > 0) {
            total += lastHead.length;
        }
        if (lastBmp != null && lastBmp.length > 0) {
            total += lastBmp.length;
        }
        byte[] packet = new byte[lastBlock != null && lastBlock.length > 0 ? total + lastBlock.length : total];
        int pos = 0;
        if (lastHead != null && lastHead.length > 0) {
            System.arraycopy(lastHead, 0, packet, pos, lastHead.length);
            pos += lastHead.length;
        }
        if (lastBmp != null && lastBmp.length > 0) {
            System.arraycopy(lastBmp, 0, packet, pos, lastBmp.length);
            pos += lastBmp.length;
        }
        if (lastBlock != null && lastBlock.length > 0) {
            try {
                System.arraycopy(lastBlock, 0, packet, pos, lastBlock.length);
            } catch (Exception e) {
                if (help) Log.d(LOG_TAG, "Error in logo packet...");
                e.printStackTrace();
            }
        }
        if (packet.length > 0) {
            if (help) {
                Log.d(LOG_TAG, "==================================================1");
            }
            if (help) {
                Log.d(LOG_TAG, "Packet :" + packetLogNo + " Length : " + packet.length);
            }
            packetlist[packetNo] = new byte[packet.length];
            System.arraycopy(packet, 0, packetlist[packetNo], 0, packet.length);
            packetNo++;
        }
        if (help) Log.d(LOG_TAG, "Total packets : " + packetNo);
        if (help) {
            for (int i = 0; i < packetNo; i++) {
                Log.d(LOG_TAG, "<><><><><><><><><><><><><><><><><><><><><><><><>");
                Log.d(LOG_TAG, "NewPacket :" + i + " Length : " + packetlist[i].length);
            }
        }
        byte[][] trimmed = null;
        try {
            trimmed = new byte[packetNo][];
            if (help) Log.d(LOG_TAG, "#########################################");
            if (help) Log.d(LOG_TAG, "#########################################");
            if (help) Log.d(LOG_TAG, "Total packets : " + trimmed.length);
            // drop the last byte of every packet
            for (int i = 0; i < packetNo; i++) {
                // Example: for an image of height 0 the only frame is 8A C6 94 00 00 04 plus the
                // checksum 0 ^ 0xD ^ 0 ^ 4 = 9; the trimmed copy keeps the first six bytes.
                int currLen = packetlist[i].length - 1;
                trimmed[i] = new byte[currLen];
                if (help) Log.d(LOG_TAG, "Row : " + i + " Curr Len : " + currLen);
                System.arraycopy(packetlist[i], 0, trimmed[i], 0, currLen);
                if (help) Log.d(LOG_TAG, "Content : " + HexString.bufferToHex(trimmed[i]));
            }
            if (help) Log.d(LOG_TAG, "Total packets : " + trimmed.length);
            if (help) {
                while (logIndex < packetNo) {
                    Log.d(LOG_TAG, "************************************************");
                    Log.d(LOG_TAG, "NewPacket :" + logNumber + " Length : " + trimmed[logIndex].length);
                    logIndex++;
                    logNumber++;
                }
                return trimmed;
            }
            return trimmed;
        } catch (Exception e) {
            if (help) Log.e(LOG_TAG, "Exception in packet generation" + e);
            e.printStackTrace();
        }
        return trimmed;
    }

    /**
     * Maps gray 0..255 to a band 0..9. Bands are 24 levels wide except band 7, which covers 169 to
     * 216. Examples: 100 is band 4, 200 band 7, 250 band 9. Lower bands set more dots in
     * ditherPixels, so dark input prints darker.
     */
    private int grayToBand(int v) {
        if (v <= 24) {
            return 0;
        } else if (v > 24 && v <= 48) {
            return 1;
        } else if (v > 48 && v <= 72) {
            return 2;
        } else if (v > 72 && v <= 96) {
            return 3;
        } else if (v > 96 && v <= 120) {
            return 4;
        } else if (v > 120 && v <= 144) {
            return 5;
        } else if (v > 144 && v <= 168) {
            return 6;
        } else if (v > 168 && v <= 216) {
            return 7;
        } else if (v > 216 && v <= 240) {
            return 8;
        } else {
            return 9;
        }
    }

    /**
     * Sends 0x8A 0xC1 0x04 and waits for one reply, polling every 200 ms. A reply other than 0x80
     * is mapped right away; after 0x80 the call holds for 4.5 s before returning SUCCESS.
     */
    private int printTestPage(OutputStream outputStream, InputStream inputStream) {
        byte[] readBuffer = new byte[10];
        byte[] testPacket = new byte[3];
        testPacket[0] = START_MARKER;
        testPacket[1] = (byte) 0xC1;
        testPacket[2] = TERMINATOR;
        if (inputStream == null) {
            return FAILURE;
        } else if (outputStream == null) {
            return FAILURE;
        } else {
            try {
                aborted = false;
                outputStream.flush();
                startTimeout();
                // 200 ms pause between the flush and the write.
                SystemClock.sleep(200L);
                outputStream.write(testPacket);
                SystemClock.sleep(50L);
                synchronized (inputStream) {
                    while (true) {
                        if (aborted) {
                            this.returnCode = NO_RESPONSE;
                            cancelTimeout();
                            return NO_RESPONSE;
                        }
                        SystemClock.sleep(200L);
                        if (inputStream.available() > 0) {
                            cancelTimeout();
                            SystemClock.sleep(100L);
                            inputStream.read(readBuffer);
                            break;
                        }
                    }
                }
                if (readBuffer[0] != (byte) 0x80) {
                    return checkResponse(readBuffer[0]);
                }
                if (help) Log.e(LOG_TAG, "Just Waiting........");
                SystemClock.sleep(4500L);

                if (help) Log.e(LOG_TAG, "Waiting OVER");
                if (help)
                    Log.d(LOG_TAG,
                            "Test print success"
                                    + readBuffer[0]
                                    + "\n"
                                    + HexString.bufferToHex(readBuffer));
            } catch (IOException e) {
                if (help)
                    Log.d(LOG_TAG, "Exception Generated...!");
                e.printStackTrace();
                cancelTimeout();
                return FAILURE;
            }
            if (help) Log.e(LOG_TAG, "Out of API");
            return checkResponse(readBuffer[0]);
        }
    }

    /**
     * Builds a 32-bit value from four bytes. isTopDown true keeps the byte order (big-endian);
     * false reverses it (little-endian, as BMP headers use). Example: 40 02 00 00 read with false
     * is 0x240 = 576. The value is signed: F0 FF FF FF read with false is -16.
     */
    private int readInt(byte[] data, int offset, boolean isTopDown) {
        byte[] temp = new byte[4];
        if (isTopDown) {
            temp[0] = data[offset];
            temp[1] = data[offset + 1];
            temp[2] = data[offset + 2];
            temp[3] = data[offset + 3];
        } else {
            temp[0] = data[offset + 3];
            temp[1] = data[offset + 2];
            temp[2] = data[offset + 1];
            temp[3] = data[offset];
        }
        return (int) Long.parseLong(HexString.bufferToHex(temp), 16);
    }

    /**
     * Accepts the 43 Code 39 characters: A to Z, 0 to 9, space and - . $ / + %. Lowercase letters
     * are rejected.
     */
    private boolean isPrintableChar(byte character) {
        if (character >= 'A' && character <= 'Z') return true;
        if (character >= '0' && character <= '9') return true;
        if (character == ' ') return true;
        if (character == '+') return true;
        if (character == '$') return true;
        if (character == '%') return true;
        if (character == '-') return true;
        if (character == '.') return true;
        if (character == '/') return true;
        return false;
    }

    /**
     * Reads the 14-byte file header and the 40-byte info header, leaving the stream at the data
     * offset, the first byte of the pixels. Only 24- and 32-bit images are accepted.
     */
    private boolean readBitmapHeader(File fBmpFile, InputStream bmpFile) {
        byte fileHeader[] = new byte[14];
        byte infoHeader[] = new byte[40];
        try {
            int tRead = -1;
            // The test fails only when read returns 0 or -1; a short read of 1 to 13 bytes carries
            // on with the missing bytes left 0.
            if ((tRead = bmpFile.read(fileHeader, 0, 14)) <= 0 && (tRead != 14)) {
                if (help) Log.d(LOG_TAG, "getBitmapInformation COUNT Failed");
                return false;
            }

            byte tByte[] = new byte[2];
            System.arraycopy(fileHeader, 0, tByte, 0, 2);
            // File header: bytes 0-1 are the type, 2-5 the file size and 10-13 the offset of the
            // pixel data, all little-endian.
            this.fileType = readShort(tByte, 0, false);
            tByte = new byte[4];
            System.arraycopy(fileHeader, 2, tByte, 0, 4);
            this.fileSize = readInt(tByte, 0, false);
            tByte = new byte[4];
            System.arraycopy(fileHeader, 10, tByte, 0, 4);
            this.dataOffset = readInt(tByte, 0, false);

            if (19778 != fileType) {// "BM"
                if (help) Log.e(LOG_TAG, "Header Failed");
                return false;
            }

            if ((tRead = bmpFile.read(infoHeader, 0, 40)) <= 0 && (tRead != 40)) {
                if (help) Log.e(LOG_TAG, "Header Bytes Failed");
                return false;
            }

            tByte = new byte[4];
            // Info header: bytes 0-3 header size, 4-7 width, 8-11 height, 14-15 bits per pixel,
            // 20-23 image data size.
            System.arraycopy(infoHeader, 0, tByte, 0, 4);
            this.headerSize = readInt(tByte, 0, false);
            tByte = new byte[4];
            System.arraycopy(infoHeader, 4, tByte, 0, 4);
            this.imageWidth = readInt(tByte, 0, false);
            tByte = new byte[4];
            System.arraycopy(infoHeader, 8, tByte, 0, 4);
            // A negative height, which marks top-down rows, is kept as read; the decoders then
            // fail when they size their buffers with it.
            this.imageHeight = readInt(tByte, 0, false);
            tByte = new byte[2];
            System.arraycopy(infoHeader, 14, tByte, 0, 2);

            this.is24Bit = false;
            // Bits per pixel is little-endian, so 24 arrives as 18 00 and 32 as 20 00 in hex.
            if (tByte[0] == 24 && tByte[1] == 0) {//for 24 bit bmp
                this.is24Bit = true;
            } else if (tByte[0] == 32 && tByte[1] == 0) {//for 32 bit bmp
                this.is24Bit = false;
            } else {
                if (help) Log.d(LOG_TAG, "getBitmapInformation bit24 Failed");
                return false;
            }

            this.bitsPerPixel = readShort(tByte, 0, false);
            tByte = new byte[4];
            System.arraycopy(infoHeader, 20, tByte, 0, 4);
            this.imageDataSize = readInt(tByte, 0, false);
            // A larger info header or a gap stands between byte 54 and the pixel data.
            if (this.dataOffset > 54) {
                bmpFile.skip(this.dataOffset - 54);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (help) Log.e(LOG_TAG, ">>>>> File exception");
            return false;
        }

        return true;
    }

    /**
     * True when str is non-null, at most length characters long and every byte is an ASCII digit.
     * An empty string passes, but printBarcode rejects it earlier.
     */
    private boolean isDigitsWithin(String str, int length) {
        if (str != null) {
            if (str.length() > length) return false;
            byte[] bArray = str.getBytes();
            for (int i = 0; i < bArray.length; i++) {
                byte b = bArray[i];
                if (b < '0' || b > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Frame for one image block: 0x8A 0xC6 0x9A, the length big-endian in two bytes, the data,
     * 0x04. Example: 2880 bytes give length bytes 0x0B 0x40. A null command gives a frame with
     * length 0 and no data.
     */
    private byte[] buildBlockCommand(byte[] command) {
        try {
            ByteBuffer bd = new ByteBuffer();
            bd.appendByte(START_MARKER);
            bd.appendByte((byte) 0xC6);
            bd.appendByte((byte) 0x9A);
            int length = (command == null ? 0 : command.length);
            byte lowByte = (byte) (length & 0xFF);
            bd.appendByte((byte) ((length >> 8) & 0xFF));
            bd.appendByte(lowByte);
            if (length > 0) bd.appendBytes(command);
            bd.appendByte(TERMINATOR);/* terminating byte */
            return bd.getBuffer();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[][] collectGarbage(String unused) {
        System.gc();
        return null;
    }

    /**
     * Builds one frame holding font byte 0x90 and 24 spaces, and repeats that same array
     * linesToFeed times; every entry is the same object.
     */
    private byte[][] buildBlankLines(short linesToFeed) {
        int len = 24;
        byte[] ilinePacket = new byte[len + 1];
        ilinePacket[0] = (byte) 0x90;
        for (int i = 1; i <= len; i++) {
            ilinePacket[i] = ' ';
        }
        byte[] iCommand = wrapPacket(ilinePacket);
        byte[][] blankPacket = new byte[linesToFeed][];
        for (int i = 0; i < blankPacket.length; i++) {
            blankPacket[i] = iCommand;
        }
        return blankPacket;
    }

    /**
     * Sends 0x8A 0xC0 0x04 and spins on available() with no sleep until a byte arrives or aborted
     * turns true. On abort it stores FAILURE in returnCode but returns NO_RESPONSE.
     */
    private int diagnose(OutputStream os, InputStream inputStream) {
        byte[] readBuffer = new byte[10];
        byte[] testPacket = new byte[3];
        testPacket[0] = START_MARKER;
        testPacket[1] = (byte) 0xC0;
        testPacket[2] = TERMINATOR;
        if (inputStream == null) {
            return FAILURE;
        } else if (os == null) {
            return FAILURE;
        } else {
            aborted = false;
            try {
                os.flush();
                startTimeout();
                os.write(testPacket);
                SystemClock.sleep(500L);
                synchronized (inputStream) {
                    while (true) {
                        if (aborted) {
                            this.returnCode = FAILURE;
                            cancelTimeout();
                            return NO_RESPONSE;
                        }
                        if (inputStream.available() > 0)
                            break;
                    }
                    cancelTimeout();
                    inputStream.read(readBuffer);
                }
                if (help)
                    Log.d(LOG_TAG, "Printer diagnose success"
                            + HexString.bufferToHex(readBuffer));
            } catch (IOException e) {
                if (help)
                    Log.d(LOG_TAG, "printer diagnose exception");
                e.printStackTrace();
                cancelTimeout();
            }
            return checkResponse(readBuffer[0]);
        }
    }

    /**
     * Takes both streams from setup and clears its changed flag, so later checks in the same call
     * skip this.
     */
    private void reinitStreams() {
        this.inputStream = this.setup.getInputStream();
        this.outputStream = this.setup.getOutputStream();
        this.setup.setStreamsChanged(false);
        if (help)
            Log.d(LOG_TAG, "IO streams Printer re initialized");
    }

    /**
     * value & ~0x2F keeps bits 7, 6 and 4; the font counts as rotated when all three are set.
     * Example: 0xD5 gives 0xD0 and is rotated, 0x95 gives 0x90 and is not.
     */
    private static boolean isRotatedFont(byte font) {
        if (help) Log.d(LOG_TAG, "getFontOrientation Font : " + font);
        int value = font & 0xFF;
        if ((value & ~0x2F) == 0xD0) {
            if (help) Log.d(LOG_TAG, "getFontOrientation True: " + value);
            return true;
        }
        if (help) Log.d(LOG_TAG, "getFontOrientation False : " + value);
        return false;
    }

    /**
     * False for null, for an empty array, or for any byte outside isPrintableChar's set.
     */
    private boolean isPrintableBytes(byte[] barcodeBytes) {
        if (barcodeBytes != null) {
            if (barcodeBytes.length == 0) return false;
            for (int i = 0; i < barcodeBytes.length; i++) {
                if (!isPrintableChar(barcodeBytes[i])) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Cuts data into chunks of stringLimit characters without padding; the last chunk holds the
     * rest. Example: abcdefgh with 3 gives abc, def, gh. An empty string gives j = -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] splitStringAt(String data, int stringLimit) {
        String str[] = new String[(int) Math.ceil((double) data.length() / stringLimit)];
        int j = str.length - 1, offset = 0, i = 0, tempOffset = 0;
        for (i = 0; i < j; i += 1) {
            tempOffset = offset + stringLimit;
            str[i] = data.substring(offset, tempOffset);
            offset = tempOffset;
        }
        str[j] = data.substring(offset);
        return str;
    }

    /**
     * Sends 0x8A 0xC2 0x04 and starts the timer after the write, then polls every 100 ms. Once a
     * byte is available it waits 500 ms, reads one byte and waits 1.8 s more. An exception before
     * the read, including an interrupt during a sleep, leaves the 0 byte and gives FAILURE.
     */
    private int feedPaper(OutputStream outputStream, InputStream inputStream) {

        byte[] readBuffer = new byte[1];
        byte[] testPacket = new byte[3];
        testPacket[0] = START_MARKER;
        testPacket[1] = (byte) 0xC2;
        testPacket[2] = TERMINATOR;
        if (inputStream == null) {
            return FAILURE;
        } else if (outputStream == null) {
            return FAILURE;
        } else {
            aborted = false;
            try {
                outputStream.flush();
                outputStream.write(testPacket);
                startTimeout();
                while (true) {
                    if (aborted) {
                        cancelTimeout();
                        return NO_RESPONSE;
                    }
                    Thread.sleep(100L);
                    if (inputStream.available() > 0) {
                        cancelTimeout();
                        Thread.sleep(500L);
                        synchronized (inputStream) {
                            inputStream.read(readBuffer);
                        }
                        Thread.sleep(1800L);
                        break;
                    }
                }
                if (help)
                    Log.d(LOG_TAG, "PaperFeed"
                            + HexString.bufferToHex(readBuffer));
            } catch (Exception e) {
                if (help) Log.d(LOG_TAG, "Exception Generated...!");
                e.printStackTrace();
                cancelTimeout();
            }
        }
        return checkResponse(readBuffer[0]);
    }

    /**
     * A fresh task per call: a TimerTask can be scheduled only once, so each startJunkReader needs
     * a new one.
     */
    private TimerTask createJunkTask() {
        return new GenJunkTimerTask(this);
    }

    /**
     * Puts 0x8A 0xC3 before and 0x04 after the payload. Example: a 25-byte line, font byte plus 24
     * spaces, becomes a 28-byte frame.
     */
    private byte[] wrapPacket(byte[] bytePacket) {
        byte[] temp = new byte[(bytePacket.length + 3)];
        temp[0] = START_MARKER;
        temp[1] = COMMAND_CODE;
        System.arraycopy(bytePacket, 0, temp, 2, bytePacket.length);
        temp[temp.length - 1] = TERMINATOR;
        return temp;
    }

    /**
     * Starts the thread that drains the input stream and schedules the junk task once, junkDelay
     * ms later. A failure only sets returnCode.
     */
    private void startJunkReader() {
        try {
            if (help) Log.i(LOG_TAG, "Start Junk Timer.........");
            junkReader = new JunkReader();
            junkReader.start();
            junkTimer = new Timer();
            junkTask = createJunkTask();
            junkTimer.schedule(junkTask, junkDelay);
        } catch (Exception e) {
            this.returnCode = FAILURE;
        }
    }

    /**
     * Interrupting the reader wakes it from Thread.sleep with InterruptedException, which its
     * catch turns into junkDone = true and the end of the thread. Cancelling the Timer drops the
     * junk task if it has not run yet.
     */
    private void stopJunkReader() {
        try {
            if (help) Log.i(LOG_TAG, "Cancel Junk Timer.........");
            junkReader.interrupt();
            junkReader = null;
            junkTimer.cancel();
            junkTask = null;
            junkTimer = null;
            junkReader = null;
            junkDone = true;
        } catch (Exception e) {
            this.returnCode = FAILURE;
        }
    }

    /**
     * Starts the drain, polls every 50 ms until junkDone is true, stops the drain, then waits 500
     * ms. Callers run it before sending, so bytes already waiting are not taken for a reply.
     */
    private void flushJunkData() {
        try {
            if (help) Log.i(LOG_TAG, "FlushJunkData");
            junkDone = false;
            startJunkReader();
            do {
                if (help) Log.e(LOG_TAG, "Waiting for Junk......!");
                Thread.sleep(50L);
            } while (!junkDone);
            stopJunkReader();
            stopJunkReader();
            if (help) Log.i(LOG_TAG, "Just a sleep......!");
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh task per wait, since a TimerTask cannot be scheduled a second time.
     */
    private TimerTask createTimeoutTask() {
        return new TimeoutTask(this);
    }

    /**
     * Creates a new Timer for each wait and schedules the timeout task after timeoutMillis, 12 s.
     * The static responseTimer is overwritten, so only the most recent timer can be cancelled
     * later.
     */
    private void startTimeout() {
        try {
            responseTimer = new Timer();
            timeoutTask = createTimeoutTask();
            if (help)
                Log.d(LOG_TAG, "<<<<<<<<<<<<<<<<Timer Started>>>>>>>>>>>>>>>");
            responseTimer.schedule(timeoutTask, timeoutMillis);
        } catch (Exception e) {
            returnCode = FAILURE;
        }
    }

    /**
     * Cancels the timer from the last startTimeout; Timer.cancel discards the pending task. Each
     * wait calls this on its reply path, its abort path and its IOException path.
     */
    final void cancelTimeout() {
        try {
            // A call with no timer started finds responseTimer null; the NullPointerException is
            // caught and sets returnCode to FAILURE.
            responseTimer.cancel();
            timeoutTask = null;
            responseTimer = null;
            if (help)
                Log.d(LOG_TAG, "<<<<<<<<<<<<<<<<Timer canceled>>>>>>>>>>>>>>>");
        } catch (Exception e) {
            returnCode = FAILURE;
        }
    }

    /**
     * Checks in order: activation, a model among three accepted ones, then device info read over
     * the current streams. FULL_VERSION and DEMO_MODE pass, DEVICE_LIST needs a stored device id
     * or a successful verifyDeviceId, and any other state gives NOT_ACTIVATED. Synchronized, so
     * two threads cannot run it on one instance at once.
     */
    private synchronized int checkDevice() {
        if (!setup.isActivated()) return NOT_ACTIVATED;
        Setup.PrinterModel model = setup.getPrinterModel();
        if (model != Setup.PrinterModel.PRIDE_GEN && model != Setup.PrinterModel.LEGEND_GEN
                && model != Setup.PrinterModel.BOTH_GEN_ESC) {
            return NOT_SUPPORTED;
        }

        setup.readDeviceInfo(outputStream, inputStream);
        if (setup.getActivationState() != Setup.ActivationState.DEVICE_LIST) {
            if (setup.getActivationState() == Setup.ActivationState.FULL_VERSION) {
                return SUCCESS;
            }
            if (setup.getActivationState() == Setup.ActivationState.DEMO_MODE) {
                return SUCCESS;
            }
            return NOT_ACTIVATED;
        }
        if (setup.isDeviceIdPresent()) return SUCCESS;
        if (setup.verifyDeviceId(null, outputStream, inputStream) == SUCCESS) return SUCCESS;
        return INVALID_DEVICE_ID;
    }

    /**
     * Pauses 3 s; SystemClock.sleep ignores interrupts, so an interrupt does not reach the catch.
     * checkResponse calls it once for each printer error state.
     */
    private void delay() {
        if (help) Log.d(LOG_TAG, "<<<<<<<<< Doing Delay >>>>>>>>>>");
        try {
            SystemClock.sleep(3000L);
        } catch (Exception e) {
            return;
        }
        if (help) Log.d(LOG_TAG, "<<<<<<<<< Done Delay >>>>>>>>>>>>");
    }

    /**
     * Turns the queue into lines and sends one line per frame. Text items are split at every
     * newline, empty rows kept, each row cut into 63- or 36-character chunks padded with spaces,
     * and the font byte put in front. For rotated fonts each item's rows and chunks are added
     * last-first, while items stay in queue order.
     */
    private int printReversedSingle() {
        if (help) Log.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>> loopToPrintRev ");
        int size = printQueue.size();
        if (printQueue.isEmpty()) {
            return NO_DATA;
        }
        if (help) Log.d(LOG_TAG, ">>Total Elements: " + size);
        try {
            ArrayList<byte[]> lines = new ArrayList<>();
            for (int i = 0; i < printQueue.size(); i++) {
                if (help) Log.d(LOG_TAG, ">>> ");
                PrintItem pi = printQueue.get(i);
                byte font = pi.font;
                if (pi.isText) {
                    String[] rows = pi.text.split("\n", -1);
                    boolean wide = pi.wide;
                    boolean rotated = isRotatedFont(pi.font);
                    if (help)
                        Log.d(LOG_TAG, "     >>> Current Font <" + HexString.bufferToHex(new byte[]{font})
                                + ">, Orientation rev: " + rotated);
                    if (!rotated) {
                        for (int row = 0; row < rows.length; row++) {
                            String[] parts;
                            if (wide) {
                                parts = splitAndPad(rows[row], 63);
                            } else {
                                parts = splitAndPad(rows[row], 36);
                            }
                            for (int p = 0; p < parts.length; p++) {
                                byte[] line = prependByte(font, parts[p].getBytes());
                                if (help) Log.d(LOG_TAG, ">>> >> > " + parts[p]);
                                lines.add(line);
                                if (help) Log.d(LOG_TAG, ">>> " + HexString.bufferToHex(line));
                            }
                        }
                        continue;
                    }
                    for (int row = rows.length - 1; row >= 0; row--) {
                        String[] parts;
                        if (wide) {
                            parts = splitAndPad(rows[row], 63);
                        } else {
                            parts = splitAndPad(rows[row], 36);
                        }
                        for (int p = parts.length - 1; p >= 0; p--) {
                            byte[] line = prependByte(font, parts[p].getBytes());
                            if (help) Log.d(LOG_TAG, "<<< << < " + parts[p]);
                            lines.add(line);
                            if (help) Log.d(LOG_TAG, "<<< " + HexString.bufferToHex(line));
                        }
                    }
                } else {
                    lines.add(prependByte(font, pi.binaryData));
                    if (help) Log.d(LOG_TAG, ">>> >> > CONTINUING DUE TO BINARY DATA ");
                }
            }
            if (help) Log.d(LOG_TAG, "");
            if (help) Log.d(LOG_TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
            if (help) Log.d(LOG_TAG, "");
            byte[][] data = new byte[lines.size()][];
            for (int i = 0; i < lines.size(); i++) {
                data[i] = lines.get(i);
                if (help) Log.d(LOG_TAG, "===>>> <" + i + ">: " + new String(data[i], 1, data[i].length - 1));
            }
            if (help)
                Log.d(LOG_TAG, "--------------------------------------------------------------------");
            int totalLen = 0;
            for (int i = 0; i < data.length; i++) {
                if (help)
                    Log.d(LOG_TAG, "===>>> <" + i + ">: " + new String(data[i], 1, data[i].length - 1));
                if (help)
                    Log.d(LOG_TAG, ":::>>> Len: " + data[i].length + " " + HexString.bufferToHex(data[i]) + ", " + (i + 1));
                totalLen += data[i].length;
            }
            if (help) Log.d(LOG_TAG, "Total Len: " + totalLen);
            if (help) Log.d(LOG_TAG, "");
            if (help) Log.d(LOG_TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
            if (help) Log.d(LOG_TAG, "");
            // A single line becomes one frame without the packing loop below.
            if (data.length <= 1) {
                ByteBuffer buffer = new ByteBuffer();
                for (byte[] line : data) {
                    buffer.appendBytes(line);
                }
                byte[] command = buildCommand(buffer.getBuffer());
                if (help) Log.d(LOG_TAG, ">>>>>>>>>> " + HexString.bufferToHex(command));
                return sendPackets(new byte[][]{command});
            }
            if (help)
                Log.d(LOG_TAG, ":::>>> Multiple Packets: " + data.length + " Total Length: " + totalLen);
            // With a divisor of 1 every line is its own frame, so lim equals the number of lines.
            int quotient = data.length / 1;
            int remainder = data.length % 1;
            int lim;
            if (remainder > 0) {
                lim = quotient + 1;
            } else {
                lim = quotient;
            }
            if (help) Log.d(LOG_TAG, ":::>>> q:" + quotient + ", r:" + remainder + ", lim:" + lim);
            byte[][] packets = new byte[lim][];
            ByteBuffer buffer = new ByteBuffer();
            buffer.appendBytes(data[0]);
            String trace = "";
            int idx = 0;
            int packetCount = 0;
            int totalNow = 0;
            // Each line whose index is a multiple of the divisor first closes the buffer into a
            // frame; the last line then closes its own frame. With divisor 1 that gives one frame
            // per line.
            do {
                if (idx == 0) {
                    idx++;
                } else {
                    trace = trace.concat(String.format(" i:%3d", Integer.valueOf(idx)));
                    int next;
                    if (idx % 1 == 0) {
                        next = packetCount + 1;
                        packets[packetCount] = buffer.getBuffer();
                        int last = next - 1;
                        String s1 = trace.concat(String.format(" >r:%2d Len: %d\n", remainder, packets[last].length));
                        String s2 = "<" + new String(packets[last]) + ">";
                        totalNow += packets[last].length;
                        packets[last] = buildCommand(packets[last]);
                        if (help) Log.d(LOG_TAG, ">> " + s1 + ", cmdLen: " + packets[last].length);
                        if (help) Log.d(LOG_TAG, ">> " + s2);
                        trace = "";
                        buffer = new ByteBuffer();
                    } else {
                        next = packetCount;
                    }
                    buffer.appendBytes(data[idx]);
                    if (idx == data.length - 1) {
                        int after = next + 1;
                        packets[next] = buffer.getBuffer();
                        int last = after - 1;
                        String s1 = trace.concat(String.format(" >r:%2d Len: %d\n", remainder, packets[last].length));
                        String s2 = "<" + new String(packets[last]) + ">";
                        totalNow += packets[last].length;
                        packets[last] = buildCommand(packets[last]);
                        if (help) Log.d(LOG_TAG, ">> " + s1 + ", cmdLen: " + packets[last].length);
                        if (help) Log.d(LOG_TAG, ">> " + s2);
                        trace = "";
                        buffer = new ByteBuffer();
                        next = after;
                    }
                    idx++;
                    packetCount = next;
                }
            } while (idx < data.length);
            if (packetCount == lim) {
                if (help) Log.d(LOG_TAG, ":::>>> Total Now: " + totalNow);
                if (help) Log.d(LOG_TAG, ":::>>> Everthing looks ok....! " + packetCount);
            } else if (help) {
                Log.d(LOG_TAG, ":::>>> Everthing NOT ok....! " + packetCount);
            }
            return sendPackets(packets);
        } catch (Exception e) {
            e.printStackTrace();
            return SUCCESS;
        }
    }

    /**
     * Same line building as printReversedSingle, but up to four lines share a frame.
     */
    private int printReversedQuad() {
        if (help) Log.d(LOG_TAG, ">>>>>>>>>>>>>>>>>>> loopToPrintRev ");
        int size = printQueue.size();
        if (printQueue.isEmpty()) {
            return NO_DATA;
        }
        if (help) Log.d(LOG_TAG, ">>Total Elements: " + size);
        try {
            ArrayList<byte[]> lines = new ArrayList<>();
            for (int i = 0; i < printQueue.size(); i++) {
                if (help) Log.d(LOG_TAG, ">>> ");
                PrintItem pi = printQueue.get(i);
                byte font = pi.font;
                if (pi.isText) {
                    String[] rows = pi.text.split("\n", -1);
                    boolean wide = pi.wide;
                    boolean rotated = isRotatedFont(pi.font);
                    if (help)
                        Log.d(LOG_TAG, "     >>> Current Font <" + HexString.bufferToHex(new byte[]{font})
                                + ">, Orientation rev: " + rotated);
                    if (!rotated) {
                        for (int row = 0; row < rows.length; row++) {
                            String[] parts;
                            if (wide) {
                                parts = splitAndPad(rows[row], 63);
                            } else {
                                parts = splitAndPad(rows[row], 36);
                            }
                            for (int p = 0; p < parts.length; p++) {
                                byte[] line = prependByte(font, parts[p].getBytes());
                                if (help) Log.d(LOG_TAG, ">>> >> > " + parts[p]);
                                lines.add(line);
                                if (help) Log.d(LOG_TAG, ">>> " + HexString.bufferToHex(line));
                            }
                        }
                        continue;
                    }
                    for (int row = rows.length - 1; row >= 0; row--) {
                        String[] parts;
                        if (wide) {
                            parts = splitAndPad(rows[row], 63);
                        } else {
                            parts = splitAndPad(rows[row], 36);
                        }
                        for (int p = parts.length - 1; p >= 0; p--) {
                            byte[] line = prependByte(font, parts[p].getBytes());
                            if (help) Log.d(LOG_TAG, "<<< << < " + parts[p]);
                            lines.add(line);
                            if (help) Log.d(LOG_TAG, "<<< " + HexString.bufferToHex(line));
                        }
                    }
                } else {
                    lines.add(prependByte(font, pi.binaryData));
                    if (help) Log.d(LOG_TAG, ">>> >> > CONTINUING DUE TO BINARY DATA ");
                }
            }
            if (help) Log.d(LOG_TAG, "");
            if (help) Log.d(LOG_TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
            if (help) Log.d(LOG_TAG, "");
            byte[][] data = new byte[lines.size()][];
            for (int i = 0; i < lines.size(); i++) {
                data[i] = lines.get(i);
                if (help) Log.d(LOG_TAG, "===>>> <" + i + ">: " + new String(data[i], 1, data[i].length - 1));
            }
            if (help)
                Log.d(LOG_TAG, "--------------------------------------------------------------------");
            int totalLen = 0;
            for (int i = 0; i < data.length; i++) {
                if (help)
                    Log.d(LOG_TAG, "===>>> <" + i + ">: " + new String(data[i], 1, data[i].length - 1));
                if (help)
                    Log.d(LOG_TAG, ":::>>> Len: " + data[i].length + " " + HexString.bufferToHex(data[i]) + ", " + (i + 1));
                totalLen += data[i].length;
            }
            if (help) Log.d(LOG_TAG, "Total Len: " + totalLen);
            if (help) Log.d(LOG_TAG, "");
            if (help) Log.d(LOG_TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
            if (help) Log.d(LOG_TAG, "");
            // Up to four lines go into a single frame without the packing loop below.
            if (data.length <= 4) {
                ByteBuffer buffer = new ByteBuffer();
                for (byte[] line : data) {
                    buffer.appendBytes(line);
                }
                byte[] command = buildCommand(buffer.getBuffer());
                if (help) Log.d(LOG_TAG, ">>>>>>>>>> " + HexString.bufferToHex(command));
                return sendPackets(new byte[][]{command});
            }
            if (help)
                Log.d(LOG_TAG, ":::>>> Multiple Packets: " + data.length + " Total Length: " + totalLen);
            // Example: 10 lines give quotient 2 and remainder 2, so lim is 3.
            int quotient = data.length / 4;
            int remainder = data.length % 4;
            int lim;
            if (remainder > 0) {
                lim = quotient + 1;
            } else {
                lim = quotient;
            }
            if (help) Log.d(LOG_TAG, ":::>>> q:" + quotient + ", r:" + remainder + ", lim:" + lim);
            byte[][] packets = new byte[lim][];
            ByteBuffer buffer = new ByteBuffer();
            buffer.appendBytes(data[0]);
            String trace = "";
            int idx = 0;
            int packetCount = 0;
            int totalNow = 0;
            do {
                if (idx == 0) {
                    idx++;
                } else {
                    trace = trace.concat(String.format(" i:%3d", Integer.valueOf(idx)));
                    int next;
                    if (idx % 4 == 0) {
                        next = packetCount + 1;
                        packets[packetCount] = buffer.getBuffer();
                        int last = next - 1;
                        String s1 = trace.concat(String.format(" >r:%2d Len: %d\n", remainder, packets[last].length));
                        String s2 = "<" + new String(packets[last]) + ">";
                        totalNow += packets[last].length;
                        packets[last] = buildCommand(packets[last]);
                        if (help) Log.d(LOG_TAG, ">> " + s1 + ", cmdLen: " + packets[last].length);
                        if (help) Log.d(LOG_TAG, ">> " + s2);
                        trace = "";
                        buffer = new ByteBuffer();
                    } else {
                        next = packetCount;
                    }
                    buffer.appendBytes(data[idx]);
                    if (idx == data.length - 1) {
                        int after = next + 1;
                        packets[next] = buffer.getBuffer();
                        int last = after - 1;
                        String s1 = trace.concat(String.format(" >r:%2d Len: %d\n", remainder, packets[last].length));
                        String s2 = "<" + new String(packets[last]) + ">";
                        totalNow += packets[last].length;
                        packets[last] = buildCommand(packets[last]);
                        if (help) Log.d(LOG_TAG, ">> " + s1 + ", cmdLen: " + packets[last].length);
                        if (help) Log.d(LOG_TAG, ">> " + s2);
                        trace = "";
                        buffer = new ByteBuffer();
                        next = after;
                    }
                    idx++;
                    packetCount = next;
                }
            } while (idx < data.length);
            if (packetCount == lim) {
                if (help) Log.d(LOG_TAG, ":::>>> Total Now: " + totalNow);
                if (help) Log.d(LOG_TAG, ":::>>> Everthing looks ok....! " + packetCount);
            } else if (help) {
                Log.d(LOG_TAG, ":::>>> Everthing NOT ok....! " + packetCount);
            }
            return sendPackets(packets);
        } catch (Exception e) {
            e.printStackTrace();
            return SUCCESS;
        }
    }

    /**
     * Sends each queued item as its own set of frames, four chunks per frame, through
     * getPrintCommands and sendPackets; the first failing item stops the loop and any exception
     * gives FAILURE.
     */
    private int printAllPackets() {
        int size = printQueue.size();
        if (printQueue.isEmpty()) {
            if (help) Log.e(LOG_TAG, " NO DATA IN VECTOR");
            return NO_DATA;
        }
        if (help) Log.e(LOG_TAG, " loop to print Total size : " + size);
        for (int i = 0; i < size; i++) {
            int iRet;
            try {
                if (help) Log.d(LOG_TAG, "Going to getPrintCommands");
                if (help) Log.e(LOG_TAG, "Packet Index Value: " + i);
                PrintItem pi = printQueue.elementAt(i);
                commandPackets = getPrintCommands(pi.text, pi.font, (byte) 4, pi.wide);
                iRet = sendPackets(commandPackets);
                if (help) Log.d(LOG_TAG, "Packet loop to print : " + iRet);
            } catch (Exception e) {
                if (help) Log.d(LOG_TAG, "Exception is in loopToPrint " + e);
                if (help) e.printStackTrace();
                return FAILURE;
            }
            if (iRet != SUCCESS) {
                return iRet;
            }
        }
        return SUCCESS;
    }

    /**
     * Prints the queue once through printAllPackets; printCopies calls it once per copy.
     */
    private int handlePrinting() {
        if (help) Log.d(LOG_TAG, "Inside handle Printing");
        int iRet = printAllPackets();
        if (help) Log.d(LOG_TAG, "loop inside" + iRet);
        return iRet;
    }

    int maxOf3(int a, int b, int c) {
        if (a > b) {
            if (a > c)
                return a;
            return c;
        } else if (b > c)
            return b;
        else
            return c;
    }

    int minOf3(int a, int b, int c) {
        if (a < b) {
            if (a < c)
                return a;
            return c;
        } else if (b < c)
            return b;
        else
            return c;
    }

    /**
     * Builds image frames for later printing with iBmpPrint(byte[][]) without sending them. Errors
     * give null with the reason in returnCode: the device check, BMP_FILE_ERROR for an unopenable
     * file or bad header, or what readBmpPackets stored. Unlike the printing calls it does not
     * check isPrintAllowed.
     */
    public byte[][] bGenerateBmpPackets(File fBmpFile) {
        if (help) Log.e(LOG_TAG, "bGenerateBmpPackets");
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        int tStatus = checkDevice();
        if (tStatus != SUCCESS) {
            returnCode = tStatus;
            return null;
        }
        FileInputStream bmpFile;
        try {
            bmpFile = new FileInputStream(fBmpFile);
        } catch (Exception e) {
            e.printStackTrace();
            returnCode = BMP_FILE_ERROR;
            return null;
        }

        if (!readBitmapHeader(null, bmpFile)) {
            try {
                bmpFile.close();
            } catch (IOException e) {
            }
            returnCode = BMP_FILE_ERROR;
            return null;
        }
        try {
            byte[][] packets = readBmpPackets(null, bmpFile);
            if (help)
                Log.d(LOG_TAG, "bGetBmpSavedPackets....1:\n" + packets.length);
            return packets;
        } catch (NullPointerException npe) {
            returnCode = FAILURE;
            return null;
        }
    }

    /**
     * Lightness used for dithering: halfway between the largest and smallest value, rounded down.
     * Example: 200, 100, 50 give (200 + 50) / 2 = 125.
     */
    int midpointOf3(int a, int b, int c) {
        return (maxOf3(a, b, c) + minOf3(a, b, c)) / 2;
    }

    /**
     * Queues text unchanged; newlines and line splitting are handled at print time. Checks run in
     * order: stream refresh, empty text, permission, device, font range, orientation. An item
     * whose rotation differs from the last queued item is refused with FONT_ORIENTATION_MISMATCH,
     * so items added here keep one orientation.
     */
    public int iAddData(byte fontType, String msg) {
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }

        if (msg == null || msg.length() == 0) {
            return PARAM_ERROR;
        }

        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }

        int status = checkDevice();
        if (status != SUCCESS) return status;
        if (help) Log.d(LOG_TAG, "printer mode add text");
        if (fontType < FONT_LARGE_NORMAL || fontType > FONT_180_UL_SMALL_BOLD) {
            return FAILURE;
        }
        if (fontType == FONT_LARGE_NORMAL) {
            currentFont = (byte) 0x90;
            tallFont = false;
        } else if (fontType == FONT_LARGE_BOLD) {
            currentFont = (byte) 0x91;
            tallFont = false;
        } else if (fontType == FONT_SMALL_NORMAL) {
            currentFont = (byte) 0x92;
            tallFont = true;
        } else if (fontType == FONT_SMALL_BOLD) {
            currentFont = (byte) 0x93;
            tallFont = true;
        } else if (fontType == FONT_UL_LARGE_NORMAL) {
            currentFont = (byte) 0x94;
            tallFont = false;
        } else if (fontType == FONT_UL_LARGE_BOLD) {
            currentFont = (byte) 0x95;
            tallFont = false;
        } else if (fontType == FONT_UL_SMALL_NORMAL) {
            currentFont = (byte) 0x96;
            tallFont = true;
        } else if (fontType == FONT_UL_SMALL_BOLD) {
            currentFont = (byte) 0x97;
            tallFont = true;
        } else if (fontType == FONT_180_LARGE_NORMAL) {
            currentFont = (byte) 0xD0;
            tallFont = false;
        } else if (fontType == FONT_180_LARGE_BOLD) {
            currentFont = (byte) 0xD1;
            tallFont = false;
        } else if (fontType == FONT_180_SMALL_NORMAL) {
            currentFont = (byte) 0xD2;
            tallFont = true;
        } else if (fontType == FONT_180_SMALL_BOLD) {
            currentFont = (byte) 0xD3;
            tallFont = true;
        } else if (fontType == FONT_180_UL_LARGE_NORMAL) {
            currentFont = (byte) 0xD4;
            tallFont = false;
        } else if (fontType == FONT_180_UL_LARGE_BOLD) {
            currentFont = (byte) 0xD5;
            tallFont = false;
        } else if (fontType == FONT_180_UL_SMALL_NORMAL) {
            currentFont = (byte) 0xD6;
            tallFont = true;
        } else if (fontType == FONT_180_UL_SMALL_BOLD) {
            currentFont = (byte) 0xD7;
            tallFont = true;
        }

        PrintItem pi = new PrintItem();
        pi.font = currentFont;
        pi.text = msg;
        pi.wide = tallFont;
        pi.isText = true;
        if (help) Log.d(LOG_TAG, "Added data : \n" + msg);
        // Example: with a 0x90 item queued, FONT_180_LARGE_NORMAL (0xD0) is refused and the queue
        // stays unchanged.
        if (!printQueue.isEmpty()) {
            if (isRotatedFont(printQueue.get(printQueue.size() - 1).font) != isRotatedFont(pi.font)) {
                if (help) Log.d(LOG_TAG, "ORIENTATION MISMATCH");
                return FONT_ORIENTATION_MISMATCH;
            } else {
                if (help) Log.d(LOG_TAG, "-------- SAME ORIENTATION ---------");
            }
        }
        printQueue.addElement(pi);
        return SUCCESS;
    }

    /**
     * Queues raw bytes as one fixed-width line: at most 63 bytes for small fonts or 36 for large
     * ones, padded with spaces to that width. The bytes are copied into a new array, so later
     * changes to msg do not reach the queue.
     */
    public int iAddData(byte fontType, byte[] msg) {
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }

        if (msg == null || msg.length == 0) {
            return PARAM_ERROR;
        }

        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        int status = checkDevice();
        if (status != SUCCESS) return status;
        if (help) Log.d(LOG_TAG, "printer mode add text");
        if (fontType < FONT_LARGE_NORMAL || fontType > FONT_180_UL_SMALL_BOLD) {
            return FAILURE;
        }
        if (fontType == FONT_LARGE_NORMAL) {
            currentFont = (byte) 0x90;
            tallFont = false;
        } else if (fontType == FONT_LARGE_BOLD) {
            currentFont = (byte) 0x91;
            tallFont = false;
        } else if (fontType == FONT_SMALL_NORMAL) {
            currentFont = (byte) 0x92;
            tallFont = true;
        } else if (fontType == FONT_SMALL_BOLD) {
            currentFont = (byte) 0x93;
            tallFont = true;
        } else if (fontType == FONT_UL_LARGE_NORMAL) {
            currentFont = (byte) 0x94;
            tallFont = false;
        } else if (fontType == FONT_UL_LARGE_BOLD) {
            currentFont = (byte) 0x95;
            tallFont = false;
        } else if (fontType == FONT_UL_SMALL_NORMAL) {
            currentFont = (byte) 0x96;
            tallFont = true;
        } else if (fontType == FONT_UL_SMALL_BOLD) {
            currentFont = (byte) 0x97;
            tallFont = true;
        } else if (fontType == FONT_180_LARGE_NORMAL) {
            currentFont = (byte) 0xD0;
            tallFont = false;
        } else if (fontType == FONT_180_LARGE_BOLD) {
            currentFont = (byte) 0xD1;
            tallFont = false;
        } else if (fontType == FONT_180_SMALL_NORMAL) {
            currentFont = (byte) 0xD2;
            tallFont = true;
        } else if (fontType == FONT_180_SMALL_BOLD) {
            currentFont = (byte) 0xD3;
            tallFont = true;
        } else if (fontType == FONT_180_UL_LARGE_NORMAL) {
            currentFont = (byte) 0xD4;
            tallFont = false;
        } else if (fontType == FONT_180_UL_LARGE_BOLD) {
            currentFont = (byte) 0xD5;
            tallFont = false;
        } else if (fontType == FONT_180_UL_SMALL_NORMAL) {
            currentFont = (byte) 0xD6;
            tallFont = true;
        } else if (fontType == FONT_180_UL_SMALL_BOLD) {
            currentFont = (byte) 0xD7;
            tallFont = true;
        }
        if (tallFont) {
            if (msg.length > 63) {
                return LIMIT_EXCEEDED;
            }
        } else if (!tallFont) {
            if (msg.length > 36) {
                return LIMIT_EXCEEDED;
            }
        }

        PrintItem pi = new PrintItem();
        pi.font = currentFont;
        byte binary63[] = "                                                               ".getBytes();
        byte binary36[] = "                                    ".getBytes();
        if (tallFont) {
            if (help) Log.d(LOG_TAG, "Binary Small Font 42");
            pi.binaryData = new byte[63];
            System.arraycopy(binary63, 0, pi.binaryData, 0, 63);
        } else {
            if (help) Log.d(LOG_TAG, "Binary Small Font 24");
            pi.binaryData = new byte[36];
            System.arraycopy(binary36, 0, pi.binaryData, 0, 36);
        }
        // Example: 10 bytes with a large font give a 36-byte line, the 10 bytes followed by 26
        // spaces.
        System.arraycopy(msg, 0, pi.binaryData, 0, msg.length);
        pi.wide = tallFont;
        pi.isText = false;
        if (help) Log.d(LOG_TAG, "Added BIN data : \n" + HexString.bufferToHex(msg));
        if (!printQueue.isEmpty()) {
            if (isRotatedFont(printQueue.get(printQueue.size() - 1).font) != isRotatedFont(pi.font)) {
                if (help) Log.d(LOG_TAG, "ORIENTATION MISMATCH");
                return FONT_ORIENTATION_MISMATCH;
            } else {
                if (help) Log.d(LOG_TAG, "-------- SAME ORIENTATION ---------");
            }
        }
        printQueue.addElement(pi);
        return SUCCESS;
    }

    /**
     * Prints a barcode of the given type.
     *
     * @param barcodeType One of the BARCODE_ constants.
     * @param barcodeData The content of the barcode.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iBarcodePrint(byte barcodeType, String barcodeData) {
        int tStatus;
        // Order: permission, stream refresh, device check, then both streams must be non-null.
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        }
        if (outputStream == null) {
            return FAILURE;
        }
        tStatus = printBarcode(this.outputStream, this.inputStream, barcodeType, barcodeData);
        return tStatus;
    }

    /**
     * Prints a bitmap stored as a raw resource.
     *
     * @param context Context used to open the resource.
     * @param rId     Raw resource id of the bitmap.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iBmpPrint(Context context, int rId) {
        int tStatus;
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        InputStream bmpFile;
        if (inputStream == null) {
            return FAILURE;
        }
        if (outputStream == null) {
            return FAILURE;
        }
        try {
            if (help) Log.d(LOG_TAG, "Extracting the resourse");
            // openRawResource throws Resources.NotFoundException for an unknown id, which becomes
            // BMP_FILE_ERROR.
            bmpFile = context.getResources().openRawResource(rId);
            if (help) Log.d(LOG_TAG, "Resourse extracted");
        } catch (Exception e) {
            if (help) Log.d(LOG_TAG, "Resource not found");
            return BMP_FILE_ERROR;
        }
        tStatus = printBitmapStream(this.outputStream, bmpFile, false);
        return tStatus;
    }

    /**
     * Prints a bitmap file.
     *
     * @param fBmpFile The bitmap file.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iBmpPrint(File fBmpFile) {
        int tStatus;

        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        } else if (outputStream == null) {
            return FAILURE;
        } else {
            FileInputStream bmpFile;
            try {
                // FileInputStream throws FileNotFoundException for a missing or unreadable file,
                // which becomes BMP_FILE_ERROR.
                bmpFile = new FileInputStream(fBmpFile);
            } catch (Exception e) {
                if (help) Log.e(LOG_TAG, "iBmpPrint fBmpFile Exp");
                return BMP_FILE_ERROR;
            }
            return printBitmapStream(this.outputStream, bmpFile, false);
        }
    }

    /**
     * Prints a bitmap read from the given stream.
     *
     * @param bmpFile Stream with the bitmap data.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iBmpPrint(InputStream bmpFile) {
        int tStatus;

        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        } else if (outputStream == null) {
            return FAILURE;
        } else {
            // The caller's stream is read to its end and closed after decoding on the normal path.
            return printBitmapStream(this.outputStream, bmpFile, false);
        }
    }

    /**
     * Prints the logo packets on the printer.
     *
     * @param iLogoPackets The packets that are going to be printed.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iBmpPrint(byte[][] iLogoPackets) {
        int tStatus;
        if (!this.setup.isPrintAllowed()) return DEMO_VERSION;
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        // This overload checks the streams and the packets before checkDevice and reports them as
        // PARAM_ERROR, where the other print calls use FAILURE.
        if (this.inputStream == null) return PARAM_ERROR;
        if (this.outputStream == null) return PARAM_ERROR;
        if (iLogoPackets == null) return PARAM_ERROR;
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        tStatus = printLogo(this.outputStream, this.inputStream, iLogoPackets);
        return tStatus;
    }

    /**
     * Runs the printer diagnose command.
     */
    public int iDiagnose() {
        // No isPrintAllowed check here, unlike the print calls.
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        int tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        } else if (this.outputStream == null) {
            return FAILURE;
        } else {
            return diagnose(this.outputStream, this.inputStream);
        }
    }

    /**
     * To flush out all the content that has been written through {@link #iAddData} method.
     */
    public int iFlushBuf() {
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        int tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        // Clears the static queue, which all instances share.
        printQueue.removeAllElements();
        if (help) Log.d(LOG_TAG, "REMOVE ALL ELEMENTS CLEAR ");
        return SUCCESS;
    }

    /**
     * To obtain the status with which the latest API has returned it's value.
     *
     * @return The return value of the last called API of the Printer class.
     */
    public int iGetReturnCode() {
        // Only some paths write returnCode, so after an int-returning call that succeeded it can
        // still hold an older value.
        return this.returnCode;
    }

    /**
     * Prints a grayscale bitmap stored as a raw resource.
     *
     * @param context Context used to open the resource.
     * @param rId     Raw resource id of the bitmap.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iGrayscalePrint(Context context, int rId) {
        int tStatus;
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        InputStream bmpFile;
        if (inputStream == null) {
            return FAILURE;
        }
        if (outputStream == null) {
            return FAILURE;
        }
        try {
            if (help) Log.d(LOG_TAG, "Extracting the resourse");
            bmpFile = context.getResources().openRawResource(rId);
            if (help) Log.d(LOG_TAG, "Resourse extracted");
        } catch (Exception e) {
            if (help) Log.d(LOG_TAG, "Resource not found");
            return BMP_FILE_ERROR;
        }
        // toDither true selects the 3 x 3 dither path in iBmpPrinter576.
        tStatus = printBitmapStream(this.outputStream, bmpFile, true);
        return tStatus;
    }

    /**
     * Prints a grayscale bitmap file.
     *
     * @param fBmpFile The bitmap file.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iGrayscalePrint(File fBmpFile) {
        int tStatus;

        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        } else if (outputStream == null) {
            return FAILURE;
        } else {
            FileInputStream bmpFile;
            try {
                bmpFile = new FileInputStream(fBmpFile);
            } catch (Exception e) {
                if (help) Log.e(LOG_TAG, "iBmpPrint fBmpFile Exp");
                return BMP_FILE_ERROR;
            }
            return printBitmapStream(this.outputStream, bmpFile, true);
        }
    }

    /**
     * Prints a grayscale bitmap read from the given stream.
     *
     * @param bmpFile Stream with the bitmap data.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iGrayscalePrint(InputStream bmpFile) {
        int tStatus;

        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        } else if (outputStream == null) {
            return FAILURE;
        } else {
            // Same dither path as the other grayscale overloads; the caller's stream is decoded
            // from its current position.
            return printBitmapStream(this.outputStream, bmpFile, true);
        }
    }

    /**
     * Sends the paper feed command to the printer.
     */
    public int iPaperFeed() {
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        int tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        } else if (this.outputStream == null) {
            return FAILURE;
        } else {
            // feedPaper holds the caller for about 2.3 s after the reply arrives.
            return feedPaper(this.outputStream, this.inputStream);
        }
    }

    /**
     * Starts the printer for printing the pending content.
     *
     * @param iCopiesToPrint Quantity of times printer should print the same content.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iStartPrinting(int iCopiesToPrint) {
        int tStatus;
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        // Stream checks come before the copy count and the device check; a count below 1 gives
        // PARAM_ERROR.
        if (inputStream == null) {
            return FAILURE;
        }
        if (outputStream == null) {
            return FAILURE;
        }
        if (iCopiesToPrint < 1) {
            return PARAM_ERROR;
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        // The queue is not emptied after printing, so calling again prints the same content until
        // iFlushBuf.
        tStatus = printQueued(iCopiesToPrint);
        return tStatus;
    }

    /**
     * Generates a test pattern from the printer.
     *
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iTestPrint() {
        int tStatus;
        if (help) Log.e(LOG_TAG, "In the API");
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        } else if (this.outputStream == null) {
            return FAILURE;
        } else {
            // No isPrintAllowed check; the test page is sent even without print permission.
            return printTestPage(this.outputStream, this.inputStream);
        }
    }

    /**
     * Prints unicode data on the printer.
     *
     * @param unicodePacket The unicode data to print.
     * @return {@link #SUCCESS} if everything goes smoothly or one of the usual errors.
     */
    public int iUnicodePrint(byte[] unicodePacket) {
        int tStatus;
        if (!setup.isPrintAllowed()) {
            return DEMO_VERSION;
        }
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        tStatus = checkDevice();
        if (tStatus != SUCCESS) return tStatus;
        if (inputStream == null) {
            return FAILURE;
        }
        if (outputStream == null) {
            return FAILURE;
        }
        // The unicode bytes go out unchanged, framed by printUnicode.
        tStatus = printUnicode(this.outputStream, this.inputStream, unicodePacket);
        return tStatus;
    }

    /**
     * Reads the serial number of the printer.
     */
    public String sGetSerialNumber() {
        // Returns null with returnCode set when the device check fails or a stream is missing.
        if (help) Log.e(LOG_TAG, "In the API");
        if (this.setup.isConnected()) {
            if (this.setup.isStreamsChanged()) {
                reinitStreams();
            }
        }
        int tStatus = checkDevice();
        if (tStatus != SUCCESS) {
            this.returnCode = tStatus;
            return null;
        }
        if (inputStream != null && this.outputStream != null) {
            return readSerialNumber(this.outputStream, this.inputStream);
        }
        this.returnCode = FAILURE;
        return null;
    }

    /**
     * Drains the input stream on its own thread: it polls available() every 50 ms until bytes
     * appear or junkDone is set, waits 25 ms, then reads and drops everything available. Its reads
     * hold the stream's lock, the same lock the reply waits take.
     */
    class JunkReader extends Thread {
        private JunkReader() {
        }

        @Override
        public void run() {
            try {
                if (help) Log.e(LOG_TAG, "Checking the JUNK availability.......!");
                while (true) {
                    int count = 0;
                    do {
                        if (help) Log.i(LOG_TAG, "Check availability : " + count);
                        synchronized (inputStream) {
                            count = inputStream.available();
                        }
                        if (help) Log.i(LOG_TAG, "Current JUNK availabile : " + count);
                        Thread.sleep(50L);
                    } while ((count == 0) && (!junkDone));
                    Thread.sleep(25L);
                    if (help) Log.i(LOG_TAG, "toWaitForJunkAvailability: " + junkDone);
                    if (junkDone) {
                        if (help) Log.i(LOG_TAG, "Just another try to kill the thread..!");
                        break;
                    }
                    if ((count > 0) && (!junkDone)) {
                        byte[] dumpBuffer = new byte[count];
                        int tRead;
                        synchronized (inputStream) {
                            tRead = inputStream.read(dumpBuffer);
                        }
                        if (help)
                            Log.i(LOG_TAG, "Something Junk is Available.......: " + count + ", and read: " + tRead);
                    }
                    Thread.sleep(50L);
                }
            } catch (Exception e) {
                if (help)
                    Log.e(LOG_TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
                // An interrupt from stopJunkReader arrives as InterruptedException from
                // Thread.sleep and ends here, marking the drain done.
                junkDone = true;
                e.printStackTrace();
            }
            // Thread.run with no Runnable target does nothing, so the thread ends after this.
            super.run();
        }
    }

    /**
     * One queued entry. font is the printer font byte; text items use text and wide, binary items
     * carry binaryData already padded to 63 or 36 bytes and have isText false. isText defaults to
     * true, so an item built without setting it counts as text.
     */
    private class PrintItem {
        public byte font;
        public String text;
        public boolean wide;
        public byte[] binaryData = null;
        public boolean isText = true;
    }
}
