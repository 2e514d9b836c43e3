/*
 * Reads and writes messages made of a 24-byte header followed by 8-byte little-endian words; the
 * header holds zero, a stored count and the payload size in bytes at offsets 0, 8 and 16.
 * Sequential get and put calls move the buffer position, which starts at 24, while the At methods
 * take a word offset from the payload start and leave the position alone. Strings are ASCII with a
 * zero terminator and, like byte arrays, are padded to whole words.
 */
package com.galvodor.quicklink;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

class MessageBuffer {
	
	private ByteBuffer buffer;
	
	/**
	 * For words 3 this allocates 48 bytes and stores 24 as the payload size.
	 */
	public MessageBuffer(long count, long words) {
		if (count < 0 || words < 0)
			throw new IllegalArgumentException();
		buffer = ByteBuffer.allocate((int)(24L + words * 8));
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(0, 0);
		buffer.putLong(8, count);
		buffer.putLong(16, words * 8);
		((Buffer)buffer).position(24);
	}
	
	public MessageBuffer(ByteBuffer buffer) {
		if (buffer == null)
			throw new IllegalArgumentException();
		// slice() starts offsets at the wrapped buffer's position and returns big-endian order, so
		// the order is set after slicing.
		this.buffer = buffer.slice();
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		if (this.buffer.capacity() < 24)
			throw new IllegalArgumentException();
		((Buffer)this.buffer).position(24);
	}
	
	/**
	 * Rounds a byte count up to words: 13 becomes 16 and gives 2, while 0 gives 0.
	 */
	static public int paddedWords(int bytes) {
		while (bytes % 8 != 0)
			++bytes;
		return bytes / 8;
	}
	
	/**
	 * The extra byte is the terminator: a 7-character string needs 8 bytes, one word, while 8
	 * characters need two.
	 */
	static public int paddedWords(String s) {
		return paddedWords(s.length() + 1);
	}
	
	static public int paddedBytes(int bytes) {
		return paddedWords(bytes) * 8;
	}
	
	static public int paddedBytes(String s) {
		return paddedBytes(s.length() + 1);
	}

	public long getStoredCount() {
		return buffer.getLong(8);
	}
	
	/**
	 * The slice shares storage with this message, starts at the given word of the payload and has
	 * bufferLength as its limit; the read position is restored afterwards.
	 */
	public ByteBuffer sliceBuffer(int dataElementOffset, int bufferLength) {
		if (dataElementOffset < 0)
			throw new IllegalArgumentException("dataElementOffset: "+dataElementOffset);
		int save = buffer.position();
		((Buffer)buffer).position(24 + dataElementOffset * 8);
		ByteBuffer s = buffer.slice();
		((Buffer)s).limit(bufferLength);
		((Buffer)buffer).position(save);
		return s;
	}
	
	/**
	 * Writes the bytes, a zero and zero padding, and returns the words used: "hi" fills 3 bytes,
	 * padded to 8, so 1 is returned.
	 */
	public int putStringAt(int dataElementOffset, String s) {
		if (dataElementOffset < 0)
			throw new IllegalArgumentException();
		try {
			int bp = 24 + 8 * dataElementOffset;
			byte[] arr = s.getBytes("US-ASCII");
			int i = 0;
			while (i < arr.length) {
				buffer.put(bp + i, arr[i]);
				++i;
			}
			buffer.put(bp + i, (byte)0);
			++i;
			while (i % 8 != 0) {
				buffer.put(bp + i, (byte)0);
				++i;
			}
			return i / 8;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Builds the string one byte at a time until a zero byte; with no terminator before the end,
	 * get throws.
	 */
	public String getStringAt(int dataElementOffset) {
		if (dataElementOffset < 0)
			throw new IllegalArgumentException();
		int bp = 24 + 8 * dataElementOffset;
		int i = bp;
		String s = new String();
		byte b = buffer.get(i++);
		while (b != 0) {
			s += (char)b;
			b = buffer.get(i++);
		}
		return s;
	}
	
	public long getLong() {
		return buffer.getLong();
	}
		
	public void putLong(long word) {
		buffer.putLong(word);
	}
	
	public int getInt() {
		return buffer.getInt();
	}
	
	public double getDouble() {
		return buffer.getDouble();
	}
	
	public void putDouble(double word) {
		buffer.putDouble(word);
	}
	
	public char getChar() {
		return buffer.getChar();
	}
	
	/**
	 * Unlike putStringAt there is no terminator, so a 16-byte array returns 2 words and an empty
	 * one writes nothing and returns 0.
	 */
	public int putBytesAt(int dataElementOffset, byte[] bytes) {
		if (dataElementOffset < 0)
			throw new IllegalArgumentException();
		int bp = 24 + 8 * dataElementOffset;
		int i = 0;
		while (i < bytes.length) {
			buffer.put(bp + i, bytes[i]);
			++i;
		}
		while (i % 8 != 0) {
			buffer.put(bp + i, (byte)0);
			++i;
		}
		return i / 8;
	}
	
	public void putString(String s) {
		int dataElementOffset = (buffer.position() - 24) / 8;
		int len = putStringAt(dataElementOffset, s);
		((Buffer)buffer).position(buffer.position() + len * 8);
	}
	
	public void putBytes(byte[] bytes) {
		int dataElementOffset = (buffer.position() - 24) / 8;
		int len = putBytesAt(dataElementOffset, bytes);
		((Buffer)buffer).position(buffer.position() + len * 8);
	}
	
	public byte[] copyBytes(int dataElementOffset, int byteCount) {
		if (dataElementOffset < 0)
			throw new IllegalArgumentException();
		int bp = 24 + 8 * dataElementOffset;
		// Copies straight from the backing array, adding arrayOffset because a slice may start
		// inside it; the position does not move.
		int from = bp + buffer.arrayOffset();
		int to   = bp + buffer.arrayOffset() + byteCount;
		return Arrays.copyOfRange(buffer.array(), from, to);
	}
	
	public String getString() {
		int dataElementOffset = (buffer.position() - 24) / 8;
		String s = getStringAt(dataElementOffset);
		// Skips the characters plus terminator rounded up to words: "abc" advances 8 bytes.
		int len = paddedBytes(s.length() + 1);
		int where = buffer.position();
		((Buffer)buffer).position(where + len);
		return s;
	}
	
	public byte[] getBytes(int byteCount) {
		int dataElementOffset = (buffer.position() - 24) / 8;
		byte[] bytes = copyBytes(dataElementOffset, byteCount);
		int len = paddedBytes(byteCount);
		int where = buffer.position();
		((Buffer)buffer).position(where + len);
		return bytes;
	}
	
	/**
	 * Returns the whole backing array itself, header included, without copying.
	 */
	public byte[] toByteArray() {
		return buffer.array();
	}
	
	public String readChars(int count) {
		if (buffer.position() + count > buffer.capacity())
			throw new IllegalArgumentException();
		String s = new String();
		int i = 0;
		while (i < count) {
			byte b = buffer.get();
			s += (char)b;
			++i;
		}
		return s;
	}
	
	public void skip(int count) {
		((Buffer)buffer).position(buffer.position() + count);
	}
}
