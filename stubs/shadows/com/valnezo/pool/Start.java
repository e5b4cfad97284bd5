package com.valnezo.pool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * README's start command (not a test): starts the launcher activity under Robolectric, lets the
 * splash play until its own intent opens the menu, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		// Animation frames then come only as the clock is advanced, so the phases take their time.
		ShadowChoreographer.setPaused(true);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("Splash, first phase: " + texts(splash.findViewById(R.id.SplashScreen)));
		for (int i = 0; i < 500 && splash.billPhase; i++)
		{
			idle();
		}
		System.out.println("Splash, second phase: " + texts(splash.findViewById(R.id.SplashScreen)));
		for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++)
		{
			idle();
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("The splash opens " + next.getComponent().getShortClassName());
		MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class, next).setup().get();
		float yaw = MenuMainActivity.menuRenderer.controller.cameraOrbitX;
		for (int i = 0; i < 50; i++)
		{
			idle();
		}
		System.out.println("Menu: " + texts(menu.findViewById(R.id.mainContainer)));
		System.out.println("Menu table behind it turns: yaw " + yaw + " rad, 0.5 s later " + MenuMainActivity.menuRenderer.controller.cameraOrbitX + " rad");
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The texts of the visible views under v, buttons in brackets. */
	private static String texts(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
		{
			return "";
		}
		if (v instanceof TextView)
		{
			String text = ((TextView)v).getText().toString();
			return v instanceof Button ? "[" + text + "] " : text + " ";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++)
		{
			s += texts(((ViewGroup)v).getChildAt(i));
		}
		return s;
	}
}
