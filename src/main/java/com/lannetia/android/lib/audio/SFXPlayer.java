/*
 * Plays short sounds through one SoundPool held in a static instance, mapping resource ids (as
 * strings) or file paths to pool sound ids. A silent sound loaded at construction is played at the
 * lowest priority to detect when the last started stream has ended. If the test plays while a
 * stream id is recorded, the listener is told the stream finished or stopped. That check runs
 * before each play, after each stop, and every 1.5 seconds on a SoundTester thread created when a
 * listener is first set. destroy ends the thread, releases the pool and clears the instance so
 * getInstance builds a new one.
 */
package com.lannetia.android.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.lannetia.android.lib.R;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class SFXPlayer {
	// *********************************** Static Variables
	// ******************************** //
	private static final String TAG = SFXPlayer.class.getSimpleName();

	// ---------------------------------- Member
	// Variables ------------------------ //

	private static SFXPlayer INSTANCE;

	private Context context;
	private static final int SILENT_TESTER_MP3_RESID = R.raw.silent;

	protected SoundPool soundPool;
	protected SoundTester testThread;
	/**
	 * streamId is the last stream started by play, 0 when none is tracked; testSoundId stays -1 if
	 * loading fails or the table is gone.
	 */
	protected int streamId = 0, testSoundId = -1, testStreamId = 0;
	private Hashtable<String, Integer> soundTable;
	protected SFXPlayerStreamListener streamListener;

	public static final float VOLUME_ZERO = 0.0f,
		VOLUME_DEFAULT = 1.0f, RATE_DEFAULT = 1.0f;
	public static final int LOOP_ONCE = 0;
	public static final int LOOP_FOREVER = -1;

	public static final int PRIORITY_TESTING = 1;
	public static final int PRIORITY_DEFAULT = 4;
	public static final int PRIORITY_PLAYING = 6;

	public static interface SFXPlayerStreamListener {
		public void onStreamFinished();

		public void onStreamStopped();
	}

	public static SFXPlayer getInstance(Context context, int maxStreams) {
		if (INSTANCE == null)
			INSTANCE = new SFXPlayer(context, 1);

		return INSTANCE;
	}

	/**
	 * Returns null before the first getInstance(Context, int) call or after destroy.
	 */
	public static SFXPlayer getInstance() {
		return INSTANCE;
	}

	protected SFXPlayer(Context context, int maxStreams) {
		this.context = context.getApplicationContext();
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		soundTable = new Hashtable<String, Integer>();
		testSoundId = loadSound(SILENT_TESTER_MP3_RESID);
	}

	protected Context getContext() {
		return context;
	}

	public void setStreamListener(SFXPlayerStreamListener listener) {
		this.streamListener = listener;

		// The tester starts only once; setting null later leaves it running, but playTestSound
		// then does nothing because it needs a listener.
		if (streamListener != null && testThread == null) {
			Log.i(TAG, "Creating SoundTester Thread");
			testThread = new SoundTester(this);
			testThread.start();
		}
	}

	public synchronized int[] loadSounds(int[] resIds) {
		int[] results = new int[resIds.length];

		for (int i = 0; i < results.length; i++) {
			results[i] = loadSound(resIds[i]);
		}
		return results;
	}

	/**
	 * Keys hold the resource id as a string so play(int) and unload(int) look it up like file-path
	 * keys; loading the same id again overwrites the mapping.
	 */
	public synchronized int loadSound(int resId) {
		int soundId = -1;

		if (soundTable != null) {
			soundId = soundPool.load(context, resId, PRIORITY_DEFAULT);
			soundTable.put(Integer.toString(resId), soundId);
		}

		return soundId;
	}

	public synchronized int loadSound(String fileName) {
		int soundId = -1;

		if (soundTable != null) {
			soundId = soundPool.load(fileName, PRIORITY_DEFAULT);
			soundTable.put(fileName, soundId);
		}

		return soundId;
	}

	public synchronized int play(int resID, int loop) {
		return play(Integer.toString(resID), loop);
	}

	public synchronized int play(String resID, int loop) {
		int streamID = -1;
		float volume = VOLUME_DEFAULT;
		float rate = RATE_DEFAULT;
		int priority = PRIORITY_DEFAULT;
		if (soundTable != null) {
			if (soundTable.containsKey(resID)) {
				// Checking before starting a new stream reports the end of the previous one before
				// streamId is replaced.
				boolean sentCallback = playTestSound();

				if (sentCallback)
					streamListener.onStreamFinished();

				streamID = soundPool.play(soundTable.get(resID), volume, volume,
					priority, loop, rate);

				// SoundPool returns 0 when play fails, leaving streamId unchanged.
				// PRIORITY_PLAYING, above the test's 1, keeps the silent sound from taking this
				// stream's slot.
				if (streamID != 0) {
					streamId = streamID;
					soundPool.setPriority(streamId, PRIORITY_PLAYING);
				}

				Log.i(TAG, "StreamId: " + streamId);
			}
			else {
				// Error no id found
				streamID = 0;
			}
		}

		// An unknown key returns 0, the same as a failed play; -1 means the player was destroyed.
		return streamID;
	}

	public synchronized void stop(int streamID) {
		Log.i(TAG, "Stop Sound");
		soundPool.stop(streamID);

		// The freed stream lets the test sound play, so this end is reported as onStreamStopped
		// rather than onStreamFinished.
		if (playTestSound())
			streamListener.onStreamStopped();
	}

	public synchronized void setLoop(int streamID, int loop) {
		soundPool.setLoop(streamID, loop);
	}

	public synchronized void unload(int resID) {
		unload(Integer.toString(resID));
	}

	public synchronized void unload(String resID) {
		if (soundTable == null) {
			return;
		}
		if (soundTable.containsKey(resID)) {
			soundPool.unload(soundTable.get(resID));
			soundTable.remove(resID);
		}
	}

	public synchronized void unloadAll() {
		if (soundTable == null) {
			return;
		}

		// iterate over a copy, entries are removed from the table inside the loop
		Set<String> keys = new HashSet<String>(soundTable.keySet());

		for (String key : keys) {
			soundPool.unload(soundTable.get(key));
			soundTable.remove(key);
		}
	}

	public synchronized void destroy() {

		if (testThread != null) {
			testThread.end();
			testThread = null;
		}

		try {
			soundPool.release();
			soundTable.clear();
		}
		catch (Exception e) {

		}
		// With soundTable null, play and loadSound return -1 and unload and unloadAll return at
		// once.
		soundPool = null;
		soundTable = null;
		streamListener = null;
		INSTANCE = null;
	}

	public void pauseTestThread() {
		if (testThread != null)
			testThread.pause();
	}

	public void resumeTestThread() {
		if (testThread != null)
			testThread = testThread.restart();
	}

	// ******************************* Protected Methods
	// ****************************** //
	/**
	 * Plays the silent test sound at the lowest priority. It only gets a stream
	 * when no other sound holds it, so a successful play after a sound was
	 * started means that sound is no longer playing.
	 */
	protected synchronized boolean playTestSound() {
		boolean sentCallback = false;

		if (streamListener != null && soundPool != null && testSoundId != -1) {
			testStreamId =
				soundPool.play(testSoundId, VOLUME_ZERO, VOLUME_ZERO,
						PRIORITY_TESTING, LOOP_ONCE, RATE_DEFAULT);

			// Example: play sets streamId to 5; when the test later gets a stream, streamId
			// becomes 0 and true is returned once, then false until another play records a stream.
			if (testStreamId != 0 && streamId != 0) {
				streamId = 0;
				sentCallback = true;
			}
		}

		return sentCallback;
	}

	private static class SoundTester extends Thread {
		private final String TAG = SoundTester.class.getSimpleName();

		private SFXPlayer player;
		/**
		 * volatile so a change made by pause or end from another thread is seen by the loop.
		 */
		private volatile boolean run = true;

		public SoundTester(SFXPlayer player) {
			this.player = player;
		}

		@Override
		public void run() {
			while (run) {
				try {
					// Any exception is logged and the loop goes on, so one failed check does not
					// end polling.
					if (player.playTestSound())
						player.streamListener.onStreamFinished();

					Thread.yield();

					Thread.sleep(1500);
				}
				catch (Exception e) {
					Log.i(TAG, "Threw an exception: " + e);
					e.printStackTrace();
				}
			}
		}

		public void pause() {
			// The loop exits after its current pass; restart then has to start a new thread.
			run = false;
		}

		public SoundTester restart() {
			if (run)
				return this;

			SoundTester tester = new SoundTester(player);
			tester.start();
			return tester;
		}

		public void end() {
			player = null;
			run = false;
		}
	}
}
