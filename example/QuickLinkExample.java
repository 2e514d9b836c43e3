/*
 * Runs one app session end to end under Robolectric. It plugs in a StandInTracker and enumerates
 * the device with a main-looper handler that records each STATUS message, then idles that looper
 * until the status reaches INITIALIZED. It then calibrates and scores every target of a five-point
 * session, applies the result, and streams five frames while moving the tracker's gaze point.
 * Finally it stops, calls QLDevice.cleanup before unplugging, draws three views on a small bitmap
 * and dismisses a dialog. The shownStatus field is written by the handler and read by the
 * conditions passed to runMainLooper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.function.BooleanSupplier;

import com.galvodor.quicklink.QLCalibration;
import com.galvodor.quicklink.QLCalibrationScore;
import com.galvodor.quicklink.QLCalibrationTarget;
import com.galvodor.quicklink.QLCalibrationType;
import com.galvodor.quicklink.QLDevice;
import com.galvodor.quicklink.QLDeviceMessage;
import com.galvodor.quicklink.QLDeviceStatus;
import com.galvodor.quicklink.QLEyeType;
import com.galvodor.quicklink.QLFrameData;

import md5794a3d5e0e9ebd6d8b578eae86234e89.AlertDialogo;
import md5794a3d5e0e9ebd6d8b578eae86234e89.CellaView;
import md5794a3d5e0e9ebd6d8b578eae86234e89.CellaVuotaView;
import md5794a3d5e0e9ebd6d8b578eae86234e89.ClockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracker.StandInTracker;

/**
 * The app's part, run under Robolectric against the stand-in tracker (connect, calibrate, stream,
 * clean up, then the view and dialog peers):
 * mvn -q test -Dtest=QuickLinkExample
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLinkExample {
	/**
	 * Holds the last status number seen by the handler, or -1 before any STATUS message has
	 * arrived.
	 */
	private volatile int shownStatus = -1;

	/**
	 * Runs the app's main looper, which answers the permission request and shows the status
	 * messages, until done (at most five seconds).
	 */
	private static void runMainLooper(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each pass, so one that is already true skips the loop.
		// The cap is 200 passes times 25 ms, about five seconds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle runs messages posted during the last sleep, and it is the only idle when
		// done is true from the start, as with () -> true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		StandInTracker tracker = StandInTracker.plugIn(context, true);

		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == QLDeviceMessage.STATUS) {
					// msg.obj carries the device; storing its status number lets the wait for
					// INITIALIZED below end.
					shownStatus = ((QLDevice) msg.obj).getStatus().get();
					System.out.println("status: " + ((QLDevice) msg.obj).getStatus());
				}
			}
		};
		// Passing the handler makes status changes arrive as STATUS messages on the main looper.
		// Index 0 is the device for the tracker plugged in above.
		QLDevice device = QLDevice.enumerate(context, handler, true)[0];
		// The permission answer and the STATUS messages run on the main looper, so it must be
		// idled before the status can reach INITIALIZED and before getInfo is read.
		runMainLooper(() -> shownStatus == QLDeviceStatus.INITIALIZED);

		System.out.println("info: " + device.getInfo().sensorWidth + "x" + device.getInfo().sensorHeight
				+ ", firmware " + device.getInfo().firmwareVersion);
		System.out.println(device);

		QLCalibration calibration = new QLCalibration();
		// T_5 yields five targets. Each is calibrated and then scored for each eye before finish.
		calibration.start(device, new QLCalibrationType(QLCalibrationType.T_5));
		for (QLCalibrationTarget target : calibration.getTargets()) {
			calibration.calibrate(target, 400, true);
			QLCalibrationScore left = calibration.getScoring(target, new QLEyeType(QLEyeType.LEFT));
			QLCalibrationScore right = calibration.getScoring(target, new QLEyeType(QLEyeType.RIGHT));
			System.out.println("target " + target.x + "," + target.y + ": score left " + left.score
					+ ", right " + right.score);
		}
		// String concatenation is evaluated left to right, so finish runs before applyCalibration,
		// the order a session needs.
		System.out.println("calibration finished: " + calibration.finish() + ", applied: "
				+ device.applyCalibration(calibration));

		// start posts a status change; the idle after it delivers that message to the handler.
		device.start();
		runMainLooper(() -> true);
		for (int i = 0; i < 5; i++) {
			// Gaze points run (0,0), (100,50) up to (400,200). The 100 ms sleep leaves time for a
			// frame with the new point before getFrame waits up to 1000 ms.
			tracker.setGazePoint(100 * i, 50 * i);
			Thread.sleep(100);
			QLFrameData frame = device.getFrame(1000);
			// getFrame returns null when it fails, for example with TIMEOUT when no frame arrives
			// in time, and getLastError says why.
			if (frame == null)
				System.out.println("frame: " + device.getLastError());
			else
				System.out.println("frame: gaze " + frame.weightedGazePoint.x + "," + frame.weightedGazePoint.y
						+ ", image " + frame.imageData.width + "x" + frame.imageData.height);
		}
		// stop posts STOPPED, which the following idle delivers.
		device.stop();
		runMainLooper(() -> true);
		// cleanup runs before unplug, the same order the test classes use in their teardown.
		QLDevice.cleanup();
		tracker.unplug();

		// A 10x10 ARGB bitmap backs the canvas, so each view's draw runs without a window.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (View view : new View[] { new CellaView(context), new CellaVuotaView(context), new ClockView(context) }) {
			view.draw(canvas);
			System.out.println("drew " + view.getClass().getSimpleName());
		}
		// The dialog is created and dismissed without ever being shown.
		new AlertDialogo(context).dismiss();
		System.out.println("dismissed AlertDialogo");
	}
}
