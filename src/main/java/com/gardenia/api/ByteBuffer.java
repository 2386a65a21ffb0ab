package com.gardenia.api;

import java.util.Arrays;

/**
 * A byte array that grows as bytes are appended.
 */
class ByteBuffer
{
	private byte[] buffer = new byte[64];
	private int size;

	void appendByte(byte b)
	{
		ensureCapacity(size + 1);
		buffer[size++] = b;
	}

	/** Appends nothing for null. */
	void appendBytes(byte[] bytes)
	{
		if (bytes != null)
		{
			appendBytes(bytes, bytes.length);
		}
	}

	/** Appends the first count bytes. */
	void appendBytes(byte[] bytes, int count)
	{
		ensureCapacity(size + count);
		System.arraycopy(bytes, 0, buffer, size, count);
		size += count;
	}

	/** The bytes appended so far. */
	byte[] getBuffer()
	{
		return Arrays.copyOf(buffer, size);
	}

	private void ensureCapacity(int capacity)
	{
		if (capacity > buffer.length)
		{
			buffer = Arrays.copyOf(buffer, Math.max(capacity, buffer.length * 2));
		}
	}
}
