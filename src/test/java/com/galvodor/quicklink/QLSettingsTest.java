/*
 * Checks QLSettings as a keyed store of typed values. Keys are matched with whitespace removed,
 * and values set from Java primitives or QL wrappers read back into the wrapper passed to
 * getValue. add creates an entry, remove and clear drop entries, and save followed by load
 * restores them. A missing key makes getValue return false.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.junit.Test;

public class QLSettingsTest {

	@Test
	public void typedValuesReadBackUnderKeysWithWhitespaceRemoved() {
		QLSettings settings = new QLSettings();
		settings.setValue("Device Gain Value", new QLInt(7));
		// Leading, trailing and inner whitespace, including a tab, is removed, so this key is
		// found through the DEVICE_DISTANCE constant below.
		settings.setValue(" Device\tDistance ", new QLDouble(55.5));
		settings.setValue(QLSettings.DEVICE_LENS_FOCAL_LENGTH, 8.5f);
		// 1L << 40 is 1,099,511,627,776, beyond int range; it reads back whole into a QLLong.
		settings.setValue(QLSettings.DEVICE_GAIN_MODE, 1L << 40);
		settings.setValue(QLSettings.DEVICE_CALIBRATE_ENABLED, new QLBoolean(true));
		settings.setValue("Name", new QLString(" with spaces "));

		QLInt gain = new QLInt();
		QLDouble distance = new QLDouble();
		QLFloat focal = new QLFloat();
		QLLong mode = new QLLong();
		QLBoolean enabled = new QLBoolean();
		QLString name = new QLString("old");
		assertTrue(settings.getValue(QLSettings.DEVICE_GAIN_VALUE, gain));
		assertTrue(settings.getValue(QLSettings.DEVICE_DISTANCE, distance));
		assertTrue(settings.getValue("Device Lens Focal Length", focal));
		assertTrue(settings.getValue(QLSettings.DEVICE_GAIN_MODE, mode));
		assertTrue(settings.getValue(QLSettings.DEVICE_CALIBRATE_ENABLED, enabled));
		assertTrue(settings.getValue("Name", name));
		assertEquals(7, gain.get());
		assertEquals(55.5, distance.get(), 0);
		assertEquals(8.5f, focal.get(), 0);
		assertEquals(1L << 40, mode.get());
		assertTrue(enabled.get());
		// The value keeps its spaces; only keys lose whitespace.
		assertEquals(" with spaces ", name.get());
		assertEquals(6, settings.size());

		assertFalse(settings.getValue("Missing", name));
		// A failed lookup sets the QLString to the empty string instead of keeping its earlier
		// value.
		assertEquals("", name.get());
	}

	@Test
	public void addKeepsAValueRemoveAndClearDropThem() {
		QLSettings settings = new QLSettings();
		settings.setValue(QLSettings.DEVICE_GAIN_VALUE, 3);
		// add on an existing key keeps its value of 3, while add on a new key creates an entry
		// with an empty value. A QLString reads either value as text.
		assertTrue(settings.add("Device Gain Value"));
		assertTrue(settings.add(QLSettings.DEVICE_DISTANCE));
		QLString value = new QLString();
		settings.getValue(QLSettings.DEVICE_GAIN_VALUE, value);
		assertEquals("3", value.get());
		settings.getValue(QLSettings.DEVICE_DISTANCE, value);
		assertEquals("", value.get());
		assertEquals(2, settings.size());

		assertTrue(settings.remove("Device Distance"));
		assertEquals(1, settings.size());
		settings.clear();
		assertEquals(0, settings.size());
	}

	@Test
	public void savedSettingsLoadBack() throws IOException {
		QLSettings saved = new QLSettings();
		saved.setValue(QLSettings.DEVICE_GAIN_VALUE, 12);
		saved.setValue(QLSettings.DEVICE_INTERPOLATE_ENABLED, false);
		saved.add(QLSettings.DEVICE_DISTANCE);
		File file = File.createTempFile("settings", ".bin");
		file.deleteOnExit();
		try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
			int written = saved.save(channel);
			channel.position(0);
			QLSettings loaded = new QLSettings();
			assertEquals(written, loaded.load(channel));
			assertEquals(3, loaded.size());
			QLInt gain = new QLInt();
			// interpolate starts as true, so reading false shows that the loaded value was written
			// into it.
			QLBoolean interpolate = new QLBoolean(true);
			assertTrue(loaded.getValue(QLSettings.DEVICE_GAIN_VALUE, gain));
			assertTrue(loaded.getValue(QLSettings.DEVICE_INTERPOLATE_ENABLED, interpolate));
			assertEquals(12, gain.get());
			assertFalse(interpolate.get());
			// The key added without a value also survives the round trip, making three entries.
			assertTrue(loaded.getValue(QLSettings.DEVICE_DISTANCE, new QLString()));
		}
	}
}
