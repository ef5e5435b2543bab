package com.lannetia.android.lib.input;

/**
 * Subclass of {@link MotionMatcher} designed for detecting swinging motions
 * along a single axis in a single direction. The axis and direction of movement
 * will automatically try to update so that the correct information is detected
 * without intervention from the user. This is an extremely sensitive 
 * gesture matcher and works best when its state is frequently polled.
 */
public class SwingMatcher extends MotionMatcher {
	
	@SuppressWarnings("unused")
	private static final String TAG = SwingMatcher.class.getSimpleName();
	
	protected Axis detectAxis = Axis.X;
	protected float absX, absY, absZ;
	/**
	 * Whether movement on the detected axis is expected
	 * in the positive direction
	 */
	protected boolean positiveAxisMovement = true;
	
	protected float intensity;
	/**
	 * Net run of samples beyond swingSpeed in the expected direction, never below 0.
	 */
	protected int status = 0;
	protected boolean swingMatched = false;
	
	/**
	 * These constants refer to speeds as experienced by the device,
	 * not the motion itself. So a SWING_SPEED_HIGH represents intense
	 * motion where the device is only moved a short distance, i.e. a
	 * fast slap downard
	 */
	public static final float SWING_SPEED_LOW = 4.5f;
	public static final float SWING_SPEED_MEDIUM = 6f;
	public static final float SWING_SPEED_HIGH = 8f;
	
	public static final int SWING_LENGTH_SHORT = 5;
	public static final int SWING_LENGTH_MEDIUM = 10;
	public static final int SWING_LENGTH_LONG = 15;

	protected float swingSpeed = SWING_SPEED_MEDIUM;
	protected int swingLength = SWING_LENGTH_MEDIUM;
	
	public SwingMatcher setSwingSpeed(float swingSpeed) {
		this.swingSpeed = swingSpeed;
		return this;
	}
	
	public SwingMatcher setSwingLength(int swingLength) {
		this.swingLength = swingLength;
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
		
		// Each miss takes one off the run, so a swing needs swingLength more hits than misses
		// since the count was last 0.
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
		// Reaching swingLength latches the match and restarts the count.
		if (status >= swingLength) {
			swingMatched = true;
			status = 0;
		}
		if (status < 0) {
			status = 0;
		}

		// Axis and sign come from this sample after it was scored, so each sample is judged
		// against the previous sample's direction. Ties go to X, then Y. An all-zero sample
		// selects X positive.
		absX = Math.abs(values.x);
		absY = Math.abs(values.y);
		absZ = Math.abs(values.z);
		if (absX >= absY && absX >= absZ) {
			detectAxis = Axis.X;
			positiveAxisMovement = values.x >= 0;
		} else if (absY >= absX && absY >= absZ) {
			detectAxis = Axis.Y;
			positiveAxisMovement = values.y >= 0;
		} else if (absZ >= absX && absZ >= absY) {
			detectAxis = Axis.Z; 
			positiveAxisMovement = values.z >= 0;
		} 
	}
	
	/**
	 * Reports a detected swing once, clearing it afterwards
	 */
	@Override
	public boolean matched() {
		// Several swings between polls are reported as one.
		if (swingMatched) {
			swingMatched = false;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPositiveAxisMovement() {
		return positiveAxisMovement;
	}
	
	public Axis getMovementAxis() {
		return detectAxis;
	}
}
