/*
 * Drives the first run and the practice dig through the app. launch opens Home, runs the
 * two-second Splash and hands its result back; acceptTerms pages through Intro and presses one of
 * the terms buttons. practiceGrid reaches a practice Grid from Home and can pick a square until
 * Dig starts. The dig tests then feed accelerometer readings through the shadow SensorManager, let
 * Dig's timer run out, or stop practice, and hand Dig's result back to Grid to read its result
 * text.
 */
package com.talvevia.seven.tba;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.talvevia.seven.tba.game.GameConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Intro and Dig through the app: first run (Intro cards, app terms) and the practice dig.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroDigTest {

    /**
     * The Application context supplies the strings and the sensor service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunReachesHomeAfterAccept() {
        Home home = launch();
        // The right button accepts; after it Home stays open with its Practice button.
        acceptTerms(home, R.id.ab_btn_right);
        assertFalse(home.isFinishing());
        assertNotNull(home.findViewById(R.id.practice));
    }

    @Test
    public void firstRunClosesTheAppAfterDeclining() {
        Home home = launch();
        // The left button declines, which finishes Home.
        acceptTerms(home, R.id.ab_btn_left);
        assertTrue(home.isFinishing());
    }

    @Test
    public void swingsCompleteTheDig() {
        Grid grid = practiceGrid();
        Dig dig = AppDriver.next(grid, Dig.class);
        // The number of swings comes from the difficulty named in Dig's intent, so the loop
        // follows whatever level Grid chose.
        int digs = GameConstants.Difficulty.valueOf(dig.getIntent().getStringExtra("difficulty")).numberOfDigs;
        send(0, 0, 9.8f); // the first reading only gives gravity
        for (int i = 0; i < digs; i++) {
            // Dig must still be open before every swing, so it may finish only after the last one.
            assertFalse(dig.isFinishing());
            swing();
        }
        // Delivers Dig's result code to Grid as onActivityResult would.
        AppDriver.returnResult(dig, grid);
        assertEquals(app.getString(R.string.grid_practice_dig_success), resultText(grid));
    }

    @Test
    public void noSwingsFailWhenTheTimeEnds() {
        Grid grid = practiceGrid();
        Dig dig = AppDriver.next(grid, Dig.class);
        // With no sensor events at all, only Dig's own timer can finish it.
        AppDriver.until("the time to end", dig::isFinishing);
        AppDriver.returnResult(dig, grid);
        assertEquals(app.getString(R.string.grid_practice_dig_failed), resultText(grid));
    }

    @Test
    public void stopPracticeInTheDigClosesTheGame() {
        Grid grid = practiceGrid();
        Dig dig = AppDriver.next(grid, Dig.class);
        dig.findViewById(R.id.stop_practice).performClick();
        assertTrue(AppDriver.texts(dig).contains(app.getString(R.string.stop_practice_confirm_message)));
        // After Stop, Dig finishes, and Grid finishes too once it gets that result.
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick(); // Stop
        AppDriver.returnResult(dig, grid);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void noSquarePickedInTimeShowsTimesUp() {
        Grid grid = practiceGrid(false);
        View failed = grid.findViewById(R.id.failed_to_select);
        // With no square picked, the pick timer expires and shows its failed view while Grid stays
        // open.
        AppDriver.until("the pick timer to end", failed::isShown);
        assertFalse(grid.isFinishing());
    }

    /** Launches Home and goes through the two-second Splash. */
    private Home launch() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Splash splash = AppDriver.next(home, Splash.class);
        AppDriver.settle(2000);
        AppDriver.returnResult(splash, home);
        return home;
    }

    /** Pages through every Intro card, closes it, and presses the given button on the terms. */
    private void acceptTerms(Home home, int button) {
        Intro intro = AppDriver.next(home, Intro.class);
        // Six Next taps go through every card and close Intro; settle(0) still runs one looper
        // pass of 0 ms, because its do-while body runs once before the check.
        for (int i = 0; i < 6; i++) {
            intro.findViewById(R.id.intro_next).performClick();
            AppDriver.settle(0);
        }
        TermsAndConditions terms = AppDriver.next(intro, TermsAndConditions.class);
        terms.findViewById(button).performClick();
        AppDriver.returnResult(terms, intro);
        AppDriver.returnResult(intro, home);
    }

    private Grid practiceGrid() {
        return practiceGrid(true);
    }

    /** A returning user's Practice: Grid opens, a square is picked, and the get-ready countdown runs. */
    private Grid practiceGrid(boolean pick) {
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.practice).performClick();
        // Home needs up to two seconds after Practice before it starts Grid.
        AppDriver.settle(2000);
        Grid grid = AppDriver.next(home, Grid.class);
        if (!pick) {
            return grid;
        }
        grid.findViewById(R.id.gridbox_1).performClick();
        AppDriver.settle(500);
        // Peeking leaves Dig's intent in place, so the caller's AppDriver.next can still take it.
        AppDriver.until("the get-ready countdown to end", () -> shadowOf(grid).peekNextStartedActivity() != null);
        return grid;
    }

    /** One swing of the phone along x and back, then a poll of the matcher. */
    private void swing() {
        // Twelve readings of 100 on x followed by twelve at rest make one clear push and return; z
        // stays at 9.8 as gravity throughout.
        for (int i = 0; i < 12; i++) {
            send(100, 0, 9.8f);
        }
        for (int i = 0; i < 12; i++) {
            send(0, 0, 9.8f);
        }
        AppDriver.settle(100);
    }

    private void send(float x, float y, float z) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each reading is stamped with System.nanoTime, so consecutive events carry increasing
        // timestamps.
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
    }

    private static String resultText(Grid grid) {
        return ((TextView) grid.findViewById(R.id.practice_dig_result_text)).getText().toString();
    }
}
