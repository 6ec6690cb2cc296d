/*
 * Checks Util's extraction of the main expansion (OBB) file, its device figures and its
 * streaming-asset reads under Robolectric. setUp mounts external storage, creates an activity,
 * initialises a new Util with it and names an output directory under the app's files dir. writeObb
 * writes a zip at Android/obb/<package>/main.<VERSION>.<package>.obb. Each entry holds its own
 * name as UTF-8, so sizes can be worked out from the names.
 */
package com.unity3d.dnl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dravinex.dnl.lansavel.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dravinex.dnl.lansavel.start.AppRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(AppRunner.class)
public class UtilTest {
	/**
	 * The same number names the OBB file and goes into every call, so the two must match.
	 */
	private static final int VERSION = 7;
	private Activity activity;
	private Util util;
	private File out;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
		util = new Util();
		util.Init(activity);
		out = new File(activity.getFilesDir(), "out");
	}

	private File writeObb(String... entries) throws Exception {
		String pkg = activity.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		dir.mkdirs();
		File obb = new File(dir, "main." + VERSION + "." + pkg + ".obb");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			for (String name : entries) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry's bytes are its name. For "a.txt" and "maps/b.txt" that gives 5 + 10
				// = 15 uncompressed bytes.
				zip.write(name.getBytes("utf-8"));
			}
		}
		return obb;
	}

	@Test
	public void extractsTheObbInTheForeground() throws Exception {
		File obb = writeObb("a.txt", "maps/b.txt");
		assertEquals(15, util.GetUncompressedExpansionFileSize(VERSION));
		util.ExtractExpansionFiles(VERSION, out.getPath(), false);
		assertEquals(1.0f, util.GetUnzippedProgress(), 0f);
		assertFalse(util.IsExtractExpansionFilesFailed());
		assertTrue(new File(out, "maps/b.txt").isFile());
		// A successful extraction deletes the OBB.
		assertFalse(obb.exists());
	}

	@Test
	public void extractsTheObbInTheBackground() throws Exception {
		writeObb("a.txt", "b.txt", "c.txt");
		util.ExtractExpansionFiles(VERSION, out.getPath(), true);
		// Polls at most 100 × 20 ms, about 2 seconds, for the background extraction to report full
		// progress.
		for (int i = 0; i < 100 && util.GetUnzippedProgress() < 1.0f; i++) {
			Thread.sleep(20);
		}
		assertEquals(1.0f, util.GetUnzippedProgress(), 0f);
		assertTrue(new File(out, "c.txt").isFile());
	}

	@Test
	public void extractionFails() throws Exception {
		// No OBB exists yet, so extraction fails and the size is 0.
		util.ExtractExpansionFiles(VERSION, out.getPath(), false);
		assertTrue("no obb", util.IsExtractExpansionFilesFailed());
		assertEquals(0, util.GetUncompressedExpansionFileSize(VERSION));

		// This entry would resolve next to the output directory, not inside it. Extraction must
		// fail and write nothing there.
		writeObb("../escape.txt");
		util.ExtractExpansionFiles(VERSION, out.getPath(), false);
		assertTrue("entry outside the target", util.IsExtractExpansionFilesFailed());
		assertFalse(new File(activity.getFilesDir(), "escape.txt").exists());

		// An OBB is present from the step above, but unmounted storage alone makes the extraction
		// fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		util.ExtractExpansionFiles(VERSION, out.getPath(), false);
		assertTrue("storage not mounted", util.IsExtractExpansionFilesFailed());
	}

	@Test
	public void deviceFacts() {
		// Version code 1 is the one the app under test is built with here.
		assertEquals(1, util.GetBundleVersionCode());
		assertTrue(util.getTotalMemory() >= 0);
		assertTrue(util.GetSystemStorage() >= 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, util.GetExternalStorage());
	}

	@Test
	public void readsStreamingAssets() throws Exception {
		byte[] expected = "{\"game\":\"lansavel\",\"version\":1}\n".getBytes("utf-8");
		assertTrue(util.IsStreamingAssetsFileExists("game_config.json"));
		assertArrayEquals(expected, util.ReadStreamingAssetsFileAsBytes("game_config.json"));
		assertEquals(new String(expected, "utf-8"), util.ReadStreamingAssetsFileAsString("game_config.json"));

		assertFalse(util.IsStreamingAssetsFileExists("missing.json"));
		// A missing asset gives null as bytes but "" as a string.
		assertNull(util.ReadStreamingAssetsFileAsBytes("missing.json"));
		assertEquals("", util.ReadStreamingAssetsFileAsString("missing.json"));
	}
}
