package com.galvodor.quicklink;

import java.nio.ByteBuffer;

/** Image data from a QuickLink eye tracking device */
public class QLImageData {
    /** Image buffer - Should store image pixels in row order - must be 
     * {@link #width} x {@link #height} bytes*/
    public ByteBuffer pixelData;
    /** The image width in pixels */
    public int        width;
    /** The image height in pixels */
    public int        height;
    /** Time stamp of the image in device time */
    public double     timestamp;
    /** Gain value of the device at the time the image was retrieved */
    public int        gain; 
    /** The serial frame number of the frame, assigned when the frame is retrieved. */
    public int        frameNumber;
    /** Region of interest of the image */
    public QLRectInt      roi;
    /** The fraction of the acquisition image that is represented in the frame data. */
    public double     scaleFactor;

    /**
     * pixelData starts null and width and height at zero, so no pixels are present until a frame
     * is filled in.
     */
    public QLImageData() {
        pixelData = null;
        width = 0;
        height = 0;
        timestamp = 0.0;
        gain = 0;
        frameNumber = 0;
        scaleFactor = 0.0;
        roi = new QLRectInt();
    }

    /**
     * Shares the pixel buffer and ROI object with the source; writes through either one show in
     * both.
     */
    public QLImageData(QLImageData qlid) {
        pixelData = qlid.pixelData;
        width = qlid.width;
        height = qlid.height;
        timestamp = qlid.timestamp;
        gain = qlid.gain;
        frameNumber = qlid.frameNumber;
        roi = qlid.roi;
        scaleFactor = qlid.scaleFactor;
    }
}
