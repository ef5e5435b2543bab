package com.talvevia.seven.tba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app in Robolectric as a phone would: runs its main looper while its requests finish
 * on their own threads, starts the activities it starts, hands results back, and reads what a
 * screen shows. Shared by the screen tests and StartApp.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper for the given span of app time, letting background requests land. */
    public static void settle(long millis) {
        long t = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis)));
            sleep(2);
            t += 50;
        } while (t < millis);
    }

    /**
     * Runs the main looper until the condition holds, failing after twenty seconds of real time
     * (the game's timers count in real time).
     */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Marks the first run as done (splash shown, app terms accepted), so Home opens straight away. */
    public static void pastFirstRun() {
        ((TheBigAdventureApplication) RuntimeEnvironment.getApplication()).setSplashShown(true);
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(TermsAndConditions.KEY_ACCEPTED, true).commit();
    }

    /** Stores a registered user, as Register does once the server has taken the registration. */
    public static void registered(String firstname, String appId) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.REGISTRATION_COMPLETE, true)
                .putString(Constants.REGISTRATION_DETAILS,
                        "{\"firstname\":\"" + firstname + "\",\"appId\":\"" + appId + "\"}").commit();
    }

    /** Starts the activity that the given one started last, as Android would, and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The dialog now showing, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts that a screen and the dialog over it show, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        if (dialog() != null) {
            texts(dialog().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
