/*
 * Opens a camera preview at 64 by 48 under Robolectric and reads its private fields to check that
 * the requested format reaches the camera parameters and that each preview buffer holds one frame.
 */
package com.qualcomm.QCAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Opens the camera as the engine does, with autofocus and flash managed. */
	private CameraPreview open(int format)
	{
		CameraPreview preview = new CameraPreview(activity);
		assertTrue(preview.init());
		preview.setParameters(64, 48, 30, format, false, 0, 0, 0, 0);
		return preview;
	}

	@Test
	public void theCameraDeliversTheRequestedFormatIntoBuffersOfItsSize()
	{
		int[][] formatsAndBits = { { ImageFormat.RGB_565, 16 }, { ImageFormat.YV12, 12 } };
		for (int[] format : formatsAndBits)
		{
			CameraPreview preview = open(format[0]);
			assertEquals(format[0], ReflectionHelpers.<Camera>getField(preview, "camera").getParameters().getPreviewFormat());
			// Expected size is width times height times bits per pixel over 8: 64*48*16/8 = 6144
			// bytes for RGB_565 and 64*48*12/8 = 4608 for YV12.
			assertEquals(64 * 48 * format[1] / 8, ReflectionHelpers.<byte[][]>getField(preview, "previewBuffer")[0].length);
			// Each format gets its own preview, closed before the loop opens the next one.
			preview.deinit();
		}
	}

	@Test
	public void stoppingAPendingAutofocusLetsTheNextOneStart()
	{
		CameraPreview preview = open(ImageFormat.NV21);
		assertTrue(preview.startAutoFocus());
		// A second start while one is pending returns false; stopAutoFocus clears it, so the
		// following start succeeds again.
		assertFalse(preview.startAutoFocus());
		assertTrue(preview.stopAutoFocus());
		assertTrue(preview.startAutoFocus());
	}
}
