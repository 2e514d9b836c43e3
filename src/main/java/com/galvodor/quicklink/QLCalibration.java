/*
 * Runs a device calibration session and keeps its result, exchanging request and reply
 * MessageBuffers with the device, where each reply begins with an error code. The targets array
 * and both score arrays have two slots: slot 1 collects the session in progress and slot 0 holds
 * the last finished one, which finish promotes and cancel leaves alone. Calls that need the device
 * fail with CALIBRATION_NOT_STARTED until start succeeds, and finish or cancel unbind it again.
 * Every public call records its outcome in the shared lastError object. The finished calibration
 * bytes can be saved to and loaded from a FileChannel as a length-prefixed block.
 */
package com.galvodor.quicklink;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QLCalibration {

  /**
   * Bytes delivered by finish or read by load; null until then, and a load of length zero sets it
   * back to null.
   */
  private byte[] calibrationData;
  /**
   * Offsets accumulated by addBias for each eye; finish resets both to zero.
   */
  private QLXYPairDouble leftBias;
  private QLXYPairDouble rightBias;
  /**
   * One QLError object for the whole lifetime, overwritten with set and never replaced, so a
   * reference from getLastError sees later results.
   */
  private QLError lastError;

  /**
   * Non-null only between a successful start and finish or cancel; the session commands check it
   * first.
   */
  private QLDevice device;

  /**
   * Index 0 holds the last completed calibration and index 1 the session in progress; both score
   * arrays use the same layout.
   */
  private QLCalibrationTarget[][] targets;
  private QLCalibrationScore[][] leftScores;
  private QLCalibrationScore[][] rightScores;

  /**
   * Created by calibrate when waiting is requested and counted down by releaseLatch.
   */
  private CountDownLatch calibrationLatch = null;

  public QLCalibration() {

    calibrationData = null;
    leftBias = new QLXYPairDouble();
    rightBias = new QLXYPairDouble();
    lastError = new QLError(QLError.SUCCESS);
    targets = new QLCalibrationTarget[2][];
    leftScores = new QLCalibrationScore[2][];
    rightScores = new QLCalibrationScore[2][];
    device = null;
  }

  /**
   * Shares the source's calibration bytes and slot 0 arrays by reference, so element changes show
   * in both objects; biases, device, error and slot 1 start empty.
   */
  public QLCalibration(QLCalibration calibration) {

    calibrationData = calibration.calibrationData;
    leftBias = new QLXYPairDouble();
    rightBias = new QLXYPairDouble();
    device = null;
    lastError = new QLError(QLError.SUCCESS);
    targets = new QLCalibrationTarget[2][];
    targets[0] = calibration.targets[0];
    leftScores = new QLCalibrationScore[2][];
    leftScores[0] = calibration.leftScores[0];
    rightScores = new QLCalibrationScore[2][];
    rightScores[0] = calibration.rightScores[0];
  }

  QLXYPairDouble getLeftBias() {

    return leftBias;
  }

  void setDevice(QLDevice device) {

    this.device = device;
  }

  /**
   * Adds to the running bias rather than replacing it, so (1, 2) then (0.5, -1) on LEFT leave
   * leftBias at (1.5, 1); an eye equal to neither LEFT nor RIGHT changes nothing but still reports
   * success.
   */
  public boolean addBias(QLEyeType type, double x, double y) {

    if (type == null) {
      throw new NullPointerException();
    }
    if (type.equals(QLEyeType.LEFT)) {
      leftBias.x += x;
      leftBias.y += y;
    }
    else if (type.equals(QLEyeType.RIGHT)) {
      rightBias.x += x;
      rightBias.y += y;
    }
    lastError.set(QLError.SUCCESS);
    return true;
  }

  QLXYPairDouble getRightBias() {

    return rightBias;
  }

  byte[] getData() {

    return calibrationData;
  }

  /**
   * Sends the target index and dwell; with wait false it returns once the device acknowledges,
   * otherwise it blocks until releaseLatch runs or dwell milliseconds pass.
   */
  public boolean calibrate(QLCalibrationTarget target, int dwell, boolean wait) {

    if (target == null) {
      throw new NullPointerException();
    }

    int error = -1;

    if (device == null) {
      lastError.set(QLError.CALIBRATION_NOT_STARTED);
      return false;
    }

    if (wait) {
      // The latch exists before the command is sent, so a releaseLatch arriving before await
      // begins still releases it.
      calibrationLatch = new CountDownLatch(1);
    }

    MessageBuffer request = new MessageBuffer(65551L, 2);
    request.putLong(target.index);
    request.putLong(dwell);

    MessageBuffer reply = device.sendCommand(request);
    if (reply == null) {
      lastError.set(device.getLastError());
      return false;
    }

    // A reply too short to hold an error code leaves error at -1, which is reported as INTERNAL.
    try {
      error = (int) reply.getLong();
    }
    catch (Exception ex) {

    }
    if (error != 0) {
      lastError.set(QLError.INTERNAL);
      return false;
    }

    if (!wait || calibrationLatch == null) {
      lastError.set(QLError.SUCCESS);
      return true;
    }

    try {
      // Waits at most dwell milliseconds; a timeout sets TIMEOUT.
      if (calibrationLatch.await(dwell, TimeUnit.MILLISECONDS) == true) {
        lastError.set(QLError.SUCCESS);
        return true;
      }
    }
    catch (InterruptedException ex) {
      // An interrupt while waiting reports INTERNAL, not TIMEOUT.
      lastError.set(QLError.INTERNAL);
      return false;
    }

    lastError.set(QLError.TIMEOUT);
    return false;
  }

  /**
   * Ends the session without promoting results: slot 1 is dropped, slot 0 keeps the previous
   * finished calibration, and the device stops referring to this object.
   */
  public boolean cancel() {

    if (device == null) {
      lastError.set(QLError.CALIBRATION_NOT_STARTED);
      return false;
    }

    MessageBuffer request = new MessageBuffer(65555L, 0L);

    MessageBuffer reply = device.sendCommand(request);
    if (reply == null) {
      lastError.set(device.getLastError());
      return false;
    }

    int error = -1;
    try {
      error = (int) reply.getLong();
    }
    catch (Exception ex) {
      // Do nothing...
    }
    if (error != 0) {
      lastError.set(QLError.INTERNAL);
      return false;
    }

    if (targets != null) {
      targets[1] = null;
    }
    if (leftScores != null) {
      leftScores[1] = null;
    }
    if (rightScores != null) {
      rightScores[1] = null;
    }

    if (device != null) {
      device.setCalibration(null);
    }
    // With no device, most calls then fail with CALIBRATION_NOT_STARTED, while getTargets and
    // getScoring fall back to slot 0.
    device = null;

    lastError.set(QLError.SUCCESS);
    return true;
  }

  void releaseLatch() {

    // Wakes a caller waiting in calibrate().
    try {
      // With no earlier waiting calibrate the latch is null and nothing happens; a latch already
      // at zero ignores further countdowns.
      if (calibrationLatch != null) {
        calibrationLatch.countDown();
      }
    }
    catch (Exception ex) {

    }
  }

  /**
   * On success reads the calibration bytes, clears the biases, promotes slot 1 to slot 0 and
   * unbinds the device.
   */
  public boolean finish() {

    if (device == null) {
      lastError.set(QLError.CALIBRATION_NOT_STARTED);
      return false;
    }

    MessageBuffer request = new MessageBuffer(65554L, 0L);

    MessageBuffer reply = device.sendCommand(request);
    if (reply == null) {
      lastError.set(device.getLastError());
      return false;
    }

    int error;
    try {
      error = (int) reply.getLong();
    }
    catch (Exception ex) {
      // An unreadable error code becomes a nonzero value, so it is reported as INTERNAL.
      error = 4;
    }
    if (error != 0) {
      lastError.set(QLError.INTERNAL);
      return false;
    }

    try {
      // After the error code the reply carries a length and then that many bytes; if either read
      // fails nothing below runs and the old data and slots stay as they were.
      calibrationData = reply.getBytes((int) reply.getLong());
      leftBias.x = 0.0;
      leftBias.y = 0.0;
      rightBias.x = 0.0;
      rightBias.y = 0.0;

      // Slot 0 takes the session arrays even when they are null, so finishing without getTargets
      // makes later getTargets and getScoring return null.
      targets[0] = targets[1];
      leftScores[0] = leftScores[1];
      rightScores[0] = rightScores[1];

      targets[1] = null;
      leftScores[1] = null;
      rightScores[1] = null;

      device.setCalibration(null);
      device = null;

      lastError.set(QLError.SUCCESS);
      return true;
    }
    catch (Exception ex) {
      lastError.set(QLError.INTERNAL);
      return false;
    }
  }

  public QLError getLastError() {

    return lastError;
  }

  /**
   * Without a device it returns the stored score from slot 0 or null; with a device it asks for
   * one eye's score at one target and also records it in slot 1.
   */
  public QLCalibrationScore getScoring(QLCalibrationTarget target, QLEyeType type) {

    if (target == null || type == null) {
      throw new NullPointerException();
    }

    if (device == null) {
      lastError.set(QLError.SUCCESS);
      // target.index must lie inside the stored array or ArrayIndexOutOfBoundsException escapes;
      // this branch reports SUCCESS even when it returns null.
      if (type.equals(QLEyeType.LEFT) && leftScores[0] != null) {
        return leftScores[0][target.index];
      }
      else if (type.equals(QLEyeType.RIGHT) && rightScores[0] != null) {
        return rightScores[0][target.index];
      }
      else {
        return null;
      }
    }

    // The reply holds the error code and then x, y and score as doubles, which are narrowed to
    // float.
    MessageBuffer request = new MessageBuffer(65552L, 2);
    request.putLong(target.index);
    request.putLong(type.get());

    MessageBuffer reply = device.sendCommand(request);
    if (reply == null) {
      lastError.set(device.getLastError());
      return null;
    }

    QLCalibrationScore score = new QLCalibrationScore();

    int error = -1;
    try {
      error = (int) reply.getLong();
    }
    catch (Exception ex) {
      // Do nothing...
    }
    if (error != 0) {
      lastError.set(QLError.INTERNAL);
      return null;
    }

    try {
      score.x = (float) reply.getDouble();
      score.y = (float) reply.getDouble();
      score.score = (float) reply.getDouble();

      // Session score arrays are sized lazily from the list getTargets stored, so without that
      // list the score is returned but not kept; with 9 targets both arrays get length 9 and index
      // 3 goes to [3].
      int targetCount = 0;
      if (targets[1] != null) {
        targetCount = targets[1].length;
      }

      if (leftScores[1] == null && targetCount > 0) {
        leftScores[1] = new QLCalibrationScore[targetCount];
      }
      if (rightScores[1] == null && targetCount > 0) {
        rightScores[1] = new QLCalibrationScore[targetCount];
      }

      if (type.equals(QLEyeType.LEFT) && leftScores[1] != null) {
        // An index beyond the array length lands in the catch below, giving INTERNAL and a null
        // result.
        leftScores[1][target.index] = score;
        this.lastError.set(QLError.SUCCESS);
      }
      else if (type.equals(QLEyeType.RIGHT) && rightScores[1] != null) {
        rightScores[1][target.index] = score;
        this.lastError.set(QLError.SUCCESS);
      }
      else {
        this.lastError.set(QLError.SUCCESS);
      }
    }
    catch (Exception ex) {
      lastError.set(QLError.INTERNAL);
      score = null;
    }
    return score;
  }

  /**
   * The reply's second long becomes the returned status; a missing value yields INTERNAL and null.
   */
  public QLCalibrationTargetStatus getTargetStatus(QLCalibrationTarget target) {

    if (target == null) {
      throw new NullPointerException();
    }

    if (device == null) {
      lastError.set(QLError.CALIBRATION_NOT_STARTED);
      return null;
    }

    MessageBuffer request = new MessageBuffer(65553L, 1);
    request.putLong(target.index);

    MessageBuffer reply = device.sendCommand(request);
    if (reply == null) {
      lastError.set(device.getLastError());
      return null;
    }

    QLCalibrationTargetStatus result;

    int error = -1;
    try {
      error = (int) reply.getLong();
    }
    catch (Exception ex) {
      // Do nothing...
    }
    if (error != 0) {
      lastError.set(QLError.INTERNAL);
      return null;
    }

    try {
      result = new QLCalibrationTargetStatus((int) reply.getLong());
      lastError.set(QLError.SUCCESS);
    }
    catch (Exception ex) {
      lastError.set(QLError.INTERNAL);
      result = null;
    }

    return result;
  }

  /**
   * During a session it fetches the target list and keeps it in slot 1 for getScoring; without a
   * device it returns the last finished list. Any failure returns null with lastError set.
   */
  public QLCalibrationTarget[] getTargets() {
    QLCalibrationTarget[] result = null;
    if (device == null) {
      lastError.set(QLError.SUCCESS);
      result = targets[0];
    }
    else {
      MessageBuffer request = new MessageBuffer(65550L, 0L);
      MessageBuffer reply = device.sendCommand(request);
      if (reply == null) {
        lastError.set(device.getLastError());
      }
      else {
        int error;
        try {
          error = (int) reply.getLong();
        }
        catch (Exception ex) {
          error = 4;
        }
        if (error != 0) {
          lastError.set(QLError.INTERNAL);
        }
        else {
          try {
            // After the error code come a count and then, per target, its index as a long and x
            // and y as doubles, so a count of 5 is followed by 15 values.
            int targetCount = (int) reply.getLong();
            QLCalibrationTarget[] targetList = new QLCalibrationTarget[targetCount];
            for (int i = 0; i < targetCount; i++) {
              targetList[i] = new QLCalibrationTarget();
              targetList[i].index = (int) reply.getLong();
              targetList[i].x = (float) reply.getDouble();
              targetList[i].y = (float) reply.getDouble();
            }
            // The list is stored only after every entry has parsed, so a short reply leaves the
            // previous slot 1 list in place.
            targets[1] = targetList;
            lastError.set(QLError.SUCCESS);
            result = targetList;
          }
          catch (Exception ex) {
            lastError.set(QLError.INTERNAL);
          }
        }
      }
    }
    return result;
  }

  // The stream holds an 8-byte length followed immediately by that many bytes
  // of calibration data.
  public int load(FileChannel channel) throws IOException {
    if (channel == null) {
      throw new NullPointerException();
    }

    int bytesRead = 0;

    // Check to see if there are at least enough bytes to read the length of the
    // calibration data.
    if ((channel.size() - channel.position()) < 8) {
      // Nothing has been read yet, so the position needs no rewinding.
      lastError.set(QLError.FILE_IO);
      return bytesRead;
    }

    // ByteBuffer's default big-endian order matches the way save writes the length.
    ByteBuffer buffer = ByteBuffer.allocate(8);
    bytesRead += channel.read(buffer);
    ((Buffer) buffer).rewind();
    long length = buffer.getLong();

    // A bad length moves the position back by the bytes already read, leaving the caller's stream
    // where it was, and returns 0.
    if (length < 0) {
      lastError.set(QLError.FILE_IO);
      channel.position(channel.position() - bytesRead);
      return 0;
    }

    byte[] data = null;
    // A zero length reads no data; a stored length of 100 with 100 bytes available returns 108.
    if (length > 0) {
      // Check to see if there are at least bytes to read the calibration data.
      if ((channel.size() - channel.position()) < length) {
        lastError.set(QLError.FILE_IO);
        channel.position(channel.position() - bytesRead);
        return 0;
      }
      data = new byte[(int) length];
      bytesRead += channel.read(ByteBuffer.wrap(data));
    }

    calibrationData = data;
    lastError.set(QLError.SUCCESS);

    return bytesRead;
  }

  // Writes an 8-byte length followed immediately by the calibration data.
  public int save(FileChannel channel) throws IOException {
    if (channel == null) {
      throw new NullPointerException();
    }

    int bytesWritten = 0;
    // Null data is written as a zero length with no body, which load turns back into null, so the
    // return value is 8 plus the data length.
    long length = calibrationData != null ? calibrationData.length : 0;

    ByteBuffer buffer = ByteBuffer.allocate(8);

    buffer.putLong(length);
    ((Buffer) buffer).rewind();
    bytesWritten += channel.write(buffer);

    if (calibrationData != null) {
      bytesWritten += channel.write(ByteBuffer.wrap(calibrationData));
    }

    lastError.set(QLError.SUCCESS);
    return bytesWritten;
  }

  /**
   * Must succeed before calibrate, cancel, finish or getTargetStatus can work; a failed start
   * leaves any earlier device binding unchanged.
   */
  public boolean start(QLDevice device, QLCalibrationType type) {
    if (device == null || type == null) {
      throw new NullPointerException();
    }

    // Create message to be sent to device
    MessageBuffer request = new MessageBuffer(65549L, 1);
    // Add parameters to message
    request.putLong(type.get());

    // Send message to device
    MessageBuffer reply = device.sendCommand(request);
    if (reply == null) {
      // Store a copy of the device's last error
      lastError.set(device.getLastError());
      return false;
    }

    // Retrieve the error code (first parameter) that was returned from the
    // device.
    int error = -1;
    try {
      error = (int) reply.getLong();
    }
    catch (Exception ex) {
      // Do nothing...
    }
    // Ensure that the command was executed successfully by the device
    if (error != 0) {
      // This is an internal error. Although we were able to send the message to
      // the device, it
      // was unable to handle the message.
      lastError.set(QLError.INTERNAL);
      return false;
    }

    // Set this calibration object's associated device handle
    setDevice(device);
    // Set the current device's calibration to be this object.
    device.setCalibration(this);

    lastError.set(QLError.SUCCESS);

    return true;
  }

}
