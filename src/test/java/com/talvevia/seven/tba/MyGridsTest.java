/*
 * Seeds saved squares in the local database, opens My Grids from Home, and checks what it shows
 * and does. Home's lifecycle is driven by hand through its ActivityController. It is paused and
 * stopped when My Grids starts, then restarted and resumed after My Grids hands back its result,
 * so Home reacts as it would on a device.
 */
package com.talvevia.seven.tba;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvevia.seven.tba.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Grids, opened from Home by a registered user whose squares of grid 1 (the server's
 * active grid) are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGridsTest {

    private final TheBigAdventureApplication app = (TheBigAdventureApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Before
    public void setUp() {
        AppDriver.pastFirstRun();
        AppDriver.registered("Zoe", "app-zoe");
    }

    @Test
    public void myGridsShowsTheSavedSquaresAndTotalsRedeemsAPrizeAndSendsAnUnplayedSquareToHowToPlay() {
        // Three squares of grid 1 are seeded: square 2 is a PRIZE with its voucher name and code,
        // square 3 a KEY, and square 4 COMPLETE with the flag false; square 5 has nothing saved.
        DatabaseHelper.save(1, 2, "PRIZE", true, 0, "Movie Voucher", "AB12CD34");
        DatabaseHelper.save(1, 3, "KEY", true, 1, null, null);
        DatabaseHelper.save(1, 4, "COMPLETE", false, 2, null, null);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        home.get().findViewById(R.id.mygrids_button).performClick();
        // The click is awaited until Home has recorded a started activity; peek leaves that
        // activity in place for AppDriver.next.
        AppDriver.until("My Grids to open", () -> shadowOf(home.get()).peekNextStartedActivity() != null);
        home.pause().stop();
        MyGrids myGrids = AppDriver.next(home.get(), MyGrids.class);
        myGrids.onWindowFocusChanged(true); // as a phone does when the screen shows

        List<String> titles = new ArrayList<String>();
        ViewPager pager = myGrids.findViewById(R.id.my_grids_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.grid_title)).getText().toString());
        }
        // Ten pages are expected, and each page is then found by its title rather than by its
        // position.
        assertEquals(10, titles.size());
        View grid1 = pager.getChildAt(titles.indexOf("TREASURE GRID 1"));
        View grid2 = pager.getChildAt(titles.indexOf("TREASURE GRID 2"));
        assertEquals("WATCH EPISODE 2 OF\n\"THE BIG ADVENTURE\"\n TO UNLOCK THIS GRID",
                ((TextView) grid2.findViewById(R.id.grid_locked_instructions)).getText().toString());
        // A saved square shows as one child inside its box, while the unsaved box 5 stays empty.
        assertEquals(1, ((ViewGroup) grid1.findViewById(R.id.gridbox_4)).getChildCount());
        assertEquals(0, ((ViewGroup) grid1.findViewById(R.id.gridbox_5)).getChildCount());
        assertEquals("1", ((TextView) myGrids.findViewById(R.id.instant_prizes)).getText().toString());
        assertEquals("2", ((TextView) myGrids.findViewById(R.id.entries)).getText().toString());

        grid1.findViewById(R.id.gridbox_2).performClick();
        // Tapping the prize square opens a popup whose texts include the voucher name in capitals
        // and its code.
        assertTrue(AppDriver.texts(myGrids).contains("[REDEEM PRIZE] [Show this code to redeem your MOVIE VOUCHER] [AB12CD34]"));
        AppDriver.settle(1000);
        myGrids.findViewById(R.id.cross).performClick();
        AppDriver.settle(1000);

        grid1.findViewById(R.id.gridbox_5).performClick();
        // Tapping unplayed square 5 ends My Grids. AppDriver.returnResult passes its result to
        // Home, which is then restarted and resumed and must show How to Play.
        AppDriver.returnResult(myGrids, home.get());
        home.restart().resume();
        AppDriver.until("How to Play", () -> AppDriver.texts(home.get()).contains("[WATCH THE BIG ADVENTURE WITH THE APP OPEN."));
        assertTrue(AppDriver.texts(home.get()).contains("[HOW TO PLAY]"));
    }
}
