package com.galvodor.quicklink;

//-----------------------------------------------------------------------------
// Byte Chunk

class ByteChunk {
	public byte[] data;
	public int offset;
	public int length;
}
