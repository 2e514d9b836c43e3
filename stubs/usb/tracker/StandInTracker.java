/*
 * Stand-in for the USB eye tracker (vendor 0x2047, product 0x0959), a device no registry serves,
 * and, with ShadowTrackerUsbManager, for Android's USB permission dialog. It is plugged into
 * Robolectric's UsbManager with interface 0 holding endpoint 0 OUT, 1 IN (data) and 2 IN (video).
 * ShadowTrackerConnection hands it each OUT transfer: it decodes the command frames and answers
 * from its own state on the data pipe (info, streaming, indicators, settings, eye radius and
 * calibration); while started it sends eye data on the data pipe and images on the video pipe,
 * each as its own frames.
 */
package tracker;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

public class StandInTracker {
	private static final int OUT = 0x01;
	private static final int DATA_PIPE = 0x81;
	private static final int VIDEO_PIPE = 0x82;
	private static final int BULK = 2;
	private static final int EVENT_EYE_DATA = 131074;
	private static final int EVENT_IMAGE = 131075;
	private static final int EVENT_TARGET_DONE = 131072;
	/** Target statuses, as QLCalibrationTargetStatus numbers them. */
	private static final int TARGET_OK = 0;
	private static final int TARGET_CALIBRATING = 1;
	private static final int TARGET_NO_DATA = 4;
	/** The first word of the calibration data that this tracker makes. */
	private static final long CALIBRATION_MAGIC = 0x4341_4C49_4252_4154L;
	/** Focal length in pixels and eyeball radius in mm, for the eye radius on the sensor. */
	private static final double FOCAL_LENGTH = 600.0;
	private static final double EYEBALL_RADIUS = 12.0;
	/** How far beside a target at the centre each eye's gaze lands during calibration. */
	private static final double EYE_OFFSET = 0.01;
	/** Events wait in a pipe up to this many; a host that reads none loses the newer ones. */
	private static final int PIPE_EVENTS = 8;

	private static volatile StandInTracker plugged;

	final int sensorWidth = 64;
	final int sensorHeight = 48;
	final String serialNumber = "SI-0042";
	final String modelName = "Stand-in Tracker";
	/** Firmware version, most significant first. */
	final int[] firmware = { 2, 7, 1, 15 };

	private final UsbManager usbManager;
	private final UsbDevice device;
	private final BlockingDeque<byte[]> dataPipe = new LinkedBlockingDeque<>();
	private final BlockingDeque<byte[]> videoPipe = new LinkedBlockingDeque<>();
	private byte[] received = new byte[0];
	private volatile boolean connected;
	private volatile boolean streaming;
	private volatile double gazeX;
	private volatile double gazeY;
	private int frameNumber;
	private Thread streamer;
	private final Map<Long, long[]> indicators = new HashMap<>();
	private final Map<String, String> settings = new HashMap<>();
	/** The calibration session in progress: each target's x and y, and its status; null if none. */
	private double[][] targets;
	private int[] targetStatus;
	private volatile boolean calibrated;
	private volatile double[] leftBias = new double[2];
	private volatile double[] rightBias = new double[2];

	private StandInTracker(Context context) {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbEndpoint[] endpoints = { new UsbEndpoint(OUT, BULK, 512, 0),
				new UsbEndpoint(DATA_PIPE, BULK, 512, 0), new UsbEndpoint(VIDEO_PIPE, BULK, 512, 0) };
		UsbInterface usbInterface = new UsbInterface(0, 0, "tracker", 255, 0, 0);
		usbInterface.setEndpoints(endpoints);
		UsbConfiguration configuration = new UsbConfiguration(1, "tracker", 0, 0);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2047, 0x0959, 255, 0, 0, "Stand-in",
				modelName, "1.0", new UsbConfiguration[] { configuration }, serialNumber,
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return serialNumber;
					}
				});
	}

	/** Plugs a new tracker in, with the USB permission granted or not. */
	public static StandInTracker plugIn(Context context, boolean granted) {
		StandInTracker tracker = new StandInTracker(context);
		plugged = tracker;
		tracker.setGranted(granted);
		return tracker;
	}

	/** The tracker plugged in now, or null. */
	static StandInTracker plugged() {
		return plugged;
	}

	/** Grants or denies the USB permission that the permission dialog answers with. */
	public void setGranted(boolean granted) {
		((ShadowUsbManager) Shadow.extract(usbManager)).addOrUpdateUsbDevice(device, granted);
	}

	public void unplug() {
		((ShadowUsbManager) Shadow.extract(usbManager)).removeUsbDevice(device);
		if (plugged == this)
			plugged = null;
		close();
	}

	/** The gaze point that the eye data carries from now on. */
	public void setGazePoint(double x, double y) {
		gazeX = x;
		gazeY = y;
	}

	/** A new connection is opened on the tracker. */
	void open() {
		connected = plugged == this;
	}

	/** The connection is closed: streaming stops and nothing waits in the pipes. */
	synchronized void close() {
		connected = false;
		streaming = false;
		received = new byte[0];
		dataPipe.clear();
		videoPipe.clear();
	}

	/** One bulk transfer by endpoint address; -1 when unplugged or when nothing came in time. */
	int transfer(int address, byte[] buffer, int length, int timeout) {
		if (!connected)
			return -1;
		if (address == OUT) {
			receive(Arrays.copyOf(buffer, length));
			return length;
		}
		BlockingDeque<byte[]> pipe = address == DATA_PIPE ? dataPipe : videoPipe;
		byte[] chunk;
		try {
			chunk = pipe.pollFirst(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return -1;
		}
		if (chunk == null || !connected)
			return -1;
		int n = Math.min(length, chunk.length);
		System.arraycopy(chunk, 0, buffer, 0, n);
		if (n < chunk.length)
			pipe.offerFirst(Arrays.copyOfRange(chunk, n, chunk.length));
		return n;
	}

	/**
	 * Gathers the OUT bytes and handles each complete frame; one that fails its checks is dropped
	 * with all that follows it.
	 */
	private synchronized void receive(byte[] bytes) {
		byte[] all = Arrays.copyOf(received, received.length + bytes.length);
		System.arraycopy(bytes, 0, all, received.length, bytes.length);
		received = all;
		while (received.length >= 18) {
			ByteBuffer frame = ByteBuffer.wrap(received).order(ByteOrder.LITTLE_ENDIAN);
			int length = frame.getInt(4);
			if (length >= 0 && received.length < 18 + length)
				return;
			int sum = 0;
			for (int i = 0; i < 12; i++)
				sum += received[i] & 0xff;
			if (length < 0 || received[0] != 'E' || received[1] != 'Y' || frame.getInt(12) != sum
					|| received[16 + length] != 'Y' || received[17 + length] != 'E') {
				received = new byte[0];
				return;
			}
			byte[] data = Arrays.copyOfRange(received, 16, 16 + length);
			received = Arrays.copyOfRange(received, 18 + length, received.length);
			handleFrame(frame.getShort(2), data);
		}
	}

	private void handleFrame(int command, byte[] data) {
		if (command == 1) {
			// One byte: 1 when the host opens the session, 2 when it closes it, which ends streaming.
			if (data.length > 0 && data[0] == 2)
				streaming = false;
		} else if (command == 2) {
			ByteBuffer message = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			long code = message.getLong(8);
			message.position(24);
			Payload reply = answer(code, message);
			if (reply != null)
				dataPipe.offerLast(frame(1, reply.toMessage(code)));
		}
	}

	/** The reply to one command, or null for a command the tracker does not know. */
	private Payload answer(long code, ByteBuffer arguments) {
		Payload reply = new Payload();
		if (code == 65538) {
			reply.putLong(0).putLong(sensorWidth).putLong(sensorHeight);
			reply.putLong(serialNumber.length()).putText(serialNumber);
			reply.putLong(modelName.length()).putText(modelName);
		} else if (code == 23) {
			// Result, two reserved fields and the group count, then the groups: serial, model,
			// firmware (its four numbers, least significant first), a hardware group of type 1
			// and one of a type that the host does not know.
			reply.putLong(0).putLong(0).putLong(0).putLong(5);
			putTextGroup(reply, 0, new int[4], serialNumber);
			putTextGroup(reply, 1, new int[4], modelName);
			putTextGroup(reply, 2, new int[] { firmware[3], firmware[2], firmware[1], firmware[0] }, "fw");
			reply.putInt(0).putInt(1).putLong(32);
			reply.putChar(1).putChar(0).putChar(3).putChar(0).putLong(0).putLong(0).putLong(0);
			reply.putInt(0).putInt(9).putLong(12);
			reply.putInt(7).putInt(7).putInt(7);
		} else if (code == 65543) {
			startStreaming();
			reply.putLong(0);
		} else if (code == 65544) {
			streaming = false;
			reply.putLong(0);
		} else if (code == 65545) {
			long indicator = arguments.getLong();
			indicators.put(indicator, new long[] { arguments.getLong(), arguments.getLong() });
			reply.putLong(0);
		} else if (code == 65546) {
			long[] modeAndColor = indicators.getOrDefault(arguments.getLong(), new long[2]);
			reply.putLong(0).putLong(modeAndColor[0]).putLong(modeAndColor[1]);
		} else if (code == 65541) {
			String[] text = readText(arguments, 2);
			for (int i = 0; i < text.length; i += 2)
				settings.put(text[i], text[i + 1]);
			reply.putLong(0);
		} else if (code == 65556) {
			StringBuilder values = new StringBuilder();
			int found = 0;
			for (String key : readText(arguments, 1))
				if (settings.containsKey(key)) {
					values.append(key).append('\0').append(settings.get(key)).append('\0');
					found++;
				}
			byte[] bytes = values.toString().getBytes(StandardCharsets.US_ASCII);
			reply.putLong(0).putLong(found).putLong(bytes.length).putPadded(bytes);
		} else if (code == 65548) {
			double radius = FOCAL_LENGTH * EYEBALL_RADIUS / arguments.getDouble();
			reply.putLong(radius > 0 ? 0 : 1).putDouble(radius).putDouble(radius);
		} else if (code >= 65549 && code <= 65555 || code == 65547) {
			return answerCalibration(code, arguments, reply);
		} else {
			return null;
		}
		return reply;
	}

	/** The entry count and the padded length, then the NUL-ended texts of each entry. */
	private static String[] readText(ByteBuffer arguments, int textsPerEntry) {
		int count = (int) arguments.getLong();
		byte[] bytes = new byte[(int) arguments.getLong()];
		arguments.get(bytes);
		return Arrays.copyOf(new String(bytes, StandardCharsets.US_ASCII).split("\0", -1), count * textsPerEntry);
	}

	private Payload answerCalibration(long code, ByteBuffer arguments, Payload reply) {
		if (code == 65549) {
			long type = arguments.getLong();
			if (type == 0) {
				// T_5: the centre and the four corners.
				targets = new double[][] { { 0.5, 0.5 }, { 0.1, 0.1 }, { 0.9, 0.1 }, { 0.1, 0.9 }, { 0.9, 0.9 } };
			} else {
				// T_9 and T_16: a grid of 3 or 4 by side.
				int side = type == 1 ? 3 : 4;
				targets = new double[side * side][];
				for (int i = 0; i < targets.length; i++)
					targets[i] = new double[] { 0.1 + 0.8 * (i % side) / (side - 1), 0.1 + 0.8 * (i / side) / (side - 1) };
			}
			targetStatus = new int[targets.length];
			Arrays.fill(targetStatus, TARGET_NO_DATA);
			return reply.putLong(0);
		}
		if (code == 65547) {
			double[] left = { arguments.getDouble(), arguments.getDouble() };
			double[] right = { arguments.getDouble(), arguments.getDouble() };
			long length = arguments.getLong();
			if (length < 8 || arguments.getLong() != CALIBRATION_MAGIC)
				return reply.putLong(1);
			leftBias = left;
			rightBias = right;
			calibrated = true;
			return reply.putLong(0);
		}
		if (targets == null)
			return reply.putLong(1);
		if (code == 65550) {
			reply.putLong(0).putLong(targets.length);
			for (int i = 0; i < targets.length; i++)
				reply.putLong(i).putDouble(targets[i][0]).putDouble(targets[i][1]);
		} else if (code == 65554) {
			Payload data = new Payload().putLong(CALIBRATION_MAGIC).putLong(targets.length);
			for (double[] target : targets)
				data.putDouble(target[0]).putDouble(target[1]);
			byte[] bytes = data.toBytes();
			targets = null;
			reply.putLong(0).putLong(bytes.length).putPadded(bytes);
		} else if (code == 65555) {
			targets = null;
			reply.putLong(0);
		} else {
			int index = (int) arguments.getLong();
			if (index < 0 || index >= targets.length)
				return reply.putLong(1);
			if (code == 65551) {
				calibrateTarget(index, (int) arguments.getLong());
				reply.putLong(0);
			} else if (code == 65553) {
				reply.putLong(0).putLong(targetStatus[index]);
			} else if (targetStatus[index] != TARGET_OK) {
				reply.putLong(1);
			} else {
				// 65552: where the eye's gaze landed beside the target, further away towards the
				// edges, and how far that is from the target.
				double error = EYE_OFFSET * (1 + Math.hypot(targets[index][0] - 0.5, targets[index][1] - 0.5));
				double x = targets[index][0] + (arguments.getLong() == 0 ? -error : error);
				reply.putLong(0).putDouble(x).putDouble(targets[index][1]).putDouble(error);
			}
		}
		return reply;
	}

	/** The target is done after half the dwell, and the data pipe tells the host so. */
	private void calibrateTarget(int index, int dwell) {
		int[] status = targetStatus;
		status[index] = TARGET_CALIBRATING;
		Thread calibrating = new Thread(() -> {
			try {
				Thread.sleep(dwell / 2);
			} catch (InterruptedException e) {
				return;
			}
			status[index] = TARGET_OK;
			if (connected)
				dataPipe.offerLast(frame(2, new Payload().putLong(index).toMessage(EVENT_TARGET_DONE)));
		}, "Stand-in calibration");
		calibrating.setDaemon(true);
		calibrating.start();
	}

	/** A group of type 0: four version chars, a long, four ints, then its text. */
	private static void putTextGroup(Payload reply, int type, int[] version, String text) {
		reply.putInt(type).putInt(0).putLong(32 + text.length());
		for (int v : version)
			reply.putChar(v);
		reply.putLong(0).putInt(0).putInt(0).putInt(0).putInt(0);
		reply.putRaw(text.getBytes(StandardCharsets.US_ASCII));
	}

	private synchronized void startStreaming() {
		streaming = true;
		if (streamer != null && streamer.isAlive())
			return;
		streamer = new Thread(() -> {
			while (streaming && connected) {
				sendEvents();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "Stand-in tracker");
		streamer.setDaemon(true);
		streamer.start();
	}

	/** One eye-data event and one image, with the pupils and glints that the image shows. */
	private void sendEvents() {
		int number = ++frameNumber;
		double[] left = { sensorWidth / 3.0, sensorHeight / 2.0 };
		double[] right = { sensorWidth * 2 / 3.0, sensorHeight / 2.0 };
		Payload eyes = new Payload();
		eyes.putLong(number).putLong(sensorWidth).putLong(sensorHeight).putDouble(number * 0.02).putLong(1);
		// Each eye's gaze is the gaze point moved by that eye's bias from the applied calibration.
		double[][] gaze = { { gazeX + leftBias[0], gazeY + leftBias[1] }, { gazeX + rightBias[0], gazeY + rightBias[1] } };
		for (int eye = 0; eye < 2; eye++) {
			eyes.putLong(calibrated ? 1 : 0).putLong(1).putDouble(4.0);
			putEyePoints(eyes, eye == 0 ? left : right);
			eyes.putDouble(gaze[eye][0]).putDouble(gaze[eye][1]);
		}
		eyes.putLong(1).putDouble((gaze[0][0] + gaze[1][0]) / 2).putDouble((gaze[0][1] + gaze[1][1]) / 2);
		eyes.putDouble(0.5).putDouble(0.5);
		eyes.putDouble(1.0).putDouble(60.0).putDouble(1.0);
		offerEvent(dataPipe, frame(2, eyes.toMessage(EVENT_EYE_DATA)));

		Payload image = new Payload();
		image.putLong(number).putLong(sensorWidth).putLong(sensorHeight).putDouble(1.0);
		putEyePoints(image, left);
		putEyePoints(image, right);
		int pixels = sensorWidth * sensorHeight;
		// The pixels follow the 18 words of fields; their offset counts bytes from the payload start.
		image.putLong(pixels).putLong(18 * 8);
		byte[] data = new byte[pixels];
		for (int y = 0; y < sensorHeight; y++)
			for (int x = 0; x < sensorWidth; x++)
				data[y * sensorWidth + x] = (byte) (isPupil(x, y, left) || isPupil(x, y, right) ? 0 : 200);
		image.putRaw(data);
		offerEvent(videoPipe, frame(2, image.toMessage(EVENT_IMAGE)));
	}

	private static void putEyePoints(Payload payload, double[] pupil) {
		payload.putDouble(pupil[0]).putDouble(pupil[1]);
		payload.putDouble(pupil[0] - 2).putDouble(pupil[1] + 1).putDouble(pupil[0] + 2).putDouble(pupil[1] + 1);
	}

	private static boolean isPupil(int x, int y, double[] pupil) {
		return Math.hypot(x - pupil[0], y - pupil[1]) <= 2.0;
	}

	private void offerEvent(BlockingDeque<byte[]> pipe, byte[] frame) {
		if (connected && pipe.size() < PIPE_EVENTS)
			pipe.offerLast(frame);
	}

	/** 'E','Y', command, data length, 0, the sum of bytes 0-11, the data, 'Y','E'. */
	private static byte[] frame(int command, byte[] data) {
		ByteBuffer frame = ByteBuffer.allocate(18 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 'E').put((byte) 'Y').putShort((short) command).putInt(data.length).putInt(0);
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += frame.get(i) & 0xff;
		frame.putInt(sum).put(data).put((byte) 'Y').put((byte) 'E');
		return frame.array();
	}

	/** A message body in little-endian order; text and padded bytes fill whole 8-byte words. */
	private static final class Payload {
		private ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);

		private ByteBuffer room(int bytes) {
			if (buffer.remaining() < bytes) {
				ByteBuffer larger = ByteBuffer.allocate(2 * buffer.capacity() + bytes).order(ByteOrder.LITTLE_ENDIAN);
				buffer.flip();
				buffer = larger.put(buffer);
			}
			return buffer;
		}

		Payload putLong(long value) {
			room(8).putLong(value);
			return this;
		}

		Payload putDouble(double value) {
			room(8).putDouble(value);
			return this;
		}

		Payload putInt(int value) {
			room(4).putInt(value);
			return this;
		}

		Payload putChar(int value) {
			room(2).putChar((char) value);
			return this;
		}

		Payload putRaw(byte[] bytes) {
			room(bytes.length).put(bytes);
			return this;
		}

		/** The bytes and zero padding up to a word boundary. */
		Payload putPadded(byte[] bytes) {
			int padded = (bytes.length + 7) / 8 * 8;
			room(padded).put(Arrays.copyOf(bytes, padded));
			return this;
		}

		/** ASCII text, a NUL and zero padding up to a word boundary. */
		Payload putText(String text) {
			return putPadded((text + '\0').getBytes(StandardCharsets.US_ASCII));
		}

		byte[] toBytes() {
			return Arrays.copyOf(buffer.array(), buffer.position());
		}

		/** The header (0, the code, the body's length) and the body. */
		byte[] toMessage(long code) {
			byte[] body = toBytes();
			ByteBuffer message = ByteBuffer.allocate(24 + body.length).order(ByteOrder.LITTLE_ENDIAN);
			return message.putLong(0).putLong(code).putLong(body.length).put(body).array();
		}
	}
}
