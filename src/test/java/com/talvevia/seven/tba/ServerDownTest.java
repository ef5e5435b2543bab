package com.talvevia.seven.tba;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.server.TbaServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With the setting pointing at the server stand-in and the stand-in stopped, the online screens
 * show their error dialogs: Register's submit (which keeps the draft for the next time it opens),
 * My Prizes, the Prize Board, Home's How to Play popup, Where to Watch and
 * Contact Us.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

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

        AppDriver.registered("Zoe", "app-zoe");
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

    @Test
    public void screensShowTheServerErrorDialog() {
        TbaServerStandIn.stop();
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // How to Play: the popup closes behind the dialog
        home.findViewById(R.id.play_button).performClick();
        pressOk(home);
        AppDriver.settle(1000);
        assertFalse(home.findViewById(R.id.how_to_play_text).isShown());

        // Where to Watch: OK closes the screen
        home.findViewById(R.id.show_button).performClick();
        AppDriver.settle(500);
        home.findViewById(R.string.menu_where_to_watch).performClick();
        WhereToWatch whereToWatch = AppDriver.next(home, WhereToWatch.class);
        pressOk(whereToWatch);
        assertTrue(whereToWatch.isFinishing());

        // Contact Us: the form stays, not sent
        home.findViewById(R.id.help_button).performClick();
        AppDriver.settle(500);
        home.findViewById(R.string.menu_contact_us).performClick();
        ContactUs contactUs = AppDriver.next(home, ContactUs.class);
        ((EditText) contactUs.findViewById(R.id.firstname)).setText("Alice");
        ((EditText) contactUs.findViewById(R.id.email)).setText("alice@example.com");
        ((EditText) contactUs.findViewById(R.id.comment)).setText("Hello");
        contactUs.findViewById(R.id.ab_btn_right).performClick();
        pressOk(contactUs);
        assertEquals(0, ((ViewAnimator) contactUs.findViewById(R.id.contact_container)).getDisplayedChild());
        assertFalse(contactUs.isFinishing());
    }

    /** Waits for the server error dialog over the screen, checks what it says, and presses OK. */
    private static void pressOk(Activity screen) {
        AppDriver.until("the error dialog", () -> AppDriver.dialog() instanceof TextDialog);
        assertEquals(" [" + screen.getString(R.string.generic_server_error_message_title) + "] ["
                + screen.getString(R.string.generic_server_error_message) + "] [OK]",
                AppDriver.texts(screen).replaceFirst("^.*(?= \\[Oops])", ""));
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick();
    }
}
