/*
 * Holds a byte array, how many of its bytes count, and a timeout.
 */
package com.galvodor.quicklink;

//-----------------------------------------------------------------------------
// Byte Chunk

class ByteChunk {
	public byte[] data;
	public int size;
	public int timeout;
}
