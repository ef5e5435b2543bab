package com.talvevia.seven.tba;

import android.view.ViewGroup;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * Where to Watch: The Show menu opens the screen, which lists the server's shows with their
 * air times in Sydney time, whatever the phone's own zone.
 */
@RunWith(RobolectricTestRunner.class)
public class WhereToWatchTest {

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    private final TimeZone zoneBefore = TimeZone.getDefault();
    private final DateTimeZone jodaZoneBefore = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zoneBefore);
        DateTimeZone.setDefault(jodaZoneBefore);
    }

    @Test
    public void showsTheServersShowsInSydneyTime() {
        // a phone in New York: 18:30 in Sydney is 04:30 there
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.show_button).performClick();
        AppDriver.settle(500);
        home.findViewById(R.string.menu_where_to_watch).performClick();
        WhereToWatch screen = AppDriver.next(home, WhereToWatch.class);

        ViewGroup shows = screen.findViewById(R.id.show_container);
        AppDriver.until("the shows", () -> shows.getChildCount() > 0);

        // the second show has no second time, so its row is hidden
        assertEquals(" [WHERE TO WATCH]"
                + " [The Big Adventure] [\u2022 Sunday] [4 May] [6.30pm] [\u2022 Monday] [5 May] [7.30pm]"
                + " [Sunrise: the contestants' week] [\u2022 Monday] [5 May] [7.00am]", AppDriver.texts(screen));
    }
}
