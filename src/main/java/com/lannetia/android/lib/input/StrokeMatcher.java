package com.lannetia.android.lib.input;

/**
 * Subclass of {@link MotionMatcher} designed for detecting strokes.
 * A Stroke is detected when motion is sensed in a specified direction
 * consistently over time. This class can be implemented to detect motions
 * in which only one direction matters, or motions in which two directions
 * matter. In both cases all attributes of a {@link HumanMotion} must match
 */
public class StrokeMatcher extends MotionMatcher {
	
	/**
	 * Number of net matching samples needed, six by default.
	 */
	private int motionLength = MOTION_LEN_MEDIUM;
	private int motionCount = 0;
	private HumanMotion leftRight;
	private HumanMotion forwardsBackwards;
	private HumanMotion upDown;
	
	/**
	 * Construct a StrokeMatcher with a specified motion. A null direction
	 * is not checked.
	 * @param leftRight left/right motion to detect
	 * @param upDown up/down motion to detect
	 * @param forwardBackwards forward/backward motion to detect
	 */
	public StrokeMatcher(
			HumanMotion leftRight, 
			HumanMotion upDown, 
			HumanMotion forwardBackwards) {
		
		this.leftRight = leftRight;
		this.upDown = upDown;
		this.forwardsBackwards = forwardBackwards;
	}
	
	/**
	 * Set the length of the motion required to detect the  stroke.
	 * Lower lengths are more sensitive.
	 * @param length number of successive motions required
	 */
	public void setMotionLength(int length) {
		this.motionLength = length;
	}
	
	/**
	 * Needs at least three entries, in leftRight, upDown, forwardsBackwards order.
	 */
	public void updateMatch(HumanMotion[] motions) {
		updateMatch(motions[0], motions[1], motions[2]);
	}
	
	public void updateMatch(HumanMotion leftRight, HumanMotion upDown, HumanMotion forwardBackwards) {

			// A configured direction must equal the given one, so a null given direction fails it.
			// A null configured direction is not checked.
			boolean motionMatches = true;
			if (this.leftRight != null) {
				if (motionMatches && this.leftRight == leftRight) {
					motionMatches = true;
				} else {
					motionMatches = false;
				}
			}
			if (this.upDown != null) {
				if (motionMatches && this.upDown == upDown) {
					motionMatches = true;
				} else {
					motionMatches = false;
				}
			}
			if (forwardsBackwards != null) {
				if (motionMatches && forwardsBackwards == forwardBackwards) {
					motionMatches = true;
				} else {
					motionMatches = false;
				}
			}
			// The count rises without limit on matches and falls by one per miss, never below 0.
			// With length 6, after 8 matches three misses are needed before matched() turns false.
			if (motionMatches) {
				motionCount++;
			} else if (motionCount > 0) {
				motionCount--;
			}
	}
	
	@Override 
	public void onAccelerometerChange(MotionDetector.AccelerationValues values, MotionDetector.AccelerationValues gravity){
		updateMatch(MotionMatcher.convertDeviceToHumanMotion(values.x, values.y, values.z, gravity));
	}
	
	/**
	 * Determine whether the configured motion has been detected. Requires
	 * that the same motion is detected repeatedly in calls to
	 * {@link #onAccelerometerChange}. This helps deal with human ambiguity
	 * and noisy motion
	 * @return true if the motion has been detected often enough
	 */
	public boolean matched() {
		// Stays true while the count holds; nothing here resets it after a match.
		return motionCount >= motionLength;
	}
}
