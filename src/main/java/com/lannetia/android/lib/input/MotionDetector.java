/*
 * Wraps the device accelerometer as one shared detector that passes gravity-free acceleration to
 * registered listeners. Each sensor event updates a low-pass gravity estimate, subtracts it from
 * the raw reading, and sends the result and the gravity object to every listener. The result is
 * then kept in a short history. The first event after construction or reset only seeds the gravity
 * estimate. activate must be called before any events arrive, and deactivate stops them and clears
 * the state.
 */
package com.lannetia.android.lib.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class MotionDetector implements SensorEventListener, MotionConstants {
	
	private static final String TAG = MotionDetector.class.getSimpleName();
	
	/**
	 * The history keeps at most this many of the latest readings.
	 */
	private static final int DEFAULT_HISTORY_SIZE = 10;
	/**
	 * Default rate at which values are returned to listeners
	 */
	private static final int DEFAULT_RATE = SensorManager.SENSOR_DELAY_GAME;
	
	/**
	 * Created by the first getInstance(Context) call; getInstance() returns null before then.
	 */
	private static MotionDetector INSTANCE;
	
	private Sensor accelerometer;
	private SensorManager manager;
	private ArrayList<MotionListener> listeners;
	private ArrayList<AccelerationValues> history;
	/**
	 * Null means the next sensor event seeds the estimate instead of filtering.
	 */
	private AccelerationValues gravity;
	private AccelerationValues values;
	/**
	 * Guards against registering the listener with the sensor manager twice.
	 */
	private boolean activated = false;
	
	/**
	 * Weight kept from the old gravity estimate on each event; the rest comes from the new
	 * reading.
	 */
	private float filterFactor;

	private MotionDetector(Context context) {
		history = new ArrayList<AccelerationValues>();
		listeners = new ArrayList<MotionDetector.MotionListener>();
		filterFactor = FILTER_FACTOR;
		manager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public static MotionDetector getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new MotionDetector(context);
		}
		return INSTANCE;
	}
	
	public static MotionDetector getInstance() {
		return INSTANCE;
	}
	
	public void setFilterFactor(float filterFactor) {
		// Clamps to the range 0 to 1, e.g. 1.5 becomes 1 and -0.2 becomes 0.
		if (filterFactor > 1) {
			this.filterFactor = 1;
		} else if (filterFactor < 0) {
			this.filterFactor = 0;
		} else {
			this.filterFactor = filterFactor;
		}
	}

	/**
	 * Register a listener to receive notifications when motion is detected
	 * @param listener implementation of {@link MotionListener} to notify
	 */
	public void addListener(MotionListener listener) {
		// Duplicate registrations are ignored, so a listener is called once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Deregister a listener
	 * @param listener implementation of {@link MotionListener} to stop notifying
	 */
	public void removeListener(MotionListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public void activate() {
		activate(DEFAULT_RATE);
	}
	
	public void activate(int rate) {
		// While active, a later call with a different rate changes nothing.
		if (!activated) {
			manager.registerListener(this, accelerometer, rate);
			activated = true;
		} 
	}
	
	public void deactivate() {
		if (activated) {
			manager.unregisterListener(this, accelerometer);
			activated = false;
			// Clears the gravity estimate, so the next activation seeds it again rather than
			// filtering from old readings.
			reset();
		} 
	}
	
	public void activate(MotionListener listener) {
		activate(listener, DEFAULT_RATE);
	}
	
	public void activate(MotionListener listener, int rate) {
		addListener(listener);
		activate(rate);
	}
	
	/**
	 * Deregister a listener and deactivate the detector, resetting the history
	 * @param listener implementation of {@link MotionListener} to stop notifying
	 */
	public void deactivate(MotionListener listener) {
		removeListener(listener);
		deactivate();
	}
	
	/**
	 * Reset the motion history
	 */
	public void reset() {
		history.clear();
		gravity = null;
	}

	/**
	 * Listener interface to be implemented for receiving notifications of changes
	 * in acceleration
	 */
	public interface MotionListener {
		/**
		 * acceleration has gravity removed and noise-filtered; gravity is the detector's live
		 * estimate object, which changes on each later event.
		 */
		public void onAccelerometerChange(AccelerationValues acceleration, AccelerationValues gravity);
	}

	/**
	 * Wrapper for acceleration values
	 */
	public static class AccelerationValues {
		public float x;
		public float y;
		public float z;
		public long time;
		public AccelerationValues gravity;

		public AccelerationValues(float x, float y, float z, long time) {
			// A component whose magnitude is at most the noise threshold keeps the float default
			// of zero, e.g. x = 2.5 is stored as 0.
			if (Math.abs(x) > NOISE_THRESHOLD) {
				this.x = x;
			}
			if (Math.abs(y) > NOISE_THRESHOLD) {
				this.y = y;
			}
			if (Math.abs( z) > NOISE_THRESHOLD) {
				this.z = z;
			}
			this.time = time;
		}
		
		public AccelerationValues(float x, float y, float z, long time, AccelerationValues gravity) {
			this(x, y, z, time);
			this.gravity = gravity;
		}

		@Override
		public String toString() {

			return String.format("x:%f, y:%f, z:%f", x, y, z);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (gravity != null) {
			// Example with the factor 0.8: old gravity.x 9.0 and a reading of 10.0 give 7.2 + 2.0
			// = 9.2.
			gravity.x = filterFactor * gravity.x + (1-filterFactor) * event.values[0]; 
			gravity.y = filterFactor * gravity.y + (1-filterFactor) * event.values[1]; 
			gravity.z = filterFactor * gravity.z + (1-filterFactor) * event.values[2]; 
			// Keeps the latest raw reading, after the first one passed through the noise filter.
			values.x = event.values[0];
			values.y = event.values[1];
			values.z = event.values[2];
			
			// Remove the low-pass filtered gravity to get the linear acceleration
			AccelerationValues accValues = new AccelerationValues(event.values[0]-gravity.x, 
					event.values[1]-gravity.y, event.values[2]-gravity.z, event.timestamp,
					gravity);
			for (MotionListener listener : listeners) {
				listener.onAccelerometerChange(accValues, gravity);
			}
			// Stored only after all listeners are notified, so getMostRecent inside a callback
			// still returns the previous reading.
			history.add(accValues);
			// Drops the oldest entries, which sit at index 0, until ten remain.
			while (history.size() > DEFAULT_HISTORY_SIZE) {
				history.remove(0);
			}
		} else {
			// This seed goes through the noise filter, so gravity components of magnitude 3 or
			// less start at zero, and no listener is notified for this event.
			gravity = new AccelerationValues(event.values[0], event.values[1], event.values[2], event.timestamp);
			values = new AccelerationValues(event.values[0], event.values[1], event.values[2], event.timestamp);
		}
		
	}
	
	public AccelerationValues getMostRecent() {
		// Null until a second event follows activation or reset.
		return history.size() == 0 ? null : history.get(history.size()-1);
	}
}
