/*
 * Decodes eye-tracking messages on the thread that owns this handler. The byte array in each
 * message is read as a MessageBuffer, and its stored count selects the case: 131072 releases the
 * device's calibration latch, 131073 reads a long and a string, and 131074 builds a QLFrameData
 * from 35 consecutive words and puts it in the device's frame queue, which keeps one frame. A
 * decode failure inside the try drops that message silently.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

//-----------------------------------------------------------------------------
// EyeData Message Handler

class EyeDataHandler extends Handler {
	
	private QLDevice device = null;
	
	EyeDataHandler(QLDevice device) {
		this.device = device;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.device == null) return;
		if (msg.what == 0) return; // ignore
		
		// msg.obj must be a byte array of at least 24 bytes; a shorter one makes the constructor
		// throw outside any try block, and reads start just past the header at byte 24.
		MessageBuffer buffer = new MessageBuffer(ByteBuffer.wrap((byte[])msg.obj));
		long count = buffer.getStoredCount();
		// The calibration target is done: wakes a caller waiting in calibrate().
		if (count == 131072) {
			if (device.calibration != null)
				device.calibration.releaseLatch();
			
		} else if (count == 131073) {
			try {
				buffer.getLong();
				buffer.getString();
				
			} catch (Exception e) {
			}
		} else if (count == 131074) {
			try {
				// Fields are read in the sender's order, one little-endian 8-byte word each: 5
				// image words, 11 per eye, 5 for the weighted gaze and 3 more, 35 words or 280
				// bytes after the header.
				QLFrameData frame = new QLFrameData();
				frame.imageData.frameNumber	= (int)buffer.getLong();		
				frame.imageData.width	= (int)buffer.getLong();		
				frame.imageData.height	= (int)buffer.getLong();		
				frame.imageData.timestamp	= buffer.getDouble();		
				frame.imageData.gain	= (int)buffer.getLong();		
				frame.imageData.pixelData	= null;		
				
				// Flags arrive as whole words; any nonzero value means true.
				long flag = buffer.getLong();
				frame.leftEye.calibrated	= (flag != 0);		
				flag = buffer.getLong();
				frame.leftEye.found	= (flag != 0);		
				frame.leftEye.pupilDiameter	= buffer.getDouble();		
				frame.leftEye.pupil.x	= buffer.getDouble();		
				frame.leftEye.pupil.y	= buffer.getDouble();		
				frame.leftEye.glint0.x	= buffer.getDouble();		
				frame.leftEye.glint0.y	= buffer.getDouble();		
				frame.leftEye.glint1.x	= buffer.getDouble();		
				frame.leftEye.glint1.y	= buffer.getDouble();		
				frame.leftEye.gazePoint.x	= buffer.getDouble();		
				frame.leftEye.gazePoint.y	= buffer.getDouble();		
							
				flag = buffer.getLong();
				frame.rightEye.calibrated	= (flag != 0);		
				flag = buffer.getLong();
				frame.rightEye.found	= (flag != 0);		
				frame.rightEye.pupilDiameter	= buffer.getDouble();		
				frame.rightEye.pupil.x	= buffer.getDouble();		
				frame.rightEye.pupil.y	= buffer.getDouble();		
				frame.rightEye.glint0.x	= buffer.getDouble();		
				frame.rightEye.glint0.y	= buffer.getDouble();		
				frame.rightEye.glint1.x	= buffer.getDouble();		
				frame.rightEye.glint1.y	= buffer.getDouble();		
				frame.rightEye.gazePoint.x	= buffer.getDouble();		
				frame.rightEye.gazePoint.y	= buffer.getDouble();		
							
				flag = buffer.getLong();
				frame.weightedGazePoint.valid	= (flag != 0);		
				frame.weightedGazePoint.x	= buffer.getDouble();		
				frame.weightedGazePoint.y	= buffer.getDouble();		
				frame.weightedGazePoint.leftWeight	= buffer.getDouble();		
				frame.weightedGazePoint.rightWeight	= buffer.getDouble();		
							
				frame.focus	= buffer.getDouble();		
				frame.distance	= buffer.getDouble();		
				frame.imageData.scaleFactor = buffer.getDouble();
				
				// With frame A queued, adding B makes the size 2 and the zero-wait pollFirst
				// removes A, so one frame, the latest, stays queued.
				device.frameQueue.offerLast(frame);
				if (device.frameQueue.size() > 1)
					device.frameQueue.pollFirst(0L, TimeUnit.NANOSECONDS);
				
			} catch (Exception e) { }
		}
	}
}
