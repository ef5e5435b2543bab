/*
 * Gives the app one shared player for its music tracks, with static play, stop, pause and resume
 * calls keyed by AudioId. Each AudioId is turned into a raw resource id through its ordinal, and
 * that id finds the MediaPlayer in the inherited players map. Every static call except play uses
 * the shared instance directly, so createPlayer or a first play must run before them.
 */
package com.talvevia.seven.tba.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.lannetia.android.lib.audio.AudioPlayer;
import com.talvevia.seven.tba.R;

public class TbaAudioPlayer extends AudioPlayer {

	private static final String TAG = TbaAudioPlayer.class.getSimpleName();

	/**
	 * Indexed by AudioId ordinal, so this order must match the enum; a new track goes at the same
	 * position in both.
	 */
	private static final int[] AUDIO_IDS = {
		R.raw.celebration,
		R.raw.picker_music_2,
		R.raw.grid_app_mystery_tense_easy,
		R.raw.grid_tense_muster_medium,
		R.raw.grid_app_tense_scheme_hard,
		R.raw.grid_app_end	
	};
	
	private static TbaAudioPlayer sInstance;

	public enum AudioId {
		CELEBRATION,
		PICKER_MUSIC,
		GRID_APP_MYSTERY_TENSE_EASY,
		GRID_TENSE_MUSTER_MEDIUM,
		GRID_APP_TENSE_SCHEME_HARD,
		GRID_APP_END,
	}
	
	public static void createPlayer(Context context) {
		if (sInstance == null) {
			sInstance = new TbaAudioPlayer(context);
		}
	}

	/** 
	 * Plays an audio track.
	 * @param context
	 * @param id
	 * @return true if audio track being played, false otherwise.
	 */
	public static boolean play(Context context, AudioId id) {
		boolean result = false;

		// When no player exists yet, this call only creates it and returns false without playing;
		// the track plays from the next call on. A null id also returns false.
		if (sInstance == null) {
			createPlayer(context.getApplicationContext());
		} else if (id != null) {
			sInstance.play(id);
			result = true;
		}

		return result;
	}
	
	private TbaAudioPlayer(Context context) {
		super(context);
		super.load(AUDIO_IDS);
		
		// Every loaded track starts at half volume on both channels.
		for (Integer id : players.keySet()) {
			players.get(id).setVolume(0.5f, 0.5f);
		}
	}

	private void play(AudioId id) {
		super.play(AUDIO_IDS[id.ordinal()], false);
		MediaPlayer player = players.get(AUDIO_IDS[id.ordinal()]);
		if (player != null) {
			player.start();
		}
	}
	
	/** 
	 * Stops an audio track.
	 * @param id
	 */
	public static void stop(AudioId id) {		
		sInstance.stopAudio(id);
	}
	
	private void stopAudio(AudioId id) {
		MediaPlayer player = players.get(AUDIO_IDS[id.ordinal()]);
		// Only a playing track is rewound and paused, so stopping a paused track keeps its
		// position.
		if (player != null && player.isPlaying()) {
			player.seekTo(0);
			player.pause();
		}
	}
	
	/** 
	 * Pauses an audio track.
	 * @param id
	 */
	public static void pause(AudioId id) {		
		sInstance.pauseAudio(id);
	}
	
	private void pauseAudio(AudioId id) {
		MediaPlayer player = players.get(AUDIO_IDS[id.ordinal()]);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}
	
	/** 
	 * Resumes an audio track.
	 * @param id
	 */
	public static void resume(AudioId id) {		
		sInstance.resumeAudio(id);
	}
	
	private void resumeAudio(AudioId id) {
		MediaPlayer player = players.get(AUDIO_IDS[id.ordinal()]);
		if (player != null) {
			int playPosition = player.getCurrentPosition();
			// A track at position 0, such as one never started or one rewound by stopAudio, is not
			// restarted; stop followed by resume stays silent.
			if (playPosition > 0) {
				player.seekTo(playPosition);
				player.start();
			}
		}
	}
}
