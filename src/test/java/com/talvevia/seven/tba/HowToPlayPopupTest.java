package com.talvevia.seven.tba;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.MatcherAssert.assertThat;

/**
 * J11: Home's Play button opens the How to Play popup with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class HowToPlayPopupTest {

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Test
    public void showsTheServersMessage() {
        forgetCachedMessage();
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.play_button).performClick();

        TextView text = home.findViewById(R.id.how_to_play_text);
        AppDriver.until("the message", () -> text.length() > 0);
        assertThat(AppDriver.texts(home), endsWith(" [HOW TO PLAY] [WATCH THE BIG ADVENTURE WITH THE APP OPEN. WHEN"
                + " THE SHOW PLAYS ITS SIGNAL, THE GAME OPENS ON THIS WEEK'S GRID: PICK THREE SQUARES AND DIG. FIND A"
                + " GOLDEN KEY FOR AN ENTRY INTO THE COMPETITION, AND YOU MAY ALSO WIN AN INSTANT PRIZE.]"));
    }

    /**
     * TbaAPI keeps the message for an hour in a static field, which outlives a test in this JVM;
     * a fresh start of the app has none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void forgetCachedMessage() {
        try {
            Class cache = Class.forName("com.talvevia.seven.tba.api.TbaAPI$LocalCache");
            ReflectionHelpers.setField(Enum.valueOf(cache, "MESSAGE"), "lastRequest", null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
