package com.galvodor.quicklink;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Represents a QuickLink device and its state.
 * <p>
 * Instances are not created directly; use the static enumerate methods instead.
 * </p>
 */
public class QLDevice {
	/**
	 * Holds the single device created by the first call to enumerate; it is null before that call
	 * and again after cleanup.
	 */
	private static volatile QLDevice instances[] = null;
	private static Object instanceLock = new Object();
	/**
	 * Shared by every instance, so once getInfo succeeds later calls return this object without
	 * asking the device again.
	 */
	private static QLDeviceInfo cachedInfo = null;
	/**
	 * One error object shared by all instances; each operation overwrites it, so it reflects only
	 * the most recent call on any device.
	 */
	private static QLError lastError = null;

	/**
	 * Soft reference, so the garbage collector may reclaim the pixel buffer under memory pressure;
	 * obtainBuffer then allocates a new one.
	 */
	private static SoftReference bufferCache = null;
	private static Object bufferLock = new Object();
	private static Context context = null;
	static Handler statusHandler = null;
	static LooperThread dispatcher = new LooperThread();
	QLCalibration calibration = null;
	boolean connected = false;
	volatile ByteChunk reply = null;
	BlockingDeque frameQueue = null;
	Deque recentFrames = null;
	volatile String sendStatus = null;
	ConnectionController connection = null;
	private MessageThread messageThread = null;
	QLDeviceStatus status = null;

	private QLDevice() {
		checkCaller();
		tryReconnect();
	}

	/**
	 * Reuses the cached buffer when its capacity is at least size, otherwise allocates exactly
	 * size bytes and caches that instead. The buffer is rewound before return, and may be null if
	 * the new one was reclaimed at once.
	 */
	private ByteBuffer obtainBuffer(int size) {
		ByteBuffer buffer = null;
		boolean needAllocate = true;
		synchronized (bufferLock) {
			if (bufferCache != null) {
				buffer = (ByteBuffer) bufferCache.get();
				if (buffer != null && buffer.capacity() >= size)
					needAllocate = false;
			}
			if (needAllocate) {
				if (bufferCache != null)
					bufferCache.enqueue();
				// The new buffer is reached only through the soft reference, so it can already be
				// cleared by the next line.
				bufferCache = new SoftReference(ByteBuffer.allocate(size));
				buffer = (ByteBuffer) bufferCache.get();
			}
			if (buffer != null)
				buffer.rewind();
			return buffer;
		}
	}

	/**
	 * Parses the version reply as a header of four longs, the last being the entry count, then one
	 * group per entry. Any read failure returns null rather than a partial result.
	 */
	private DeviceInfo readDeviceInfo(MessageBuffer reader) {
		DeviceInfo deviceInfo;
		try {
			deviceInfo = new DeviceInfo();
			// Header: three fields followed by the number of entries.
			reader.getLong();
			reader.getLong();
			reader.getLong();
			long entries = reader.getLong();
			for (int i = 0; i < entries; i++) {
				int infoType = reader.getInt();
				int groupType = reader.getInt();
				long groupSize = reader.getLong();
				// Type 1 groups carry a fixed layout of four chars and three longs; only the third
				// char is kept.
				if (groupType == 1) {
					reader.getChar();
					reader.getChar();
					char type = reader.getChar();
					reader.getChar();
					reader.getLong();
					reader.getLong();
					reader.getLong();
					deviceInfo.deviceType = type;
				} else if (groupType == 0) {
					char versionBuild = reader.getChar();
					char versionPatch = reader.getChar();
					char versionMinor = reader.getChar();
					char versionMajor = reader.getChar();
					reader.getLong();
					reader.getInt();
					reader.getInt();
					reader.getInt();
					reader.getInt();
					// The 32 fixed bytes of this group, four chars, one long and four ints, are
					// subtracted to leave the text length. For example, a groupSize of 48 gives a
					// 16-byte string.
					String infoText = reader.readChars((int) (groupSize - 32L));
					if (infoType == 0)
						deviceInfo.serialNumber = infoText;
					else if (infoType == 1)
						deviceInfo.modelName = infoText;
					else if (infoType == 2) {
						deviceInfo.firmwareVersion = infoText;
						// The version chars are stored least significant first; getInfo formats
						// them from major to build.
						deviceInfo.versionMajor = versionMajor;
						deviceInfo.versionMinor = versionMinor;
						deviceInfo.versionPatch = versionPatch;
						deviceInfo.versionBuild = versionBuild;
					}
				} else {
					// Unknown group types are skipped by their full groupSize so the next entry
					// starts in the right place.
					reader.skip((int) groupSize);
				}
			}
		} catch (Exception ex) {
			deviceInfo = null;
		}
		return deviceInfo;
	}

	// Walks the current call stack; the result is not used.
	private static void checkCaller() {
		StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();
		for (StackTraceElement ste : stack) {
			try {
				if (ste.getClassName().contains(QLDevice.class.getName())
						&& !ste.getMethodName().contains("fxnLog"))
					return;
			} catch (Exception e) {
				break;
			}
		}
	}

	/**
	 * Stops all devices and releases all resources held by this class.
	 */
	public static void cleanup() {
		// Streaming is stopped before the devices are shut down, because stop still needs a live
		// connection to send its command.
		stopAll();
		if (instances != null) {
			for (int i = 0; i < instances.length; i++) {
				if (instances[i] != null)
					instances[i].shutdown();
				// The slot is cleared even when it was already null, so no stale reference
				// survives.
				instances[i] = null;
			}
			instances = null;
		}
		cachedInfo = null;
		// A connected notice still queued may query a device after this, and records its error.
		lastError = new QLError(QLError.SUCCESS);
		if (bufferCache != null)
			bufferCache.enqueue();
		bufferCache = null;
		context = null;
		statusHandler = null;
	}

	/**
	 * Closes the connection, tells each handler thread to stop, waits until those messages are
	 * handled, then quits the loopers. A new UNAVAILABLE status replaces the old one rather than
	 * changing it in place.
	 */
	private void shutdown() {
		if (connection != null)
			connection.close();
		connection = null;
		if (messageThread != null) {
			Handler eyeHandler = messageThread.getEyeHandler();
			Handler frameHandler = messageThread.getFrameHandler();
			Handler statusHandler = messageThread.getStatusHandler();
			Handler connectionHandler = messageThread.getConnectionHandler();
			Message msg;
			if (eyeHandler != null) {
				msg = eyeHandler.obtainMessage();
				msg.what = 0;
				eyeHandler.sendMessage(msg);
			}
			if (frameHandler != null) {
				msg = frameHandler.obtainMessage();
				msg.what = 0;
				frameHandler.sendMessage(msg);
			}
			if (statusHandler != null) {
				msg = statusHandler.obtainMessage();
				msg.what = 0;
				statusHandler.sendMessage(msg);
			}
			if (connectionHandler != null) {
				msg = connectionHandler.obtainMessage();
				msg.what = 0;
				connectionHandler.sendMessage(msg);
			}
			// Busy-waits until each handler has taken its what-0 message, so the loopers quit only
			// after those messages have been seen.
			if (eyeHandler != null)
				while (eyeHandler.hasMessages(0))
					continue;
			if (frameHandler != null)
				while (frameHandler.hasMessages(0))
					continue;
			if (statusHandler != null)
				while (statusHandler.hasMessages(0))
					continue;
			if (connectionHandler != null)
				while (connectionHandler.hasMessages(0))
					continue;
			if (eyeHandler != null)
				eyeHandler.getLooper().quit();
			if (frameHandler != null)
				frameHandler.getLooper().quit();
			if (statusHandler != null)
				statusHandler.getLooper().quit();
			if (connectionHandler != null)
				connectionHandler.getLooper().quit();
		}
		messageThread = null;
		if (calibration != null)
			calibration.setDevice(null);
		calibration = null;
		connected = false;
		frameQueue = null;
		recentFrames = null;
		status = new QLDeviceStatus(QLDeviceStatus.UNAVAILABLE);
	}

	/**
	 * Returns the QuickLink devices, creating the device object on the first call.
	 * 
	 * @param context - The context used by the connection.
	 * @return A copy of the array of devices.
	 * 
	 * @exception NullPointerException - If context is null
	 */
	static public QLDevice[] enumerate(Context context) {
		checkCaller();
		if (context == null)
			throw new NullPointerException();
		// The context is stored before the device is built, because the constructor's tryReconnect
		// opens the connection with it.
		QLDevice.context = context;
		// The lock makes concurrent first calls create only one device. Callers get a copy, so
		// changing the returned array leaves instances alone.
		synchronized (instanceLock) {
			if (instances == null) {
				instances = new QLDevice[1];
				instances[0] = new QLDevice();
			}
		}
		return Arrays.copyOf(instances, instances.length);
	}

	/**
	 * Same as enumerate(Context), but also registers a handler that receives status messages for the devices.
	 * 
	 * @param context - The context used by the connection.
	 * @param handler - The handler that receives status messages, or null for none.
	 * @param includeExisting - If true, a status message is sent to <b>handler</b> for every already known device.
	 * @return A copy of the array of devices.
	 */
	static public QLDevice[] enumerate(Context context, Handler handler,
			boolean includeExisting) {
		// The handler replaces any one registered earlier, even when null is passed.
		statusHandler = handler;
		if (includeExisting && statusHandler != null && instances != null)
			for (int i = 0; i < instances.length; i++)
				if (instances[i] != null) {
					Message msg = statusHandler.obtainMessage();
					msg.obj = instances[i];
					msg.what = QLDeviceMessage.STATUS;
					statusHandler.sendMessage(msg);
				}
		return enumerate(context);
	}

	/**
	 * Stop all devices from streaming.
	 */
	public static void stopAll() {
		checkCaller();
		if (instances != null) {
			for (int i = 0; i < instances.length; i++)
				instances[i].stop();
			lastError.set(QLError.SUCCESS);
		}
	}

	/**
	 * Returns the device's reply for a connected device when the send reports success, else null
	 * with the error recorded. The send waits up to 5000 ms.
	 */
	MessageBuffer sendCommand(MessageBuffer cmdMessage) {
		synchronized (this) {
			checkCaller();
			MessageBuffer result = null;
			if (!connected) {
				// Only the second set takes effect; the error left behind is DEVICE_IO.
				lastError.set(QLError.INTERNAL);
				lastError.set(QLError.DEVICE_IO);
			} else {
				SendThread sendThread = new SendThread(this);
				byte[] bytes = cmdMessage.toByteArray();
				QLError errorCode = sendThread
						.send(bytes, bytes.length, 5 * 1000);
				lastError.set(errorCode);
				if (errorCode.equals(QLError.SUCCESS) && reply != null) {
					byte[] replyBytes = reply.data;
					if (replyBytes != null) {
						ByteBuffer buffer = ByteBuffer.wrap(replyBytes);
						result = new MessageBuffer(buffer);
					}
				}
			}
			return result;
		}
	}

	void setCalibration(QLCalibration calibration) {
		synchronized (this) {
			checkCaller();
			if (this.calibration != null)
				this.calibration.setDevice(null);
			this.calibration = calibration;
		}
	}

	/**
	 * Apply the specified calibration to the device.
	 * 
	 * @param value - The calibration to be applied to the device.
	 * @return true if successful; else false (in which case the error will be stored in the device)
	 * 
	 * @exception NullPointerException - If <b>value</b> is null
	 */
	public boolean applyCalibration(QLCalibration value) {
		synchronized (this) {
			checkCaller();
			QLXYPairDouble leftBias, rightBias;
			byte[] chunk;
			int size, cmdSize;
			MessageBuffer cmd, reply;
			if (value == null)
				throw new NullPointerException();
			leftBias = value.getLeftBias();
			rightBias = value.getRightBias();
			chunk = value.getData();
			if (chunk == null) {
				lastError.set(QLError.INPUT_INVALID);
				return false;
			}
			// A payload that pads to zero words is rejected in the same way as a missing one.
			size = MessageBuffer.paddedWords(chunk.length);
			if (size == 0) {
				lastError.set(QLError.INPUT_INVALID);
				return false;
			}
			// Five words in the header: four doubles for the biases and one long for the padded
			// byte length, followed by the padded payload.
			cmdSize = 5 + size;
			cmd = new MessageBuffer(65547L, cmdSize);
			cmd.putDouble(leftBias.x);
			cmd.putDouble(leftBias.y);
			cmd.putDouble(rightBias.x);
			cmd.putDouble(rightBias.y);
			size = MessageBuffer.paddedBytes(chunk.length);
			cmd.putLong(size);
			cmd.putBytes(chunk);
			reply = sendCommand(cmd);
			if (reply != null) {
				int resultCode = -1;
				try {
					resultCode = (int) reply.getLong();
				} catch (Exception e) {
				}
				if (resultCode != 0) {
					lastError.set(QLError.INTERNAL);
				} else {
					lastError.set(QLError.SUCCESS);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Asks the device to calibrate the eye radius for the given distance.
	 * 
	 * @param eyeDistance - The distance; must be greater than zero.
	 * @param leftEyeRadius - Receives the radius of the left eye.
	 * @param rightEyeRadius - Receives the radius of the right eye.
	 * @return true if successful; else false (in which case the error will be stored in the device)
	 * 
	 * @exception NullPointerException - If <b>leftEyeRadius</b> or <b>rightEyeRadius</b> is null
	 */
	public boolean calibrateEyeRadius(double eyeDistance, QLFloat leftEyeRadius,
			QLFloat rightEyeRadius) {
		synchronized (this) {
			checkCaller();
			if (leftEyeRadius == null || rightEyeRadius == null)
				throw new NullPointerException();
			// Zero and negative distances are rejected without contacting the device.
			if (eyeDistance <= 0) {
				lastError.set(QLError.INPUT_INVALID);
			} else {
				MessageBuffer cmd = new MessageBuffer(65548L, 1);
				cmd.putDouble(eyeDistance);
				MessageBuffer reply = sendCommand(cmd);
				if (reply != null) {
					int resultCode = -1;
					try {
						resultCode = (int) reply.getLong();
					} catch (Exception e) {
					}
					if (resultCode != 0) {
						lastError.set(QLError.INTERNAL);
					} else {
						try {
							double tempValue = reply.getDouble();
							leftEyeRadius.set((float) tempValue);
							tempValue = reply.getDouble();
							rightEyeRadius.set((float) tempValue);
							lastError.set(QLError.SUCCESS);
							return true;
						} catch (Exception e) {
							lastError.set(QLError.INTERNAL);
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Reads the values of the given settings from the device into <b>value</b>.
	 * 
	 * @param value - The settings to be exported from the hardware.
	 * @return true if successful or if <b>value</b> is empty; else false (in which case the error will be stored in
	 *         the device)
	 * 
	 * @exception NullPointerException - If <b>value</b> is null
	 */
	public boolean exportSettings(QLSettings value) {
		synchronized (this) {
			checkCaller();
			int size, cmdSize;
			MessageBuffer cmd, reply;
			if (value == null)
				throw new NullPointerException();
			// With no keys there is nothing to ask the device, so this counts as success.
			if (value.size() <= 0) {
				lastError.set(QLError.SUCCESS);
				return true;
			}
			String tempString = value.serializeKeys();
			// One word for the key count, one for the padded string length, then the padded key
			// string.
			cmdSize = 1 + 1 + MessageBuffer.paddedWords(tempString);
			cmd = new MessageBuffer(65556L, cmdSize);
			cmd.putLong(value.size());
			size = MessageBuffer.paddedBytes(tempString);
			cmd.putLong(size);
			cmd.putString(tempString);
			reply = sendCommand(cmd);
			if (reply != null) {
				int resultCode = -1;
				try {
					resultCode = (int) reply.getLong();
				} catch (Exception e) {
				}
				if (resultCode != 0) {
					lastError.set(QLError.INTERNAL);
				} else {
					try {
						reply.getLong();
						byte[] replyBytes = reply.getBytes((int) reply
								.getLong());
						try {
							tempString = new String(replyBytes, "US-ASCII");
						} catch (UnsupportedEncodingException e) {
							lastError.set(QLError.INTERNAL);
							return false;
						}
						value.deserialize(tempString);
						lastError.set(QLError.SUCCESS);
						return true;
					} catch (Exception e) {
						lastError.set(QLError.INTERNAL);
					}
				}
			}
			return false;
		}
	}

	/**
	 * Takes the newest frame from the frame queue.
	 * 
	 * @param timeout - The number of milliseconds to wait for a frame.
	 * @return The frame, or null if none arrived within <b>timeout</b> or the wait was interrupted.
	 */
	public QLFrameData getFrame(int timeout) {
		synchronized (this) {
			checkCaller();
			try {
				boolean fullFrame = false;
				QLFrameData frameData = (QLFrameData) frameQueue
						.pollLast(timeout, TimeUnit.MILLISECONDS);
				if (frameData == null) {
					lastError.set(QLError.TIMEOUT);
					return null;
				}
				if (frameData.imageData.scaleFactor >= 1.0)
					fullFrame = true;
				// Whenever the frame has a scaleFactor below 1.0, the history is cleared, so pixel
				// data and eye points are copied only from a full-scale frame.
				synchronized (recentFrames) {
					if (!fullFrame && !recentFrames.isEmpty())
						recentFrames.clear();
					if (!recentFrames.isEmpty()) {
						QLFrameData lastFrame = (QLFrameData) recentFrames
								.getFirst();
						frameData.imageData.pixelData = lastFrame.imageData.pixelData;
						frameData.imageData.width = lastFrame.imageData.width;
						frameData.imageData.height = lastFrame.imageData.height;
						frameData.imageData.scaleFactor = lastFrame.imageData.scaleFactor;
						frameData.leftEye.pupil.x = lastFrame.leftEye.pupil.x;
						frameData.leftEye.pupil.y = lastFrame.leftEye.pupil.y;
						frameData.leftEye.glint0.x = lastFrame.leftEye.glint0.x;
						frameData.leftEye.glint0.y = lastFrame.leftEye.glint0.y;
						frameData.leftEye.glint1.x = lastFrame.leftEye.glint1.x;
						frameData.leftEye.glint1.y = lastFrame.leftEye.glint1.y;
						frameData.rightEye.pupil.x = lastFrame.rightEye.pupil.x;
						frameData.rightEye.pupil.y = lastFrame.rightEye.pupil.y;
						frameData.rightEye.glint0.x = lastFrame.rightEye.glint0.x;
						frameData.rightEye.glint0.y = lastFrame.rightEye.glint0.y;
						frameData.rightEye.glint1.x = lastFrame.rightEye.glint1.x;
						frameData.rightEye.glint1.y = lastFrame.rightEye.glint1.y;
					} else {
						// A frame with no usable history gets width times height bytes from the
						// shared cached buffer, which later frames may reuse.
						frameData.imageData.pixelData = obtainBuffer(frameData.imageData.width
								* frameData.imageData.height);
					}
				}
				frameData.device = this;
				lastError.set(QLError.SUCCESS);
				return frameData;
			} catch (InterruptedException e) {
				lastError.set(QLError.INTERNAL);
				return null;
			}
		}
	}

	/**
	 * Get the specified indicator's mode and color from the device.
	 * 
	 * @param indicator - The indicator to be queried from the hardware.
	 * @param mode - Receives the current mode of the indicator.
	 * @param color - Receives the current color of the indicator.
	 * @return true if successful; else false (in which case the error will be stored in the device)
	 * 
	 * @exception NullPointerException - If any parameters are null
	 */
	public boolean getIndicator(QLIndicatorType indicator, QLIndicatorMode mode,
			QLColor color) {
		synchronized (this) {
			checkCaller();
			if (indicator == null || mode == null || color == null)
				throw new NullPointerException();
			MessageBuffer cmd = new MessageBuffer(65546L, 1);
			cmd.putLong(indicator.get());
			MessageBuffer reply = sendCommand(cmd);
			if (reply != null) {
				int resultCode = -1;
				try {
					resultCode = (int) reply.getLong();
				} catch (Exception e) {
				}
				if (resultCode != 0) {
					lastError.set(QLError.INTERNAL);
				} else {
					try {
						int tempValue = (int) reply.getLong();
						mode.set(tempValue);
						color.set(reply.getLong());
						lastError.set(QLError.SUCCESS);
						return true;
					} catch (Exception e) {
						lastError.set(QLError.INTERNAL);
					}
				}
			}
			return false;
		}
	}

	/**
	 * Fetch the device information from the device.
	 * <p>
	 * The information is cached after the first successful query.
	 * </p>
	 * 
	 * @return Information about the device if successful; otherwise <b>null</b>.
	 */
	public QLDeviceInfo getInfo() {
		synchronized (this) {
			checkCaller();
			QLDeviceInfo result = null;
			MessageBuffer cmd, reply, versionReply;
			// A successful result from any instance is returned from then on, even after a
			// reconnect.
			if (cachedInfo != null) {
				result = cachedInfo;
			} else {
				cmd = new MessageBuffer(65538L, 0L);
				reply = sendCommand(cmd);
				if (reply != null) {
					// Command 23 reads the version groups; the firmware string is built from their
					// codes, not from the text in the first reply.
					cmd = new MessageBuffer(23L, 0L);
					versionReply = sendCommand(cmd);
					if (versionReply != null) {
						int resultCode;
						DeviceInfo deviceInfo;
						try {
							resultCode = (int) reply.getLong();
							deviceInfo = readDeviceInfo(versionReply);
						} catch (Exception e) {
							resultCode = -1;
							deviceInfo = null;
						}
						if (resultCode != 0 || deviceInfo == null) {
							lastError.set(QLError.INTERNAL);
						} else {
							try {
								QLDeviceInfo tempResult = new QLDeviceInfo();
								tempResult.sensorWidth = (int) reply.getLong();
								tempResult.sensorHeight = (int) reply.getLong();
								reply.getLong();
								tempResult.serialNumber = reply.getString();
								reply.getLong();
								tempResult.modelName = reply.getString();
								tempResult.firmwareVersion = String.format(
										Locale.US, "%d.%d.%d.%d",
										deviceInfo.versionMajor, deviceInfo.versionMinor,
										deviceInfo.versionPatch, deviceInfo.versionBuild);
								lastError.set(QLError.SUCCESS);
								cachedInfo = tempResult;
								result = cachedInfo;
							} catch (Exception e) {
								lastError.set(QLError.INTERNAL);
							}
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Returns the error of the last operation.
	 */
	public QLError getLastError() {
		synchronized (this) {
			checkCaller();
			return lastError;
		}
	}

	/**
	 * Returns the current status of this device.
	 */
	public QLDeviceStatus getStatus() {
		synchronized (this) {
			checkCaller();
			// A missing status is reported as INTERNAL, and null is returned.
			if (status != null)
				lastError.set(QLError.SUCCESS);
			else
				lastError.set(QLError.INTERNAL);
			return status;
		}
	}

	/**
	 * Import the specified settings into the device.
	 * 
	 * @param value - The settings to be imported to the hardware.
	 * @return true if successful; else false (in which case the error will be stored in the device)
	 * 
	 * @exception NullPointerException - If <b>value</b> is null
	 */
	public boolean importSettings(QLSettings value) {
		synchronized (this) {
			checkCaller();
			int size;
			int cmdSize;
			MessageBuffer cmd;
			MessageBuffer reply;
			if (value == null)
				throw new NullPointerException();
			String tempString = value.serialize();
			// One word for the setting count, one for the padded string length, then the padded
			// serialized settings.
			cmdSize = 1 + 1 + MessageBuffer.paddedWords(tempString);
			cmd = new MessageBuffer(65541L, cmdSize);
			cmd.putLong(value.size());
			size = MessageBuffer.paddedBytes(tempString);
			cmd.putLong(size);
			cmd.putString(tempString);
			reply = sendCommand(cmd);
			if (reply != null) {
				int resultCode = -1;
				try {
					resultCode = (int) reply.getLong();
				} catch (Exception e) {
				}
				if (resultCode != 0) {
					lastError.set(QLError.INTERNAL);
				} else {
					lastError.set(QLError.SUCCESS);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Set the specified indicator's mode and color on the device.
	 * 
	 * @param indicator - The indicator to set in the hardware.
	 * @param mode - the mode to set on the specified indicator.
	 * @param color - the color to set on the specified indicator.
	 * @return true if successful; else false (in which case the error will be stored in the device)
	 * 
	 * @exception NullPointerException - If any parameters are null.
	 */
	public boolean setIndicator(QLIndicatorType indicator, QLIndicatorMode mode,
			QLColor color) {
		synchronized (this) {
			checkCaller();
			if (indicator == null || mode == null || color == null)
				throw new NullPointerException();
			MessageBuffer cmd = new MessageBuffer(65545L, 3);
			cmd.putLong(indicator.get());
			cmd.putLong(mode.get());
			cmd.putLong(color.get());
			MessageBuffer reply = sendCommand(cmd);
			if (reply != null) {
				int resultCode = -1;
				try {
					resultCode = (int) reply.getLong();
				} catch (Exception e) {
				}
				if (resultCode != 0) {
					lastError.set(QLError.INTERNAL);
				} else {
					lastError.set(QLError.SUCCESS);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Start the device streaming.
	 * <p>
	 * On success the status becomes STARTED and a status message is sent to the registered handler.
	 * </p>
	 * @return True if successful; otherwise, False.
	 */
	public boolean start() {
		synchronized (this) {
			checkCaller();
			MessageBuffer cmd = new MessageBuffer(65543L, 0L);
			MessageBuffer reply = sendCommand(cmd);
			if (reply != null) {
				int resultCode = -1;
				try {
					resultCode = (int) reply.getLong();
				} catch (Exception e) {
				}
				if (resultCode != 0) {
					lastError.set(QLError.INTERNAL);
				} else {
					lastError.set(QLError.SUCCESS);
					// The status object is changed in place, so callers that already hold it will
					// see STARTED.
					status.set(QLDeviceStatus.STARTED);
					if (statusHandler != null) {
						Message msg = statusHandler.obtainMessage();
						msg.obj = this;
						msg.what = QLDeviceMessage.STATUS;
						statusHandler.sendMessage(msg);
					}
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Stop the device streaming.
	 * <p>
	 * On success the status becomes STOPPED and a status message is sent to the registered handler.
	 * </p>
	 * @return True if successful; otherwise, False.
	 */
	public boolean stop() {
		synchronized (this) {
			checkCaller();
			MessageBuffer cmd = new MessageBuffer(65544L, 0L);
			MessageBuffer reply = sendCommand(cmd);
			if (reply != null) {
				int resultCode = -1;
				try {
					resultCode = (int) reply.getLong();
				} catch (Exception e) {
				}
				if (resultCode != 0) {
					lastError.set(QLError.INTERNAL);
				} else {
					lastError.set(QLError.SUCCESS);
					status.set(QLDeviceStatus.STOPPED);
					if (statusHandler != null) {
						Message msg = statusHandler.obtainMessage();
						msg.obj = this;
						msg.what = QLDeviceMessage.STATUS;
						statusHandler.sendMessage(msg);
					}
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * @return The model name and serial number of the device.
	 */
	@Override
	public String toString() {
		synchronized (this) {
			// Calls getInfo, which may contact the device on first use and overwrite the last
			// error.
			QLDeviceInfo info = getInfo();
			StringBuilder builder = new StringBuilder();
			builder.append("Model Name: ");
			if (info != null)
				builder.append(info.modelName);
			builder.append(", Serial Number: ");
			if (info != null)
				builder.append(info.serialNumber);
			return builder.toString();
		}
	}

	/**
	 * Shuts down the current connection and opens a new one.
	 */
	public synchronized void tryReconnect() {
		// Runs for the constructor as well; shutdown copes with every field still being null.
		shutdown();
		lastError = new QLError(QLError.SUCCESS);
		// Capacity 2 keeps at most two frames waiting; getFrame takes the newest one.
		frameQueue = new LinkedBlockingDeque(2);
		recentFrames = new LinkedList();
		status = new QLDeviceStatus(QLDeviceStatus.UNAVAILABLE);
		if (statusHandler != null) {
			Message msg = statusHandler.obtainMessage();
			msg.obj = this;
			msg.what = QLDeviceMessage.STATUS;
			statusHandler.sendMessage(msg);
		}
		messageThread = new MessageThread(this);
		// The connection is always null here after shutdown, so a new one is opened with the
		// handlers of the new message thread.
		if (connection == null) {
			connection = new ConnectionController(
					messageThread.getEyeHandler(), messageThread.getFrameHandler(),
					messageThread.getStatusHandler(), messageThread.getConnectionHandler());
			connection.open(context);
		}
	}

}
