package com.talvevia.seven.tba;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.talvevia.seven.tba.server.TbaServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With the setting pointing at the server stand-in and the stand-in stopped, Register's submit,
 * My Prizes and the Prize Board show their error dialogs, and Register keeps the draft for the
 * next time it opens (J3's failure path).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Test
    public void registerMyPrizesAndThePrizeBoardShowTheirErrorDialogs() {
        TbaServerStandIn.stop();
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.register).performClick();
        Register register = AppDriver.next(home, Register.class);
        RegistrationTest.fill(register, "Zoe", "2000", "0412345678", "zoe@example.com");
        RegistrationTest.pickState(register, "QLD");
        register.findViewById(R.id.ab_btn_right).performClick();
        register.findViewById(R.id.ab_btn_right).performClick();
        AppDriver.until("Register's error", () -> AppDriver.texts(register).contains("[Cannot Register]"));
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick(); // I'll try later
        assertTrue(register.isFinishing());
        home.findViewById(R.id.register).performClick();
        Register again = AppDriver.next(home, Register.class);
        assertEquals("Zoe 2000 QLD 0412345678 zoe@example.com", text(again, R.id.firstname) + " " + text(again, R.id.postcode)
                + " " + text(again, R.id.state_val) + " " + text(again, R.id.mobile_number) + " " + text(again, R.id.email));

        app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.REGISTRATION_COMPLETE, true)
                .putString(Constants.REGISTRATION_DETAILS, "{\"firstname\":\"Zoe\",\"appId\":\"app-zoe\"}").commit();
        showsErrorAndCloses(home, R.string.menu_my_prizes, MyPrizes.class);
        showsErrorAndCloses(home, R.string.menu_prize_board, PrizeBoard.class);
    }

    /** Opens a screen from Home's More menu; its error dialog's OK closes it. */
    private static void showsErrorAndCloses(Home home, int item, Class<? extends Activity> type) {
        home.findViewById(R.id.menu_button).performClick();
        AppDriver.settle(1000);
        home.findViewById(item).performClick();
        Activity screen = AppDriver.next(home, type);
        AppDriver.until("the error dialog", () -> AppDriver.texts(screen).contains("[Oops]"));
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick(); // OK
        assertTrue(screen.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
