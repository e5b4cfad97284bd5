/*
 * Each getter reads one key from the context's default shared preferences and returns the given
 * default when nothing is stored. Most values are booleans; the power bar layout is stored as a
 * string and parsed, the AR scale as an int. Nothing is cached.
 */
package com.valnezo.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads back the options that MenuMainActivity.showPreferences saves in the default shared
 * preferences.
 */
public final class GameSettings
{
	private static boolean get(Context context, String key, boolean defaultValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean isArEnabled(Context context)
	{
		// The AR info screen's check box writes this same key, so a change there shows at the next
		// call.
		return get(context, "arPref", false);
	}

	public static boolean isArAskEnabled(Context context)
	{
		return get(context, "arAskPref", false);
	}

	public static boolean isArTableLegsEnabled(Context context)
	{
		return get(context, "arLegsPref", false);
	}

	public static boolean isPubEnabled(Context context)
	{
		return get(context, "pubPref", true);
	}

	public static boolean isPubSimpleEnabled(Context context)
	{
		return get(context, "pubSimplePref", false);
	}

	public static boolean isShadowsEnabled(Context context)
	{
		return get(context, "shadowsPref", true);
	}

	public static boolean isReflectionsEnabled(Context context)
	{
		return get(context, "reflectionsPref", true);
	}

	public static boolean isHandicap1Enabled(Context context)
	{
		return get(context, "predicted1Pref", true);
	}

	public static boolean isHandicap2Enabled(Context context)
	{
		return get(context, "predicted2Pref", false);
	}

	/** 1: drag the bar, then the fire button; 2: pull the cue image and let go. */
	public static int getPowerbarLayout(Context context)
	{
		// A stored value that is not a decimal integer makes parseInt throw NumberFormatException;
		// with nothing stored, "2" gives layout 2.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("powerLayoutPref", "2"));
	}

	public static int getArScale(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("arScalePref", 50);
	}
}
