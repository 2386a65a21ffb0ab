package com.gardenia.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All the functions related to the ESC printers are grouped together in this class.
 */
public class Printer_ESC
{
	/**
	 * Value returned by the methods on successful completion.
	 */
	public static final int				SUCCESS						= 0;
	
	/**
	 * Value returned on failure for the generic functions.
	 */
	public static final int				FAILURE						= -1;
	
	/**
	 * The paper is out of the printer.
	 */
	public static final int				PAPER_OUT					= -2;
	
	/**
	 * The platen is open.
	 */
	public static final int				PLATEN_OPEN					= -3;
	
	/**
	 * The temperature of the print head is high.
	 */
	public static final int				HIGH_HEADTEMP				= -4;
	
	/**
	 * The temperature of the print head is low.
	 */
	public static final int				LOW_HEADTEMP				= -5;
	
	/**
	 * The packet received is not compliant with the expected ESC compliant packet.
	 */
	public static final int				PACKET_ERROR				= -6;
	
	/**
	 * The supply voltage is improper.
	 */
	public static final int				IMPROPER_VOLTAGE			= -7;
	
	/**
	 * There is no data to be printed.
	 */
	public static final int				NO_DATA						= -8;
	
	/**
	 * Invalid Bitmap file fed to the printer.
	 */
	public static final int				BMP_FILE_ERROR				= -9;
	
	/**
	 * Invalid parameters passed.
	 */
	public static final int				PARAM_ERROR					= -10;
	
	/**
	 * No response was received from the printer in time.
	 */
	public static final int				NO_RESPONSE					= -11;
	
	/**
	 * Limit Exceeded.
	 */
	public static final int				LIMIT_EXCEEDED				= -12;
	
	/**
	 * Information code to request the firmware version with sGetDeviceInfo.
	 */
	public static final int				DEVICE_FIRMWARE_VERSION		= -12;
	
	/**
	 * Information code to request the serial number with sGetDeviceInfo.
	 */
	public static final int				DEVICE_SERIAL_NUMBER		= -11;
	
	/**
	 * The data passed in a barcode has some invalid character(s).
	 */
	public static final int				CHARACTER_NOT_SUPPORTED		= -14;
	
	/**
	 * Use this code to print the HRI above the bar code.
	 */
	public static final int				BARCODE_POSITION_TOP			= -13;
	
	/**
	 * Use this code to print the HRI below the bar code.
	 */
	public static final int				BARCODE_POSITION_BOTTOM		= -14;
	
	/**
	 * The printer will decide the position.
	 */
	public static final int				BARCODE_POSITION_DEFAULT	= -15;
	
	/**
	 * Use this code to select the Standard mode.
	 */
	public static final int				SET_STANDARD_MODE			= -16;
	
	/**
	 * Set the mode to Page Mode.
	 * <p>In page mode the data sent for printing is not printed immediately. The data is stored in a separate buffer.
	 * The iStartPrinting_PM method is used to print this data.
	 */
	public static final int				SET_PAGE_MODE				= -17;
	
	/**
	 * Use this code to print the text left justified.
	 */
	public static final int				JUSTIFY_LEFT				= -18;
	
	/**
	 * Justify the text on the right.
	 */
	public static final int				JUSTIFY_RIGHT				= -19;
	
	/**
	 * Use this code to align the text in the center.
	 */
	public static final int				JUSTIFY_CENTRE			= -20;
	
	/**
	 * Barcode type for numeric data of at most 38 digits. 
	 */
	public static final int				BARCODE_2OF5_COMPRESSED		= -21;
	
	/**
	 * Barcode type for numeric data of at most 19 digits. 
	 */
	public static final int				BARCODE_2OF5_UNCOMPRESSED	= -22;
	
	/**
	 * Barcode type for Code 39 data of at most 38 characters.
	 */
	public static final int				BARCODE_3OF9_COMPRESSED		= -24;
	
	/**
	 * Barcode type for Code 39 data of at most 19 characters. 
	 */
	public static final int				BARCODE_3OF9_UNCOMPRESSED	= -25;
	
	/**
	 * Barcode type that will print a standard EAN 13 barcode.<br>
	 * In EAN 13 Barcode length should be at most 12 digits. 
	 */
	public static final int				BARCODE_EAN13_STANDARD		= -26;
	
	/**
	 * Font type 16 x 16 dots.
	 */
	public static final int				FONT_DEFAULT_16X16			= -27;
	
	/**
	 * Font type 8 x 16 dots.
	 */
	public static final int				FONT_DEFAULT_8X16			= -28;
	
	/**
	 * Font property for inverse print.
	 */
	public static final int				FONT_SET_INVERSE_PRINT		= -29;
	
	/**
	 * Font property for reverse print.
	 */
	public static final int				FONT_SET_REVERSE_PRINT		= -30;
	
	/**
	 * Use this to print the text with double height.
	 */
	public static final int				FONT_SET_DOUBLE_HEIGHT		= -31;
	
	/**
	 * Use this for Underlining the text.
	 */
	public static final int				FONT_SET_UNDERLINE			= -32;
	
	/**
	 * Use this to set the text style to underline.
	 */
	public static final int				STYLE_UNDERLINE				= -33;
	
	/**
	 * Use this to set the text style to inverse printed.
	 */
	public static final int				STYLE_INVERSE				= -34;
	
	/**
	 * Use this to set the text style to 180 degree rotated.
	 */
	public static final int				STYLE_REVERSE_180			= -35;
	
	/**
	 * Move the paper by the specified amount in millimetre.
	 */
	public static final int				FEED_IN_MILLIMETER			= -36;
	
	/**
	 * Move the paper by the specified number of lines.
	 */
	public static final int				FEED_IN_LINES				= -37;
	
	/**
	 * The functionality that is requested for in the application is not supported.
	 */
	public static final int				NOT_SUPPORTED				= -52;
	
	/**
	 * Returned when the SDK is used as a demo version.
	 */
	public static final int				DEMO_VERSION					= -51;
	
	/**
	 * Returned when the device is not activated.
	 */
	public static final int				NOT_ACTIVATED					= -50;
	
	/**
	 * Returned when the device could not be verified.
	 */
	public static final int				INVALID_DEVICE_ID				= -53;
	
	/**
	 * The Tag for the log messages. 
	 */
	private static final String			logTag						= "Example SDK Printer-ESC";
	
	private static volatile boolean		ready						= true;
	
	/**
	 * Stores the return code (if any) before exiting a function.
	 */
	int									returnCode					= SUCCESS;
	
	/**
	 * Header values of the bitmap file read by readBmpFileHeader.
	 */
	int fileSignature = 0,
			fileSize = 0,
			fileDataOffset = 0,
			fileHeaderSize = 0,
			fileWidth = 0,
			fileHeight = 0,
			fileBitsPerPixel = 0,
			fileImageSize = 0;
	
	boolean	fileIs24Bit=false;
	
	/**
	 * Header values of the bitmap stream read by readBmpHeader.
	 */
	int streamSignature = 0,
			streamSize = 0,
			streamDataOffset = 0,
			streamHeaderSize = 0,
			streamWidth = 0,
			streamHeight = 0,
			streamBitsPerPixel = 0,
			streamImageSize = 0;

	boolean	streamIs24Bit=false;

	/**
	 * The Timer used to keep track of the Timeout for the command responses.<br>
	 * The Timer is canceled as soon as a response is received or a timeout occurs.
	 */
	private static Timer				commandTimer;
	
	/**
	 * The TimerTask to be executed when a timeout occurs while waiting for a response from the ESC printer.
	 */
	private TimerTask					commandTimerTask;
	
	/**
	 * Indicates whether a timeout has been received while waiting for a response from the printer.
	 * True indicates that the timeout has occurred. False means still waiting.
	 */
	static volatile boolean				responseTimedOut;
	
	/**
	 * Helps to set the debugging options like printing the data transmitted and received by the printer
	 * to Android Monitor, etc.
	 */
	static volatile boolean	help						= Setup.help;
	
	/**
	 * The input stream used to get data from the printer.
	 */
	private InputStream					inputStream;
	
	/**
	 * The output stream used to send data to the printer.
	 */
	private OutputStream				outputStream;
	
	/**
	 * An instance of the <code>Setup</code> class that is used to validate if the device
	 * is correctly set up.<br>
	 * This attribute is taken from the constructor and must not be <code>null</code>.
	 */
	Setup								setup;
	
	/**
	 * Stores the number of milliseconds to wait for a response from the printer
	 * in a command.
	 */
	private long						responseTimeout				= 6000;
	
	/**
	 * The timer that ends the junk data flushing.
	 */	
	private Timer						junkTimer;
	
	/**
	 * The TimerTask scheduled on the junk timer.
	 */
	private TimerTask					junkTimerTask;
	
	/**
	 * The time in milliseconds after which the junk timer task runs.
	 */
	private long						junkDelay=100;
	
	JunkFlusher junkThread;
	
	/**
	 * Indicates whether the junk data flushing has ended.
	 */
	volatile boolean					junkFlushed					= false;
	
	/**
	 * Defines the byte to be send to make a horizontal tab.
	 */
	private static final byte[]			tabBytes					= { 0x09 };
	
	/**
	 * Defines the byte to be send to make a new line.
	 */
	private static final byte[]			lineFeedBytes				= { 0x0a };
	
	/**
	 * Defines the byte for the form feed command.
	 */
	private static final byte[]			formFeedBytes				= { 0x0c };
	
	/**
	 * Defines the byte for a <b>carriage return</b>.
	 */
	private static final byte[]			returnBytes					= { 0x0d };
	
	/**
	 * Defines the byte for clearing the page mode printing buffer.
	 */
	private static final byte[]			clearBufferBytes			= { 0x18 };
	
	/**
	 * Defines the bytes for the diagnosis command.
	 */
	private static final byte[]			diagnoseBytes				= { 0x10, 0x04, 0x01 };
	
	/**
	 * Defines the bytes to form a form feed command.
	 */
	private static final byte[]			formFeedCmdBytes			= { 0x1b, 0x0c };
	
	/**
	 * Defines the bytes to set the font style.
	 */
	private static final byte[]			fontStyleBytes				= { 0x1b, 0x21 };
	
	/**
	 * Defines the bytes for the command to print a bitmap.
	 */
	private static final byte[]			bitmapHeaderBytes			= { 0x12, 0x56 };
	
	/**
	 * Defines the bytes for sending the font style for underlining.
	 */
	private static final byte[]			underlineBytes				= { 0x1b, 0x2d };
	
	/**
	 * Defines the byte for the set default line space command.
	 */
	private static final byte[]			lineSpacingDefaultBytes		= { 0x1b, 0x32 };
	
	/**
	 * Defines the bytes for setting the line spacing specified.
	 */
	private static final byte[]			lineSpacingBytes			= { 0x1b, 0x33 };
	
	/**
	 * Defines the bytes to be send to initialize the printer.
	 */
	private static final byte[]			initBytes					= { 0x1b, 0x40 };
	
	/**
	 * Defines the bytes sent after the initialize command when resetting the printer.
	 */
	private static final byte[]			panelSwitchBytes			= { 0x1d, 0x61, 0x01 };
	
	/**
	 * Defines the bytes for the command to feed the paper by the specified mm.
	 */
	private static final byte[]			feedMmBytes					= { 0x1b, 0x4a };
	
	/**
	 * Defines the bytes for the set page mode command.
	 */
	private static final byte[]			pageModeBytes				= { 0x1b, 0x4c };
	
	/**
	 * Defines the bytes for the set standard mode command.
	 */
	private static final byte[]			standardModeBytes			= { 0x1b, 0x53 };
	
	/**
	 * Defines the bytes for the print direction command.
	 */
	private static final byte[]			printDirectionBytes			= { 0x1b, 0x54 };
	
	/**
	 * Defines the bytes for the command to check the paper sensor.
	 */
	private static final byte[]			paperSensorBytes			= { 0x1b, 0x76 };
	
	/**
	 * Defines the bytes for setting the justification (Left/Right/Centre).
	 */
	private static final byte[]			justifyBytes				= { 0x1b, 0x61 };
	
	/**
	 * Defines the bytes for the mask or unmask panel command.
	 */
	private static final byte[]			maskPanelBytes				= { 0x1b, 0x63, 0x35 };
	
	/**
	 * Defines the bytes for the command to feed the paper by the specified number of lines.
	 */
	private static final byte[]			feedLinesBytes				= { 0x1b, 0x64 };
	
	/**
	 * Defines the bytes for the command to print the test page.
	 */
	private static final byte[]			testPageBytes				= { 0x12, 0x54 };
	
	/**
	 * Defines the bytes for the 180 degree rotated font style.
	 */
	private static final byte[]			reverseBytes				= { 0x1b, 0x7b };
	
	/**
	 * Defines the bytes for the inverse print font style.
	 */
	private static final byte[]			inverseBytes				= { 0x1d, 0x42 };
	
	/**
	 * Defines the bytes to set the position of the HRI (Human Readable Interpretation) characters
	 * below / above the barcode.
	 */
	private static final byte[]			hriPositionBytes			= { 0x1d, 0x48 };
	
	/**
	 * Defines the bytes to send for requesting the information about the printer.
	 */
	private static final byte[]			statusRequestBytes			= { 0x1d, 0x49 };
	
	/**
	 * Defines the bytes for the automatic status command.
	 */
	private static final byte[]			autoStatusBytes				= { 0x1d, 0x61 };
	
	/**
	 * Defines the bytes used by iSetBarcodeHeight.
	 */
	private static final byte[]			heatingBytes				= { 0x1d, 0x68 };
	
	
	/**
	 * Defines the bytes necessary to print barcodes.
	 */
	private static final byte[]			barcodeCodeBytes			= { 0x1d, 0x6b };
	
	/**
	 * Instantiates a new Printer_ESC object.
	 * 
	 * @param _setup
	 *            the setup instance of the device
	 * @param outputStream
	 *            stream used to send data to the printer
	 * @param inputStream
	 *            stream used to get response from the printer
	 * @throws Exception
	 *             when any of the parameters is <code>null</code>
	 */
	public Printer_ESC(Setup _setup, OutputStream outputStream, InputStream inputStream) throws Exception
	{
		// All three arguments are required; if any is null no field is set and an Exception is
		// thrown.
		if ((_setup != null) && (outputStream != null) && (inputStream != null))
		{
			this.inputStream = inputStream;
			this.outputStream = outputStream;
			this.setup = _setup;
			// Marks the streams held here as current; the public methods then call reinitStreams
			// only after setup reports a change.
			this.setup.setStreamsChanged(false);
		}
		else
		{
			throw new Exception("Null Parameters");
		}
	}
	
	/**
	 * Read the status byte of the printer.
	 * 
	 * @param statusByte
	 *            the printer status byte
	 * @return the code corresponding to the printer status
	 */
	private int statusToCode(final byte statusByte)
	{
		int ret = FAILURE;
		
		// A status byte not listed here yields FAILURE without the delay.
		if (statusByte == (byte) 0x80)
		{
			ret = SUCCESS;
		}
		else if (statusByte == 'A')
		{
			ret = PAPER_OUT;
			// Every recognised error status blocks the calling thread for 3 s in delayAfterError
			// before the code is returned.
			delayAfterError();
		}
		else if (statusByte == 'B')
		{
			ret = PLATEN_OPEN;
			delayAfterError();
		}
		else if (statusByte == 'H')
		{
			ret = HIGH_HEADTEMP;
			delayAfterError();
		}
		else if (statusByte == 'D')
		{
			ret = LOW_HEADTEMP;
			delayAfterError();
		}
		else if (statusByte == 'P')
		{
			ret = IMPROPER_VOLTAGE;
			delayAfterError();
		}
		else if (statusByte == 0x60)
		{
			ret = PACKET_ERROR;
			delayAfterError();
		}
		return ret;
	}
	
	/**
	 * Maps a gray level to its dither band (0 to 9).
	 * 
	 * @param gray 
	 * 			the gray level
	 * @return band 
	 * 			the band of the gray level
	 */
	private int grayToBand(final int gray)
	{
		// Bands are 24 gray levels wide except band 7, which spans 169 to 216; anything above 240
		// is band 9. For example, 100 falls in band 4.
		int band;
		
		if (gray <= 24)
		{
			band = 0;
		}
		else if ((gray > 24) && (gray <= 48))
		{
			band = 1;
		}
		else if ((gray > 48) && (gray <= 72))
		{
			band = 2;
		}
		else if ((gray > 72) && (gray <= 96))
		{
			band = 3;
		}
		else if ((gray > 96) && (gray <= 120))
		{
			band = 4;
		}
		else if ((gray > 120) && (gray <= 144))
		{
			band = 5;
		}
		else if ((gray > 144) && (gray <= 168))
		{
			band = 6;
		}
		else if ((gray > 168) && (gray <= 216))
		{
			band = 7;
		}
		else if ((gray > 216) && (gray <= 240))
		{
			band = 8;
		}
		else
		{
			band = 9;
		}
		return band;
	}
	
	/**
	 * Turns the bands of a 3 x 3 pixel block into dots, comparing each band with its
	 * threshold. Each of the three returned values holds the dots of one line in
	 * bits 23, 22 and 21.
	 * 
	 * @return the dots of the three lines
	 */
	private int[] ditherCell(int iBand1, int iBand2, int iBand3, int iBand4, int iBand5,
			int iBand6, int iBand7, int iBand8, int iBand9)
	{
		// A dot is set where the pixel's band is at most the threshold for its position, so darker
		// (lower) bands set more dots. Band 0 sets all nine dots because every threshold is at
		// least 1. Band 5 sets five dots, at the positions whose thresholds are 8, 7, 6, 5 and 9.
		int[] thresholds = { 1, 8, 4, 7, 6, 3, 5, 2, 9 };
		int[] lines = new int[3];
		
		// 0x800000, 0x400000 and 0x200000 are bits 23, 22 and 21, which is the layout the caller
		// shifts right by 0 to 21 when it packs 8 cells into 24 bits.
		lines[0] = (iBand1 <= thresholds[0] ? 0x800000 : 0)
				| (iBand2 <= thresholds[1] ? 0x400000 : 0)
				| (iBand3 <= thresholds[2] ? 0x200000 : 0);
		lines[1] = (iBand4 <= thresholds[3] ? 0x800000 : 0)
				| (iBand5 <= thresholds[4] ? 0x400000 : 0)
				| (iBand6 <= thresholds[5] ? 0x200000 : 0);
		lines[2] = (iBand7 <= thresholds[6] ? 0x800000 : 0)
				| (iBand8 <= thresholds[7] ? 0x400000 : 0)
				| (iBand9 <= thresholds[8] ? 0x200000 : 0);
		return lines;
	}
	
	/**
	 * Prints the passed File which is expected as a 384 px wide bitmap file.
	 * 
	 * @param file 
	 * 			The File to be printed
	 * 
	 * @return iRet 
	 * 			To indicate the success/failure of the function
	 */
	private int printBmpFile(File file)
	{
		if (help)
			Log.d(logTag, ">>>>>>>>> convertAndPrintNew...");
		
		int i, iRet = FAILURE, iRemainder = 0;
		
		int[] RGBX = new int[4];
		FileInputStream fileStream = null;
		
		try
		{
			fileStream = new FileInputStream(file);
			if (help) Log.d(logTag, "Image Info About to start printing.......!\n");
			int RGBXIdx = 0, bytesToRead = 0;
			// Skips the 14-byte file header and the 40-byte info header; the pixel data is read as
			// if it started right after them, at byte 54.
			fileStream.skip(54);	
			if(fileIs24Bit)
			{
				bytesToRead = 3;
			}
			else
			{
				bytesToRead = 4;
			}
			
			// Only 384-dot-wide images of 0 to 60 rows are printed. At 3 or 4 bytes per pixel a
			// 384-pixel row is 1152 or 1536 bytes, both multiples of 4, so BMP row padding never
			// has to be skipped.
			if((fileWidth==384)&&(fileHeight>=0)&&(fileHeight<=60))
			{
				// 384 / 8 = 48 bytes per row; 60 rows give 2880 bytes.
				int[] bmpBuffer = new int[fileWidth * fileHeight / 8];
				if (help)
					Log.e(logTag, "Not Yet printing.......!\n"+fileIs24Bit+" , "+bytesToRead);
				int bmpByteContent=0,bit_mask=128,BmpByteIdx=0;
				// Each pixel consumes 3 bytes (24 bit) or 4 bytes (32 bit, the fourth ignored). At
				// the end of the stream the inner loop stops and RGBX keeps the previous pixel's
				// values.
				for(i=0;i<fileWidth*fileHeight;i++)
				{
					for(RGBXIdx=0;RGBXIdx<bytesToRead;RGBXIdx++)
					{
						try
						{
							int c = fileStream.read();
							if(c != -1)
								RGBX[RGBXIdx]=c;
							else
								break;
						}
						catch (Exception e)
						{
							if (help)
								Log.e("Image Info", "Exception" + e);
							return FAILURE;
						}
					}

					if (fileIs24Bit)
					{
						// For a channel from 0 to 255, x ^ 255 equals 255 - x, so a dot is set
						// only when all three channels are below 155. For example, 150 gives 105
						// and sets the dot, while 160 gives 95 and does not.
						if(((RGBX[0]^255)>100)&&((RGBX[1]^255)>100)&&((RGBX[2]^255)>100))
						{
							// Dots are packed most significant bit first, 8 pixels per byte, so
							// the first pixel of a row becomes bit 7 of its first byte.
							bmpByteContent |= bit_mask;
						}
						bit_mask >>=1;
						if(bit_mask==0)
						{
							bmpBuffer[BmpByteIdx]=bmpByteContent;
							BmpByteIdx++;
							bmpByteContent=0;
							bit_mask=128;
						}
					}
					else
					{
						if(((RGBX[0]^255)>100)&&(RGBX[1]^255)>100&&((RGBX[2]^255)>100))
						{
							bmpByteContent |= bit_mask;
						}	
						bit_mask >>=1;
						if(bit_mask==0)
						{
							bmpBuffer[BmpByteIdx]=bmpByteContent;
							BmpByteIdx++;
							bmpByteContent=0;
							bit_mask=128;
						}
					}
				}
				
				try
				{
					if (fileStream != null){
						fileStream.close();
					}
					if (fileStream != null){
						fileStream.close();
					}
				}
				catch (Exception e)
				{
					if (help)
						Log.d(logTag, "Image Pack Exception in packet formation\n" + e);
				}
				
				// One 384-dot line is 48 bytes; the printer expects whole lines.
				iRemainder = bmpBuffer.length % 48;
				if (help)
					Log.d(logTag, "~~~~~~~~~~~~~~~~~~~~");
				if (help)
					Log.d(logTag, "infoWidth : " + fileWidth + ", infoHeight : " + fileHeight);
				if (help)
					Log.d(logTag, "The bmpbuffer after decoding - Length: " + bmpBuffer.length
							+ ", is multiple of 48....> " + iRemainder);
				if (help) Log
						.d(logTag, "~~~~~~~~~~~~~~~~~~~~");
				if (iRemainder != 0)
					return BMP_FILE_ERROR;
				
				byte[] decodedBytes = new byte[bmpBuffer.length];
				byte[] flippedBytes = new byte[bmpBuffer.length];
				int flippedIdx = 0;
				for (i = 0; i < bmpBuffer.length; i++)
				{
					decodedBytes[i] = (byte) (bmpBuffer[i] & 0xFF);
				}
				
				if (help)
					Log.d(logTag, "The Decoded Content:\n" +  HexString.bufferToHex(decodedBytes, 0, 20));
				if (help) Log.d(logTag, "TRY....\n");
				byte[][] mirroredRows = new byte[fileHeight][48];
				// rows are stored bottom up, so they are copied in reverse order
				for (int rowIdx = fileHeight - 1, cn = 0; rowIdx >= 0; rowIdx--, cn = 0)
				{
					for (int byteIdx = 0; byteIdx < (fileWidth / 8); byteIdx++, cn++)
					{
						// The bitmap stores rows bottom up, so copying rows from the last to the
						// first gives top-down print order.
						flippedBytes[flippedIdx] = decodedBytes[((fileWidth / 8) * rowIdx)
								+ byteIdx];
						mirroredRows[rowIdx][47 - cn] = decodedBytes[((fileWidth / 8) * rowIdx)
								+ cn];
						flippedIdx++;
					}
				}
				if (help)
					Log.d(logTag, "The Decoded INVERTED Content:\n"
							+  HexString.bufferToHex(flippedBytes, 0, 20));
				if (help)
					Log.e(logTag, "FILE IS SUCCESSFULLY DECODED............! >>>>> ");
				if (help)
					Log.d(logTag, "\n OlD is stoppedTRY....\n");
				if (help)
					Log.d(logTag, "The Command is: ");
				
				int nlines = 0;
				byte bLenLB = 0, bLenHB = 0;
				byte[] bBmpSet = null, bBmpMain = null;
				ByteBuffer bb = null;
				
				// The line count is sent low byte first after bitmapHeaderBytes. For example, 60
				// rows give 2880 / 48 = 60, which is sent as nL 0x3C and nH 0x00.
				nlines = flippedBytes.length / 48;
				bLenLB = (byte) (nlines & 0xFF);
				bLenHB = (byte) ((nlines >> 8) & 0xFF);
				bBmpSet = new byte[] { bLenLB, bLenHB };
				
				bb = new ByteBuffer();
				bb.appendBytes(bitmapHeaderBytes);
				bb.appendBytes(bBmpSet);
				bBmpMain = bb.getBuffer();
				if (help)
					Log.d(logTag, "BMP MAIN Packet : " + HexString.bufferToHex(bBmpMain));
				
				if(fileHeight<=60)
				{
					// The header gets 2 s to be answered; any non-zero status returns before the
					// pixel data is written.
					iRet = sendCommandAndWait(concatBytes(bBmpMain, null),2000);
					
					if(help)
						Log.d(logTag, "1256nLnH Resp: " + iRet);
					if (iRet != SUCCESS)
					{
						return iRet;
					}
					// The pixel data's reply may hold several status bytes, and all of them are
					// checked.
					iRet=sendAndReadStatus(concatBytes(flippedBytes, null), fileHeight);
				}
				else
				{
					iRet = BMP_FILE_ERROR;
				}

			}
			else
			{
				if (help) Log.e(logTag, "File size not supported");
				iRet=BMP_FILE_ERROR;
			}
		}
		catch (FileNotFoundException e)
		{
			if (help)
			{
				Log.d(logTag, "Exception File IO occoured");
				e.printStackTrace();
			}
			iRet=BMP_FILE_ERROR;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			iRet = FAILURE;
		}
		return iRet;
	}
	
	/**
	 * Prints the bitmap read from the stream; the bitmap must be 576 px wide.
	 * 
	 * @param fis
	 *            stream of the bitmap, positioned after its headers
	 * @param isGray
	 *            <code>true</code> to print the image dithered in grayscale
	 * @return iRet to indicate the success/failure of the function
	 */
	private int printBmpStream(InputStream fis,boolean isGray){
		if (help)
			Log.d(logTag, ">>>>>>>>> convertAndPrintNew1...");
		
		int[] grayImage = null, bmpBuffer = null;
		int i, iRet = FAILURE, iRemainder = 0, bytesPerPixel = 4;
		
		int[] RGBX = new int[4];
		
		try
		{
			if (help) Log.d(logTag, "About to start printing.......!\n");
		
			if(streamIs24Bit)
			{
				bytesPerPixel = 3;
			}
			
			if (help) Log.d(logTag, ">>>>>>>> AFTER new size.....< 1 >....!");
			
			// The rest of the stream, meaning all the pixel data after the 54 header bytes, is
			// read into memory before any size check.
			byte readByte[]=new byte[8192];
			if (help) Log.d(logTag, ">>>>>>>> AFTER new size.....< 2 >....!");
			
			int readByteCount=0;
			ByteBuffer bb = new ByteBuffer();
			while ((readByteCount=fis.read(readByte))>=0)
			{
				bb.appendBytes(readByte, readByteCount);
			}
			readByte = bb.getBuffer();
			if (help) Log.d(logTag, ">>>>>>>> AFTER new size.....< 3 >....!");
			if(help) Log.e(logTag, "Check..........>>>>    con 1   >>>");
			
			if(streamWidth!=576)
			{
				if (help) Log.e(logTag, "File size not supported");
				fis.close();
				return BMP_FILE_ERROR;
			}
			// Heights of 0 or less are rejected, and so are heights larger than the data actually
			// read. For example, at 24 bit a row is 576 x 3 = 1728 bytes (a multiple of 4, so no
			// padding), and 100 rows need 172800 bytes.
			if((streamHeight<=0)||(streamHeight>readByte.length/(streamWidth*bytesPerPixel)))
			{
				if (help) Log.e(logTag, "Image data incomplete");
				fis.close();
				return BMP_FILE_ERROR;
			}
			bmpBuffer = new int[streamWidth * streamHeight / 8];
			if (help) Log.e(logTag, "Not Yet printing.......!\n"+streamIs24Bit+" , "+bytesPerPixel);
			
			grayImage = new int[streamWidth * streamHeight];
			int readIdx=0,bmpByteContent=0,bit_mask=128,BmpByteIdx=0;
			for(i=0;i<streamWidth*streamHeight;i++)
			{
				RGBX[0]=readByte[readIdx];
				RGBX[1]=readByte[readIdx + 1];
				RGBX[2]=readByte[readIdx + 2];
				readIdx+=bytesPerPixel;
				
				if(isGray)
				{
					// Gray level is (max + min) / 2 of the unsigned channels; for example, (200,
					// 100, 50) gives 125.
					int iGrayScale = midpointOfThree((RGBX[0] & 0xFF), (RGBX[1] & 0xFF),
							(RGBX[2] & 0xFF));
					if (iGrayScale < 0)
						iGrayScale = 0;
					if (iGrayScale > 255)
						iGrayScale = 255;
					grayImage[i] = iGrayScale;
				}
				else
				{
					// readByte is a signed byte array and RGBX is not masked here, so a channel of
					// 128 or more becomes negative and its XOR with 255 stays negative. A dot is
					// therefore set only when all three channels are below 128; for example,
					// channel 120 gives 135, which is greater than 100.
					if(((RGBX[0]^255)>100)&&((RGBX[1]^255)>100)&&((RGBX[2]^255)>100))
					{
						bmpByteContent |= bit_mask;
					}
					bit_mask >>=1;
					if(bit_mask==0)
					{
						bmpBuffer[BmpByteIdx]=bmpByteContent;
						BmpByteIdx++;
						bmpByteContent=0;
						bit_mask=128;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return FAILURE;
		}
		
		if (isGray)
		{
			try
			{
				// Rounds the height up to a multiple of 3 so the three-row reads of the last block
				// stay inside padgrayImage; for example, 100 becomes 102. The block loop runs
				// streamHeight / 3 times, so rows past the last whole block of three are not
				// dithered.
				int paddedHeight = streamHeight;
				if (streamHeight % 3 != 0)
				{
					paddedHeight += 3 - streamHeight % 3;
				}
				int[] padgrayImage = new int[paddedHeight * 576];
				// 576 dots / 8 = 72 bytes per printed line, one entry for each line of the padded
				// height.
				bmpBuffer = new int[paddedHeight * 72];
				System.arraycopy(grayImage, 0, padgrayImage, 0, grayImage.length);
				ByteBuffer bb1 = new ByteBuffer();
				int pixelIdx = 0;
				// every 3 x 3 pixel block gives 3 dots in each of three print lines
				for (int p = 0; p < streamHeight / 3; p++)
				{
					ByteBuffer bbLine1 = new ByteBuffer();
					ByteBuffer bbLine2 = new ByteBuffer();
					ByteBuffer bbLine3 = new ByteBuffer();
					int bitCounter = 0, iGs1 = 0, iGs2 = 0, iGs3 = 0;
					for (int col = 0; col < streamWidth; col += 3)
					{
						// The nine bands of a 3 x 3 block come from the current row (offsets
						// 0..2), the next stored row (+576..+578) and the row after that
						// (+1152..+1154). Because 576 is the row width, these offsets only line up
						// while streamWidth is 576.
						int iBand1 = grayToBand(padgrayImage[pixelIdx]);
						int iBand2 = grayToBand(padgrayImage[pixelIdx + 1]);
						int iBand3 = grayToBand(padgrayImage[pixelIdx + 2]);
						int iBand4 = grayToBand(padgrayImage[pixelIdx + 576]);
						int iBand5 = grayToBand(padgrayImage[pixelIdx + 577]);
						int iBand6 = grayToBand(padgrayImage[pixelIdx + 578]);
						int iBand7 = grayToBand(padgrayImage[pixelIdx + 1152]);
						int iBand8 = grayToBand(padgrayImage[pixelIdx + 1153]);
						int iBand9 = grayToBand(padgrayImage[pixelIdx + 1154]);
						pixelIdx += 3;
						int[] pattern = ditherCell(iBand1, iBand2, iBand3, iBand4, iBand5,
								iBand6, iBand7, iBand8, iBand9);
						// bitCounter only ever holds 0, 3, ..., 21, so this test always passes.
						// Shifting the 3-bit column (bits 23..21) right by shift places each cell
						// beside the previous one: shift 0 fills bits 23..21, shift 3 fills 20..18,
						// and so on down to shift 21, which fills bits 2..0.
						int shift = bitCounter % 24;
						if ((shift == 0) || (shift == 3) || (shift == 6) || (shift == 9)
								|| (shift == 12) || (shift == 15) || (shift == 18) || (shift == 21))
						{
							iGs1 |= pattern[0] >> shift;
							iGs2 |= pattern[1] >> shift;
							iGs3 |= pattern[2] >> shift;
						}
						bitCounter += 3;
						// Eight cells give 24 bits, which are emitted as 3 bytes per line with the
						// most significant byte first, so the leftmost pixels land in the high
						// bits. A 576-dot row holds 192 cells, which makes 24 groups of 3 bytes,
						// so each line is 72 bytes.
						if (bitCounter == 24)
						{
							bbLine1.appendByte((byte) ((iGs1 >> 16) & 0xFF));
							bbLine2.appendByte((byte) ((iGs2 >> 16) & 0xFF));
							bbLine3.appendByte((byte) ((iGs3 >> 16) & 0xFF));
							bbLine1.appendByte((byte) ((iGs1 >> 8) & 0xFF));
							bbLine2.appendByte((byte) ((iGs2 >> 8) & 0xFF));
							bbLine3.appendByte((byte) ((iGs3 >> 8) & 0xFF));
							bbLine1.appendByte((byte) (iGs1 & 0xFF));
							bbLine2.appendByte((byte) (iGs2 & 0xFF));
							bbLine3.appendByte((byte) (iGs3 & 0xFF));
							bitCounter = 0;
							iGs1 = 0;
							iGs2 = 0;
							iGs3 = 0;
						}
					}
					// The cell loop has already advanced pixelIdx by 576 (192 cells of 3). Adding
					// 1152 skips the two rows already read as offsets +576 and +1152, so the next
					// block starts 3 rows further on (3 x 576 = 1728).
					pixelIdx += 1152;
					byte[] bLine1 = bbLine1.getBuffer();
					byte[] bLine2 = bbLine2.getBuffer();
					byte[] bLine3 = bbLine3.getBuffer();
					if (help)
					{
						Log.d(logTag, "DITHER bLine1 = :" + bLine1.length);
						Log.d(logTag, "DITHER bLine2 = :" + bLine2.length);
						Log.d(logTag, "DITHER bLine3 = :" + bLine3.length);
					}
					bb1.appendBytes(bLine1);
					bb1.appendBytes(bLine2);
					bb1.appendBytes(bLine3);
				}
				byte[] dithered = bb1.getBuffer();
				if (help)
					Log.d(logTag, "DITHER Ends.... : " + dithered.length + ", LenExp: " + bmpBuffer.length);
				// Dithered lines fill bmpBuffer from the start; entries past the dithered length
				// stay 0, which means no dots.
				for (i = 0; i < dithered.length; i++)
				{
					bmpBuffer[i] = dithered[i] & 0xFF;
				}
			}
			catch (Exception e)
			{
				if (help)
				{
					Log.e(logTag, "DIETHER RELATIVE IDEA FAILED....!");
					e.printStackTrace();
				}
				return FAILURE;
			}
		}
		
		try
		{
			if(help) Log.e(logTag, "Printing Starts.......!");
			// The source stream is closed before anything is sent, so it is released even when
			// printing fails later.
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
					if (help)
						Log.d(logTag, "Image Pack Exception in packet formation\n" + e);
					return FAILURE;
				}
			}
			
			iRemainder=(bmpBuffer.length%72);
			if(help) Log.d(logTag, "~~~~~~~~~~~~~~~~~~~~");
			if(help) Log.d(logTag, "infoWidth : "+streamWidth+", infoHeight : "+streamHeight);
			if(help) Log.d(logTag, "The bmpbuffer after decoding - Length: "+bmpBuffer.length+", is multiple of 72....> "+iRemainder);
			if(help) Log.d(logTag, "~~~~~~~~~~~~~~~~~~~~");
			if(iRemainder!=0)
				return BMP_FILE_ERROR;
			
			byte[] decodedBytes=new byte[bmpBuffer.length];
			byte[] flippedBytes=new byte[bmpBuffer.length];
			int flippedIdx=0;
			for(i=0;i<bmpBuffer.length;i++)
			{
				decodedBytes[i]=(byte)(bmpBuffer[i]&0xFF);
			}
			
			if(help) Log.d(logTag, "The Decoded Content:\n"+HexString.bufferToHex(decodedBytes, 0, 20));
			if(help) Log.d(logTag, "TRY....\n");
			// rows are stored bottom up, so they are copied in reverse order
			for(int rowIdx=streamHeight-1;rowIdx>=0;rowIdx--)
			{
				for(int byteIdx=0;byteIdx<(streamWidth/8);byteIdx++)
				{
					// Rows are reversed here as well, so output is top down. For grayscale input
					// the rows reversed are the dithered print lines, 72 bytes each.
					flippedBytes[flippedIdx]=decodedBytes[((streamWidth/8)*rowIdx)+byteIdx];
					flippedIdx++;
				}
			}
			if(help) Log.d(logTag, "The Decoded INVERTED Content:\n"+HexString.bufferToHex(flippedBytes, 0, 20));
			if(help) Log.e(logTag, "FILE IS SUCCESSFULLY DECODED............! >>>>> ");
			if(help) Log.d(logTag, "\n OlD is stoppedTRY....\n");
			if(help) Log.d(logTag, "The Command is: ");
			
			// nlines is sent low byte first. For example, 100 lines give nL 0x64 and nH 0x00, and
			// 300 lines give 0x2C 0x01.
			int nlines = flippedBytes.length / 72;
			if(help) Log.d(logTag, "nlines: " + nlines);
			byte bLenLB = (byte) (nlines & 0xFF);
			byte bLenHB = (byte) ((nlines >> 8) & 0xFF);
			byte[] bBmpSet = new byte[] { bLenLB, bLenHB };
			byte[] bBmpMain;
			ByteBuffer bb1 = new ByteBuffer();
			bb1.appendBytes(bitmapHeaderBytes);
			bb1.appendBytes(bBmpSet);
			bBmpMain = bb1.getBuffer();
			
			if (help)
				Log.d(logTag, "1256nLnH Packet : " + HexString.bufferToHex(bBmpMain));
			
			// Bitmaps of up to 200 rows go out as one header plus one data packet, with 5 s
			// allowed for the header reply. Taller ones are split into chunks below.
			if(streamHeight<=200)
			{
				iRet = sendCommandAndWait(concatBytes(bBmpMain, null),5000);
				if(help)
					Log.d(logTag, "1256nLnH Resp: " + iRet);
				if (iRet != SUCCESS)
				{
					return iRet;
				}
				return sendAndReadStatus(concatBytes(flippedBytes, null), streamHeight);
			}
			
			int totArrayLen, lim, rem, currLen=0;

			if(help)
				Log.d(logTag, "BigFile: " + flippedBytes.length);
			
			// Each chunk is 2880 bytes, which is 40 lines of 72 bytes. The chunk count is the
			// whole quotient, plus one for any remainder.
			lim = flippedBytes.length / 2880;
			rem = flippedBytes.length % 2880;
			// If the chunks of 2880 bytes would leave a last chunk of a single 72-byte line, 72
			// zero bytes (no dots) are appended so the last chunk holds two lines. For example,
			// 201 rows make 14472 bytes, which is 5 x 2880 + 72; this is padded to 14544 bytes,
			// leaving a remainder of 144.
			if (rem == 72)
			{
				if (help)
					Log.d(logTag, "Handling the Secial Case ");
				if (help) Log.d(logTag, "Len :"+flippedBytes.length+", q="+lim+", r="+rem);
				
				byte tempArr[]=new byte[flippedBytes.length + 72];
				System.arraycopy(flippedBytes, 0, tempArr, 0, flippedBytes.length);
				flippedBytes=new byte[flippedBytes.length + 72];
				System.arraycopy(tempArr, 0, flippedBytes, 0, flippedBytes.length);
				
				lim = flippedBytes.length / 2880;
				rem = flippedBytes.length % 2880;
				if (help) Log.d(logTag, "Len :"+flippedBytes.length+", q="+lim+", r="+rem);
			}
		
			// A partial last chunk adds one more chunk. For 14544 bytes, lim 5 and rem 144 give 6
			// chunks, the last one being 2 lines.
			if(rem>0) lim++;
			
			byte[][] array2D = new byte[lim][];
			totArrayLen = flippedBytes.length;
			
			if (help) Log.d(logTag, ">Limits: lim:"+lim+", rem: "+rem+", totBufLen: "+totArrayLen);
			
			for(int i1 = 0; i1 < lim; i1++)
			{
				if(totArrayLen>2880)
				{
					currLen=2880;
				}
				else
				{
					currLen=totArrayLen;
				}
				
			    array2D[i1] = new byte[currLen];
			    System.arraycopy(flippedBytes, 2880*i1, array2D[i1], 0, currLen);
			    // After the last chunk this goes negative; it is only read at the top of the next
			    // iteration, and there is none.
			    totArrayLen=totArrayLen-2880;
				if (help)
					Log.d(logTag, "i: "+i1+", currlen: "+currLen+", Left totlen: "+totArrayLen);
			}
			iRet = FAILURE;
			for(int i1=0;i1<lim;i1++)
			{
				if (help)
					Log.d(logTag, "Curr packet len: "+array2D[i1].length);
				
				nlines = array2D[i1].length / 72;
				bLenLB = (byte) (nlines & 0xFF);
				bLenHB = (byte) ((nlines >> 8) & 0xFF);
				bBmpSet = new byte[] { bLenLB, bLenHB };
				
				bb1 = new ByteBuffer();
				bb1.appendBytes(bitmapHeaderBytes);
				bb1.appendBytes(bBmpSet);
				bBmpMain = bb1.getBuffer();
				
				if (help)
					Log.d(logTag, "BMP MAIN Packet : " + HexString.bufferToHex(bBmpMain));
				
				// For each chunk, a header with that chunk's own line count is sent first and must
				// be answered with status 0 before the data follows. The first non-zero status
				// from either the header or the data stops the remaining chunks.
				int iHdrRet = sendCommandPrnHdr(concatBytes(bBmpMain, null),2000);
				if(help)
					Log.d(logTag, "1256nLnH Resp: " + iHdrRet);
				if (iHdrRet != SUCCESS)
				{
					return iHdrRet;
				}
				
				// Fixed 20 ms pauses separate the header from the data and each chunk from the
				// next.
				SystemClock.sleep(20);
				byte[] bPacket = concatBytes(array2D[i1], null);
				if (help)
					Log.d(logTag, ">>>>>>>>>> i: " + (i1+1));
				iRet=sendAndReadStatus(bPacket, array2D[i1].length/72);
				if (help)
					Log.d(logTag, "Next Loop iRet: " + iRet);
			
				SystemClock.sleep(20);
				if (help) Log.e(logTag, "Next Loop");
				if(iRet!=SUCCESS) return iRet;
			}
			return iRet;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return FAILURE;
		}
	}
	
	/**
	 * Prints the passed bitmap file.
	 * 
	 * @param outputStream 
	 * 			Printer output stream
	 * @param filename 
	 * 			The File to be printed
	 * 
	 * @return iRet 
	 * 			To indicate the success/failure of the function
	 */
	private int printBmpFileCommand(final OutputStream outputStream, final File filename)
	{
		if (help) Log.d(logTag, "iBmpPrint_Esc");
		
		int iRet = FAILURE;
		
		// The header is read through its own stream; printBmpFile then reopens the file and skips
		// the 54 header bytes.
		if(readBmpFileHeader(filename))
		{
			if(help) Log.d(logTag, "Got the file INFO........!");
			iRet = printBmpFile(filename);
		}
		else
		{
			iRet = BMP_FILE_ERROR;
		}
		
		return iRet;
	}
	
	/**
	 * Tests the file printing capability of the printer.
	 * 
	 * @param outputStream
	 *            to send data to the printer
	 * @param inputStream
	 *            to get data from the printer
	 * @return 0 on success
	 */
	private int testPageCommand(final OutputStream outputStream, final InputStream inputStream)
	{
		if (help) Log.d(logTag, "iTestPrint_Esc");
		byte[] b;
		b = concatBytes(testPageBytes, null);
		String ds=HexString.bufferToHex(b);
		
		// The test page gets 12 s before NO_RESPONSE.
		return sendCommandAndWait(b, 12000);
	}
	
	
	/**
	 * Feed the printer paper by specified amount.
	 * 
	 * @param outputStream
	 *            used to send data to the printer
	 * @param inputStream
	 *            used to get data from the printer
	 * @param iFeedType
	 *            feed in millimetre or in lines
	 * @param iData
	 *            the amount to feed (0 to 255)
	 * @return 0 in case of success
	 */
	private int paperFeedCommand(final OutputStream outputStream, final InputStream inputStream,
			final int iFeedType, final int iData)
	{
		String sb;
		byte bLineCount = PARAM_ERROR;
		byte[] b = null;
		ByteBuffer bb = null;
		
		// The amount must fit in one unsigned byte (0 to 255); it follows feedMmBytes or
		// feedLinesBytes according to iFeedType.
		if ((iData) >= 0 && (iData) <= 255)
		{
			bLineCount = (byte) (iData);
		}
		else
		{
			return PARAM_ERROR;
		}
		if (help) Log.d(logTag, "iPaperFeed_Esc");
		
		bb = new ByteBuffer();
		bb.appendByte(bLineCount);
		b = bb.getBuffer();
		switch (iFeedType)
		{
		case FEED_IN_MILLIMETER:
			b = concatBytes(feedMmBytes, b);
			break;
		
		case FEED_IN_LINES:
			b = concatBytes(feedLinesBytes, b);
			break;
		
		default:
			return PARAM_ERROR;
		}
		sb=HexString.bufferToHex(b);
		if (help) Log.d(logTag, "Command: "+sb);
		return sendCommandAndWait(b, 4000);
	}
	
	/**
	 * Sets or resets a text style like underline, inverse or 180 degree rotation.
	 * 
	 * @param outputStream
	 *            to send the data to the printer
	 * @param inputStream
	 *            to get the response from the printer
	 * @param style
	 *            constant specifying the style to be set or reset
	 * @param set
	 *            boolean to set or reset the feature
	 * @return 0 in case of success
	 */
	private int fontStyleCommand(final OutputStream outputStream, final InputStream inputStream,
			final int style, final boolean set)
	{
		byte[] b = null;
		ByteBuffer bb = null;
		
		bb = new ByteBuffer();
		
		// The trailing byte is 0x01 to set the style and 0x00 to reset it.
		if (set)
		{
			bb.appendByte((byte) 0x01);
			b = bb.getBuffer();
		}
		else
		{
			bb.appendByte((byte) 0x00);
			b = bb.getBuffer();
		}
		switch (style)
		{
		case STYLE_UNDERLINE:
			b = concatBytes(underlineBytes, b);
			break;
		
		case STYLE_INVERSE:
			b = concatBytes(inverseBytes, b);
			break;
		
		case STYLE_REVERSE_180:
			b = concatBytes(reverseBytes, b);
			break;
		
		default:
			return PARAM_ERROR;
		}
		
		String ss=HexString.bufferToHex(b);
		
		return sendCommandAndWait(b, 2000);
	}
	
	/**
	 * Print the barcode for the specified data.
	 * 
	 * @param outputStream
	 *            to send data to the printer
	 * @param inputStream
	 *            to get response(s) from the printer
	 * @param bBarcodeType
	 *            the type of barcode
	 * @param bData
	 *            an array containing the data for which the barcode is to be printed
	 * @return 0 in case of success
	 */
	private int barcodeCommand(final OutputStream outputStream, final InputStream inputStream,
			final int bBarcodeType, final byte[] bData)
	{
		if (help) Log.d(logTag, "iPrintBarcode_Esc");
		if ((inputStream != null) && (outputStream != null) && (bData != null))
		{
			byte[] b = null;
			// Empty data is rejected here; isNumericWithin on its own would accept an empty
			// string.
			if (bData.length == 0)
			{
				return PARAM_ERROR;
			}
			int length = bData.length;
			
			try
			{
				ByteBuffer bb = null;
				bb = new ByteBuffer();
				if (bBarcodeType == BARCODE_2OF5_COMPRESSED)
				{
					if (bData.length > 38)
					{
						return LIMIT_EXCEEDED;
					}
					// new String(bData) decodes with the platform default charset. Only bytes '0'
					// (48) to '9' (57) pass.
					if (!isNumericWithin(new String(bData), 38))
					{
						return CHARACTER_NOT_SUPPORTED;
					}
					bb.appendByte((byte) 2);
				}
				else if (bBarcodeType == BARCODE_2OF5_UNCOMPRESSED)
				{
					if (bData.length > 19)
					{
						return LIMIT_EXCEEDED;
					}
					if (!isNumericWithin(new String(bData), 19))
					{
						return CHARACTER_NOT_SUPPORTED;
					}
					bb.appendByte((byte) 3);
				}
				else if (bBarcodeType == BARCODE_3OF9_COMPRESSED)
				{
					if (bData.length > 38)
					{
						return LIMIT_EXCEEDED;
					}
					// Code 39 data may hold only upper-case A-Z, 0-9, space and + $ % - . /; lower
					// case is rejected.
					if (!isValidCode39(bData))
					{
						return CHARACTER_NOT_SUPPORTED;
					}
					bb.appendByte((byte) 0);
				}
				else if (bBarcodeType == BARCODE_3OF9_UNCOMPRESSED)
				{
					if (bData.length > 19)
					{
						return LIMIT_EXCEEDED;
					}
					if (!isValidCode39(bData))
					{
						return CHARACTER_NOT_SUPPORTED;
					}
					bb.appendByte((byte) 1);
				}
				else if(bBarcodeType == BARCODE_EAN13_STANDARD)
				{
					if (bData.length > 12)
					{
						return LIMIT_EXCEEDED;
					}
					if (!isNumericWithin(new String(bData), 12))
					{
						return CHARACTER_NOT_SUPPORTED;
					}
					bb.appendByte((byte) 4);
				}
				else
				{
					return PARAM_ERROR;
				}
				// Packet layout is barcodeCodeBytes, type, length, data. For example, EAN 13 data
				// "123456789012" gives 1D 6B 04 0C followed by the 12 data bytes.
				bb.appendByte((byte) length);
				bb.appendBytes(bData);
				b = bb.getBuffer();
				b = concatBytes(barcodeCodeBytes, b);
				String ss=HexString.bufferToHex(b);
				return sendCommandAndWait(b, 2000);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return FAILURE;
		}
		else
		{
			return PARAM_ERROR;
		}
	}
	
	
	/**
	 * Prints the passed text, adding a line feed when it does not end with a line feed
	 * or a carriage return.
	 */
	private int textCommand(final OutputStream outputStream, final InputStream inputStream ,final String strData)
	{
		if (help) Log.e(logTag, "TextPrint");
		if (strData == null || strData.length() == 0)
		{
			return PARAM_ERROR;
		}
		ByteBuffer bb = new ByteBuffer();
		byte[] dataBytes = strData.getBytes();
		bb.appendBytes(dataBytes);
		// Empty text was refused above, so the last byte exists. A line feed is added only when
		// the text does not already end in LF (0x0A) or CR (0x0D).
		if (dataBytes[dataBytes.length - 1] != lineFeedBytes[0] && dataBytes[dataBytes.length - 1] != returnBytes[0])
		{
			bb.appendByte(lineFeedBytes[0]);
		}
		
		byte[] b = bb.getBuffer();
		b = concatBytes(b, null);
		String ss = HexString.bufferToHex(b);
		
		// Text gets the longest wait of the plain commands, 15 s, before NO_RESPONSE.
		return sendCommandAndWait(b, 15000);
	}
		
		
	/**
	 * Prints the bitmap read from the passed stream.
	 *
	 * @param outputStream
	 *            Printer output stream
	 * @param inputStream
	 *            stream of the bitmap
	 * @param isGray
	 *            <code>true</code> to print the image in grayscale
	 * @return
	 *         iRet to indicate the success/failure of the function
	 */
	private int bmpStreamCommand(final OutputStream outputStream, final InputStream inputStream, final boolean isGray)
	{
		if (help) Log.d(logTag, "iBmpPrint_Esc_576");
		int iRet = FAILURE;
		
		// readBmpHeader consumes the header up to the data offset, so printBmpStream gets the
		// stream at the pixel data.
		if(readBmpHeader(inputStream))
		{
			if(help) Log.d(logTag, "Got the file INFO........!");
			iRet = printBmpStream(inputStream,isGray);
		}
		else
		{
			iRet = BMP_FILE_ERROR;
		}
		
		return iRet;
	}
	
	
	/**
	 * Sends a data packet to the printer and interprets all the status bytes received.
	 * 
	 * @param data
	 *            array containing the data to be sent to the printer
	 * @param height
	 *            number of lines in the data (not used)
	 * @return 0 in case of success
	 */
	private int sendAndReadStatus(byte[] data, int height)
	{
		int iReslen = 0, iAvilabelBytes = 0;

		// This 80-byte buffer is replaced by one sized to the available bytes whenever any are
		// available.
		byte[] response = new byte[80];
		int ret = FAILURE;
		try
		{

			// Input already waiting is skipped before the write, so stale status bytes are not
			// taken as this packet's reply. The same drain-then-write order is used by every send
			// method.
			outputStream.flush();
			iAvilabelBytes = inputStream.available();

			inputStream.skip(iAvilabelBytes);
			outputStream.write(data);
			if(help) Log.e(logTag, "Command Sent Len: " + data.length);
			if (help && data.length > 20)
				Log.d(logTag, "Command Sent: " + HexString.bufferToHex(data, 0, 20));

			// The flag is cleared before the timer starts so an earlier timeout cannot end this
			// wait at once. The 100 ms sleep comes first, so the total wait is about
			// responseTimeout + 100 ms.
			responseTimedOut = false;
			SystemClock.sleep(100);
			startCommandTimer(responseTimeout);

			if (help)
				Log.d(logTag, "Response Length : " + inputStream.available());

			// Polls every 50 ms until a byte arrives or the timer flags a timeout. Both exits
			// cancel the timer.
			do
			{
				if (responseTimedOut)
				{
					cancelCommandTimer();
					return NO_RESPONSE;
				}
				SystemClock.sleep(50);
			}
			while (inputStream.available() <= 0);
			cancelCommandTimer();
			iAvilabelBytes = inputStream.available();
			if (iAvilabelBytes > 0)
				response = new byte[iAvilabelBytes];
			// Only the bytes available at this moment are read. Status bytes that arrive later
			// stay in the stream until the next send drains them.
			iReslen = inputStream.read(response);
			if (iReslen > 0)
			{
				if(help) Log.d(logTag, "Response Received: " +
						HexString.bufferToHex(response, 0, iReslen));
			}
			int i = 0;
			
			// Every status byte must be 0x80 for SUCCESS; the first other byte decides the result.
			// An empty read leaves ret at FAILURE.
			for (i = 0; i < iReslen; i++)
			{
				ret = statusToCode(response[i]);
				if (ret != SUCCESS)
					break;
			}
			
			if (help)
				Log.d(logTag, "Value i: " + i + ", iReslen: " + iReslen + ", iRet: " + ret);
			
			return ret;

		}
		catch (Exception ioe)
		{
			ioe.printStackTrace();
			return FAILURE;
		}
	}
	
	
	/**
	 * Converts the bytes at the specified offset in byte array to an int value.
	 * <p>
	 * The bytes can be in either <i>forward</i> order or <i>reverse</i> order.
	 * </p>
	 * 
	 * @param data
	 *            array of bytes.
	 * @param i
	 *            offset.
	 * @param isInAscOrder
	 *            if <code>true</code>, it indicates bytes at offset and offset + 1 are in forward order.
	 *            if <code>false</code>, it indicates bytes at offset and offset + 1 are in reverse order.
	 * @return int value of the byte(s).
	 */
	private int readShort(byte[] data, int i, boolean isInAscOrder)
	{
		byte[] b = null;
		b = new byte[2];
		if (isInAscOrder)
		{
			// Two bytes give an unsigned value from 0 to 65535. With isInAscOrder false the second
			// byte is the high one.
			b[0] = data[i + 0];
			b[1] = data[i + 1];
		}
		else
		{
			b[0] = data[i + 1];
			b[1] = data[i + 0];
		}
		String value = HexString.bufferToHex(b);
		return Integer.parseInt(value, 16);
	}
	
	/**
	 * Writes the given data to the printer and interprets the status.
	 * 
	 * @param data
	 *            the packet to send to the printer
	 * @param timeout
	 *            to wait for response from printer
	 * @return the integral code corresponding to the status of the printer
	 */
	private int sendCommandAndWait(byte[] data, long timeout)
	{
		if (help) Log.d(logTag, "iSendRecvCommand");
		
		int iReslen = 0, iAvilabelBytes = 0;
		
		byte[] response = new byte[15];
		responseTimedOut = false;
		try
		{
			outputStream.flush();
			iAvilabelBytes = inputStream.available();
			inputStream.skip(iAvilabelBytes);
			outputStream.write(data);
			if (help)
				Log.d(logTag, "Command Sent: " + HexString.bufferToHex(data));

			
			// The timer must be cancelled on every exit of the wait loop. java.util.Timer keeps
			// its thread until cancel() is called, even after the one-shot task has run.
			startCommandTimer(timeout);
			if (help)
				Log.e(logTag, "start timer " + timeout);
			
			if (help)
				Log.d(logTag, "Response Length : " + inputStream.available());
			
			do
			{
				if (responseTimedOut)
				{
					if (help)
						Log.d(logTag, "in loop towait printboolean" + timeout);
					cancelCommandTimer();
					returnCode = NO_RESPONSE;
					return returnCode;
				}
				SystemClock.sleep(20);
			}
			
			while (inputStream.available() <= 0);
			
			if (help)
				Log.d(logTag, "after do while timer:" + timeout);
			
			cancelCommandTimer();
			
			iAvilabelBytes = inputStream.available();
			if (iAvilabelBytes > 0)
				response = new byte[iAvilabelBytes];
			iReslen = inputStream.read(response);
			if (iReslen > 0)
			{
				if (help)
					Log.d(logTag, "Response Received: " + HexString.bufferToHex(response, 0, iReslen));
			}
			
			// Only the first reply byte is interpreted, even if several were read. The result is
			// also kept in returnCode for iGetReturnCode.
			returnCode =  statusToCode(response[0]);
		}
		catch (Exception ioe)
		{
			ioe.printStackTrace();
			cancelCommandTimer();
			returnCode = FAILURE;
			return returnCode;
		}
		return returnCode;
	}
	
	/**
	 * Read information of a specified type from the printer.
	 * 
	 * @param outputStream
	 *            to send data to the printer
	 * @param inputStream
	 *            to get data from the printer
	 * @param iInfotype
	 *            type of information (serial number or firmware version)
	 * @return the information requested for
	 */
	private String readDeviceInfo(final OutputStream outputStream, final InputStream inputStream,
			final int iInfotype)
	{
		String value = "";
		byte bInfoNumber = 0;
		ByteBuffer bb = new ByteBuffer();
		
		switch (iInfotype)
		{
		// DEVICE_FIRMWARE_VERSION (-12) and DEVICE_SERIAL_NUMBER (-11) equal LIMIT_EXCEEDED and
		// NO_RESPONSE, so these codes only mean an info type when passed here. The packet is
		// statusRequestBytes followed by 2 for the firmware version or 1 for the serial number.
		case DEVICE_FIRMWARE_VERSION:
			bInfoNumber = 2;
			break;
		
		case DEVICE_SERIAL_NUMBER:
			bInfoNumber = 1;
			break;
		
		default:
			returnCode = PARAM_ERROR;
			return null;
		}
		bb.appendByte(bInfoNumber);
		
		byte[] b = bb.getBuffer();
		b = concatBytes(statusRequestBytes, b);
		String ss = HexString.bufferToHex(b);
		// sendCommandAndReadReply returns null on timeout or error, and new String(null) then
		// throws NullPointerException. sGetDeviceInfo catches it, returns null and sets returnCode
		// to FAILURE.
		b = sendCommandAndReadReply(b);
		value = new String(b);
		if (help)
			Log.d(logTag, "The response is : " + value);
		return value;
	}
	
	
	/**
	 * Starts the timer to wait for the responses from the printer and sets it to expire after
	 * the specified number of milliseconds.
	 * 
	 * @param timeout
	 *            in milliseconds
	 */
	private void startCommandTimer(final long timeout)
	{
		try
		{
			// A new Timer (and thread) is created for each command. commandTimer is static, so it
			// is shared by all instances of this class.
			commandTimer = new Timer();
			commandTimerTask = createTimeoutTask();
			if(help) Log.d(logTag, "<<<<<<<<<<<<<<<<Timer Started>>>>>>>>>>>>>>>" + timeout);
			commandTimer.schedule(commandTimerTask, timeout);
		}
		catch (Exception e)
		{
			returnCode = FAILURE;
		}
	}
	
	/**
	 * Read the header/information of a Bitmap from a stream.
	 * 
	 * @param fileInputStream
	 *            the stream of the bitmap; it is closed when the header is not valid
	 * @return <code>true</code> if the header is valid
	 */
	private boolean readBmpHeader(final InputStream fileInputStream)
	{
		byte Bmpheader[] = new byte[14], bmpinfo[] = new byte[40];
		
		byte[] tempBytes = null;
		int c;
		
		try
		{
			c = fileInputStream.read(Bmpheader, 0, 14);
			
			if ((c > 0) || (c == 14))
			{
				tempBytes = new byte[2];
				
				System.arraycopy(Bmpheader, 0, tempBytes, 0, 2);
				
				// The bytes are read swapped because BMP fields are little endian. The first two
				// bytes 0x42 0x4D ("BM") read as 0x4D42, which is 19778.
				streamSignature = readShort(tempBytes, 0, false);
				
				tempBytes = new byte[4];
				System.arraycopy(Bmpheader, 2, tempBytes, 0, 4);					
				streamSize = readInt(tempBytes, 0, false);
				
				tempBytes = new byte[4];
				System.arraycopy(Bmpheader, 10, tempBytes, 0, 4);
				streamDataOffset = readInt(tempBytes, 0, false);
				
				// "BM" signature
				if (19778 != streamSignature)
				{
					// On the false returns the stream is closed, so the caller cannot reuse it.
					// After success it is left open, positioned at the data offset.
					fileInputStream.close();
					return false;
				}
				
				// Get bitmap info header
				c = fileInputStream.read(bmpinfo, 0, 40);
				
				if ((c > 0) || (c == 40))
				{
					if (help)
						Log.d(logTag, "getBmpInfo Data is :\n" + HexString.bufferToHex(bmpinfo));
					tempBytes = new byte[4];
					System.arraycopy(bmpinfo, 0, tempBytes, 0, 4);
					streamHeaderSize = readInt(tempBytes, 0, false);
					
					tempBytes = new byte[4];
					
					System.arraycopy(bmpinfo, 4, tempBytes, 0, 4);
					streamWidth = readInt(tempBytes, 0, false);							
					tempBytes = new byte[4];
					
					System.arraycopy(bmpinfo, 8, tempBytes, 0, 4);
					streamHeight = readInt(tempBytes, 0, false);
					
					tempBytes = new byte[2];
					System.arraycopy(bmpinfo, 14, tempBytes, 0, 2);
					
					// only 24 and 32 bits per pixel are supported
					streamIs24Bit = false;
					// bitsPerPixel is the little-endian 16-bit field at offset 14 of the info
					// header, so 24 arrives as 0x18 0x00. Any depth other than 24 or 32 closes the
					// stream and fails.
					if ((tempBytes[0] == 24) && (tempBytes[1] == 0))
					{
						streamIs24Bit = true;
					}
					else if ((tempBytes[0] == 32) && (tempBytes[1] == 0))
					{
						streamIs24Bit = false;
					}
					else
					{
						fileInputStream.close();
						return false;
					}
					streamBitsPerPixel = readShort(tempBytes, 0, false);
					
					tempBytes = new byte[4];
					
					System.arraycopy(bmpinfo, 20, tempBytes, 0, 4);
					streamImageSize = readInt(tempBytes, 0, false);
					// A larger info header or a gap stands between byte 54 and the pixel data.
					if (streamDataOffset > 54)
					{
						fileInputStream.skip(streamDataOffset - 54);
					}
				}
				else
				{
					fileInputStream.close();
					return false;
				}
			}
			else
			{
				Log.e(logTag, "Header missing");
				fileInputStream.close();
				return false;
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				fileInputStream.close();
			}
			catch (Exception e2)
			{
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Checks whether a String contains digits only (0 to 9) or not, and if its length is less than
	 * or equal to the specified number.
	 *
	 * @param data
	 * @param noOfDigits
	 *
	 * @return boolean
	 */
	private boolean isNumericWithin(String data, final int noOfDigits)
	{
		if (data != null)
		{
			if (data.length() > noOfDigits)
				return false;
			else
			{
				byte[] b;
				b = data.getBytes();
				for (int i = 0; i < b.length; i++)
				{
					// Bytes 48 to 57 are the ASCII digits '0' to '9'. An empty string passes,
					// since the loop has nothing to reject.
					if ((b[i] >= 48) && ((b[i]) <= 57))
					{
					}
					else
						return false;
				}
				return true;
			}
		}
		else
			return false;
	}
	
	/**
	 * Sends a command to the printer and returns the bytes of the reply.
	 * 
	 * @param data
	 *            the command to send
	 * @return the reply, or <code>null</code> on timeout or error
	 */
	private byte[] sendCommandAndReadReply(byte[] data)
	{
		byte[] response = new byte[15];
		int iAvilabelBytes = 0, iReslen = 0;
		byte[] responses=null;
		responseTimedOut = false;
		
		try
		{
			outputStream.flush();
			iAvilabelBytes = inputStream.available();
			
			inputStream.skip(iAvilabelBytes);
			outputStream.write(data);
			if (help)
				Log.d(logTag, "Command Sent: " + HexString.bufferToHex(data));
			
			// A fixed 700 ms wait comes before the timeout starts, so the full wait is up to 700
			// ms + responseTimeout, with polling every 100 ms.
			SystemClock.sleep(700);
			
			startCommandTimer(responseTimeout);
			if (help)
				Log.d(logTag, "Response Length : " + inputStream.available());
			
			do
			{
				if (responseTimedOut)
				{
					cancelCommandTimer();
					
					returnCode = NO_RESPONSE;
					return null;
				}
				SystemClock.sleep(100);
			}
			while (inputStream.available() <= 0);
			
			cancelCommandTimer();
			
			// At most 15 bytes are read; any further reply bytes stay in the stream until the next
			// send drains them. The result is trimmed to the count actually read.
			iReslen = inputStream.read(response);
			
			if (iReslen > 0)
			{
				responses= new byte[iReslen];
				System.arraycopy(response, 0, responses, 0, iReslen);
				if (help)
					Log.d(logTag, "Response Received: " + HexString.bufferToHex(responses));
				returnCode = SUCCESS;
				return responses;
			}
		}
		catch (Exception ioe)
		{
			ioe.printStackTrace();
			returnCode = FAILURE;
		}
		return null;
	}
	
	/**
	 * Concatenates two byte arrays.
	 * 
	 * @param b1
	 *            first array
	 * @param b2
	 *            second array
	 * @return array of bytes
	 */
	private byte[] concatBytes(final byte[] b1, final byte[] b2)
	{
		try
		{
			ByteBuffer bb = new ByteBuffer();
			bb.appendBytes(b1);
			bb.appendBytes(b2);
			return bb.getBuffer();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Reset the printer.
	 * 
	 * @param outputStream
	 *            used to transmit data to the printer.
	 * @param inputStream
	 *            used to get responses from the printer
	 * @return 0 on success (when a response is received)
	 */
	private int resetCommand(final OutputStream outputStream, final InputStream inputStream)
	{
		byte[] b = null;
		
		b = concatBytes(initBytes, null);		
		String ss=HexString.bufferToHex(b);
		// The reply to the initialize command is not checked and gets only 500 ms. Only the result
		// of the second packet is returned.
		sendCommandAndWait(b, 500);        
		b=null;
		b = concatBytes(panelSwitchBytes, b);
		ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 3000);
	}
	
	
	/**
	 * Sends the barcode height value to the printer.
	 * 
	 * @param outputStream
	 *            to send data to printer
	 * @param inputStream
	 *            to get responses from printer
	 * @param iValue
	 *            the value to send (120 to 255)
	 * @return 0 on success
	 */
	private int heatingCommand(final OutputStream outputStream, final InputStream inputStream,
			final int iValue)
	{
		// Only values from 120 to 255 are sent as the single parameter byte; anything else returns
		// PARAM_ERROR without contacting the printer.
		if ((iValue >= 120) && (iValue <= 255))
		{
			byte[] b = null;
			ByteBuffer bb = new ByteBuffer();
			
			bb.appendByte((byte) (iValue));
			b = bb.getBuffer();
			
			b = concatBytes(heatingBytes, b);
			String ss=HexString.bufferToHex(b);
			return sendCommandAndWait(b, 2000);
		}
		else
			return PARAM_ERROR;
	}
	
	/**
	 * Adds data to the printing buffer in Page mode. It adds the data to the Page Mode Buffer and it
	 * is printed only when the function to print the buffer is called.
	 * <p>
	 * The method should be called only when the Pagemode is active and to activate the pagemode, call
	 * the iSetMode method (passing the PageMode constant).
	 * </p>
	 */
	private int addPageModeText(final OutputStream outputStream, final InputStream inputStream,
			final String strData)
	{
		byte[] b = null;
		ByteBuffer bb = new ByteBuffer();
		// A null or blank line is a PARAM_ERROR. trim() removes trailing line feeds and carriage
		// returns, so a line feed is appended to every line added.
		if (strData == null || strData.trim().length() == 0)
		{
			returnCode = PARAM_ERROR;
			return returnCode;
		}
		byte[] TestbBytes = strData.trim().getBytes();
		
		bb.appendBytes(TestbBytes);
		
		TestbBytes = bb.getBuffer();
		if (TestbBytes[TestbBytes.length - 1] != lineFeedBytes[0] && TestbBytes[TestbBytes.length - 1] != returnBytes[0])
		{
			bb.appendByte(lineFeedBytes[0]);
		}
		b = bb.getBuffer();
		b = concatBytes(b, null);
		String ss=HexString.bufferToHex(b);
		// The result is also stored in returnCode because vAddDataToPageMode reports only through
		// iGetReturnCode.
		returnCode = sendCommandAndWait(b, 2000);

		return returnCode;
	}
	
	
	/**
	 * Signal the printer to enable or disable the printer panel/buttons, depending upon
	 * the boolean value passed.
	 * 
	 * @param outputStream
	 *            used for sending data to the printer
	 * @param inputStream
	 *            used for getting response from the printer
	 * @param enable
	 *            flag to enable or disable the Front panel/buttons of the Printer
	 * @return 0 on success
	 */
	private int panelSwitchCommand(final OutputStream outputStream, final InputStream inputStream,
			final boolean enable)
	{
		byte[] b = null;
		ByteBuffer bb = new ByteBuffer();
		// The flag is inverted on the wire: enable sends 0x00 and disable sends 0x01. Up to 40 s
		// are allowed for the reply.
		bb.appendByte((byte) (enable ? 0x00 : 0x01));
		b = bb.getBuffer();		
		b = concatBytes(maskPanelBytes,b);
		String ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 40000);
	}
	
	/**
	 * Converts the bytes at the specified offset in byte array to an integer value.
	 * <p>
	 * The bytes can be in either <i>forward</i> order or <i>reverse</i> order.
	 * </p>
	 * 
	 * @param data array of bytes.
	 * @param offset offset.
	 * @param inAscOrder if <code>true</code>, it indicates bytes at offset, offset + 1, offset + 2
	 *            and offset + 3 are in forward order. <code>false</code>, it indicates bytes at
	 *            offset, offset + 1, offset + 2, and offset + 3 are in reverse order.
	 * @return integral value of the bytes.
	 */
	private int readInt(final byte[] data, final int offset, final boolean inAscOrder)
	{
		byte[] bytes = null;
		bytes = new byte[4];
		if (inAscOrder)
		{
			bytes[0] = data[offset];
			bytes[1] = data[offset + 1];
			bytes[2] = data[offset + 2];
			bytes[3] = data[offset + 3];
		}
		else
		{
			// Reversed order turns a little-endian BMP field into the big-endian hex string parsed
			// below. For example, bytes 40 02 00 00 read as 0x00000240, which is 576.
			bytes[0] = data[offset + 3];
			bytes[1] = data[offset + 2];
			bytes[2] = data[offset + 1];
			bytes[3] = data[offset + 0];
		}
		String value = HexString.bufferToHex(bytes);
		int iVal = Integer.parseInt(value, 16);
		return iVal;
	}
	
	
	/**
	 * Sends a bitmap header packet to the printer and interprets the status.
	 * 
	 * @param data
	 *            the packet to send
	 * @param timeout
	 *            to wait for response from printer
	 * @return the integral code corresponding to the status of the printer
	 */
	private int sendCommandPrnHdr(byte[] data, long timeout)
	{
		if (help) Log.d(logTag, "iSendRecvCommandPrnHdr");
		
		// Behaves like sendCommandAndWait but polls every 50 ms; it is used for the per-chunk
		// bitmap headers.
		int iReslen = 0, ret = NO_RESPONSE, iAvilabelBytes = 0;
		
		byte[] response = new byte[15];
		
		responseTimedOut = false;
		
		try
		{
			outputStream.flush();
			iAvilabelBytes = inputStream.available();
			inputStream.skip(iAvilabelBytes);
			outputStream.write(data);
			if (help)
				Log.d(logTag, "Command Sent: " + HexString.bufferToHex(data));
			
			startCommandTimer(timeout);
			if (help)
				Log.d(logTag, "start timer" + timeout);

			if (help)
				Log.d(logTag, "Response Length : " + inputStream.available());
			
			do
			{
				if (responseTimedOut)
				{
					if (help)
						Log.d(logTag, "in loop towait printboolean" + timeout);
					cancelCommandTimer();
					returnCode = NO_RESPONSE;
					return returnCode;
				}
				SystemClock.sleep(50);
			}
			while (inputStream.available() <= 0);
			
			if (help)
				Log.d(logTag, "after do while timer:" + timeout);
			
			cancelCommandTimer();
			iAvilabelBytes = inputStream.available();
			if (iAvilabelBytes > 0)
				response = new byte[iAvilabelBytes];
			iReslen = inputStream.read(response);
			if (iReslen > 0)
			{
				if (help)
					Log.d(logTag, "Response Received: " + HexString.bufferToHex(response, 0, iReslen));
			}
			// Only the first reply byte decides the result.
			ret = statusToCode(response[0]);
			returnCode = ret;
		}
		catch (Exception ioe)
		{
			ioe.printStackTrace();
			returnCode = FAILURE;
			return FAILURE;
		}
		
		return ret;
	}

	/**
	 * Checks whether a specific character is allowed or not.
	 * 
	 * @param b
	 *            the char/byte to be checked
	 * @return <code>true</code> (if the char is within the range [0-9 A-Z + $ % - . / space]),
	 *         <code>false</code> otherwise
	 */
	private boolean isAllowedChar(byte b)
	{
		// 65 to 90 is ASCII 'A' to 'Z'; lower-case letters are not allowed.
		if ((b >= 65) && (b <= 90)) // A-Z
			return true;
		else if ((b >= 48) && (b <= 57)) // 0 - 9
			return true;
		else if (b == 32 || b == '+' || b == '$' || b == '%' || b == '-' || b == '.' || b == '/')
			// space +$% - . /
			return true;
		
		return false;
	}
	
	/**
	 * Read the header/information about a Bitmap file.
	 *
	 * @param filename
	 *            the file whose information is to be read
	 * @return <code>true</code> if the header is valid
	 */
	private boolean readBmpFileHeader(final File filename)
	{
		byte Bmpheader[] = new byte[14], bmpinfo[] = new byte[40];
		
		byte[] tempBytes = null;
		int c;
		FileInputStream fileInputStream;

		try
		{
			fileInputStream = new FileInputStream(filename);
			// A missing file already makes the FileInputStream constructor throw
			// FileNotFoundException, which is caught below, so the result is false either way.
			if (filename.exists())
			{
				c = fileInputStream.read(Bmpheader, 0, 14);
				
				if ((c > 0) || (c == 14))
				{
					tempBytes = new byte[2];
					
					System.arraycopy(Bmpheader, 0, tempBytes, 0, 2);
					
					fileSignature = readShort(tempBytes, 0, false);
					
					tempBytes = new byte[4];
					System.arraycopy(Bmpheader, 2, tempBytes, 0, 4);
					fileSize = readInt(tempBytes, 0, false);
					
					tempBytes = new byte[4];
					System.arraycopy(Bmpheader, 10, tempBytes, 0, 4);
					fileDataOffset = readInt(tempBytes, 0, false);
					
					// "BM" signature
					if (19778 != fileSignature)
					{
						fileInputStream.close();
						return false;
					}
					
					// Get bitmap info header
					c = fileInputStream.read(bmpinfo, 0, 40);
					
					if ((c > 0) || (c == 40))
					{
						if (help)
							Log.d(logTag, "GetBitmapInfo Data is :\n" + HexString.bufferToHex(bmpinfo));
						tempBytes = new byte[4];
						System.arraycopy(bmpinfo, 0, tempBytes, 0, 4);
						fileHeaderSize = readInt(tempBytes, 0, false);
						
						tempBytes = new byte[4];
						
						System.arraycopy(bmpinfo, 4, tempBytes, 0, 4);
						fileWidth = readInt(tempBytes, 0, false);
						
						tempBytes = new byte[4];
						
						System.arraycopy(bmpinfo, 8, tempBytes, 0, 4);
						fileHeight = readInt(tempBytes, 0, false);
						
						tempBytes = new byte[2];
						System.arraycopy(bmpinfo, 14, tempBytes, 0, 2);
						
						// only 24 and 32 bits per pixel are supported
						fileIs24Bit = false;
						// Same depth rule as readBmpHeader: only 24 or 32 bits per pixel are
						// accepted.
						if ((tempBytes[0] == 24) && (tempBytes[1] == 0))
						{
							fileIs24Bit = true;
						}
						else if ((tempBytes[0] == 32) && (tempBytes[1] == 0))
						{
							fileIs24Bit = false;
						}
						else
						{
							return false;
						}
						fileBitsPerPixel = readShort(tempBytes, 0, false);
						
						tempBytes = new byte[4];
						
						System.arraycopy(bmpinfo, 20, tempBytes, 0, 4);
						fileImageSize = readInt(tempBytes, 0, false);
					}
					else
					{
						return false;
					}
				}
				else
				{
					Log.e(logTag, "Header missing");
					return false;
				}
				fileInputStream.close();
			}
			else
			{
				Log.e(logTag, "File Not exist");
				return false;
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks whether the data passed is a valid Code 39 Barcode data or not.
	 * 
	 * @param data
	 *            byte array corresponding to the barcode data
	 * @return <code>true</code> in case of a valid Code 39 barcode data, <code>false</code>
	 *         otherwise
	 */
	private boolean isValidCode39(byte[] data)
	{
		if (data == null || data.length == 0)
		{
			return false;
		}
		for (int i = 0; i < data.length; i++)
		{
			if (!isAllowedChar(data[i]))
			{
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Signal the printer to do self-diagnosis.
	 * 
	 * @param outputStream
	 *            to send the data to the printer
	 * @param inputStream
	 *            to get response from the printer
	 * @return 0 on success
	 */
	private int diagnoseCommand(final OutputStream outputStream, final InputStream inputStream)
	{
		if (help) Log.d(logTag, "iDiagnose_Esc");
		byte[] b = null;
		
		b = concatBytes(diagnoseBytes, null);
		String ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 2000);
	}
	
	/**
	 * Set the position of Human Readable Interpretation characters. The
	 * characters can either be printed below or above the barcode.
	 * 
	 * @param outputStream
	 *            stream used to send data to the printer
	 * @param inputStream
	 *            stream used to get response from the printer
	 * @param position
	 *            The character position for HRI characters
	 * @return 0 on success
	 */
	private int hriPositionCommand(final OutputStream outputStream, final InputStream inputStream,
			final int position)
	{
		byte bData;
		byte[] b = null;
		ByteBuffer bb = new ByteBuffer();
		
		// The mapping is TOP to 1, BOTTOM to 2 and DEFAULT to 0. BARCODE_POSITION_BOTTOM (-14) has
		// the same value as CHARACTER_NOT_SUPPORTED.
		if (position == BARCODE_POSITION_TOP)
			bData = 1;
		else if (position == BARCODE_POSITION_BOTTOM)
			bData = 2;
		else if (position == BARCODE_POSITION_DEFAULT)
			bData = 0;
		else
			return PARAM_ERROR;
		
		bb.appendByte(bData);
		b = bb.getBuffer();
		b = concatBytes(hriPositionBytes, b);
		String ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 2000);
	}
	
	/**
	 * Re-initializes the streams to the printer from the setup.
	 */
	private void reinitStreams()
	{
		// Streams are always taken from setup, and the flag is cleared so the refresh happens once
		// per change.
		inputStream = setup.getInputStream();
		outputStream = setup.getOutputStream();
		setup.setStreamsChanged(false);
		if (help)
			Log.d(logTag, "IO streams Printer re initialized");
	}
	
	
	/**
	 * Print the commands in the buffer.
	 * 
	 * @param outputStream
	 *            used to transmit data to the printer
	 * @param inputStream
	 *            used to receive data/responses from the printer
	 * @return 0 on success (when a response is received)
	 */
	private int formFeedCommand(final OutputStream outputStream, final InputStream inputStream)
	{
		byte[] b = null;
		b = concatBytes(formFeedCmdBytes, null);
		String ss=HexString.bufferToHex(b);
		// Prints what page mode has buffered, with 15 s allowed for the reply.
		return sendCommandAndWait(b, 15000);
	}
	
	/**
	 * Sets the print mode (Page Mode or Standard Mode) for printing data.
	 * 
	 * @param outputStream
	 *            used to send/transmit data to the printer
	 * @param inputStream
	 *            used to receive response(s) from the printer
	 * @param iMode
	 *            mode to be set (Page Mode / Standard Mode)
	 * @return 0 on success (when a response is received)
	 */
	private int pageModeCommand(final OutputStream outputStream, final InputStream inputStream,
			final int iMode)
	{
		byte[] b = null;
		
		if (iMode == SET_PAGE_MODE)
		{
			b = concatBytes(pageModeBytes, null);
		}
		else if (iMode == SET_STANDARD_MODE)
		{
			b = concatBytes(standardModeBytes, null);
		}
		else
		{
			return PARAM_ERROR;
		}
		String ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 6000);
	}
	
	/**
	 * Creates the TimerTask scheduled on the junk timer.
	 */
	private TimerTask createJunkTimerTask()
	{
		return new EscJunkTimerTask(this);
	}
	
	/**
	 * Signal printer to clear the buffer.
	 * 
	 * @param outputStream
	 *            to send data/command to the printer
	 * @param inputStream
	 *            to get response(s) from the printer
	 * @return 0 on success or when no response is received
	 */
	private int clearBufferCommand(final OutputStream outputStream, final InputStream inputStream)
	{
		if (help)
			Log.d(logTag, "ClearBuffer_PM");
		byte[] b = null;
		b = concatBytes(clearBufferBytes, null);
		String ss=HexString.bufferToHex(b);
		int iRet = sendCommandAndWait(b, 2000);
		// A missing reply still counts as success here; any status byte that does arrive is mapped
		// as usual.
		if (iRet == NO_RESPONSE)
		{
			iRet = SUCCESS;
		}
		return iRet;
	}
	
	/**
	 * Set the font property used for the printed text.
	 */
	private int fontPropertiesCommand(final OutputStream outputStream, final InputStream inputStream,
			final int iProperty)
	{
		if (help)
			Log.e(logTag, "iSetFontProperties");
		byte[] b = null;
		ByteBuffer bb = null;
		byte bVal;
		
		bb = new ByteBuffer();
		// Each font property maps to one byte from 0 to 5 after fontStyleBytes; unknown values
		// return PARAM_ERROR before anything is sent.
		if (iProperty == FONT_DEFAULT_16X16)
		{
			bVal = 0;
		}
		else if (iProperty == FONT_DEFAULT_8X16)
		{
			bVal = 1;
		}
		else if (iProperty == FONT_SET_INVERSE_PRINT)
		{
			bVal = 2;
		}
		else if (iProperty == FONT_SET_REVERSE_PRINT)
		{
			bVal = 3;
		}
		else if (iProperty == FONT_SET_DOUBLE_HEIGHT)
		{
			bVal = 4;
		}
		else if (iProperty == FONT_SET_UNDERLINE)
		{
			bVal = 5;
		}
		else
		{
			return PARAM_ERROR;
		}
		bb.appendByte(bVal);
		b = bb.getBuffer();
		
		b = concatBytes(fontStyleBytes, b);
		String ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 2000);
	}
	
	/**
	 * Starts the junk flushing thread and the timer that ends it.
	 */
	private void startJunkTimer()
	{
		try
		{
			if (help)
				Log.i(logTag, "Start Junk Timer.........");
			// The flusher thread starts before the timer, so reading begins at once; the timer
			// runs after junkDelay (100 ms).
			junkThread = new JunkFlusher();
			junkThread.start();
			junkTimer = new Timer();
			junkTimerTask = createJunkTimerTask();
			junkTimer.schedule(junkTimerTask, junkDelay);
		}
		catch (Exception e)
		{
			returnCode = FAILURE;
		}
	}
	
	/**
	 * Set the default Line Space in the printer.
	 * 
	 * @param outputStream
	 *            to send the data to the printer
	 * @param inputStream
	 *            to get the response from the printer
	 * @return 0 on success
	 */
	private int defaultLineSpacingCommand(final OutputStream outputStream,
			final InputStream inputStream)
	{
		byte[] b = null;
		b = concatBytes(lineSpacingDefaultBytes, null);		
		String ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 2000);
	}
	
	/**
	 * Set alignment of the text (Left/Right/Center) for the text printed on the page.
	 * 
	 * @param outputStream
	 *            to send the data/command to the printer
	 * @param inputStream
	 *            to receive the response from the printer
	 * @param justificationType
	 *            the type of the justification
	 * @return 0 on success
	 */
	private int justificationCommand(final OutputStream outputStream, final InputStream inputStream,
			final int justificationType)
	{
		if (help)
			Log.e(logTag, "iSetJustification");
		byte[] b = null;
		ByteBuffer bb = null;
		
		byte bData;
		
		bb = new ByteBuffer();
		
		// LEFT, CENTRE and RIGHT map to 0, 1 and 2, which do not follow the order of their
		// constants (-18, -20, -19).
		if (justificationType == JUSTIFY_LEFT)
		{
			bData = 0;
		}
		else if (justificationType == JUSTIFY_CENTRE)
		{
			bData = 1;
		}
		else if (justificationType == JUSTIFY_RIGHT)
		{
			bData = 2;
		}
		else
		{
			return PARAM_ERROR;
		}
		bb.appendByte(bData);
		b = bb.getBuffer();
		b = concatBytes(justifyBytes, b);
		String ss=HexString.bufferToHex(b);
		return sendCommandAndWait(b, 2000);
	}
	
	private void cancelJunkTimer()
	{
		try
		{
			if (help) Log.i(logTag, "Cancel Junk Timer.........");
			// JunkFlusher sleeps with SystemClock.sleep, which does not end on interrupt; the
			// thread stops by seeing junkFlushed set below.
			junkThread.interrupt(); 
			junkThread = null;
			junkTimer.cancel();
			junkTimerTask = null;
			junkTimer = null;
			junkThread = null;
			junkFlushed = true;
		}
		catch (Exception e)
		{
			returnCode = FAILURE;
		}
	}
	
	/**
	 * Reads and drops the junk data waiting in the input stream until the junk timer ends.
	 */
	private void flushJunkData()
	{
		try
		{
			if (help)
				Log.i(logTag, "FlushJunkData");
			junkFlushed = false;
			startJunkTimer();
			// Polls every 20 ms; the loop ends only once another thread sets junkFlushed.
			do
			{
				if (help)
					Log.e(logTag, "Waiting for Junk......!");
				SystemClock.sleep(20);
			}
			while (!junkFlushed);
			cancelJunkTimer();
			cancelJunkTimer();
			if (help)
				Log.i(logTag, "Just a sleep......!");
			SystemClock.sleep(50);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the line space in the printer.
	 * 
	 * @param outputStream
	 *            to send data to the printer
	 * @param inputStream
	 *            to get responses from the printer
	 * @param lineSpaceHeight
	 *            to set the line space height
	 * @return 0 on success
	 */
	private int lineSpacingCommand(final OutputStream outputStream, final InputStream inputStream,
			final int lineSpaceHeight)
	{
		if ((lineSpaceHeight >= 0) && (lineSpaceHeight <= 255))
		{
			byte[] b = null;
			ByteBuffer bb = new ByteBuffer();
			bb.appendByte((byte) (lineSpaceHeight));
			b = bb.getBuffer();
			
			b = concatBytes(lineSpacingBytes, b);
			String ss=HexString.bufferToHex(b);
			return sendCommandAndWait(b, 2000);
		}
		else
		{
			return PARAM_ERROR;
		}
	}
	
	final void cancelCommandTimer()
	{
		try
		{
			commandTimer.cancel();
			commandTimerTask = null;
			commandTimer = null;
			if(help) Log.d(logTag, "<<<<<<<<<<<<<<<<Timer canceled>>>>>>>>>>>>>>>");
		}
		catch (Exception e)
		{
			returnCode = FAILURE;
		}
	}
	
	/**
	 * Verifies whether the device is allowed to carry out the functions
	 * with the selected printer model.
	 * 
	 * @return 0 when allowed, an error code otherwise
	 */
	private synchronized int verifyPrinter()
	{
		// Activation is checked before the model, so an inactive setup reports NOT_ACTIVATED even
		// for a non-ESC model.
		if (!setup.isActivated())
		{
			return NOT_ACTIVATED;
		}
		
		// check whether the printer selected is an ESC printer
		Setup.PrinterModel model = setup.getPrinterModel();
		// Only the three ESC models pass; any other model gives NOT_SUPPORTED before any stream is
		// attached.
		if ((model == Setup.PrinterModel.PRIDE_ESC)
				|| (model == Setup.PrinterModel.LEGEND_ESC) || (model == Setup.PrinterModel.BOTH_GEN_ESC))
		{
			// Streams are handed to setup before device verification, which uses the same streams.
			setup.attachStreams(outputStream, inputStream);
			
			// A DEVICE_LIST device is verified once. After that the checks fall through to the
			// final SUCCESS without contacting the device again.
			if (setup.getActivationState() == Setup.ActivationState.DEVICE_LIST)
			{
				if(!setup.isDeviceVerified())
				{
					int iRet = setup.verifyDevice(null, outputStream, inputStream);
					return iRet == 0 ? SUCCESS : INVALID_DEVICE_ID;
				}
			}
			else if (setup.getActivationState() == Setup.ActivationState.FULL_VERSION)
			{
				return SUCCESS;
			}
			else if (setup.getActivationState() == Setup.ActivationState.DEMO_MODE)
			{
				return SUCCESS;
			}
			else
			{
				return NOT_ACTIVATED;
			}
		}
		else
		{
			return NOT_SUPPORTED;
		}
		
		return SUCCESS;
	}
	
	/**
	 * Delays the program after the printer reports an error.
	 */
	private void delayAfterError()
	{	
		if (help)
			Log.d(logTag, "<<<<<<<<< Doing Delay >>>>>>>>>>");
		try
		{
			// Blocks for 3 s; it is called once for each error status byte mapped by statusToCode.
			SystemClock.sleep(2000 + 1000);
		}
		catch (Exception e)
		{
			return;
		}
		if (help)
			Log.d(logTag, "<<<<<<<<< Done Delay >>>>>>>>>>>>");
	}
	
	/**
	 * Find the maximum of 3 values.
	 * 
	 * @param iRed
	 * @param iGreen
	 * @param iBlue
	 */
	int maxOfThree(int iRed, int iGreen, int iBlue)
	{
		if (iRed > iGreen)
		{
			if (iRed > iBlue)
			{
				return iRed;
			}
			else
			{
				return iBlue;
			}
		}
		else
		{
			if (iGreen > iBlue)
			{
				return iGreen;
			}
			else
			{
				return iBlue;
			}
		}
	}
	
	/**
	 * Find the minimum of 3 values.
	 * 
	 * @param iRed
	 * @param iGreen
	 * @param iBlue
	 */
	int minOfThree(int iRed, int iGreen, int iBlue)
	{
		if (iRed < iGreen)
		{
			if (iRed < iBlue)
			{
				return iRed;
			}
			else
			{
				return iBlue;
			}
		}
		else
		{
			if (iGreen < iBlue)
			{
				return iGreen;
			}
			else
			{
				return iBlue;
			}
		}
	}
	
	/**
	 * Find the mean of the maximum and the minimum of 3 values.
	 * 
	 * @param iRed
	 * @param iGreen
	 * @param iBlue
	 */
	int midpointOfThree(int iRed, int iGreen, int iBlue)
	{
		// This is the midpoint of the largest and smallest value, not the middle one; for example,
		// (10, 40, 200) gives 105.
		return (maxOfThree(iRed, iGreen, iBlue) + minOfThree(iRed, iGreen, iBlue)) / 2;
	}
	
	/**
	 * Prints the barcode of the specified data.
	 * 
	 * @param switchType
	 *            The type of BarCode
	 * @param Data
	 *            for the BarCode
	 * @return iRet of the function
	 */
	public int iBarcodePrint(int switchType, byte[] Data)
	{
		int iRet = FAILURE;
		// Every public call follows the same order: usage check (DEMO_VERSION when not allowed),
		// stream refresh if setup reports a change, verifyPrinter, then the command.
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = barcodeCommand(outputStream, inputStream, switchType, Data);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Prints the BMP file from the resources stored in the apk.
	 * 
	 * @param context
	 *            context of the application/calling class
	 * @param id
	 *            of the resource to be printed
	 * @return iRet of the function
	 */
	public int iBmpPrint(Context context, int id)
	{
		int iRet = FAILURE;
		InputStream fis;
		
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				try{
					if(help) Log.d(logTag, "Extracting the resourse");
					fis=context.getResources().openRawResource(id);
					if(help) Log.d(logTag, "Resourse extracted");
				}catch (Exception e) {
					if(help) Log.d(logTag, "Resource not found");
					return BMP_FILE_ERROR;
				}

				Setup.PrinterModel model = setup.getPrinterModel();
				// Bitmaps are refused on PRIDE_ESC; the other two ESC models both use the 576-dot
				// stream path without dithering.
				if(model == Setup.PrinterModel.PRIDE_ESC){
					try { fis.close(); } catch (Exception e) { }
					 return NOT_SUPPORTED;
				}else if(model == Setup.PrinterModel.LEGEND_ESC){
					iRet =  bmpStreamCommand(outputStream, fis,false);
				}else if(model == Setup.PrinterModel.BOTH_GEN_ESC){
					iRet =  bmpStreamCommand(outputStream, fis,false);
				}else{
					return NOT_SUPPORTED;
				}	
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Prints the BMP file passed.
	 * 
	 * @param filer
	 *            to be printed
	 * @return iRet of the function
	 */
	public int iBmpPrint(File filer)
	{
		int iRet = FAILURE;
		FileInputStream fis=null;
		
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				try{
					fis=new FileInputStream(filer);
				}catch (Exception e) {
					e.printStackTrace();
					return BMP_FILE_ERROR;
				}

				Setup.PrinterModel model = setup.getPrinterModel();
				if(model == Setup.PrinterModel.PRIDE_ESC){
					try { fis.close(); } catch (Exception e) { }
					 return NOT_SUPPORTED;
				}else if(model == Setup.PrinterModel.LEGEND_ESC){
					iRet =  bmpStreamCommand(outputStream, fis,false);
				}else if(model == Setup.PrinterModel.BOTH_GEN_ESC){
					iRet =  bmpStreamCommand(outputStream, fis,false);
				}else{
					return NOT_SUPPORTED;
				}	
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Prints the BMP image read from the passed stream.
	 * 
	 * @param filer
	 *            stream of the image to be printed
	 * @return iRet of the function
	 */
	public int iBmpPrint(InputStream filer)
	{
		int iRet = FAILURE;
		
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				Setup.PrinterModel model = setup.getPrinterModel();
				if(model == Setup.PrinterModel.PRIDE_ESC){
					 return NOT_SUPPORTED;
				}else if(model == Setup.PrinterModel.LEGEND_ESC){
					iRet =  bmpStreamCommand(outputStream, filer,false);
				}else if(model == Setup.PrinterModel.BOTH_GEN_ESC){
					iRet =  bmpStreamCommand(outputStream, filer,false);
				}else{
					return NOT_SUPPORTED;
				}	
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
		
	/**
	 * Sets or resets a text style of the printer.
	 * 
	 * @param font
	 *            the style constant.
	 * @param fontVal
	 *            <code>true</code> to set the style, <code>false</code> to reset it
	 * @return iRet of the function
	 */
	public int iChangeFontStyle(int font, boolean fontVal)
	{
		int iRet = FAILURE;

		if(setup.isUsageAllowed()){
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				if ((inputStream != null) && (outputStream != null))
				{
					iRet = fontStyleCommand(outputStream, inputStream, font, fontVal);
				}
				else
				{
					return FAILURE;
				}
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Clear the Buffer in the Page Mode.
	 * 
	 * @return iRet of the function
	 */
	public int iClearBuffer_PM()
	{
		if(help)
			Log.d(logTag, "iClearBuffer_PM");
		int iRet = FAILURE;
		if(setup.isUsageAllowed()){
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = clearBufferCommand(outputStream, inputStream);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Diagnosis of the printer.
	 * 
	 * @return iRet of the function
	 */
	public int iDiagnose()
	{
		int iRet = FAILURE;
		// Unlike most public methods, this runs without the isUsageAllowed check.
		if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
		{
			reinitStreams();
		}
		iRet = verifyPrinter();
		if (iRet == SUCCESS)
		{
			iRet = diagnoseCommand(outputStream, inputStream);
		}
		return iRet;
	}
	
	/**
	 * Returns the last return code.
	 * 
	 * @return the value to be returned
	 */
	public int iGetReturnCode()
	{
		return returnCode;
	}
	
	/**
	 * Prints the BMP file from the resources stored in the apk in Grayscale.
	 * 
	 * @param context
	 *            context of the application/calling class
	 * @param id
	 *            of the resource to be printed
	 * @return iRet of the function
	 */
	public int iGrayscalePrint(Context context, int id)
	{
		int iRet = FAILURE;
		InputStream fis;
		
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				try{
					if(help) Log.d(logTag, "Extracting the resourse");
					fis=context.getResources().openRawResource(id);
					if(help) Log.d(logTag, "Resourse extracted");
				}catch (Exception e) {
					if(help) Log.d(logTag, "Resource not found");
					return BMP_FILE_ERROR;
				}

				Setup.PrinterModel model = setup.getPrinterModel();
				if(model == Setup.PrinterModel.PRIDE_ESC){
					try { fis.close(); } catch (Exception e) { }
					 return NOT_SUPPORTED;
				}else if(model == Setup.PrinterModel.LEGEND_ESC){
					// The same model rules as iBmpPrint apply, with dithered grayscale output.
					iRet =  bmpStreamCommand(outputStream, fis,true);
				}else if(model == Setup.PrinterModel.BOTH_GEN_ESC){
					iRet =  bmpStreamCommand(outputStream, fis,true);
				}else{
					return NOT_SUPPORTED;
				}	
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Prints the BMP file passed in Grayscale.
	 * 
	 * @param filer
	 *            to be printed
	 * @return iRet of the function
	 */
	public int iGrayscalePrint(File filer)
	{
		int iRet = FAILURE;
		FileInputStream fis=null;
		
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				try{
					fis=new FileInputStream(filer);
				}catch (Exception e) {
					e.printStackTrace();
					return BMP_FILE_ERROR;
				}

				Setup.PrinterModel model = setup.getPrinterModel();
				if(model == Setup.PrinterModel.PRIDE_ESC){
					try { fis.close(); } catch (Exception e) { }
					 return NOT_SUPPORTED;
				}else if(model == Setup.PrinterModel.LEGEND_ESC){
					iRet =  bmpStreamCommand(outputStream, fis,true);
				}else if(model == Setup.PrinterModel.BOTH_GEN_ESC){
					iRet =  bmpStreamCommand(outputStream, fis,true);
				}else{
					return NOT_SUPPORTED;
				}	
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Prints the BMP image read from the passed stream in Grayscale.
	 * 
	 * @param filer
	 *            stream of the image to be printed
	 * @return iRet of the function
	 */
	public int iGrayscalePrint(InputStream filer)
	{
		int iRet = FAILURE;
		
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				Setup.PrinterModel model = setup.getPrinterModel();
				if(model == Setup.PrinterModel.PRIDE_ESC){
					 return NOT_SUPPORTED;
				}else if(model == Setup.PrinterModel.LEGEND_ESC){
					iRet =  bmpStreamCommand(outputStream, filer,true);
				}else if(model == Setup.PrinterModel.BOTH_GEN_ESC){
					iRet =  bmpStreamCommand(outputStream, filer,true);
				}else{
					return NOT_SUPPORTED;
				}	
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Switches the panel on /off.
	 * 
	 * @param boolVal
	 *            to switch the panel on/off
	 * @return iRet of the function
	 */
	public int iPanelSwitch(boolean boolVal)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = panelSwitchCommand(outputStream, inputStream, boolVal);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Feeds the printer by the specified amount.
	 * 
	 * @param iFeedType
	 *            FEED_IN_MILLIMETER or FEED_IN_LINES
	 * @param feedLen
	 *            the amount to feed (0 to 255)
	 * @return iRet of the function
	 */
	public int iPaperFeed(int iFeedType, int feedLen)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = paperFeedCommand(outputStream, inputStream, iFeedType, feedLen);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Resets the printer.
	 * 
	 * @return iRet of the function
	 */
	public int iReset()
	{
		if(help) Log.d(logTag, "iReset");
		int iRet = FAILURE;
		if(setup.isUsageAllowed()){
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = resetCommand(outputStream, inputStream);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Sets the height of the barcode.
	 * 
	 * @return iRet of the function
	 */
	public int iSetBarcodeHeight(int barcodeHeight)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed()){
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = heatingCommand(outputStream, inputStream, barcodeHeight);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Set the default Line space.
	 * 
	 * @return iRet of the function
	 */
	public int iSetDefaultLineSpacing()
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				if ((inputStream != null) && (outputStream != null))
				{
					iRet = defaultLineSpacingCommand(outputStream, inputStream);
				}
				else
				{
					return FAILURE;
				}
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Set the EAN Barcode HRI Position of the printer.
	 * 
	 * @return iRet of the function
	 */
	public int iSetEANBarcodeHRIPosition(int type)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = hriPositionCommand(outputStream, inputStream, type);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Set the font properties of the printer.
	 * 
	 * @return iRet of the function
	 */
	public int iSetFontProperties(int property)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = fontPropertiesCommand(outputStream, inputStream, property);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Set the justification properties of the printer.
	 * Use the constants as Left, Right and Centre.
	 * 
	 * @return iRet of the function
	 */
	public int iSetJustification(int printPos)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = justificationCommand(outputStream, inputStream, printPos);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Set the Linespacing properties of the printer.
	 * 
	 * @return iRet of the function
	 */
	public int iSetLineSpacing(int yValue)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = lineSpacingCommand(outputStream, inputStream, yValue);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Set the mode of the printer. <br>
	 * Use the PageMode or Standard Mode
	 * 
	 * @return iRet of the function
	 */
	public int iSetMode(int Mode)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = pageModeCommand(outputStream, inputStream, Mode);
			}
		}else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Prints the data present in the buffer.
	 * 
	 * @return iRet of the function
	 */
	public int iStartPrinting_PM()
	{
		if(help) Log.d(logTag, "iStartPrinting_PM");
		
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = formFeedCommand(outputStream, inputStream);
			}
		}
		else{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Prints a Test page from the printer.
	 * 
	 * @return iRet of the function
	 */
	public int iTestPrint()
	{
		int iRet = FAILURE;
		// Runs without the isUsageAllowed check, like iDiagnose.
		if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
		{
			reinitStreams();
		}
		iRet = verifyPrinter();
		if (iRet == SUCCESS)
		{
			iRet = testPageCommand(outputStream, inputStream);
		}
		return iRet;
	}
	
	/**
	 * Prints the string passed to it.
	 * 
	 * @return iRet of the function
	 */
	public int iTextPrint(String dataString)
	{
		int iRet=FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				iRet = textCommand(outputStream, inputStream, dataString);
			}
		}
		else
		{
			iRet = DEMO_VERSION;
		}
		return iRet;
	}
	
	/**
	 * Read information from the printer according to the passed code.
	 * Use the predefined constants for this operation.
	 * The result code is available through iGetReturnCode.
	 * 
	 * @param iInfoCode
	 * 			to specify which type of information is requested.
	 * @return String value
	 */
	public String sGetDeviceInfo(int iInfoCode)
	{
		String ret=null;
		
		if (setup.isUsageAllowed())
		{
			int iRet;
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet != SUCCESS)
			{
				returnCode = iRet;
				return null;
			}
			try
			{
				// Results and errors are reported through returnCode; the method returns null when
				// the device is not verified or usage is not allowed.
				return readDeviceInfo(outputStream, inputStream, iInfoCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				returnCode = FAILURE;
				return ret;
			}
		}
		else
		{
			returnCode=DEMO_VERSION;
			return ret;
		}
	}
	
	/**
	 * Adds a line of text to the page mode buffer.
	 * The result code is available through iGetReturnCode.
	 */
	public void vAddDataToPageMode(String line)
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				if ((inputStream != null) && (outputStream != null))
				{
					// addPageModeText stores its result in returnCode; iRet is not reported.
					iRet = addPageModeText(outputStream, inputStream, line);
				}
				else
				{
					returnCode =FAILURE;
				}
			}
			else
			{
				returnCode=iRet;
			}
		}else{
			returnCode=DEMO_VERSION;
		}
	}
	
	/**
	 * Perform a horizontal tabulation in the printer.
	 * The result code is available through iGetReturnCode.
	 */
	public void vHorizontalTab()
	{
		int iRet = FAILURE;
		if(setup.isUsageAllowed())
		{
			if(setup.isStreamCheckEnabled() && setup.hasStreamsChanged())
			{
				reinitStreams();
			}
			iRet = verifyPrinter();
			if (iRet == SUCCESS)
			{
				horizontalTabCommand(outputStream, inputStream);
			}
			else
			{
				returnCode=iRet;
			}
		}else{
			returnCode=DEMO_VERSION;
		}
	}
	
	private void horizontalTabCommand(final OutputStream outputStream , final InputStream inputStream)
	{
		byte[] b;
		b = concatBytes(tabBytes, null);
		String ss = HexString.bufferToHex(b);
		// This method returns nothing, so the status is available only through iGetReturnCode.
		returnCode = sendCommandAndWait(b, 2000);
	}
	
	/**
	 * Creates the TimerTask that flags a response timeout.
	 * 
	 * @return TimerTask
	 */
	private TimerTask createTimeoutTask()
	{
		return new CommandTimeoutTask(this);
	}
	
	class JunkFlusher extends Thread
	{
		private JunkFlusher()
		{
		}
		
		@Override
		public void run()
		{
			try
			{
				if (help)
					Log.e(logTag, "Checking the JUNK availability.......!");
				while (true)
				{
					int iAvilabelBytes = 0;
					do
					{
						if (help)
							Log.i(logTag, "Check availability : " + iAvilabelBytes);
						
						// available() and read() lock the input stream so the check and the read
						// act on the same bytes.
						synchronized (inputStream)
						{
							iAvilabelBytes = inputStream.available();
						}
						
						if (help)
							Log.i(logTag, "Current JUNK availabile : " + iAvilabelBytes);
						SystemClock.sleep(10);
					}
					while ((iAvilabelBytes == 0) && (!junkFlushed));
					SystemClock.sleep(25);
					if (help)
						Log.i(logTag, "toWaitForJunkAvailability: " + (junkFlushed));
					if(junkFlushed)
					{
						if (help) Log.i(logTag, "Just another try to kill the thread..!");
						break;
					}
					if (iAvilabelBytes > 0 && !junkFlushed)
					{
						int iReslen2 = 0;
						byte[] dataBuffer = new byte[iAvilabelBytes];
						synchronized (inputStream)
						{
							// Bytes read here are dropped; only their count is logged.
							iReslen2 = inputStream.read(dataBuffer);
						}
						if (help)
							Log.i(logTag, "Something Junk is Available.......: " + iAvilabelBytes + ", and read: "
									+ iReslen2);
					}
					SystemClock.sleep(20);
				}
			}
			catch (Exception e)
			{	
				if (help)
					Log.e(logTag, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				// Any exception, including one from a closed stream, also ends the flushing wait
				// in flushJunkData.
				junkFlushed = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

}
