/*
 * SFXPlayer sized to one stream per click sound, loading all at construction and playing each
 * once.
 */
package com.lannetia.android.lib.audio;

import android.content.Context;

public class UiSfxPlayer extends SFXPlayer {
	public UiSfxPlayer(Context context, int... clickResIds) {
		super(context, clickResIds.length);
		loadSounds(clickResIds);
	}
	
	public void play(int clickResId) {
		play(clickResId, LOOP_ONCE);
	}
}
