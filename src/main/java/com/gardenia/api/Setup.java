package com.gardenia.api;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the library's activation, read from a licence, and the streams of the connected printer.
 * <p>
 * A licence is plain text. Its first line names the activation state and the printer model by
 * their enum names; for DEVICE_LIST each further line is the serial number of a printer it
 * covers. Printer_GEN and Printer_ESC ask this class before every command.
 * </p>
 */
public class Setup
{
	/** The logging switch the printers copy when they load. */
	public static boolean help = false;

	public enum PrinterModel
	{
		PRIDE_GEN, LEGEND_GEN, PRIDE_ESC, LEGEND_ESC, BOTH_GEN_ESC
	}

	public enum ActivationState
	{
		FULL_VERSION, DEMO_MODE, DEVICE_LIST
	}

	/** The GEN serial number query, answered as three bytes and then "name:serial". */
	private static final byte[] GEN_SERIAL_QUERY = { (byte) 0x8A, (byte) 0xCD, (byte) 0x99, 0x04 };

	/** The ESC serial number request, answered with the serial number. */
	private static final byte[] ESC_SERIAL_QUERY = { 0x1d, 0x49, 0x01 };

	private static final long REPLY_TIMEOUT = 3000;

	/** What the accepted licence said; null while the library is not activated. */
	ActivationState activationState;
	PrinterModel printerModel;
	List<String> deviceIds = new ArrayList<String>();

	private String connectedDeviceId;
	private OutputStream outputStream;
	private InputStream inputStream;
	private boolean streamsChanged;

	public Setup()
	{
	}

	/**
	 * Reads the licence from a raw resource. Only a licence of the form above activates the
	 * library.
	 *
	 * @return true when the library is activated
	 */
	public boolean blActivateLibrary(Context context, int resId)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(resId), "UTF-8"));
			String[] first = String.valueOf(reader.readLine()).trim().split("[\\s,]+");
			if (first.length != 2)
			{
				return false;
			}
			ActivationState state = ActivationState.valueOf(first[0]);
			PrinterModel model = PrinterModel.valueOf(first[1]);
			List<String> ids = new ArrayList<String>();
			for (String line; (line = reader.readLine()) != null;)
			{
				if (state == ActivationState.DEVICE_LIST && line.trim().length() > 0)
				{
					ids.add(line.trim());
				}
			}
			reader.close();
			activationState = state;
			printerModel = model;
			deviceIds = ids;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isActivated()
	{
		return activationState != null;
	}

	public ActivationState getActivationState()
	{
		return activationState;
	}

	public PrinterModel getPrinterModel()
	{
		return printerModel;
	}

	/** False in demo mode: the printing calls then answer DEMO_VERSION. */
	public boolean isPrintAllowed()
	{
		return activationState != ActivationState.DEMO_MODE;
	}

	public boolean isUsageAllowed()
	{
		return isPrintAllowed();
	}

	/** Hands over the streams of the connected printer. */
	public void attachStreams(OutputStream out, InputStream in)
	{
		if (out != outputStream || in != inputStream)
		{
			streamsChanged = true;
		}
		outputStream = out;
		inputStream = in;
	}

	/** Hands over the streams and reads the serial number of the connected GEN printer. */
	public void readDeviceInfo(OutputStream out, InputStream in)
	{
		attachStreams(out, in);
		connectedDeviceId = genSerial(query(out, in, GEN_SERIAL_QUERY));
	}

	public boolean isConnected()
	{
		return outputStream != null && inputStream != null;
	}

	public boolean isStreamCheckEnabled()
	{
		return isConnected();
	}

	public boolean isStreamsChanged()
	{
		return streamsChanged;
	}

	public boolean hasStreamsChanged()
	{
		return isStreamsChanged();
	}

	public void setStreamsChanged(boolean changed)
	{
		streamsChanged = changed;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	/** Whether the connected printer's serial number is on the licence's list. */
	public boolean isDeviceIdPresent()
	{
		return connectedDeviceId != null && deviceIds.contains(connectedDeviceId);
	}

	public boolean isDeviceVerified()
	{
		return isDeviceIdPresent();
	}

	/**
	 * Checks a GEN printer's serial number against the licence's list, reading it from the
	 * printer when none is given.
	 *
	 * @return 0 when it is on the list, a negative code otherwise
	 */
	public int verifyDeviceId(String deviceId, OutputStream out, InputStream in)
	{
		connectedDeviceId = (deviceId != null) ? deviceId : genSerial(query(out, in, GEN_SERIAL_QUERY));
		return isDeviceIdPresent() ? 0 : Printer_GEN.INVALID_DEVICE_ID;
	}

	/** The same check for an ESC printer. */
	public int verifyDevice(String deviceId, OutputStream out, InputStream in)
	{
		if (deviceId == null)
		{
			byte[] reply = query(out, in, ESC_SERIAL_QUERY);
			deviceId = (reply == null) ? "" : new String(reply).trim();
		}
		return verifyDeviceId(deviceId, out, in);
	}

	/** The text after the first ':' past the reply's three leading bytes, as Printer_GEN reads it. */
	private static String genSerial(byte[] reply)
	{
		if (reply == null || reply.length < 3)
		{
			return "";
		}
		String text = new String(reply, 3, reply.length - 3);
		return text.substring(text.indexOf(':') + 1).trim();
	}

	/** Sends a query and returns the whole reply, or null when none comes in time. */
	private static byte[] query(OutputStream out, InputStream in, byte[] command)
	{
		try
		{
			in.skip(in.available());
			out.write(command);
			out.flush();
			long end = SystemClock.uptimeMillis() + REPLY_TIMEOUT;
			while (in.available() <= 0)
			{
				if (SystemClock.uptimeMillis() > end)
				{
					return null;
				}
				SystemClock.sleep(20);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while (in.available() > 0)
			{
				byte[] b = new byte[in.available()];
				reply.write(b, 0, in.read(b));
				SystemClock.sleep(50);
			}
			return reply.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
