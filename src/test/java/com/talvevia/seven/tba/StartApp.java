package com.talvevia.seven.tba;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Test
    public void start() throws Exception {
        run(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    private void run(Intent launch) throws Exception {
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(activityClass(launch), launch).setup());
        String last = null;
        while (!stack.isEmpty()) {
            Activity top = stack.peek().get();
            AppDriver.settle(3000);
            String screen = "== " + top.getClass().getSimpleName() + ":" + AppDriver.texts(top);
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
                    AppDriver.returnResult(top, stack.peek().get());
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
}
