package com.lannetia.android.lib.input;

/**
 * Base class for classes that match patterns in motion data
 */
public abstract class MotionMatcher implements MotionConstants, MotionDetector.MotionListener {
	
	private static final String TAG = MotionMatcher.class.getSimpleName();
	
	/**
	 * Short motion length for {@link StrokeMatcher}
	 */
	public static int MOTION_LEN_SHORT = 3;
	
	/**
	 * Medium motion length for {@link StrokeMatcher}
	 */
	public static int MOTION_LEN_MEDIUM = 6;
	
	/**
	 * Long motion length for {@link StrokeMatcher}
	 */
	public static int MOTION_LEN_LONG = 10;
	
	/**
	 * Constant for when there is no motion detected. This is classed as motion
	 * so must be stored here, otherwise other sequences of motions can automatically
	 * match when detecting just no motion at all
	 */
	private static HumanMotion[] NO_MOTION = new HumanMotion[] {null, null, null};
	
	/**
	 * Enumeration of the device axes
	 */
	protected static enum Axis {
		X,
		Y,
		Z;
	}
	
	
	/**
	 * Enumeration of possible motions in device-space
	 */
	public static enum DeviceMotion {
		X_POS,
		X_NEG,
		Z_POS,
		Z_NEG,
		Y_POS,
		Y_NEG;
	}
	
	
	/**
	 * Enumeration of possible motions in human-space (not device-space)
	 */
	public static enum HumanMotion {
		RIGHT,
		LEFT,
		UP,
		DOWN,
		FORWARD,
		BACKWARD;
	}
	
	/**
	 * Determines if a sequence of motions have been detected using this
	 * matcher's criteria
	 * @return True if pattern detected, false otherwise
	 */
	public abstract boolean matched();
	

	/**
	 * Convert motions detected by the {@link MotionDetector} into human motions,
	 * i.e. motions in human space relative to a user, not the phone device. Using
	 * the gravity values provided in {@link MotionDetector.AccelerationValues} the device's
	 * orientation is determined and device motions are converted
	 */
	public static HumanMotion[] convertDeviceToHumanMotion(
			float xMotion, 
			float yMotion, 
			float zMotion,
			MotionDetector.AccelerationValues gravity) {

		// Exact comparison works because AccelerationValues stores readings within the noise
		// threshold as exactly 0.
		if (xMotion == ZERO_MOTION 
				&& yMotion == ZERO_MOTION 
				&& zMotion == ZERO_MOTION) {
			return NO_MOTION;
		}

		HumanMotion leftRight = null;
		HumanMotion forwardsBackwards = null;
		HumanMotion upDown = null;


		float absGravX = Math.abs(gravity.x);
		float absGravY = Math.abs(gravity.y);
		float absGravZ = Math.abs(gravity.z);

		// The gravity component of largest magnitude picks the orientation; ties go to X, then Y.
		// If all gravity components are 0, X wins and its negative branch applies.
		if (absGravX >= absGravY && absGravX >= absGravZ) {
			if (gravity.x > 0) {
				// Motion beyond ±NOISE_THRESHOLD maps to one human direction; smaller motion
				// leaves that direction null.
				if (xMotion > NOISE_THRESHOLD) {
					upDown = HumanMotion.DOWN;
				} else if (xMotion < -NOISE_THRESHOLD) {
					upDown = HumanMotion.UP;
				}
				if (yMotion > NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.BACKWARD;
				} else if (yMotion < -NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.FORWARD;
				}
				if (zMotion > NOISE_THRESHOLD) {
					leftRight = HumanMotion.RIGHT;
				} else if (zMotion < -NOISE_THRESHOLD) {
					leftRight = HumanMotion.LEFT;
				}
			} else {
				if (xMotion > NOISE_THRESHOLD) {
					upDown = HumanMotion.UP;
				} else if (xMotion < -NOISE_THRESHOLD) {
					upDown = HumanMotion.DOWN;
				}
				if (yMotion > NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.BACKWARD;
				} else if (yMotion < -NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.FORWARD;
				}
				if (zMotion > NOISE_THRESHOLD) {
					leftRight = HumanMotion.LEFT;
				} else if (zMotion < -NOISE_THRESHOLD) {
					leftRight = HumanMotion.RIGHT;
				}
			}
		} else if (absGravY >= absGravX && absGravY >= absGravZ) {
			if (gravity.y > 0) {
				if (xMotion > NOISE_THRESHOLD) {
					leftRight = HumanMotion.LEFT;
				} else if (xMotion < -NOISE_THRESHOLD) {
					leftRight = HumanMotion.RIGHT;
				}
				if (yMotion > NOISE_THRESHOLD) {
					upDown = HumanMotion.DOWN;
				} else if (yMotion < -NOISE_THRESHOLD) {
					upDown = HumanMotion.UP;
				}
				if (zMotion > NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.FORWARD;
				} else if (zMotion < -NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.BACKWARD;
				}
			} else {
				if (xMotion > NOISE_THRESHOLD) {
					leftRight = HumanMotion.RIGHT;
				} else if (xMotion < -NOISE_THRESHOLD) {
					leftRight = HumanMotion.LEFT;
				}
				if (yMotion > NOISE_THRESHOLD) {
					upDown = HumanMotion.UP;
				} else if (yMotion < -NOISE_THRESHOLD) {
					upDown = HumanMotion.DOWN;
				}
				if (zMotion > NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.FORWARD;
				} else if (zMotion < -NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.BACKWARD;
				}
			}
		} else if (absGravZ >= absGravX && absGravZ >= absGravY) {
			if (gravity.z > 0) {
				if (xMotion > NOISE_THRESHOLD) {
					leftRight = HumanMotion.LEFT;
				} else if (xMotion < -NOISE_THRESHOLD) {
					leftRight = HumanMotion.RIGHT;
				}
				if (yMotion > NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.BACKWARD;
				} else if (yMotion < -NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.FORWARD;
				}
				if (zMotion > NOISE_THRESHOLD) {
					upDown = HumanMotion.DOWN;
				} else if (zMotion < -NOISE_THRESHOLD) {
					upDown = HumanMotion.UP;
				}
			} else {
				if (xMotion > NOISE_THRESHOLD) {
					leftRight = HumanMotion.RIGHT;
				} else if (xMotion < -NOISE_THRESHOLD) {
					leftRight = HumanMotion.LEFT;
				}
				if (yMotion > NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.BACKWARD;
				} else if (yMotion < -NOISE_THRESHOLD) {
					forwardsBackwards = HumanMotion.FORWARD;
				}
				if (zMotion > NOISE_THRESHOLD) {
					upDown = HumanMotion.UP;
				} else if (zMotion < -NOISE_THRESHOLD) {
					upDown = HumanMotion.DOWN;
				}
			}
		} else {
			// Reached only when a gravity component is NaN, since every comparison above then
			// fails.
			return NO_MOTION;
		}
		// Order is leftRight, upDown, forwardsBackwards, the order
		// StrokeMatcher.updateMatch(HumanMotion[]) reads.
		return new HumanMotion[] {leftRight, upDown, forwardsBackwards};
	}
}
