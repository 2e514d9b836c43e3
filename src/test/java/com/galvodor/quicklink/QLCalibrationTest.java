/*
 * Runs calibration sessions against a StandInTracker under Robolectric. Each test starts from a
 * device that has reached INITIALIZED, and teardown calls QLDevice.cleanup, then unplugs. A
 * session goes start, calibrate each target, finish, then applyCalibration on the device. The
 * tests check target layout, status and scoring, that cancel brings back the last finished
 * targets, and that calls without a started session are refused. They also check that biases shift
 * each eye's gaze and that a saved session loads back while short files fail with FILE_IO.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracker.StandInTracker;

/**
 * Calibration sessions and files, as an app runs them against the stand-in tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class QLCalibrationTest {
	private static final QLEyeType LEFT = new QLEyeType(QLEyeType.LEFT);
	private static final QLEyeType RIGHT = new QLEyeType(QLEyeType.RIGHT);
	private StandInTracker tracker;
	/**
	 * Recreated for each test by connect and released by tearDown, so no test sees another's
	 * device.
	 */
	private QLDevice device;

	@Before
	public void connect() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		tracker = StandInTracker.plugIn(context, true);
		device = QLDevice.enumerate(context)[0];
		// The status reaches INITIALIZED only while the main looper runs, so
		// QLDeviceTest.idleUntil both idles it and fails the test if the wait times out.
		QLDeviceTest.idleUntil(() -> device.getStatus().get() == QLDeviceStatus.INITIALIZED);
	}

	@After
	public void tearDown() {
		// cleanup runs before unplug.
		QLDevice.cleanup();
		tracker.unplug();
	}

	/** A session of the given type with every target calibrated, finished. */
	private QLCalibration finishedCalibration(int type) {
		QLCalibration calibration = new QLCalibration();
		// Every step is asserted, so a failing helper stops the calling test at the step that
		// failed.
		assertTrue(calibration.start(device, new QLCalibrationType(type)));
		for (QLCalibrationTarget target : calibration.getTargets())
			assertTrue(calibration.calibrate(target, 200, true));
		assertTrue(calibration.finish());
		return calibration;
	}

	@Test
	public void sessionCalibratesEachTargetScoresItFinishesAndApplies() {
		QLCalibration calibration = new QLCalibration();
		assertTrue(calibration.start(device, new QLCalibrationType(QLCalibrationType.T_5)));
		QLCalibrationTarget[] targets = calibration.getTargets();
		assertEquals(5, targets.length);
		// The first of the five targets sits at x 0.5 and starts with NO_DATA before it is
		// calibrated.
		assertEquals(0.5f, targets[0].x, 0);
		assertEquals(QLCalibrationTargetStatus.NO_DATA, calibration.getTargetStatus(targets[0]).get());
		for (QLCalibrationTarget target : targets) {
			long begun = System.nanoTime();
			assertTrue(calibration.calibrate(target, 400, true));
			// It returned when the tracker reported the target done, halfway through the dwell.
			assertTrue((System.nanoTime() - begun) / 1000000 < 400);
			assertEquals(QLCalibrationTargetStatus.OK, calibration.getTargetStatus(target).get());
		}
		QLCalibrationScore centre = calibration.getScoring(targets[0], LEFT);
		QLCalibrationScore left = calibration.getScoring(targets[1], LEFT);
		QLCalibrationScore right = calibration.getScoring(targets[1], RIGHT);
		// For targets[1] the right eye's score is the offset of each eye's x: left.x is target x
		// minus the score and right.x is target x plus it, within 1e-6.
		assertEquals(targets[1].x - right.score, left.x, 1e-6);
		assertEquals(targets[1].x + right.score, right.x, 1e-6);
		// The centre target scores lower than the off-centre one.
		assertTrue(centre.score < right.score);
		assertTrue(calibration.finish());
		assertTrue(device.applyCalibration(calibration));

		// The finished session's targets and scores stay readable.
		assertEquals(5, calibration.getTargets().length);
		assertEquals(left.x, calibration.getScoring(targets[1], LEFT).x, 0);
		assertTrue(device.start());
		// After apply, frames from a started device mark the left eye as calibrated.
		assertTrue(device.getFrame(1000).leftEye.calibrated);
	}

	@Test
	public void cancelKeepsTheLastFinishedTargets() {
		QLCalibration calibration = finishedCalibration(QLCalibrationType.T_5);
		// A second start with T_9 on the finished session shows nine targets. cancel brings back
		// the five from the finished session, and finish then fails because no session is running.
		assertTrue(calibration.start(device, new QLCalibrationType(QLCalibrationType.T_9)));
		assertEquals(9, calibration.getTargets().length);
		assertTrue(calibration.cancel());
		assertEquals(5, calibration.getTargets().length);
		assertFalse(calibration.finish());
		assertEquals(QLError.CALIBRATION_NOT_STARTED, calibration.getLastError().get());
	}

	@Test
	public void callsWithoutAStartedSessionAreRefused() {
		QLCalibration calibration = new QLCalibration();
		QLCalibrationTarget target = new QLCalibrationTarget();
		assertFalse(calibration.calibrate(target, 200, true));
		assertEquals(QLError.CALIBRATION_NOT_STARTED, calibration.getLastError().get());
		// getTargetStatus and getTargets return null, rather than setting an error code, when
		// nothing was started.
		assertNull(calibration.getTargetStatus(target));
		assertFalse(calibration.cancel());
		assertNull(calibration.getTargets());
		// Applying an unstarted calibration fails on the device, with the device's error
		// INPUT_INVALID.
		assertFalse(device.applyCalibration(calibration));
		assertEquals(QLError.INPUT_INVALID, device.getLastError().get());
	}

	@Test
	public void biasAddedBeforeApplyingMovesEachEyesGaze() {
		QLCalibration calibration = finishedCalibration(QLCalibrationType.T_5);
		// Biases for one eye add up: the left eye gets (5,-3) plus (1,1), giving (6,-2), and the
		// right eye gets (-2,0). With the gaze at (100,200) the left eye reads (106,198) and the
		// right eye (98,200).
		calibration.addBias(LEFT, 5, -3);
		calibration.addBias(LEFT, 1, 1);
		calibration.addBias(RIGHT, -2, 0);
		assertTrue(device.applyCalibration(calibration));
		tracker.setGazePoint(100, 200);
		assertTrue(device.start());
		QLFrameData frame;
		do {
			frame = device.getFrame(1000);
		} while (frame.weightedGazePoint.y == 0);
		assertEquals(106, frame.leftEye.gazePoint.x, 0);
		assertEquals(198, frame.leftEye.gazePoint.y, 0);
		assertEquals(98, frame.rightEye.gazePoint.x, 0);
		assertEquals(200, frame.rightEye.gazePoint.y, 0);
	}

	@Test
	public void savedCalibrationLoadsAndAppliesAndAShortFileIsRefused() throws IOException {
		File file = File.createTempFile("calibration", ".bin");
		file.deleteOnExit();
		try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
			// save returns the number of bytes written; load must return the same count and report
			// SUCCESS.
			int written = finishedCalibration(QLCalibrationType.T_9).save(channel);
			channel.position(0);
			QLCalibration loaded = new QLCalibration();
			assertEquals(written, loaded.load(channel));
			assertEquals(QLError.SUCCESS, loaded.getLastError().get());
			assertTrue(device.applyCalibration(loaded));

			// A length that promises more bytes than the file holds, then fewer than a length.
			channel.truncate(written - 1);
			channel.position(0);
			assertEquals(0, loaded.load(channel));
			assertEquals(QLError.FILE_IO, loaded.getLastError().get());
			assertEquals(0, channel.position());
			// This short case gives the same result as the last one: a count of 0 and FILE_IO.
			channel.truncate(4);
			assertEquals(0, loaded.load(channel));
			assertEquals(QLError.FILE_IO, loaded.getLastError().get());
		}
	}
}
