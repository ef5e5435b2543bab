package com.talvevia.seven.tba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvevia.seven.tba.server.TbaServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does, in its host Robolectric: `mvn test -Dtest=StartApp`.
 * It is a start, not a test: it asserts nothing. It starts the game's server stand-in and points
 * the app at it, launches the activity that the manifest names as launcher, runs each activity
 * the app starts, hands its result back, and prints every screen it reaches until one waits for
 * the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("tba.api.key", TbaServerStandIn.start());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            run(launch);
        } finally {
            TbaServerStandIn.stop();
        }
    }

    private void run(Intent launch) throws Exception {
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(activityClass(launch), launch).setup());
        String last = null;
        while (!stack.isEmpty()) {
            Activity top = stack.peek().get();
            settle();
            String screen = describe(top);
            if (!screen.equals(last)) {
                System.out.println(screen);
                last = screen;
            }
            ShadowActivity shadow = shadowOf(top);
            Intent next = shadow.peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadow.getNextStartedActivity();
                stack.push(Robolectric.buildActivity(activityClass(next), next).setup());
            } else if (top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Activity caller = stack.peek().get();
                    shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
                            shadowOf(top).getResultIntent());
                    stack.peek().resume();
                }
            } else {
                System.out.println("(waiting for the user on " + top.getClass().getSimpleName() + ")");
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ":");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n   dialog:");
            texts(dialog.getWindow().getDecorView(), out);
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
}
