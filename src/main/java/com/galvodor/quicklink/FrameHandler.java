/*
 * Decodes camera frame messages whose stored count is 131075 into a QLFrameData with image size,
 * scale, pupil and glint positions for each eye and a pixel slice, then keeps that frame as the
 * sole entry of the device's recentFrames list. Other counts and decode failures are ignored.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;

//-----------------------------------------------------------------------------
// Frame Handler

class FrameHandler extends Handler {
	private QLDevice device = null;

	FrameHandler(QLDevice device) {
		this.device = device;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.device == null) return;
		if (msg.what == 0) return; // ignore
		
		MessageBuffer buffer = new MessageBuffer(ByteBuffer.wrap((byte[])msg.obj));
		long count = buffer.getStoredCount();
		if (count == 131075L) {
			try {
				QLFrameData frame = new QLFrameData();
				frame.imageData.frameNumber = (int)buffer.getLong();
				frame.imageData.width = (int)buffer.getLong();
				frame.imageData.height = (int)buffer.getLong();
				frame.imageData.scaleFactor = buffer.getDouble();
				frame.leftEye.pupil.x = buffer.getDouble();
				frame.leftEye.pupil.y = buffer.getDouble();
				frame.leftEye.glint0.x = buffer.getDouble();
				frame.leftEye.glint0.y = buffer.getDouble();
				frame.leftEye.glint1.x = buffer.getDouble();
				frame.leftEye.glint1.y = buffer.getDouble();
				frame.rightEye.pupil.x = buffer.getDouble();
				frame.rightEye.pupil.y = buffer.getDouble();
				frame.rightEye.glint0.x = buffer.getDouble();
				frame.rightEye.glint0.y = buffer.getDouble();
				frame.rightEye.glint1.x = buffer.getDouble();
				frame.rightEye.glint1.y = buffer.getDouble();
				int bufferLength = (int)buffer.getLong();
				int dataElementOffset = (int)buffer.getLong();				
				// dataElementOffset is a byte offset into the payload rounded up to whole words:
				// 20 becomes 3 words, so the slice starts at byte 24 + 24 = 48 and spans
				// bufferLength bytes, sharing the message's storage.
				frame.imageData.pixelData = buffer.sliceBuffer(MessageBuffer.paddedWords(dataElementOffset), bufferLength);

				int newest = frame.imageData.frameNumber;
				// Add and eviction happen under the recentFrames lock, so code locking the same
				// object sees one frame.
				synchronized(device.recentFrames) {
					device.recentFrames.addFirst(frame);
					if (device.recentFrames.size() > 1) {
						QLFrameData old = (QLFrameData) device.recentFrames.removeLast();
						// The evicted frame drops its image data, including the pixel slice.
						old.imageData = null;
					}
				}			
			} catch (Exception e) {
			}
		}		
	}
}
