/*
 * Plain stand-in for Fields of Google Analytics v3 for Android: not the real SDK.
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
}
