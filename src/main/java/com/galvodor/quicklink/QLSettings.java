package com.galvodor.quicklink;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores every setting as a String keyed by its whitespace-stripped name; typed getters and
 * setters convert to and from text.
 */
public class QLSettings {
    
    private Map entries;
    
    public static final String DEVICE_INTERPOLATE_ENABLED = "DeviceInterpolateEnabled";
    public static final String DEVICE_GAZE_POINT_FILTER_MODE = "DeviceGazePointFilterMode";
    public static final String DEVICE_GAZE_POINT_FILTER_VALUE = "DeviceGazePointFilterValue";
    public static final String DEVICE_GAIN_MODE = "DeviceGainMode";
    public static final String DEVICE_GAIN_VALUE = "DeviceGainValue";
    public static final String DEVICE_CALIBRATE_ENABLED = "DeviceCalibrateEnabled";
    public static final String DEVICE_IMAGE_PROCESSING_ENABLED = "DeviceImageProcessingEnabled";
    public static final String DEVICE_IMAGE_PROCESSING_EYES_TO_FIND = "DeviceImageProcessingEyesToUse";
    public static final String DEVICE_IMAGE_PROCESSING_EYE_RADIUS_LEFT = "DeviceImageProcessingEyeRadiusLeft";
    public static final String DEVICE_IMAGE_PROCESSING_EYE_RADIUS_RIGHT = "DeviceImageProcessingEyeRadiusRight";
    public static final String DEVICE_DOWNSAMPLE_SCALE_FACTOR = "DeviceDownsampleScaleFactor";
    public static final String DEVICE_LENS_FOCAL_LENGTH = "DeviceLensFocalLength";
    public static final String DEVICE_DISTANCE = "DeviceDistance";

    /**
     * container for key/value pairs
     */
    public QLSettings() {
        entries = new HashMap();
    }
    
    /**
     * Copies the map, so the two settings objects change independently; the String keys and values
     * are shared.
     */
    public QLSettings(QLSettings qs) {
        entries = new HashMap(qs.entries);
    }

    /**
     * A null key becomes the empty key; otherwise all whitespace is removed, so "Device Gain Mode"
     * and "DeviceGainMode" name the same entry.
     */
    private String normalizeKey(String key) {
        if(key == null) {
            return new String();
        }
        // -Remove whitespace
        key = new String(key);
        // The pattern \s* also matches empty runs, but replacing empty matches with "" has no
        // effect, so only whitespace is removed.
        key = key.replaceAll("\\s*","");
    
        return key;
    }

    /**
     *  Converts the contents of the QLSettings dictionary to a string in the format
     *  key + '\0' + value + '\0' 
     * @return a String containing the Settings
     */
    String serialize() {
        // Every key and value ends with a NUL, so neither may contain '\0' or the text will not
        // round-trip through deserialize. Entry order follows HashMap iteration and is
        // unspecified.
        StringBuilder strBuf = new StringBuilder();
        Iterator iter;
        iter = entries.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            strBuf.append((String) entry.getKey());
            strBuf.append('\0');
            strBuf.append((String) entry.getValue());
            strBuf.append('\0');
        }
        return strBuf.toString();
    }

    /**
     * Converts a string previously returned from serialize() back to a QLSettings object.
     * @param strBuffer The string containing the serialized QLSettings object to be reconstructed
     */
    void deserialize(String strBuffer) {
        String key;
        String value;
        int keyEnd = -1;
        int valueEnd = -1;
        boolean result;
        do {
            // Each search starts just past the previous value's NUL; valueEnd begins at -1, so the
            // first key starts at index 0.
            keyEnd = strBuffer.indexOf('\0',valueEnd + 1);
            if(keyEnd < 0) {
                // Stops at the first missing NUL, so a trailing key or value without a terminator
                // is dropped and never reported.
                result = false;
            } else {
                key = strBuffer.substring(valueEnd + 1, keyEnd);
                valueEnd = strBuffer.indexOf('\0',keyEnd + 1);
                if(valueEnd < 0) {
                    result = false;
                } else {
                    value = strBuffer.substring(keyEnd + 1, valueEnd);
                    // Entries are merged into the current map without clearing it, and a key seen
                    // twice keeps its later value. Keys are stored as read, without normalization.
                    entries.put(key, value);
                    result = true;
                }
            }
        } while(result);
    }
    
    /**
     * If the the key,value pair exists in the Settings it will not be added.
     * @param key the key to add to the settings
     * @return true on success (will have added the key) or failure (key already exists)
     */
    public boolean add(String key) {
        // Only tells whether the key is present; the value read here is discarded.
        QLString currentValue = new QLString();
        if(getValue(key,currentValue)) {
            return true;
        }
        // A missing key is added with an empty value, and true is returned in either case.
        return setValue(key,"");
    }
    
    /**
     * Returns a String consisting of all the keys in the Settings.<br>
     * 
     * Returns a string containing only key + '\0'
     * @return a list of keys  
     */
    String serializeKeys()
    {
        // Same framing as serialize, listing keys only, each ending with '\0'.
        StringBuilder strBuf = new StringBuilder();
        Iterator iter;
        iter = entries.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            strBuf.append((String) entry.getKey());
            strBuf.append('\0');
        }
        return strBuf.toString();
    }

    /**
     * Empties the Settings
     */
    public void clear() {
        entries.clear();
    }

     /**
      * Gets the value associated with the provided key
      * @param key the key to get the value for
      * @param tempValue where to store the result
      * @return true on success, false if key does not exist
      * @throws NullPointerException - if tempValue is null
      * 
     */
    public boolean getValue(String key, QLBoolean tempValue) {
        // The null check comes first, so a null holder throws even when the key is missing.
        if(tempValue == null) {
            throw new NullPointerException();
        }
        QLString strValue = new QLString();
        if(!getValue(key,strValue)) {
            return false;
        }
        // Boolean.parseBoolean never throws; any text other than a case-insensitive "true",
        // including "", gives false.
        tempValue.set(Boolean.parseBoolean(strValue.get()));
        return true;
    }

    /**
     * Gets the value associated with the provided key
     * @param key the key to get the value for
     * @param tempValue where to store the result
     * @return true on success, false if key does not exist
     * @throws NullPointerException - if tempValue is null
     * 
    */
    public boolean getValue(String key, QLDouble tempValue) {
        if(tempValue == null) {
            throw new NullPointerException();
        }
        QLString strValue = new QLString();
        if(!getValue(key,strValue)) {
            return false;
        }
        // Throws NumberFormatException for text that is not a double, such as the empty value left
        // by add().
        tempValue.set(Double.parseDouble(strValue.get()));
        return true;
    }

    /**
     * Gets the value associated with the provided key
     * @param key the key to get the value for
     * @param tempValue where to store the result
     * @return true on success, false if key does not exist
     * @throws NullPointerException - if tempValue is null
     * 
    */
    public boolean getValue(String key, QLFloat tempValue) {
        if(tempValue == null) {
            throw new NullPointerException();
        }
        QLString str = new QLString();
        if(!getValue(key,str)) {
            return false;
        }
        // Throws NumberFormatException for text that is not a float.
        tempValue.set(Float.parseFloat(str.get()));
        return true;
    }

    /**
     * Get the value associated with the provided key
     * @param key the key to get the value for
     * @param tempValue where to store the result
     * @return true on success, false if key does not exist
     * @throws NullPointerException - if tempValue is null
     * 
    */
    public boolean getValue(String key, QLInt tempValue) {
        if(tempValue == null) {
            throw new NullPointerException();
        }
        QLString str = new QLString();
        if(!getValue(key,str)) {
            return false;
        }
        // Throws NumberFormatException for text that is not an int, including decimal text written
        // by a double setter.
        tempValue.set(Integer.parseInt(str.get()));
        return true;
    }

    /**
     * Gets the value associated with the provided key
     * @param key the key to get the value for
     * @param tempValue where to store the result
     * @return true on success, false if key does not exist
     * @throws NullPointerException - if tempValue is null
     * 
    */
    public boolean getValue(String key, QLLong tempValue) {
        if(tempValue == null) {
            throw new NullPointerException();
        }
        QLString str = new QLString();
        if(!getValue(key,str)) {
            return false;
        }
        // Throws NumberFormatException for text that is not a long.
        tempValue.set(Long.parseLong(str.get()));
        return true;
    }

    /**
     * Gets the value associated with the provided key.
     * @param key the key to get the value for
     * @param tempValue where to store the result
     * @return true on success, false if key does not exist
     * @throws NullPointerException - if key or tempValue are null
     * 
     */
    public boolean getValue(String key, QLString tempValue) {
        if(key == null || tempValue == null) {
            throw new NullPointerException();
        }
        // The holder is cleared before the lookup, so a missing key leaves it as "" rather than
        // its previous contents.
        tempValue.set("");
        // Normalized the same way as setValue, so lookups ignore whitespace in the key.
        key = normalizeKey(key);
        if(!entries.containsKey(key)) {
            return false;
        }
        tempValue.set((String) entries.get(key));
        return true;
    }

    /**
     * Loads the Settings from a file previously saved with save()
     * @param fileChannel <code>FileChannel</code> connected to a file to load the settings from
     * @return the number of bytes read, possibly zero, or -1 if the channel has reached end-of-stream
     * @throws NullPointerException - if fileChannel is null
     * @throws IOException   - if an I/O error occurs
     * @throws NonReadableChannelException - if this channel was not opened for reading
     * @throws ClosedChannelException - if this channel is closed
     * @throws AsynchronousCloseException - if another thread closes this channel while the read operation is in progress
     * @throws ClosedByInterruptException - if another thread interrupts the current thread while the read operation is in progress, thereby closing the channel and setting the current thread's interrupt status
     * 
     */
    public int load(FileChannel fileChannel) throws IOException {
        if(fileChannel == null) {
            throw new NullPointerException();
        }

        // The whole file is read in one buffer sized from the channel; the cast to int limits this
        // to files under 2 GB.
        ByteBuffer buffer = ByteBuffer.allocate((int) fileChannel.size());
        // A single read may fill less than the buffer; unread bytes stay zero and reach
        // deserialize as NUL characters.
        int result = fileChannel.read(buffer);
        ((Buffer) buffer).rewind();
        // Decodes with the platform default charset, matching save; a file written on a system
        // with a different default may not decode the same way.
        String str = new String(buffer.array(), Charset.defaultCharset());
        deserialize(str);
        return result;
    }

    /**
     * Removes the key,value pair associated with the provided key from the Settings
     * @param key key to remove 
     * @return true on success of failure (will always return true)
     * @throws NullPointerException if key is null
     * 
     */
    public boolean remove(String key) {
        if(key == null) {
            throw new NullPointerException();
        }
        // Removing an absent key does nothing and still returns true.
        key = normalizeKey(key);
        entries.remove(key);
        return true;
    }

    /**
     * Saves the Settings to a file so that they can be reloaded later.
     * @param fileChannel - <code>FileChannel</code> connected to the file to save the settings to
     *          (will be overwritten if already exists)
     * @return the number of bytes written, possibly zero
     * @throws NullPointerException - if fileChannel is null
     * @throws IOException - if an I/O error occurs
     * 
     */
    public int save(FileChannel fileChannel) throws IOException {
        if(fileChannel == null) {
            throw new NullPointerException();
       }
        // A single write call; the return value is whatever that one call wrote. The channel's
        // position and existing contents are left as the caller set them.
        return fileChannel.write(ByteBuffer.wrap(serialize().getBytes(Charset.defaultCharset())));
    }

    /**
     * Sets the value for the key,value pair in the Settings.  If the key does not exist, it will be added.  If
     * the key already exists, it's value will be updated.
     * @param key - key whose value to set
     * @param value - value to set for the key
     * @return true on success of failure (will always return true)
     * @throws NullPointerException - if key or value are null
     * 
    */
    public boolean setValue(String key, QLString value) {
        // A null holder throws here; a holder that contains null throws in the String overload.
        if(value == null) {
            throw new NullPointerException();
        }
        return setValue(key,value.get());
    }

    public boolean setValue(String key, String value) {
        if(key == null || value == null) {
            throw new NullPointerException();
        }
        // Keys are stored normalized; values are stored exactly as given, whitespace included.
        key = normalizeKey(key);
        entries.put(key,value);
        return true;
    }

    public boolean setValue(String key, boolean value) {
        return setValue(key,Boolean.toString(value));
    }

    /**
     * Sets the value for the key,value pair in the Settings.  If the key does not exist, it will be added.  If
     * the key already exists, it's value will be updated.
     * @param key - key whose value to set
     * @param value - value to set for the key
     * @return true on success of failure (will always return true)
     * @throws NullPointerException - if key or value are null
     * 
    */
    public boolean setValue(String key, QLBoolean value) {
        if(value == null) {
            throw new NullPointerException();
        }
        return setValue(key,Boolean.toString(value.get()));
    }
    
    public boolean setValue(String key, QLDouble value) {
        if(value == null) {
            throw new NullPointerException();
        }
        // Stored in Double.toString form, which the double getter reads back exactly.
        return setValue(key,Double.toString(value.get()));
    }
    
    public boolean setValue(String key, double value) {
        return setValue(key,Double.toString(value));
    }
    
    public boolean setValue(String key, QLFloat value) {
        if(value == null) {
            throw new NullPointerException();
        }
        return setValue(key,Float.toString(value.get()));
    }
    
    public boolean setValue(String key, float value) {
        return setValue(key,Float.toString(value));
    }
    
    public boolean setValue(String key, QLInt value) {
        if(value == null) {
            throw new NullPointerException();
        }
        return setValue(key,Integer.toString(value.get()));
    }

    public boolean setValue(String key, int value) {
        return setValue(key,Integer.toString(value));
    }

    public boolean setValue(String key, QLLong value) {
        if(value == null) {
            throw new NullPointerException();
        }
        return setValue(key,Long.toString(value.get()));
    }

    public boolean setValue(String key, long value) {
        return setValue(key,Long.toString(value));
    }

    /**
     * Returns the number of settings.
     * @return size of the settings
     */
    public int size() {
        return entries.size();
    }


}
