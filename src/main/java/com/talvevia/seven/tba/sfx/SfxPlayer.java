package com.talvevia.seven.tba.sfx;

import android.content.Context;

import com.lannetia.android.lib.audio.UiSfxPlayer;
import com.talvevia.seven.tba.R;

/**
 * Singleton player for the app's sound effects; the static methods act on one shared instance.
 */
public class SfxPlayer extends UiSfxPlayer {

	/**
	 * Index order must match the SfxId declaration order, because sounds are looked up by ordinal.
	 */
	private static final int[] SFX_IDS = {
		R.raw.sfx_back,
		R.raw.sfx_button_select,
		R.raw.sfx_cancel,
		R.raw.sfx_menu_down,
		R.raw.sfx_menu_up,
		R.raw.sfx_popup,
		R.raw.sfx_popup_close,
		R.raw.sfx_prize_stream,
		R.raw.sfx_square_select,
		R.raw.sfx_submit,
		R.raw.sfx_times_up,
		R.raw.sfx_unearth_rock,
		R.raw.sfx_vo_321,
		R.raw.sfx_vo_hurry_up,
		R.raw.sfx_win_instant,
		R.raw.sfx_win_key,
		R.raw.sfx_dig
	};

	private static SfxPlayer sInstance;

	public enum SfxId {
		BACK,
		BUTTON_SELECT,
		CANCEL,
		MENU_DOWN,
		MENU_UP,
		POPUP,
		POPUP_CLOSE,
		PRIZE_STREAM,
		SQUARE_SELECT,
		SUBMIT,
		TIMES_UP,
		UNEARTH_ROCK,
		VO_321,
		VO_HURRY_UP,
		WIN_INSTANT,
		WIN_KEY,
		DIG,
	}

	public static void createPlayer(Context context) {
		if (sInstance == null) {
			sInstance = new SfxPlayer(context);
		}
	}

	/**
	 * Plays a sound effect once, creating the player first if the Application has not.
	 * @param context
	 * @param id
	 */
	public static void play(Context context, SfxId id) {
		if (sInstance == null) {
			createPlayer(context.getApplicationContext());
		}
		if (id != null) {
			sInstance.play(SFX_IDS[id.ordinal()]);
		}
	}

	private SfxPlayer(Context context) {
		super(context, SFX_IDS);
	}
}
