/*
 * Detects shaking by moving a counter between -3 and 3. A reading whose strongest axis exceeds the
 * required intensity raises it, and any other reading lowers it. The matcher reports a match while
 * the counter is at zero or above.
 */
package com.lannetia.android.lib.input;

/**
 * Subclass of {@link MotionMatcher} that detects shaking of the device
 */
public class ShakeMatcher extends MotionMatcher {
	
	@SuppressWarnings("unused")
	private static final String TAG = ShakeMatcher.class.getSimpleName();
	
	private float intensityRequired = SHAKE_MEDIUM;
	public static final float SHAKE_SOFT = 3f;
	public static final float SHAKE_MEDIUM = 4.5f;
	public static final float SHAKE_HARD = 6f;

	public static final int ERROR_ALLOWANCE = 3;
	private int status = -ERROR_ALLOWANCE;

	@Override
	public void onAccelerometerChange(MotionDetector.AccelerationValues values, MotionDetector.AccelerationValues gravity) {
		float maxIntensity = Math.max(Math.abs(values.x), Math.abs(values.y));
		maxIntensity = Math.max(maxIntensity, Math.abs(values.z));
		
		// From the start value of -3, three strong readings in a row reach 0 and match. From the
		// cap of 3, the fourth weak reading in a row drops the counter to -1 and ends the match.
		if (maxIntensity > intensityRequired) {
			if (status < ERROR_ALLOWANCE) {
				status++;
			}
		} else {
			if (status > -ERROR_ALLOWANCE) {
				status--;
			}
		}
	}

	@Override
	public boolean matched() {
		return status >= 0;
	}
}
