package com.valnezo.util;

import android.util.Log;

/**
 * The game's log, over android.util.Log under one tag.
 */
public final class Logger
{
	private static final String TAG = "Pool";

	public static void log(String message)
	{
		// Debug level; errors go through logError with the exception's stack trace.
		Log.d(TAG, message);
	}

	public static void logError(String message, Exception e)
	{
		Log.e(TAG, message, e);
	}
}
