package com.lannetia.android.lib.input;

public interface MotionConstants {
	
	/**
	 * Values whose magnitude does not exceed this are regarded as noise
	 */
	static final float NOISE_THRESHOLD = 3.0f;
	static final float ZERO_MOTION = 0.0f;
	/**
	 * Share of the previous gravity estimate kept on each sensor event: 0.8 old, 0.2 new.
	 */
	static final float FILTER_FACTOR = 0.8f;
}
