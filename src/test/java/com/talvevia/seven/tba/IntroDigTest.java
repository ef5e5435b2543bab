package com.talvevia.seven.tba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.talvevia.seven.tba.game.GameConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5 through the app: first run (Intro cards, app terms) and the practice dig.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroDigTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunReachesHomeAfterAccept() {
        Home home = launch();
        acceptTerms(home, R.id.ab_btn_right);
        assertFalse(home.isFinishing());
        assertNotNull(home.findViewById(R.id.practice));
    }

    @Test
    public void firstRunClosesTheAppAfterDeclining() {
        Home home = launch();
        acceptTerms(home, R.id.ab_btn_left);
        assertTrue(home.isFinishing());
    }

    @Test
    public void swingsCompleteTheDig() {
        Grid grid = practiceGrid();
        Dig dig = child(grid, Dig.class);
        int digs = GameConstants.Difficulty.valueOf(dig.getIntent().getStringExtra("difficulty")).numberOfDigs;
        send(0, 0, 9.8f); // the first reading only gives gravity
        for (int i = 0; i < digs; i++) {
            assertFalse(dig.isFinishing());
            swing();
        }
        returnResult(grid, dig);
        assertEquals(app.getString(R.string.grid_practice_dig_success), resultText(grid));
    }

    @Test
    public void noSwingsFailWhenTheTimeEnds() {
        Grid grid = practiceGrid();
        Dig dig = child(grid, Dig.class);
        waitFor(dig, 10000);
        returnResult(grid, dig);
        assertEquals(app.getString(R.string.grid_practice_dig_failed), resultText(grid));
    }

    /** Launches Home and goes through the two-second Splash. */
    private Home launch() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Splash splash = child(home, Splash.class);
        idle(2000);
        returnResult(home, splash);
        return home;
    }

    /** Pages through every Intro card, closes it, and presses the given button on the terms. */
    private void acceptTerms(Home home, int button) {
        Intro intro = child(home, Intro.class);
        for (int i = 0; i < 6; i++) {
            intro.findViewById(R.id.intro_next).performClick();
            idle(0);
        }
        TermsAndConditions terms = child(intro, TermsAndConditions.class);
        terms.findViewById(button).performClick();
        returnResult(intro, terms);
        returnResult(home, intro);
    }

    /** A returning user's Practice: Grid opens, a square is picked, and the get-ready countdown runs. */
    private Grid practiceGrid() {
        app.getSharedPreferences("tba_prefs", Context.MODE_PRIVATE).edit().putBoolean("accepted_tandcs", true).commit();
        Home home = launch();
        home.findViewById(R.id.practice).performClick();
        idle(2000);
        Grid grid = child(home, Grid.class);
        grid.findViewById(R.id.gridbox_1).performClick();
        idle(500);
        waitFor(grid, 5000);
        return grid;
    }

    /** Builds the activity that parent started for a result, as Android would. */
    private static <T extends Activity> T child(Activity parent, Class<T> type) {
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets a TimerView run out. It counts with System.currentTimeMillis and ticks from a
     * java.util.Timer thread, so this waits in real time until the activity starts the next one
     * or finishes.
     */
    private static void waitFor(Activity activity, long ms) {
        long end = System.currentTimeMillis() + ms + 2000;
        while (shadowOf(activity).peekNextStartedActivityForResult() == null && !activity.isFinishing()
                && System.currentTimeMillis() < end) {
            sleep(20);
            idle(20);
        }
    }

    /** One swing of the phone along x and back, then a poll of the matcher. */
    private void swing() {
        for (int i = 0; i < 12; i++) {
            send(100, 0, 9.8f);
        }
        for (int i = 0; i < 12; i++) {
            send(0, 0, 9.8f);
        }
        idle(100);
    }

    private void send(float x, float y, float z) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
    }

    private static String resultText(Grid grid) {
        return ((TextView) grid.findViewById(R.id.practice_dig_result_text)).getText().toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
