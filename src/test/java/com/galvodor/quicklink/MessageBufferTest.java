package com.galvodor.quicklink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The message inside a frame: a header of three longs, then 8-byte words.
 */
public class MessageBufferTest {

	@Test
	public void stringsArePaddedToWholeWordsAndReadBack() {
		// The arguments are the stored count and the word count, here 1 + 2 + 1 = 4.
		MessageBuffer out = new MessageBuffer(65538L, 1 + MessageBuffer.paddedWords("abcdefgh") + 1);
		out.putLong(5);
		out.putString("abcdefgh");
		out.putLong(6);
		// Eight characters and their terminator take two words.
		assertEquals(2, MessageBuffer.paddedWords("abcdefgh"));
		// A 24-byte header of three longs plus 4 words of 8 bytes gives 56 bytes.
		assertEquals(24 + 4 * 8, out.toByteArray().length);

		MessageBuffer in = new MessageBuffer(ByteBuffer.wrap(out.toByteArray()));
		assertEquals(65538L, in.getStoredCount());
		assertEquals(5, in.getLong());
		assertEquals("abcdefgh", in.getString());
		assertEquals(6, in.getLong());
	}

	@Test
	public void slicesAndByteReadsStartAtTheirWordOffset() {
		// Three words: one for the long, and two for the nine bytes padded out to a whole word.
		MessageBuffer out = new MessageBuffer(1L, 3);
		out.putLong(2);
		out.putBytes(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });

		MessageBuffer in = new MessageBuffer(ByteBuffer.wrap(out.toByteArray()));
		// The slice starts at word 1, where the bytes were put, and spans 9 bytes.
		ByteBuffer slice = in.sliceBuffer(1, 9);
		assertEquals(9, slice.limit());
		assertEquals(1, slice.get(0));
		assertEquals(9, slice.get(8));
		// Slicing leaves the cursor where it was.
		assertEquals(2, in.getLong());
		assertArrayEquals(new byte[] { 1, 2, 3 }, in.getBytes(3));
	}
}
