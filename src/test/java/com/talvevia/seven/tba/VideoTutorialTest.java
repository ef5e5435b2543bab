/*
 * One test reaches VideoTutorial through Home's Help menu and checks that the VideoView gets the
 * app's raw resource address and is started. It then fires the completion listener by hand. The
 * other test drives the lifecycle directly with an ActivityController. It checks that the playback
 * position survives stop and restart, and that it is dropped once the video completes.
 * ShadowVideoView records the state and position, since nothing actually plays.
 */
package com.talvevia.seven.tba;

import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video tutorial: from Home's Help menu, the bundled video plays and the screen closes
 * when it completes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTutorialTest {

    @Test
    public void playsTheBundledVideoAndClosesWhenItEnds() {
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.help_button).performClick();
        // Lets the Help menu appear before its item is looked up.
        AppDriver.settle(1000);
        // The menu item's view id is the same as its string resource id.
        home.findViewById(R.string.menu_tutorial).performClick();
        VideoTutorial tutorial = AppDriver.next(home, VideoTutorial.class);

        ShadowVideoView video = shadowOf((VideoView) tutorial.findViewById(R.id.videoTutorialContent));
        assertEquals("android.resource://com.talvevia.seven.tba/" + R.raw.quick_tutorial, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(tutorial.isFinishing());
        // Completion is signalled with no player, as the end of playback.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void comingBackPlaysOnFromWhereItWasLeft() {
        ActivityController<VideoTutorial> tutorial = Robolectric.buildActivity(VideoTutorial.class).setup();
        VideoView content = tutorial.get().findViewById(R.id.videoTutorialContent);
        content.seekTo(5000); // five seconds in, the user leaves to the home screen
        tutorial.pause().stop();
        // Leaving the screen stops the video.
        assertEquals(ShadowVideoView.STOP, shadowOf(content).getCurrentVideoState());

        tutorial.restart().resume();
        assertEquals(ShadowVideoView.START, shadowOf(content).getCurrentVideoState());
        // Back on screen, playback starts again at the 5000 ms it was left at.
        assertEquals(5000, content.getCurrentPosition());

        shadowOf(content).getOnCompletionListener().onCompletion(null);
        tutorial.pause().stop().destroy();
        VideoView again = Robolectric.buildActivity(VideoTutorial.class).setup().get().findViewById(R.id.videoTutorialContent);
        // A completed video must leave no saved position for the next instance to take up.
        assertEquals("a finished video starts again from the beginning", 0, again.getCurrentPosition());
    }
}
