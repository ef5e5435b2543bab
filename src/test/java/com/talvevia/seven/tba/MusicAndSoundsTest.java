/*
 * Checks the audio side of Practice: the tap plays the select effect and starts the celebration
 * music, and the Grid screen that follows starts the picker music. The players are read from the
 * audio singletons through reflection on their private fields.
 */
package com.talvevia.seven.tba;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.talvevia.seven.tba.audio.TbaAudioPlayer;
import com.talvevia.seven.tba.sfx.SfxPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Music and sound effects: Home's Practice button plays its click and the celebration,
 * and the Grid it opens plays the picker music.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAndSoundsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void practiceClicksCelebratesAndTheGridPlaysItsMusic() {
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.practice).performClick();
        assertTrue(shadowOf(effects()).wasResourcePlayed(R.raw.sfx_button_select));
        assertTrue(music(R.raw.celebration).isPlaying());
        // The picker music must not have started yet while Home is still showing.
        assertFalse(music(R.raw.picker_music_2).isPlaying());

        AppDriver.settle(2000);
        AppDriver.next(home, Grid.class);
        AppDriver.settle(100);
        assertTrue(music(R.raw.picker_music_2).isPlaying());
    }

    private static SoundPool effects() {
        // Reads the private static sInstance of SfxPlayer and then its soundPool field, so
        // renaming either field breaks this test.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(SfxPlayer.class, "sInstance"), "soundPool");
    }

    private static MediaPlayer music(int rawId) {
        Map<Integer, MediaPlayer> players = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(TbaAudioPlayer.class, "sInstance"), "players");
        // Players are keyed by raw resource id; an id with no player gives null.
        return players.get(rawId);
    }
}
