package com.talvevia.seven.tba;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.alreza.decoderlibrary.AlrezaDecoder;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.model.Prize;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game the show starts: a registered user on Home hears the
 * show's code, plays the real game on the server's active grid, and the instant prize an entry
 * wins then shows in My Prizes, on the Prize Board and in Home's winner notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private final TheBigAdventureApplication app = (TheBigAdventureApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Before
    public void setUp() {
        AppDriver.pastFirstRun();
        AppDriver.registered("Zoe", "app-zoe");
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theShowsCodeStartsTheGameAndItsInstantPrizeShowsInMyPrizesPrizeBoardAndHome() {
        // Twelve squares of grid 1 were dug in earlier episodes, none with a key: the twelve keys
        // left then match the twelve free squares, so each square picked now holds a key.
        for (int square = 1; square <= 12; square++) {
            DatabaseHelper.save(1, square, "COMPLETE", false, square % 3, null, null);
        }
        ActivityController<Home> home = hearCode(Robolectric.buildActivity(Home.class).setup(), "213321");
        AppDriver.until("the game to open", () -> shadowOf(home.get()).peekNextStartedActivity() != null);
        home.pause().stop();
        Grid grid = AppDriver.next(home.get(), Grid.class);
        grid.onWindowFocusChanged(true); // as a phone does when the screen shows
        assertEquals(1, grid.getIntent().getIntExtra("active_grid_num", -1));
        // Home stores the grid number only when the server gave it (1 is also its fallback)
        assertEquals(1, app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getInt(Constants.ACTIVE_GRID_NUMBER, -1));

        assertEquals("CONGRATS!\nYOU HAVE JUST WON AN INSTANT PRIZE (Movie Voucher) AND A GOLDEN KEY (1 ENTRY TO THE COMPETITION)",
                dig(grid, R.id.gridbox_14, Dig.DigResult.SUCCESS));
        grid.findViewById(R.id.game_button).performClick();
        assertEquals("CONGRATS!\nYOU HAVE JUST WON A GOLDEN KEY\n(1 ENTRY TO THE COMPETITION)",
                dig(grid, R.id.gridbox_15, Dig.DigResult.SUCCESS));
        grid.findViewById(R.id.game_button).performClick();
        assertEquals(app.getString(R.string.grid_failed_to_reach_bottom), dig(grid, R.id.gridbox_16, Dig.DigResult.FAIL));
        grid.findViewById(R.id.game_button).performClick();
        assertEquals("1", text(grid, R.id.prize_qty_instant_win));
        assertEquals("2", text(grid, R.id.prize_qty_competition_entries));
        Prize won = DatabaseHelper.getSquareContent(1, 14);
        assertEquals("Movie Voucher", won.getName());
        assertEquals(9, DatabaseHelper.getFreeSquaresCount(1));
        assertEquals(10, DatabaseHelper.getKeysLeft(1));

        grid.findViewById(R.id.overall_results_close_button).performClick();
        AppDriver.returnResult(grid, home.get());
        // A game takes over a minute, so the winner Home asked for at the start is no longer cached.
        DateTimeUtils.setCurrentMillisOffset(61000);
        home.restart().resume();
        AppDriver.until("the winner notification", () -> text(home.get(), R.id.tutorial).length() > 0);
        assertEquals("Zoe just won a Movie Voucher", text(home.get(), R.id.tutorial));

        MyPrizes myPrizes = fromMenu(home.get(), R.string.menu_my_prizes, MyPrizes.class);
        GridView prizes = myPrizes.findViewById(R.id.prizes_grid);
        AppDriver.until("my prizes", () -> prizes.getAdapter() != null);
        assertEquals(1, prizes.getAdapter().getCount());
        prizes.performItemClick(prizes.getAdapter().getView(0, null, prizes), 0, 0);
        assertEquals(won.getCode(), text(myPrizes, R.id.redeem_code));
        myPrizes.findViewById(R.id.ab_btn_left).performClick();

        PrizeBoard board = fromMenu(home.get(), R.string.menu_prize_board, PrizeBoard.class);
        AppDriver.until("the prize board", () -> AppDriver.texts(board).contains(" LEFT]"));
        assertTrue(AppDriver.texts(board), AppDriver.texts(board).contains("[MOVIE VOUCHER] [49 LEFT]"));
    }

    @Test
    public void aFullGridShowsItsPopupInsteadOfTheGame() {
        for (int square = 1; square <= 24; square++) {
            DatabaseHelper.save(1, square, "COMPLETE", false, square % 3, null, null);
        }
        Home home = hearCode(Robolectric.buildActivity(Home.class).setup(), "213320").get();
        AppDriver.until("the popup", () -> AppDriver.texts(home).contains("[GRID IS FULL]"));

        assertTrue(AppDriver.texts(home).contains("[GRID IS FULL] [" + app.getString(R.string.grid_full) + "]"));
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void aKeyDugOfflineShowsTheRockAndKeepsTheSquare() {
        for (int square = 1; square <= 12; square++) { // each square picked now holds a key
            DatabaseHelper.save(1, square, "COMPLETE", false, square % 3, null, null);
        }
        Grid grid = Robolectric.buildActivity(Grid.class,
                new Intent(app, Grid.class).putExtra("active_grid_num", 1)).setup().get();
        grid.onWindowFocusChanged(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(app.getString(R.string.grid_found_rock), dig(grid, R.id.gridbox_14, Dig.DigResult.SUCCESS));
        assertEquals(11, DatabaseHelper.getFreeSquaresCount(1));
        AppDriver.until("the next pick", () -> text(grid, R.id.pick_a_square_text).equals("PICK YOUR 2ND SQUARE"));
    }

    /**
     * Hands the Application a code as the decoder would, and opens the Home that the trigger
     * starts (CLEAR_TOP, launch_gameplay), as Android would.
     */
    private ActivityController<Home> hearCode(ActivityController<Home> home, String code) {
        AlrezaDecoder.AlrezaDecoderEvent event = new AlrezaDecoder.AlrezaDecoderEvent();
        event.eventValue = code;
        app.onAlrezaDecoderEvent(event);
        AppDriver.settle(11500); // the trigger comes 1.5 s after code 213321, 11.5 s after 213320
        Intent trigger = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Home.class.getName(), trigger.getComponent().getClassName());
        home.pause().stop().destroy();
        return Robolectric.buildActivity(Home.class, trigger).setup();
    }

    /** Picks a square, lets the get-ready countdown run, and hands Grid what Dig returns. */
    static String dig(Grid grid, int square, Dig.DigResult result) {
        grid.findViewById(square).performClick();
        AppDriver.until("the dig to start", () -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent dig = shadowOf(grid).getNextStartedActivity();
        assertEquals(Dig.class.getName(), dig.getComponent().getClassName());
        shadowOf(grid).receiveResult(dig, result.ordinal(), new Intent().putExtra("dig_time_remaining", 4000));
        AppDriver.until("the dig's result", () -> text(grid, R.id.game_dig_result_text).length() > 0);
        return text(grid, R.id.game_dig_result_text);
    }

    /** Opens Home's More menu and taps an item. */
    private static <T extends android.app.Activity> T fromMenu(Home home, int item, Class<T> screen) {
        home.findViewById(R.id.menu_button).performClick();
        AppDriver.settle(1000);
        home.findViewById(item).performClick();
        return AppDriver.next(home, screen);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
