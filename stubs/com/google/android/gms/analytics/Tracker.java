/*
 * Plain stand-in for Tracker of Google Play services analytics: not the real SDK.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

	private static final String TAG = "Tracker";

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		Log.i(TAG, "advertising id collection " + enabled);
	}
}
