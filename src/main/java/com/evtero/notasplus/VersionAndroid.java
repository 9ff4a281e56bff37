package com.evtero.notasplus;

import android.os.Build;

public class VersionAndroid {

	// Android 3.0 (Honeycomb, API 11) o posterior: hay ActionBar.
	public static boolean isAndroid30() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
