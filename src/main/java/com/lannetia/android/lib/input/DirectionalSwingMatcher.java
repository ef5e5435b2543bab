/*
 * Detects a swing along one axis in one direction, both fixed by the two setters; unlike the
 * parent, it never re-picks the axis or direction from each reading.
 */
package com.lannetia.android.lib.input;

public class DirectionalSwingMatcher extends SwingMatcher {

	@SuppressWarnings("unused")
	private static final String TAG = DirectionalSwingMatcher.class.getSimpleName();

	public void setPositiveAxisMovement(boolean positiveAxisMovement) {
		this.positiveAxisMovement = positiveAxisMovement;
	}

	public void setAxisMovementDetection(Axis detectAxis) {
		this.detectAxis = detectAxis;
	}
	
	/**
	 * Returns this subclass type, so a chained call can still reach the setters declared here.
	 */
	public DirectionalSwingMatcher setSwingLength(int swingLength) {
		super.setSwingLength(swingLength);
		return this;
	}
	
	public DirectionalSwingMatcher setSwingSpeed(float swingSpeed) {
		super.setSwingSpeed(swingSpeed);
		return this;
	}

	@Override
	public void onAccelerometerChange(MotionDetector.AccelerationValues values, MotionDetector.AccelerationValues gravity) {
		if (detectAxis == Axis.X) {
			intensity = values.x;
		} else if (detectAxis == Axis.Y) {
			intensity = values.y;
		} else {
			intensity = values.z;
		}
		
		// With the defaults (length 10, speed 6), a reading above 6 adds one and any other reading
		// takes one away, never going below zero; ten net strong readings flag a match and restart
		// the count.
		if (positiveAxisMovement) {
			if (intensity > swingSpeed) {
				status++;
			} else {
				status--;
			}
		} else {
			if (intensity < -swingSpeed) {
				status++;
			} else {
				status--;
			}
		}
		if (status >= swingLength) {
			swingMatched = true;
			status = 0;
		}
		if (status < 0) {
			status = 0;
		}
	}
}
