/*
 * Under Robolectric, builds a background surface manager in bitmap preview mode at 64 by 48 and
 * checks that it creates a bitmap surface, uses it as the background view and gives its bitmap the
 * height 48.
 */
package com.qualcomm.QCAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapSurfaceTest
{
	/** The engine's bitmap preview mode: the camera image is drawn from a bitmap of its size. */
	@Test
	public void bitmapPreviewBuildsItsSurfaceForTheCameraImage()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BackgroundSurfaceManager background = new BackgroundSurfaceManager(activity, new CameraPreview(activity));
		assertTrue(background.init(BackgroundSurfaceManager.PREVIEW_BITMAP, 64, 48));
		assertEquals(background.bitmapSurface, background.backgroundView);
		assertEquals(48, background.bitmapSurface.bitmap.getHeight());
	}
}
