/*
 * Converts bytes to uppercase hex text, two digits per byte, and back.
 */
package com.gardenia.api;

/**
 * Converts between bytes and plain hex text: two digits a byte, nothing between them.
 */
public class HexString
{
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String bufferToHex(byte[] buffer)
	{
		return bufferToHex(buffer, 0, buffer.length);
	}

	public static String bufferToHex(byte[] buffer, int offset, int length)
	{
		StringBuilder hex = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++)
		{
			// The mask after the shift drops sign extension, so (byte) 0xA5 gives "A5" rather than
			// a negative index.
			hex.append(DIGITS[(buffer[i] >> 4) & 0x0F]).append(DIGITS[buffer[i] & 0x0F]);
		}
		return hex.toString();
	}

	public static byte[] hexToBuffer(String hex)
	{
		// An odd trailing digit is ignored, and a non-hex pair makes parseInt throw.
		byte[] buffer = new byte[hex.length() / 2];
		for (int i = 0; i < buffer.length; i++)
		{
			buffer[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return buffer;
	}

	public static String stringToHex(String text)
	{
		// Uses the platform default charset.
		return bufferToHex(text.getBytes());
	}
}
