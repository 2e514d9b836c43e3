/*
 * Tests QLDevice as an app uses it, under Robolectric with a StandInTracker. connect plugs one in,
 * enumerates with a handler that appends each STATUS message's status name to statuses, and idles
 * the main looper until two have arrived. The tests cover status changes on connect, denied
 * permission and start/stop, device info, frames and timeouts, indicators, settings, eye radius,
 * reconnecting and cleanup. tearDown runs QLDevice.cleanup on a daemon thread with a ten-second
 * limit, so a hang fails the test instead of blocking it, then unplugs any tracker.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracker.StandInTracker;

/**
 * The eye-tracker library as an app calls it, against the stand-in tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class QLDeviceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds status names in arrival order, such as "QLDeviceStatus.INITIALIZED"; the tests wait on
	 * its size and compare it with expected lists.
	 */
	private final List<String> statuses = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QLDeviceMessage.STATUS)
				statuses.add(((QLDevice) msg.obj).getStatus().toString());
		}
	};
	private StandInTracker tracker;

	@After
	public void tearDown() throws InterruptedException {
		cleanupWithin(10000);
		// tracker stays null in the test that plugs nothing in, so unplug is skipped there.
		if (tracker != null)
			tracker.unplug();
	}

	/** Idles the main looper, where the permission answer and the status messages run, until done. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 400 passes of 25 ms gives about ten seconds. Afterwards the condition is asserted,
		// so a wait that never ends fails with "timed out".
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private QLDevice connect(boolean granted) throws InterruptedException {
		tracker = StandInTracker.plugIn(context, granted);
		QLDevice[] devices = QLDevice.enumerate(context, handler, true);
		assertEquals(1, devices.length);
		// The two statuses are the UNAVAILABLE reported at enumerate and the one that follows the
		// permission answer: INITIALIZED when granted, UNAVAILABLE again when denied.
		idleUntil(() -> statuses.size() >= 2);
		return devices[0];
	}

	private static void cleanupWithin(long millis) throws InterruptedException {
		// The daemon flag keeps a hung cleanup thread from holding the JVM open; join waits at
		// most millis before the assert checks it.
		Thread cleanup = new Thread(QLDevice::cleanup);
		cleanup.setDaemon(true);
		cleanup.start();
		cleanup.join(millis);
		assertFalse("cleanup hangs", cleanup.isAlive());
	}

	@Test
	public void connectReportsUnavailableThenInitializedWithTheInfoLoaded() throws InterruptedException {
		QLDevice device = connect(true);
		assertEquals(List.of("QLDeviceStatus.UNAVAILABLE", "QLDeviceStatus.INITIALIZED"), statuses);
		assertEquals(QLDeviceStatus.INITIALIZED, device.getStatus().get());
		// toString gives the model name and serial number from the loaded info.
		assertEquals("Model Name: Stand-in Tracker, Serial Number: SI-0042", device.toString());
	}

	@Test
	public void withoutATrackerTheStatusStaysUnavailable() throws InterruptedException {
		// No tracker was plugged in, yet enumerate still returns a device, whose info stays null
		// with DEVICE_IO.
		QLDevice device = QLDevice.enumerate(context, handler, true)[0];
		idleUntil(() -> statuses.size() >= 2);
		assertEquals(List.of("QLDeviceStatus.UNAVAILABLE", "QLDeviceStatus.UNAVAILABLE"), statuses);
		assertNull(device.getInfo());
		assertEquals(QLError.DEVICE_IO, device.getLastError().get());
		// cleanup runs here and again in tearDown, so a second call must also return in time.
		cleanupWithin(10000);
	}

	@Test
	public void deniedPermissionLeavesTheDeviceUnavailable() throws InterruptedException {
		QLDevice device = connect(false);
		assertEquals(List.of("QLDeviceStatus.UNAVAILABLE", "QLDeviceStatus.UNAVAILABLE"), statuses);
		assertEquals(QLDeviceStatus.UNAVAILABLE, device.getStatus().get());
		assertFalse(device.start());
	}

	@Test
	public void getInfoReadsTheSensorNamesAndFirmwareGroups() throws InterruptedException {
		QLDeviceInfo info = connect(true).getInfo();
		assertEquals(64, info.sensorWidth);
		assertEquals(48, info.sensorHeight);
		assertEquals("SI-0042", info.serialNumber);
		assertEquals("Stand-in Tracker", info.modelName);
		// The reply also holds a group of a type the library does not know, which it skips.
		assertEquals("2.7.1.15", info.firmwareVersion);
		// The copy constructor keeps the firmware version.
		assertEquals("2.7.1.15", new QLDeviceInfo(info).firmwareVersion);
	}

	@Test
	public void startAndStopChangeTheStatusAndTellTheHandler() throws InterruptedException {
		QLDevice device = connect(true);
		assertTrue(device.start());
		assertEquals(QLDeviceStatus.STARTED, device.getStatus().get());
		// Each status change posts a message, so the list grows to three after start and four
		// after stop; the comparison skips the two from connect.
		idleUntil(() -> statuses.size() >= 3);
		assertTrue(device.stop());
		assertEquals(QLDeviceStatus.STOPPED, device.getStatus().get());
		idleUntil(() -> statuses.size() >= 4);
		assertEquals(List.of("QLDeviceStatus.STARTED", "QLDeviceStatus.STOPPED"), statuses.subList(2, 4));
	}

	@Test
	public void getFrameGivesTheNewestGazePointWithTheImage() throws InterruptedException {
		QLDevice device = connect(true);
		tracker.setGazePoint(120.5, 340.25);
		assertTrue(device.start());
		QLFrameData frame = null;
		// Up to 50 frames are read until pixel 0 is nonzero, that is until a drawn image arrives,
		// whose background the later check expects to be 200.
		for (int i = 0; i < 50; i++) {
			frame = device.getFrame(1000);
			if (frame != null && frame.imageData.pixelData.get(0) != 0)
				break;
		}
		assertEquals(QLError.SUCCESS, device.getLastError().get());
		assertArrayEquals(new double[] { 120.5, 340.25, 120.5, 340.25 }, new double[] { frame.weightedGazePoint.x,
				frame.weightedGazePoint.y, frame.leftEye.gazePoint.x, frame.rightEye.gazePoint.y }, 0);
		assertTrue(frame.leftEye.found && frame.rightEye.found && frame.weightedGazePoint.valid);
		assertEquals(60.0, frame.distance, 0);
		assertEquals(64, frame.imageData.width);
		assertEquals(48, frame.imageData.height);
		// The stand-in draws each pupil dark on a light image.
		int pupil = (int) frame.leftEye.pupil.y * 64 + (int) frame.leftEye.pupil.x;
		assertEquals(0, frame.imageData.pixelData.get(pupil));
		// The cast is needed because pixelData holds signed bytes, in which 200 reads back as -56.
		assertEquals((byte) 200, frame.imageData.pixelData.get(0));
		assertEquals(device, frame.device);
	}

	@Test
	public void getFrameWithNothingSentTimesOut() throws InterruptedException {
		QLDevice device = connect(true);
		// Nothing was started, so no frame arrives within 200 ms: the result is null and the error
		// TIMEOUT.
		assertNull(device.getFrame(200));
		assertEquals(QLError.TIMEOUT, device.getLastError().get());
	}

	@Test
	public void indicatorReadsBackTheModeAndColorSet() throws InterruptedException {
		QLDevice device = connect(true);
		QLIndicatorType right = new QLIndicatorType(QLIndicatorType.RIGHT);
		// Sets red 255, green 128, blue 0 and intensity 200 on the right indicator only, so the
		// left one reads back OFF below.
		assertTrue(device.setIndicator(right, new QLIndicatorMode(QLIndicatorMode.LEFT_EYE_STATUS),
				new QLColor(255, 128, 0, 200)));
		QLIndicatorMode mode = new QLIndicatorMode();
		QLColor color = new QLColor();
		assertTrue(device.getIndicator(right, mode, color));
		assertEquals(QLIndicatorMode.LEFT_EYE_STATUS, mode.get());
		assertEquals(new QLColor(255, 128, 0, 200).get(), color.get());
		assertTrue(device.getIndicator(new QLIndicatorType(QLIndicatorType.LEFT), mode, color));
		assertEquals(QLIndicatorMode.OFF, mode.get());
	}

	@Test
	public void settingsImportedAreExportedWithTheirValues() throws InterruptedException {
		QLDevice device = connect(true);
		QLSettings imported = new QLSettings();
		imported.setValue(QLSettings.DEVICE_GAIN_VALUE, 12);
		imported.setValue(QLSettings.DEVICE_DISTANCE, 55.5);
		imported.setValue(QLSettings.DEVICE_CALIBRATE_ENABLED, true);
		assertTrue(device.importSettings(imported));

		QLSettings exported = new QLSettings();
		// The first export has no keys to fill. After two keys are added, the second export fills
		// only those, so size stays 2 and the imported DEVICE_CALIBRATE_ENABLED is not included.
		assertTrue(device.exportSettings(exported));
		exported.add(QLSettings.DEVICE_GAIN_VALUE);
		exported.add(QLSettings.DEVICE_DISTANCE);
		assertTrue(device.exportSettings(exported));
		QLInt gain = new QLInt();
		QLDouble distance = new QLDouble();
		assertTrue(exported.getValue(QLSettings.DEVICE_GAIN_VALUE, gain));
		assertTrue(exported.getValue(QLSettings.DEVICE_DISTANCE, distance));
		assertEquals(12, gain.get());
		assertEquals(55.5, distance.get(), 0);
		assertEquals(2, exported.size());
	}

	@Test
	public void eyeRadiusComesFromTheDistanceAndNeedsAPositiveOne() throws InterruptedException {
		QLDevice device = connect(true);
		QLFloat left = new QLFloat();
		QLFloat right = new QLFloat();
		// A distance of 600 gives a radius of 12 for each eye; a distance of 0 is refused with
		// INPUT_INVALID.
		assertTrue(device.calibrateEyeRadius(600.0, left, right));
		assertEquals(12.0f, left.get(), 0);
		assertEquals(12.0f, right.get(), 0);
		assertFalse(device.calibrateEyeRadius(0.0, left, right));
		assertEquals(QLError.INPUT_INVALID, device.getLastError().get());
	}

	@Test
	public void tryReconnectFollowsUnplugAndReplug() throws InterruptedException {
		QLDevice device = connect(true);
		tracker.unplug();
		device.tryReconnect();
		// This waits for three more statuses after connect's two, then expects UNAVAILABLE while
		// the tracker is unplugged.
		idleUntil(() -> statuses.size() >= 5);
		assertEquals(QLDeviceStatus.UNAVAILABLE, device.getStatus().get());
		assertFalse(device.start());

		// The new tracker is stored in the field, so tearDown unplugs it.
		tracker = StandInTracker.plugIn(context, true);
		device.tryReconnect();
		idleUntil(() -> device.getStatus().get() == QLDeviceStatus.INITIALIZED);
		assertTrue(device.start());
	}

	@Test
	public void aCommandDuringTryReconnectRunsBeforeOrAfterIt() throws InterruptedException {
		QLDevice device = connect(true);
		AtomicBoolean reconnecting = new AtomicBoolean(true);
		List<Integer> errors = new CopyOnWriteArrayList<>();
		// A second thread sends a getIndicator command every 10 ms and records each error code
		// while tryReconnect runs on the test thread.
		Thread sender = new Thread(() -> {
			try {
				while (reconnecting.get()) {
					device.getIndicator(new QLIndicatorType(QLIndicatorType.RIGHT), new QLIndicatorMode(), new QLColor());
					errors.add(device.getLastError().get());
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
			}
		});
		sender.start();
		// The 100 ms pause lets some commands run before reconnecting begins.
		Thread.sleep(100);
		device.tryReconnect();
		reconnecting.set(false);
		sender.join();
		// The sender has already stopped here, so the recorded codes cover only the time around
		// tryReconnect.
		idleUntil(() -> device.getStatus().get() == QLDeviceStatus.INITIALIZED);
		// Before it the commands succeed; after it they fail at once, as nothing is connected yet.
		assertFalse(errors.toString(), errors.contains(QLError.DEVICE_IO_TIMEOUT));
	}

	@Test
	public void cleanupBeforeTheConnectedNoticeRunsLeavesLaterConnectsWorking() throws InterruptedException {
		CountDownLatch held = new CountDownLatch(1);
		// A task posted first holds the dispatcher's handler until the latch is counted down, so
		// anything the connect posts there waits behind it.
		QLDevice.dispatcher.getHandler().post(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		tracker = StandInTracker.plugIn(context, true);
		QLDevice device = QLDevice.enumerate(context, handler, true)[0];
		idleUntil(() -> device.getStatus().get() == QLDeviceStatus.INITIALIZED);
		// cleanup and unplug run while the dispatcher is still held; it is released only after
		// both.
		cleanupWithin(10000);
		tracker.unplug();
		held.countDown();
		CountDownLatch noticeRan = new CountDownLatch(1);
		// A task posted after the release runs after everything queued before it, so when it
		// counts down the held-back work has run.
		QLDevice.dispatcher.getHandler().post(noticeRan::countDown);
		assertTrue(noticeRan.await(10, TimeUnit.SECONDS));

		// Idling delivers STATUS messages still queued on the main looper before statuses is
		// cleared, so the connect below sees only its own two.
		shadowOf(Looper.getMainLooper()).idle();
		statuses.clear();
		connect(true);
		assertEquals(List.of("QLDeviceStatus.UNAVAILABLE", "QLDeviceStatus.INITIALIZED"), statuses);
	}
}
