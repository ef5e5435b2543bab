/*
 * Taps Play on Home once the first run is done, waits for the popup's text view to fill with the
 * server's message, and checks that the screen's texts end with the popup title and that message
 * in capitals.
 */
package com.talvevia.seven.tba;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.MatcherAssert.assertThat;

/**
 * Home's Play button opens the How to Play popup with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class HowToPlayPopupTest {

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Test
    public void showsTheServersMessage() {
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.play_button).performClick();

        TextView text = home.findViewById(R.id.how_to_play_text);
        // The message arrives asynchronously, so the looper runs until the view has text.
        AppDriver.until("the message", () -> text.length() > 0);
        // endsWith is used because texts lists Home's own views before the dialog's.
        assertThat(AppDriver.texts(home), endsWith(" [HOW TO PLAY] [WATCH THE BIG ADVENTURE WITH THE APP OPEN. WHEN"
                + " THE SHOW PLAYS ITS SIGNAL, THE GAME OPENS ON THIS WEEK'S GRID: PICK THREE SQUARES AND DIG. FIND A"
                + " GOLDEN KEY FOR AN ENTRY INTO THE COMPETITION, AND YOU MAY ALSO WIN AN INSTANT PRIZE.]"));
    }
}
