/*
 * Checks FrameCodec by encoding frames and feeding them to a fresh codec through append and
 * tryParse. A whole frame parses to its command and data, a partial one waits, a bad checksum or
 * trailer is skipped, and junk before a header is passed over. tryParse returns 1 when it has
 * parsed a frame and 0 otherwise. getCommand, getDataLen and extractData then read the frame just
 * parsed.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The USB frame: 'E','Y', command, data length, a second value, checksum, data, 'Y','E'.
 */
public class FrameCodecTest {
	private static final byte[] DATA = { 10, 20, 30, 40, 50 };

	@Test
	public void encodedFrameParsesBackToItsCommandAndData() {
		byte[] frame = new FrameCodec().encode(DATA, DATA.length, 0x0102, 7);
		// Framing adds eighteen bytes around the data, so five data bytes give a 23-byte frame.
		assertEquals(18 + DATA.length, frame.length);
		// The checksum is the sum of bytes 0-11, little-endian.
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += frame[i] & 0xff;
		// The sum is compared with bytes 12 and 13, read low byte first.
		assertEquals(sum, (frame[12] & 0xff) | (frame[13] & 0xff) << 8);

		FrameCodec codec = new FrameCodec();
		codec.append(frame, frame.length);
		assertEquals(1, codec.tryParse());
		assertEquals(0x0102, codec.getCommand());
		assertEquals(DATA.length, codec.getDataLen());
		assertArrayEquals(DATA, codec.extractData());
	}

	@Test
	public void frameIsCompleteOnlyWithAllItsBytes() {
		byte[] frame = new FrameCodec().encode(DATA, DATA.length, 2, 0);
		FrameCodec codec = new FrameCodec();
		// With all but the last byte, tryParse reports 0 and must keep the bytes, because adding
		// the last one afterwards completes the frame.
		codec.append(frame, frame.length - 1);
		assertEquals(0, codec.tryParse());
		codec.append(new byte[] { frame[frame.length - 1] }, 1);
		assertEquals(1, codec.tryParse());
		assertArrayEquals(DATA, codec.extractData());
	}

	@Test
	public void checksumMismatchDropsAByteAndTheNextFrameStillParses() {
		byte[] bad = new FrameCodec().encode(DATA, DATA.length, 2, 0);
		// Bumping the stored checksum makes it disagree with the sum of bytes 0-11. Since each
		// mismatch drops only one byte, the loop calls tryParse up to once per byte of the bad
		// frame until the good frame behind it parses.
		bad[12]++;
		byte[] good = new FrameCodec().encode(new byte[] { 9 }, 1, 3, 0);
		FrameCodec codec = new FrameCodec();
		codec.append(bad, bad.length);
		codec.append(good, good.length);
		int parsed = 0;
		for (int i = 0; i < bad.length && parsed != 1; i++)
			parsed = codec.tryParse();
		assertEquals(1, parsed);
		assertEquals(3, codec.getCommand());
		assertArrayEquals(new byte[] { 9 }, codec.extractData());
	}

	@Test
	public void badTrailerDiscardsTheFrame() {
		byte[] frame = new FrameCodec().encode(DATA, DATA.length, 2, 0);
		// The final 'E' is overwritten; tryParse gives 0 and, as checked next, empties the buffer.
		frame[frame.length - 1] = 'X';
		FrameCodec codec = new FrameCodec();
		codec.append(frame, frame.length);
		assertEquals(0, codec.tryParse());
		// The buffer was emptied: a good frame after it parses on its own.
		byte[] good = new FrameCodec().encode(DATA, DATA.length, 2, 0);
		codec.append(good, good.length);
		assertEquals(1, codec.tryParse());
		assertArrayEquals(DATA, Arrays.copyOf(codec.extractData(), DATA.length));
	}

	@Test
	public void aHeaderAfterJunkWaitsForItsRemainingBytes() {
		byte[] frame = new FrameCodec().encode(DATA, DATA.length, 2, 0);
		FrameCodec codec = new FrameCodec();
		// Twenty zero bytes of junk come first, then only the two header bytes. The codec returns
		// 0 until the rest of the frame arrives.
		codec.append(new byte[20], 20);
		codec.append(frame, 2);
		assertEquals(0, codec.tryParse());
		codec.append(Arrays.copyOfRange(frame, 2, frame.length), frame.length - 2);
		assertEquals(1, codec.tryParse());
		assertArrayEquals(DATA, codec.extractData());
	}

	@Test
	public void anEAloneIsNoHeader() {
		byte[] frame = new FrameCodec().encode(DATA, DATA.length, 2, 0);
		FrameCodec codec = new FrameCodec();
		// An 'E' followed by a byte other than 'Y' must not start a frame, so the real header
		// after it is still found.
		codec.append(new byte[] { 'E', 0 }, 2);
		codec.append(frame, frame.length);
		assertEquals(1, codec.tryParse());
		assertArrayEquals(DATA, codec.extractData());
	}
}
