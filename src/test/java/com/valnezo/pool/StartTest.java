package com.valnezo.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valnezo.billiards.billaboom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherReachesTheMenu()
	{
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		splash.findViewById(R.id.SplashScreen).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menuPlaySoloButton).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.menuPlayBluetoothButton).getVisibility());
	}
}
