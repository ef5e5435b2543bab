/*
 * Keeps one MediaPlayer per raw resource id in a table, created by load and released when that id
 * is loaded again or on release. play restarts a loaded sound by setting looping and seeking to 0.
 * The shared seek listener then starts playback, so each play begins from the start. stop only
 * pauses, leaving the player ready for another play. A sound must be loaded before play, isPlaying
 * or getDuration see it.
 */
package com.lannetia.android.lib.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;

import java.util.Hashtable;
import java.util.Set;

public class AudioPlayer {
	// ---------------------------------- Member 
	// Variables ------------------------ //
	protected Hashtable<Integer, MediaPlayer> players;
	protected OnCompletionListener completionListener;
	private Context context;

	public AudioPlayer(Context context) {
		this.context = context.getApplicationContext();
		players = new Hashtable<Integer, MediaPlayer>();
	}

	public synchronized void load(int[] soundIds) {
		for (int soundId : soundIds) {
			load(soundId);
		}
	}

	public synchronized void load(int soundId) {
		// put returns the player already mapped to this id; releasing it keeps a reload of the
		// same id from holding two native players.
		MediaPlayer previous = players.put(soundId, MediaPlayer.create(context, soundId));
		if (previous != null)
			previous.release();
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	/**
	 * Does nothing for an id never loaded; a null completion listener leaves any earlier one on
	 * the player.
	 */
	public synchronized void play(int resId, boolean loop) {
		MediaPlayer player = players.get(resId);
		if (player != null) {
			if (completionListener != null) {
				player.setOnCompletionListener(completionListener);
			}

			player.setOnSeekCompleteListener(seekAndStartListener);
			player.setLooping(loop);
			// Playback begins in seekAndStartListener once this seek finishes, not here.
			player.seekTo(0);
		}
	}

	public synchronized boolean isPlaying(int resId) {
		return (players.containsKey(resId) && players.get(resId).isPlaying());
	}

	public synchronized int getDuration(int resId) {
		// -1 marks an id that was never loaded.
		return players.containsKey(resId) ? players.get(resId).getDuration() : -1;
	}

	public synchronized void stop(int resId) {
		MediaPlayer player = players.get(resId);
		if (player != null && player.isPlaying()) {
			player.pause();// pause so we can seek and play
		}
	}

	public synchronized void release() {
		if (players == null || players.size() == 0) {
			// Do Nothing
		}
		else {
			Set<Integer> keys = players.keySet();

			for (Integer key : keys) {
				MediaPlayer player = players.get(key);
				player.release();
			}

			players.clear();
		}

		// Cleared so a later play does not attach an old listener to newly loaded players.
		completionListener = null;
	}

	public boolean stopAnyPlayingSounds() {
		boolean result = false;

		if (players == null || players.size() == 0) {
			// Do Nothing
		}
		else {
			Set<Integer> keys = players.keySet();

			for (Integer key : keys) {
				MediaPlayer player = players.get(key);
				boolean playing = player.isPlaying();

				if (playing) {
					// stop checks isPlaying again under the lock before pausing.
					stop(key);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * One instance shared by every player; mp is the player whose seek finished.
	 */
	protected OnSeekCompleteListener seekAndStartListener =
		new OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				mp.start();
			}
		};
}
